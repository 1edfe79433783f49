/*
 * A form input for a SelectField that cannot be typed into. Tapping it, or giving it focus, opens
 * a selector dialog that was built once from the field and the owning fragment.
 */
package me.zensanex.activity.login.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import me.zensanex.activity.shop.SelectorDialogFragment;
import me.zensanex.api.forms.SelectField;

public class SelectView extends EditTextView {

    public static final String TAG = SelectView.class.getSimpleName();

    /**
     * This hides EditTextView's field with the SelectField type. Both end up referring to the same
     * object once the constructor finishes.
     */
    protected SelectField field;
    protected SelectorDialogFragment selectorDialog;
    protected Fragment fragment;

    public SelectView(Context context, SelectField field, Fragment fragment) {
        super(context, field);
        this.field = field;
        this.fragment = fragment;
        this.selectorDialog = SelectorDialogFragment.newInstance(field, fragment);
        this.setKeyListener(null);
    }

    @Override
    public void onClick(View view) {
        selectorDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), TAG);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The dialog opens only when the input gains focus. Because this override replaces the
        // base one, wasEdit is not set here.
        if (b)
            selectorDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), TAG);
    }

}
