/*
 * Shows a titled list dialog of moderation actions for one community category and reports the
 * chosen action to a listener. newInstance puts the category into the fragment arguments,
 * onCreateDialog reads it back and builds the list, and onClick turns the tapped position into a
 * CategoryOption. Building the list and handling the click both ask ProfileController whether the
 * user can moderate the active hub, and rely on getting the same answer both times.
 */
package me.zensanex.activity.communityold.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.core.controller.ProfileController;

public class CategoryOptionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = CategoryOptionDialog.class.getSimpleName();

    /**
     * Filled from the arguments in onCreateDialog, so it is null until the dialog has been
     * created.
     */
    private ZensanexCommunityCategory category;

    public static CategoryOptionDialog newInstance(ZensanexCommunityCategory category) {
        CategoryOptionDialog optionDialog = new CategoryOptionDialog();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        optionDialog.setArguments(args);
        return optionDialog;
    }

    public enum CategoryOption {
        NONE,
        EDIT,
        DELETE
    }

    public interface OnCategoryOptionListener {
        void onCategoryOptionClick(CategoryOptionDialog categoryOptionDialog, CategoryOption option);
    }

    /**
     * Kept only in this field, not in the arguments, so it must be set on the instance that is
     * shown.
     */
    private OnCategoryOptionListener onCategoryOptionListener;

    public void setOnCategoryOptionListener(OnCategoryOptionListener onCategoryOptionListener) {
        this.onCategoryOptionListener = onCategoryOptionListener;
    }

    public ZensanexCommunityCategory getCategory() {
        return category;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            category = args.getParcelable("category");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.community_option_dialog_title);
        builder.setNegativeButton(R.string.cancel, null);

        // Without a category no list is attached, leaving just the title and Cancel.
        if (category != null) {
            builder.setAdapter(categoryAdapter(category), this);
        }

        return builder.create();
    }

    private ArrayAdapter<String> categoryAdapter(ZensanexCommunityCategory category) {
        List<String> items = new ArrayList<String>();

        // Non-moderators get an empty list; the order Edit then Delete fixes positions 0 and 1 for
        // onClick.
        if (ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
            items.add(getString(R.string.edit));
            items.add(getString(R.string.delete));
        }

        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (category != null && onCategoryOptionListener != null) {
            CategoryOption option = CategoryOption.NONE;

            // Example: a moderator tapping position 1 gets DELETE, while a non-moderator always
            // sends NONE.
            if (ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
                if (which == 0) {
                    option = CategoryOption.EDIT;
                } else if (which == 1) {
                    option = CategoryOption.DELETE;
                }
            }

            onCategoryOptionListener.onCategoryOptionClick(this, option);
        }
    }
}
