/*
 * A RelativeLayout that shows an empty-state icon and, below it, a centered line of text.
 * commonInit builds both children in code. The attribute constructor then reads the icon, the
 * text, both colors and the text size from the EmptyView styleable and applies them. With the
 * context-only constructor, the children stay blank until setText is called.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class EmptyView extends RelativeLayout {
    public static final String TAG = EmptyView.class.getSimpleName();

    private ImageView mIconView;
    private TextView mTextView;

    public EmptyView(Context context) {
        super(context);
        commonInit(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
        // Attributes are read by index 0 to 4, in this order: icon, text resource, text color,
        // icon color and text size.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        int iconId = a.getResourceId(0, 0);
        int textId = a.getResourceId(1, 0);
        int colorText = a.getColor(2, Color.BLACK);
        int colorIcon = a.getColor(3, Color.parseColor("#9B9B9B"));
        // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX; the
        // fallback of 16 is therefore 16 raw pixels, not sp.
        float size = a.getDimension(4, 16);
        mIconView.setImageResource(iconId);
        mTextView.setText(getResources().getString(textId));
        mTextView.setTextColor(colorText);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTextView.setTypeface(Fonts.helveticaNeue);
        // The icon is tinted through a color filter built from colorIcon, which defaults to a mid
        // gray.
        mIconView.setColorFilter(Colors.getColorFilter(colorIcon));
        a.recycle();
    }

    private void commonInit(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.topMargin = ScreenUtils.getDP(context, 160);

        mIconView = new ImageView(context);
        mIconView.setLayoutParams(params);
        // The fixed ids 1 and 2 let the text's BELOW rule point at the icon, so the icon id must
        // be set before that rule is added.
        mIconView.setId(1);

        int dpMargin = ScreenUtils.getDP(context, 20);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.BELOW, mIconView.getId());
        params.setMargins(dpMargin, dpMargin, dpMargin, dpMargin);

        mTextView = new TextView(context);
        mTextView.setLayoutParams(params);
        mTextView.setGravity(Gravity.CENTER);
        // No extra spacing, with a line-height multiplier of 1.1.
        mTextView.setLineSpacing(0f, 1.1f);
        mTextView.setId(2);
        mTextView.setTypeface(Fonts.helveticaNeue);


        addView(mIconView);
        addView(mTextView);
    }

    /**
     * Only the text changes; the icon and the styling stay as they are.
     */
    public void setText(String text) {
        mTextView.setText(text);
    }
}
