/*
 * A full-screen RelativeLayout that inflates a popup layout, captures a background screenshot and
 * fills a button row. Callers must call setDialogType before setButtonsTitle and
 * setOnButtonsClickListener, because those two only touch buttons already in buttonContainer.
 * Buttons carry PopupAlertDialog ids (OK, CANCEL, RESET, SUPPORT), so a single click listener can
 * tell them apart. Subclasses swap the layout through getIdLayout and can extend init.
 */
package me.zensanex.activity.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ImageUtils;
import me.zensanex.core.ScreenUtils;

public class PopupAlertDialogView extends RelativeLayout {
    private TextView title;
    private TextView description;
    /**
     * Holds the dialog's buttons; setDialogType adds to it and the other button methods walk its
     * children.
     */
    private LinearLayout buttonContainer;
    private RelativeLayout dialogContent;
    private Context context;

    public PopupAlertDialogView(Context c) {
        super(c);
        init(c);
    }

    public PopupAlertDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PopupAlertDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Runs from every constructor, so overrides execute before subclass field initializers. The
     * layout from getIdLayout must contain title, buttonContainer and popup_alert_back;
     * description may be absent.
     */
    protected void init(Context c){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.context = c;
        // guard against a missing inflater
        if (inflater != null) {
            // Inflates the layout into this view itself and calls the overridable getIdLayout, so
            // PopupJoinDialogView gets its own layout here.
            inflater.inflate(getIdLayout(), this);

            title = (TextView) findViewById(R.id.title);
            title.setTypeface(Fonts.helveticaNeueMedium);
            description = (TextView) findViewById(R.id.description);
            // The description view is optional, so every later use of it is null-checked.
            if (description != null) {
                description.setTypeface(Fonts.helveticaNeue);
            }
            buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);


            // The value passed to takeScreenShot is 8, or 50 on screens whose density is above
            // 1.5.
            int divider = 8;
            if (ScreenUtils.getDensity() > 1.5)
                divider = 50;

            View backImage = findViewById(R.id.popup_alert_back);
            // Measuring with unspecified specs (0, 0) gives the back view a measured size before
            // the screenshot is drawn into it.
            backImage.measure(0, 0);
            // The cast requires the constructor's Context to be an Activity; any other Context
            // throws ClassCastException.
            ImageUtils.takeScreenShot((Activity) context, divider, backImage);



        // getLayoutParams() stays null until the view is added to a parent, so stretching to the
        // full screen size is deferred with post.
        post( new Runnable() {
            @Override
            public void run() {
                getLayoutParams().height = ScreenUtils.getScreenHeight();
                getLayoutParams().width = ScreenUtils.getScreenWidth();
            }

        });
        }
    }
    /**
     * Null hides the title entirely instead of showing empty text.
     */
    public void setTitle(String title) {
        if (title == null) {
            this.title.setVisibility(GONE);
        } else {
            this.title.setVisibility(VISIBLE);
            this.title.setText(title);
        }
    }

    public void setDescription(String description) {
        if (this.description != null) {
            if (description == null) {
                this.description.setVisibility(GONE);
            } else {
                this.description.setVisibility(VISIBLE);
                this.description.setText(description);
            }
        }
    }

    /**
     * Walks the existing buttons in container order and pairs them with titles by index. Extra
     * titles are ignored, and missing ones leave the default text. For example, two buttons and
     * {"Join"} relabel only the first button. All children must be Buttons for the cast.
     */
    public void setButtonsTitle(String... buttonTitles) {
        if (buttonTitles != null) {
            for (int i = 0; i < buttonContainer.getChildCount(); i++) {
                if (buttonTitles.length > i) {
                    ((Button) buttonContainer.getChildAt(i)).setText(buttonTitles[i]);
                }
            }
        }
    }

    /**
     * Each case appends buttons to buttonContainer, so calling this twice doubles the buttons. An
     * unknown type adds none. Some types also tint the title with the warning color.
     */
    public void setDialogType(int type) {
        switch (type) {

            case PopupAlertDialog.SIMPLE_DIALOG_TYPE:
                createSimpleButton();
                break;
            case PopupAlertDialog.OK_CANCEL_DIALOG_TYPE:
                createButtons(getResources().getColor(R.color.alert_button_cancel_color), PopupAlertDialog.CANCEL, getResources().getString(R.string.cancel), true);
                break;
            case PopupAlertDialog.OK_RESET_DIALOG_TYPE:
                title.setTextColor(getResources().getColor(R.color.alert_warning_title_color));
                createButtons(getResources().getColor(R.color.alert_button_reset_color), PopupAlertDialog.RESET, getResources().getString(R.string.reset), true);
                break;
            case PopupAlertDialog.WARNING_DIALOG_TYPE:
                title.setTextColor(getResources().getColor(R.color.alert_warning_title_color));
                createSimpleButton();
                break;
            case PopupAlertDialog.OK_CANCEL_DANGER_DIALOG_TYPE:
                // The only case that passes a first color, so the OK button takes the reset color
                // and the second button takes the cancel color.
                createButtons(getResources().getColor(R.color.alert_button_reset_color), getResources().getColor(R.color.alert_button_cancel_color), PopupAlertDialog.CANCEL, getResources().getString(R.string.cancel), true);
                break;
            case PopupAlertDialog.OK_LEFT_CANCEL_DIALOG_TYPE:
                // Same buttons as OK_CANCEL, but false puts Cancel on the left and OK on the
                // right.
                createButtons(getResources().getColor(R.color.alert_button_cancel_color), PopupAlertDialog.CANCEL, getResources().getString(R.string.cancel), false);
                break;
            case PopupAlertDialog.OK_SUPPORT_DIALOG_TYPE:
                createButtons(getResources().getColor(R.color.alert_button_cancel_color), PopupAlertDialog.SUPPORT, getResources().getString(R.string.support), false);
                break;
            case PopupAlertDialog.CRITICAL_WARNING_TYPE:
                title.setTextColor(getResources().getColor(R.color.alert_warning_title_color));
                createCriticalSimpleButton();
                break;

        }
    }

    /**
     * Same as createSimpleButton except that the background uses the warning title color.
     */
    private void createCriticalSimpleButton() {
        Button b = new Button(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        b.setLayoutParams(params);
        b.setText(getContext().getString(R.string.ok));
        b.setTextColor(Color.WHITE);
        b.setTypeface(Fonts.helveticaNeue);
        b.setTextSize(20);
        b.setId(PopupAlertDialog.OK);
        int primary = getResources().getColor(R.color.alert_warning_title_color);
        int pressColor = Colors.darkening(primary);
        // Background is a state drawable of two 5dp rounded rectangles, the second in
        // Colors.darkening of the primary color.
        Drawable butBg = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.dp(5),
                primary, 0, 0), Colors.getRounRect(ScreenUtils.dp(5), pressColor, 0, 0));
        b.setBackgroundDrawable(butBg);

        buttonContainer.addView(b);

    }

    private void createSimpleButton() {
        Button b = new Button(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        b.setLayoutParams(params);
        b.setText(getContext().getString(R.string.ok));
        b.setTextColor(Color.WHITE);
        b.setTypeface(Fonts.helveticaNeue);
        b.setTextSize(20);
        b.setId(PopupAlertDialog.OK);
        int primary = getResources().getColor(R.color.alert_button_simple_ok_color);
        int pressColor = Colors.darkening(primary);
        Drawable butBg = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.dp(5),
                primary, 0, 0), Colors.getRounRect(ScreenUtils.dp(5), pressColor, 0, 0));
        b.setBackgroundDrawable(butBg);

        buttonContainer.addView(b);

    }


    /**
     * Passes null as the first color, so the OK button keeps the default alert_button_ok_color.
     */
    private void createButtons(int secondButtonColor, int secondButtonId, String secondButtonTitle, boolean okInLeftSide) {
        createButtons(null, secondButtonColor, secondButtonId, secondButtonTitle, okInLeftSide);

    }

    private void createButtons(Integer firstButtonColor, int secondButtonColor, int secondButtonId, String secondButtonTitle, boolean okInLeftSide) {
        Button ok = new Button(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both buttons get weight 0.5 so they split the container width equally.
        params.weight = 0.5f;
        ok.setLayoutParams(params);
        ok.setText(getContext().getString(R.string.ok));
        ok.setTextColor(Color.WHITE);
        ok.setTypeface(Fonts.helveticaNeue);
        ok.setTextSize(20);
        ok.setId(PopupAlertDialog.OK);
        int primary = getResources().getColor(R.color.alert_button_ok_color);
        // A non-null firstButtonColor overrides the default OK color.
        if (firstButtonColor != null)
            primary = firstButtonColor;
        int pressColor = Colors.darkening(primary);
        Drawable butBg = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.dp(5),
                primary, 0, 0), Colors.getRounRect(ScreenUtils.dp(5), pressColor, 0, 0));
        ok.setBackgroundDrawable(butBg);


        Button cancel = new Button(getContext());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.weight = 0.5f;
        cancel.setLayoutParams(params1);
        cancel.setText(secondButtonTitle);
        cancel.setTextColor(Color.WHITE);
        cancel.setTypeface(Fonts.helveticaNeue);
        cancel.setTextSize(20);
        cancel.setId(secondButtonId);
        // The same locals are reused to build the second button's background from
        // secondButtonColor.
        primary = secondButtonColor;
        pressColor = Colors.darkening(primary);
        butBg = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.dp(5),
                primary, 0, 0), Colors.getRounRect(ScreenUtils.dp(5), pressColor, 0, 0));
        cancel.setBackgroundDrawable(butBg);
        // The 8dp margins go on the facing sides only, leaving a 16dp gap between the buttons. The
        // flag only decides which button is added first, which sets left-to-right order.
        if (okInLeftSide){
            ((LinearLayout.LayoutParams)ok.getLayoutParams()).setMargins(0, 0, ScreenUtils.dp(8), 0);
            buttonContainer.addView(ok);

            ((LinearLayout.LayoutParams)cancel.getLayoutParams()).setMargins(ScreenUtils.dp(8), 0, 0, 0);
            buttonContainer.addView(cancel);
        }else{
            ((LinearLayout.LayoutParams)cancel.getLayoutParams()).setMargins(0, 0, ScreenUtils.dp(8), 0);
            buttonContainer.addView(cancel);

            ((LinearLayout.LayoutParams)ok.getLayoutParams()).setMargins(ScreenUtils.dp(8), 0, 0, 0);
            buttonContainer.addView(ok);
        }



    }

    /**
     * Gives every current button the same listener, which can switch on the clicked view's id.
     * Buttons added after this call get no listener.
     */
    public void setOnButtonsClickListener(OnClickListener onClickListener){
        for(int i=0;i<buttonContainer.getChildCount();i++){
            buttonContainer.getChildAt(i).setOnClickListener(onClickListener);
        }
    }

    /**
     * Subclasses override this; the layout must provide the views that init looks up.
     */
    protected int getIdLayout() {
        return (R.layout.popup_alert_dialog_layout);
    }

}
