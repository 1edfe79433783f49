/*
 * Keeps a vertical list of answer rows for a question post, starting with two and capped at four,
 * and turns them into trivia options and a single validity flag. The constructor adds the first
 * two rows. Each row gets the shared click and text listeners, so any checkbox click or text edit
 * calls the owner's ValidatePostListener, which then asks isValidateAnswers. The container must
 * hold only AdminQustionAnswer views, because every read casts its children to that type.
 */
package me.zensanex.activity.adminold.question;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.adminold.ValidatePostListener;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;

public class AdminAnswerManager {
	private static final int MAX_ANSWERS = 4;

	private static final int INIT_ANSWERS = 2;

	private LinearLayout answerContainer;

	/**
	 * Whether rows show their correct-answer checkbox group at all.
	 */
	private boolean showCorrectAnswer;

	/**
	 * When true together with showCorrectAnswer, at least one row must be checked for the answers
	 * to count as valid.
	 */
	private boolean isNeedCorrectAnswer;

	private ValidatePostListener validatePostListener;

	public AdminAnswerManager( LinearLayout container ,
			boolean showCorrectAnswer ,
			boolean isNeedCorrectAnswer ,
			ValidatePostListener validatePostListener ) {
		this.answerContainer = container;
		this.showCorrectAnswer = showCorrectAnswer;
		this.validatePostListener = validatePostListener;
		this.isNeedCorrectAnswer = isNeedCorrectAnswer;

		for ( int i = 0; i < INIT_ANSWERS; i++ ) {
			addAnswer();
		}
	}

	public void addAnswer() {
		int childCount = answerContainer.getChildCount();
		
		// Once four rows exist, further calls add nothing.
		if ( childCount < MAX_ANSWERS ) {
			AdminQustionAnswer item = new AdminQustionAnswer( answerContainer.getContext() );

			// The row's position becomes its checkbox tag, which onCheckedClickListener reads back
			// to learn which row was clicked.
			item.setIndex( childCount );
			item.setEnableCorrectAnswer( showCorrectAnswer );
			item.setOnCheckedClickListener( onCheckedClickListener );
			item.setTextWatcher( textWatcher );

			answerContainer.addView( item );
		}
	}

	/**
	 * Unchecks every row except checkedIndex. The clicked box already holds its toggled state, so
	 * at most one row stays checked, and clicking the checked row again leaves none checked.
	 */
	public void updateChecked( int checkedIndex ) {
		for ( int i = 0; i < answerContainer.getChildCount(); i++ ) {
			AdminQustionAnswer o = ( ( AdminQustionAnswer ) answerContainer.getChildAt( i ) );

			if ( i != checkedIndex ) {
				o.setCorrectAnswer( false );
			}
		}
	}

	/**
	 * Returns the first checked row in container order, or null when none is checked.
	 */
	public AdminQustionAnswer getCorrect() {
		for ( int i = 0; i < answerContainer.getChildCount(); i++ ) {
			AdminQustionAnswer o = ( ( AdminQustionAnswer ) answerContainer.getChildAt( i ) );

			if( o.isCorrect() ) {
				return o;
			}
		}

		return null;
	}

	public List< ZensanexStreamPostTriviaOption > getTriviaOption() {
		List< ZensanexStreamPostTriviaOption > list = new ArrayList< ZensanexStreamPostTriviaOption >();

		for ( int i = 0; i < answerContainer.getChildCount(); i++ ) {
			AdminQustionAnswer o = ( ( AdminQustionAnswer ) answerContainer.getChildAt( i ) );
			ZensanexStreamPostTriviaOption option = new ZensanexStreamPostTriviaOption();

			// Every option is sent with zero coins, and the list order matches the row order.
			option.setCoins( 0L );
			option.setTitle( o.getAnswer() );
			option.setCorrect( o.isCorrect() );

			list.add( option );
		}

		return list;
	}

	/**
	 * Every row needs non-empty text, and a checked row is required only when both flags are true.
	 * Example: prediction rows "Yes" and "" fail on the empty text, while "Yes" and "No" with
	 * nothing checked pass because isNeedCorrectAnswer is false. With no rows at all the result is
	 * true.
	 */
	public boolean isValidateAnswers() {
		boolean validateTitle = true;
		boolean validateCorrect = false;

		for ( int i = 0; i < answerContainer.getChildCount(); i++ ) {
			AdminQustionAnswer o = ( ( AdminQustionAnswer ) answerContainer.getChildAt( i ) );

			validateTitle &= !o.getAnswer().isEmpty();
			validateCorrect |= o.isCorrect();
		}

		if( showCorrectAnswer & isNeedCorrectAnswer ) {
			validateTitle &= validateCorrect;
		}

		return validateTitle;
	}

	private View.OnClickListener onCheckedClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			int index = ( Integer ) v.getTag();

			updateChecked( index );

			validatePostListener.onValidateCheck();
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged( CharSequence s , int start , int before , int count ) {

		}

		@Override
		public void beforeTextChanged( CharSequence s , int start , int count , int after ) {}

		@Override
		public void afterTextChanged( Editable s ) {
			validatePostListener.onValidateCheck();
		}
	};
}
