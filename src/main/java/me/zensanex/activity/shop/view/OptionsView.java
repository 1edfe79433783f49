/*
 * Lays out a product's options as stacked rows, each made of a thin divider line followed by a
 * horizontally scrolling row of radio buttons, one button per option value. Only the constructor
 * that takes a ZensanexProduct fills the view and sets vertical orientation. The other
 * constructors leave it empty, with LinearLayout's default orientation. Tapping a button records
 * that value as the option's selected value on the option object, so the choice is held in the
 * product model and not in this view.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;

import java.util.List;

import me.zensanex.R;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.ZensanexProductOption;
import me.zensanex.api.shop.ZensanexProductOptionValue;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

@Deprecated
public class OptionsView extends LinearLayout {


    public OptionsView(final Context context, final ZensanexProduct zensanexProduct) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initView(context, zensanexProduct);
    }

    public OptionsView(Context context) {
        super(context);
    }

    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each option gets its own RadioGroup, so one button can be checked per option while different
     * options stay independent.
     */
    private void initView(Context context, final ZensanexProduct zensanexProduct) {
        List<ZensanexProductOption> options = zensanexProduct.getOptions();

        for (ZensanexProductOption option : options) {
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            RadioGroup container = new RadioGroup(context);
            container.setOrientation(RadioGroup.HORIZONTAL);

            // One dp in pixels, derived from display density; at density 2.0 this is 2, so the 10
            // dp gaps below become 20 px.
            int oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

            container.setPadding(0, oneDP * 10, 0, 0);

            for (final ZensanexProductOptionValue value : option.getValues()) {
                // Inflated with a null parent, so the layout_* attributes on that layout's root
                // are dropped, and the RadioGroup supplies default params when the button is
                // added.
                RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.shop_product_layout_options, null);
                button.setText(value.getLabel());
                button.setMinEms(2);
                button.setGravity(Gravity.CENTER);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the model is updated here; the RadioGroup itself checks this button
                        // and unchecks the others in the group.
                        option.setSelectedValue(value);
                    }
                });


                button.setTypeface(Fonts.helveticaNeue);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                // A state list uses the first row that matches, so the unchecked row pairs with
                // colors[0] and the checked row pairs with colors[1].
                int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, // unchecked
                                             new int[]{android.R.attr.state_checked} // checked
                };

                int[] colors;

                // An option labelled Color, in any letter case, gets the button-style background
                // and a coloured label while unchecked; every other option uses white text in both
                // states.
                if (option.getLabel().equalsIgnoreCase("Color")) {

                    button.setBackgroundDrawable(Colors.getStateDrawableButton());
                    colors = new int[]{Color.argb(255, 74, 144, 226), Color.WHITE
                    };
                } else {
                    colors = new int[]{Color.WHITE, Color.WHITE};
                    button.setBackgroundDrawable(Colors.getStateDrawableRadioButton());
                }


                ColorStateList colorsStates = new ColorStateList(states, colors);

                button.setTextColor(colorsStates);

                container.addView(button);
                // A 10 dp square spacer follows each button, including the last one, to keep the
                // buttons apart inside the group.
                Space space = new Space(context);
                container.addView(space, oneDP * 10, oneDP * 10);

            }

            // The divider sits above its row: 1 dp tall, with a 10 dp top margin and a faint
            // translucent black fill.
            View separator = new View(context);
            separator.setBackgroundColor(Color.argb(10, 0, 0, 0));
            separator.setVisibility(VISIBLE);
            separator.setPadding(0, ScreenUtils.dp(10), 0, ScreenUtils.dp(10));
            MarginLayoutParams marginLayoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp(1));
            marginLayoutParams.topMargin = ScreenUtils.dp(10);
            addView(separator, new LinearLayout.LayoutParams(marginLayoutParams));
            scroll.addView(container);
            addView(scroll);

        }

    }
}
