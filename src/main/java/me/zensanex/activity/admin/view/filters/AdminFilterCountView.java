/*
 * Header strip that shows the number of targeted items next to a reset button. It inflates a fixed
 * layout into itself and passes reset clicks to the listener the caller supplies. After
 * construction the number changes only through setCount.
 */
package me.zensanex.activity.admin.view.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Fonts;

public class AdminFilterCountView extends RelativeLayout {

    TextView totalTargetedView;
    TextView countView;
    Button resetButton;

    public AdminFilterCountView(Context context, View.OnClickListener resetClickListener) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.admin_filter_total_targeted_layout, this, true);

        totalTargetedView = (TextView) findViewById(R.id.totalTargetText);
        countView = (TextView) findViewById(R.id.totalCount);
        resetButton = (Button) findViewById(R.id.resetButton);
        totalTargetedView.setTypeface(Fonts.helveticaNeueLight);
        countView.setTypeface(Fonts.helveticaNeueBold);

        resetButton.setOnClickListener(resetClickListener);
    }

    /**
     * Writes the number as plain decimal text with no grouping; for example, 1250 becomes "1250".
     */
    public void setCount(int count) {
        this.countView.setText(String.valueOf(count));
    }
}
