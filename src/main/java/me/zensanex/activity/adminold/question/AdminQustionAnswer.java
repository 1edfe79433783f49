/*
 * Single answer row for the admin question screen: a text field plus a correct-answer checkbox
 * group, inflated from admin_question_answer into this RelativeLayout. The checkbox group starts
 * hidden. The row exposes only its text, its checked state and listener hooks, so the manager that
 * owns the rows decides the checkbox rules and the row order.
 */
package me.zensanex.activity.adminold.question;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class AdminQustionAnswer extends RelativeLayout {
	/**
	 * Only the array's length is used here, which limits valid indexes to 0 through 3.
	 */
	private static final String[] ANSWER = new String[]{ "A" , "B" , "C" , "D" };

	private EditText answer;

	private CheckBox correctAnswer;

	private LinearLayout checkBoxContainer;

	private TextView textCorrectAnswer;

	public AdminQustionAnswer( Context c ) {
		super( c );

		LayoutInflater vi = LayoutInflater.from( c );

		// If no inflater is returned, every child field stays null.
		if ( vi != null ) {
			vi.inflate( R.layout.admin_question_answer , this );

			answer = ( EditText ) findViewById( R.id.text_answer_case );
			answer.setBackgroundDrawable( Colors.getRounRect( ScreenUtils.dp( 5 ) , Colors.getColor() , 0 , 0 ) );
			answer.setTypeface( Fonts.helveticaNeue );

			correctAnswer = ( CheckBox ) findViewById( R.id.correctAnswer );
			correctAnswer.setTypeface( Fonts.helveticaNeue );

			textCorrectAnswer = ( TextView ) findViewById( R.id.text_correct_answer );
			textCorrectAnswer.setTypeface( Fonts.helveticaNeue );

			checkBoxContainer = ( LinearLayout ) findViewById( R.id.checkBoxContainer );
			checkBoxContainer.setVisibility( GONE );
		}
	}

	/**
	 * Example: index 2 is stored as the checkbox tag and read back as an Integer by the owner's
	 * click listener. Index 4 or -1 leaves the tag unset.
	 */
	public void setIndex( int index ) {
		boolean validate = ( index >= 0 ) 
						   & 
						   ( index < ANSWER.length );

		if( validate ) {
			correctAnswer.setTag( index );
		}
	}

	public void setEnableCorrectAnswer( boolean enable ) {
		checkBoxContainer.setVisibility( enable ? VISIBLE : GONE );
	}

	/**
	 * Changing the state in code raises no click, so the owner's click listener does not run
	 * again.
	 */
	public void setCorrectAnswer( boolean correct ) {
		correctAnswer.setChecked( correct );
	}

	public boolean isCorrect() {
		return correctAnswer.isChecked();
	}

	public void setOnCheckedClickListener( View.OnClickListener click ) {
		correctAnswer.setOnClickListener( click );
	}

	/**
	 * Returns the raw text, so whitespace alone counts as a non-empty answer.
	 */
	public String getAnswer() {
		return answer.getEditableText().toString();
	}

	/**
	 * The watcher is added rather than replaced, so calling this twice attaches two watchers.
	 */
	public void setTextWatcher( TextWatcher textWatcher ) {
		answer.addTextChangedListener( textWatcher );
	}

}
