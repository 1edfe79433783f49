// Stand-in for the emojicon library's com.rockerhieu.emojicon.EmojiconGridFragment: a grid of a
// small built-in set of emoji; a tap reports the emoji to the OnEmojiconClickedListener that the
// activity (or else the parent fragment) implements.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F603, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C,
            0x1F60E, 0x1F622, 0x1F62D, 0x1F621, 0x1F631, 0x1F44D, 0x1F44E, 0x1F44F,
            0x1F64F, 0x1F4AA, 0x2764, 0x1F525, 0x2B50, 0x1F389, 0x1F3B5, 0x1F3A4
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The emoji come from the fixed table here, not from the fragment's arguments as in the
        // library.
        final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = new Emojicon(new String(Character.toChars(CODE_POINTS[i])));
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(8);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.length;
            }

            @Override
            public Object getItem(int position) {
                return emojicons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView
                        : new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setText(emojicons[position].getEmoji());
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With neither listener a tap is dropped here; the library's fragment throws
                // IllegalArgumentException when attached without one.
                if (getActivity() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicons[position]);
                } else if (getParentFragment() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) getParentFragment()).onEmojiconClicked(emojicons[position]);
                }
            }
        });
        return grid;
    }
}
