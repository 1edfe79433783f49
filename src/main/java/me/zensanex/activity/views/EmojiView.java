/*
 * Builds a white vertical panel in its constructor: a grid of emoji above a full-width delete
 * button. The code points are turned into strings once and shared by the grid's adapter and its
 * click listener, so a tapped cell's position maps straight back to the string it shows. Both the
 * grid and the button report through the one listener, if one is set.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.R;

/**
 * The emoji panel shown in place of the keyboard: a grid of emoji and a delete button. A tap on an
 * emoji reports it to the listener, the button reports a backspace.
 */
public class EmojiView extends LinearLayout {

    /**
     * Eight cells per row; with 48 code points this gives six rows.
     */
    private static final int COLUMNS = 8;

    /**
     * Each entry is one Unicode code point; the constructor turns each into the string shown and
     * reported.
     */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61B, 0x1F61C, 0x1F61D,
            0x1F614, 0x1F61E, 0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F633,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64C, 0x1F64F, 0x1F4AA, 0x270C, 0x1F44B,
            0x2764, 0x1F494, 0x1F525, 0x2B50, 0x1F31F, 0x1F389, 0x1F381, 0x1F3C6,
            0x1F3B5, 0x1F3A4, 0x1F3B8, 0x1F3AC, 0x1F4F7, 0x26BD, 0x1F3C0, 0x1F451
    };

    /**
     * Hears the panel's taps.
     */
    public interface Listener {
        void onBackspace();

        void onEmojiSelected(String emoji);
    }

    private Listener listener;

    public EmojiView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        final String[] emoji = new String[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            // Character.toChars gives two chars, a surrogate pair, for code points above 0xFFFF
            // and one char for the rest.
            emoji[i] = new String(Character.toChars(CODE_POINTS[i]));
        }

        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        // Columns stretch to share the panel's width equally.
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emoji.length;
            }

            @Override
            public Object getItem(int position) {
                return emoji[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Any recycled view comes from this adapter, so it is already a TextView set up
                // below; only new cells need styling.
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(parent.getContext());
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                    // Vertical padding scaled from dp so the rows keep the same spacing on every
                    // screen density.
                    cell.setPadding(0, Emoji.scale(6), 0, Emoji.scale(6));
                }
                cell.setText(emoji[position]);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until a listener is set.
                if (listener != null) {
                    listener.onEmojiSelected(emoji[position]);
                }
            }
        });
        // Height 0 with weight 1 gives the grid all the height the button leaves free.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        Button backspace = new Button(context);
        backspace.setText(R.string.delete);
        backspace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackspace();
                }
            }
        });
        // The button keeps its natural height at the bottom of the panel.
        addView(backspace, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
