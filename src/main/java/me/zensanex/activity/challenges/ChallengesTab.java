/*
 * Tab header view that inflates a cell with a title and a numeric badge, sets both in the light
 * font and tints the badge background. The badge reflects the shared count in TabController only
 * when initNotif is called.
 */
package me.zensanex.activity.challenges;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

public class ChallengesTab extends RelativeLayout {

    private TextView title;
    private TextView notif;

    public ChallengesTab(Context context, String titleStr) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            inflater.inflate(R.layout.challenges_tab_cell, this);
            title = (TextView) findViewById(R.id.title);
            notif = (TextView) findViewById(R.id.challengeNotification);

            title.setTypeface(Fonts.helveticaNeueLight);
            notif.setTypeface(Fonts.helveticaNeueLight);
            title.setText(titleStr);
            notif.getBackground().setColorFilter(Colors.getColorEndFilter());
        }
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }

    public void setText(String text) {
        title.setText(text);
    }

    public CharSequence getText() {
        return title.getText();
    }

    /**
     * Hides the badge when the shared count is zero; otherwise shows the number, so a count of 3
     * shows "3". It must be called again after the count changes.
     */
    public void initNotif() {
        if (TabController.getCountOfNewChallenges() == 0) {
            notif.setVisibility(GONE);
        } else {
            notif.setText(String.valueOf(TabController.getCountOfNewChallenges()));
            notif.setVisibility(VISIBLE);
        }
    }
}
