/*
 * Shows a non-cancelable single-choice dialog for a form select field and reports the choice to
 * the fragment that opened it. newInstance stores the field in the arguments and makes the caller
 * the target fragment. onCreate restores the field, and onCreateDialog builds the list from the
 * field's values. Each tap writes the chosen value straight into the field object, and OK hands
 * that same object to the target if it implements SelectionCompleteListener.
 */
package me.zensanex.activity.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.forms.SelectField;
import me.zensanex.api.forms.SelectFieldValue;

public class SelectorDialogFragment extends DialogFragment
{
    public static final String TAG = SelectorDialogFragment.class.getSimpleName();

    private SelectField selectField;

    public static SelectorDialogFragment newInstance(final SelectField selectField, final Fragment selectionListener)
    {
        SelectorDialogFragment fragment = new SelectorDialogFragment();
        // The caller becomes the target fragment, which the OK handler looks up to deliver the
        // result.
        fragment.setTargetFragment(selectionListener, 0);
        Bundle args = new Bundle();
        args.putSerializable("SelectField", selectField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            selectField = (SelectField) args.getSerializable("SelectField");
        }
        // Cancel is disabled both here and on the builder, so back presses and outside taps do not
        // close the dialog and OK is the only way out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setSingleChoiceItems(new SelectionAdapter(selectField.getValues()), selectField.getSelectedValuePosition(), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // whichButton is the tapped row index. It matches the index into getValues
                        // because the adapter lists the values in the same order.
                        selectField.setValue(selectField.getValues().get(whichButton));
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Fragment fr = getTargetFragment();
                        // A target that does not implement the listener gets no callback, and the
                        // dialog still closes.
                        if (fr instanceof SelectionCompleteListener)
                        {
                            ((SelectionCompleteListener) fr).onSelectionComplete(selectField);
                        }
                    }
                })
                .create();

        return dlg;
    }

    public class SelectionAdapter extends BaseAdapter
    {

        /**
         * Starts as an empty list, so a null value list from the field gives a count of zero and
         * an empty dialog.
         */
        List<SelectFieldValue> items = new ArrayList<SelectFieldValue>();

        public SelectionAdapter(List<SelectFieldValue> items)
        {
            if (items != null)
                this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public SelectFieldValue getItem(int i)
        {
            return items.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CheckedTextView ctv = null;
            // A recycled row is reused only when it is a CheckedTextView. Otherwise the platform
            // single-choice row is inflated, which supplies the check mark.
            if (convertView instanceof CheckedTextView)
            {
                ctv = (CheckedTextView) convertView;
            }
            else
            {
                ctv = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            }
            ctv.setText(getItem(position).getLabel());

            return ctv;

        }

    }

    public interface SelectionCompleteListener
    {
        void onSelectionComplete(SelectField selectField);
    }
}
