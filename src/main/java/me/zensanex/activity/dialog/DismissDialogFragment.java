package me.zensanex.activity.dialog;

import android.support.v4.app.DialogFragment;

/**
* Dialog fragment whose dismiss allows state loss and swallows any error.
**/
public class DismissDialogFragment extends DialogFragment {

    public void dismiss(){

        try{
            // Callers get no signal if dismissal throws.
            dismissAllowingStateLoss();
        }catch (Exception e){
            // ignored
        }
    }
}
