/*
 * Builds StateListDrawables for buttons and tabs. Some take resource or supplied drawables and
 * tint them with a colour and its darkened or lightened variants from Colors. Each maps its
 * drawables to the checked, pressed, focused, selected or disabled states. A StateListDrawable
 * uses the first state set in addState order that matches the view's state, so the order of the
 * calls decides which drawable wins.
 */
package me.zensanex.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import me.zensanex.R;

public class ButtonSelectorHelper {
    public static StateListDrawable getStateListDrawableForColor(int color, Context context) {

        GradientDrawable drawableDefault;
        GradientDrawable drawableSelected;

        // mutate gives this drawable its own state, so recolouring it doesn't change other uses of
        // the same resource.
        drawableDefault = (GradientDrawable) context.getResources().getDrawable(R.drawable.challenge_bg).mutate();
        drawableDefault.setColor(color);
        drawableDefault.setColorFilter(Colors.getColorFilter(color));

        drawableSelected = (GradientDrawable) context.getResources().getDrawable(R.drawable.challenge_bg_pressed).mutate();
        drawableSelected.setColor(Colors.darkening(color));
        // DARKEN keeps the darker of the filter colour and the drawable's own colour for each
        // channel.
        drawableSelected.setColorFilter(Colors.darkening(color), PorterDuff.Mode.DARKEN);

        return getStateListDrawable(drawableDefault, drawableSelected);
    }

    public static StateListDrawable getStateListDrawable(int color, int default_id, int selected_id, Context context) {

        Drawable drawable1;
        Drawable drawable2;

        // Only the selected drawable is tinted; the default one is used as loaded.
        drawable2 = context.getResources().getDrawable(selected_id);
        drawable2.setColorFilter(Colors.darkening(color), PorterDuff.Mode.DARKEN);

        drawable1 = context.getResources().getDrawable(default_id);

        return getStateListDrawable(drawable1, drawable2);
    }

    private static StateListDrawable getStateListDrawable(Drawable drawableDefault, Drawable drawableSelected) {
        StateListDrawable res = new StateListDrawable();

        int checked = android.R.attr.state_checked;
        int focused = android.R.attr.state_focused;
        int pressed = android.R.attr.state_pressed;
        int windowFocused = android.R.attr.state_window_focused;

        // While the window lacks focus the default drawable wins, whether or not the item is
        // checked.
        res.addState(new int[]{checked, -windowFocused}, drawableDefault);
        res.addState(new int[]{-checked, -windowFocused}, drawableDefault);
        // Pressed shows the selected drawable for both checked and unchecked items. Focus shows it
        // only for checked items.
        res.addState(new int[]{checked, pressed}, drawableSelected);
        res.addState(new int[]{-checked, pressed}, drawableSelected);
        res.addState(new int[]{checked, focused}, drawableSelected);
        res.addState(new int[]{-checked, focused}, drawableDefault);
        // Example: checked, window focused, not pressed or focused. The first six rows fail and
        // this row matches, giving the selected drawable. The empty set below catches every
        // remaining state.
        res.addState(new int[]{checked}, drawableSelected);
        res.addState(new int[]{-checked}, drawableDefault);
        res.addState(new int[]{}, drawableDefault);
        return res;
    }

    public static StateListDrawable getStateListDrawable(int color, Drawable active, Drawable selected, Drawable pressed, Drawable nonActive) {

        // MULTIPLY tints the supplied pressed and disabled drawables in place. The active and
        // selected drawables are used untouched.
        pressed.setColorFilter(Colors.darkening(color), PorterDuff.Mode.MULTIPLY);
        nonActive.setColorFilter(Colors.lightening(color), PorterDuff.Mode.MULTIPLY);

        return getStateListDrawable(active, selected, pressed, nonActive);
    }

    public static StateListDrawable getStateListDrawable(Drawable active, Drawable selected, Drawable pressed, Drawable nonActive) {
        StateListDrawable res = new StateListDrawable();

        int focused = android.R.attr.state_focused;
        int pressedState = android.R.attr.state_pressed;
        int selectedState = android.R.attr.state_selected;
        // A negative attribute matches when the state is absent, so this entry applies to disabled
        // views.
        int nonActiveState = -android.R.attr.state_enabled;

        // Pressed is listed first, so a pressed item that is also selected shows the pressed
        // drawable. Focus reuses it too. A disabled item that is selected shows the selected
        // drawable, because the selected row comes first.
        res.addState(new int[]{pressedState}, pressed);
        res.addState(new int[]{selectedState}, selected);
        res.addState(new int[]{focused}, pressed);
        res.addState(new int[]{nonActiveState}, nonActive);
        res.addState(new int[]{}, active);
        return res;
    }

    public static StateListDrawable getStateListDrawable(Drawable default_id) {
        // Passes one drawable for every state, so the result looks the same whatever the state.
        return getStateListDrawable(default_id,default_id,default_id,default_id);
    }


}
