/*
 * Builds and shows the app's modal popup alerts. Every plain show overload funnels into the
 * six-argument show. That method creates a PopupAlertDialogView, applies title, description,
 * dialog type and button titles, then wraps the view with its listener in
 * PopupAlertDialog.newInstance and shows it. showJoinPopUp follows the same path with a
 * PopupJoinDialogView, two fixed button labels and an image loaded from a URL.
 */
package me.zensanex.activity.popup;

import android.content.Context;

public class PopupAlertDialogBuilder {


    public static void show(int dialogType, String description, Context context, String... buttonsTitle) {
        show(dialogType, null, description, context, null, buttonsTitle);
    }

    public static void show(int dialogType, String description, Context context) {
        // A null title array is ignored by setButtonsTitle, so the buttons keep the default labels
        // chosen by the dialog type.
        show(dialogType, null, description, context, null, null);
    }

    public static void show(int dialogType, String title, String description, Context context) {
        show(dialogType, title, description, context, null, null);
    }

    public static void show(int dialogType, String title, String description, Context context, String... buttonsTitle) {
        show(dialogType, title, description, context, null, buttonsTitle);
    }

    public static void show(int dialogType, String title, String description, Context context, PopupAlertDialog.PopupAlertDialogListener popupAlertDialogListener, String... buttonTitles) {
        PopupAlertDialogView popupAlertDialogView = new PopupAlertDialogView(context);
        popupAlertDialogView.setTitle(title);
        popupAlertDialogView.setDescription(description);
        popupAlertDialogView.setDialogType(dialogType);
        // Must come after setDialogType: setDialogType adds the buttons, and setButtonsTitle only
        // relabels buttons already in the container.
        popupAlertDialogView.setButtonsTitle(buttonTitles);

        PopupAlertDialog popupAlertDialog = PopupAlertDialog.newInstance(popupAlertDialogView, popupAlertDialogListener);
        popupAlertDialog.show();
    }



    public static void showJoinPopUp(Context context, String hubName, String hubUrl, PopupAlertDialog.PopupAlertDialogListener popupAlertDialogListener) {
        PopupJoinDialogView popupAlertDialogView = new PopupJoinDialogView(context);
        popupAlertDialogView.setTitle(hubName);
        // Null hides the description view, so only the hub name and image are shown.
        popupAlertDialogView.setDescription(null);
        popupAlertDialogView.setDialogType(PopupAlertDialog.OK_CANCEL_DIALOG_TYPE);
        // OK_CANCEL adds OK on the left and Cancel on the right, so "Join" labels OK and "Not Now"
        // labels Cancel.
        popupAlertDialogView.setButtonsTitle("Join","Not Now");
        popupAlertDialogView.loadImage(hubUrl);

        PopupAlertDialog popupAlertDialog = PopupAlertDialog.newInstance(popupAlertDialogView, popupAlertDialogListener);
        popupAlertDialog.show();
    }
}
