/*
 * A topic creation screen for general categories that adds title and detail validation and an
 * image-attach button to CreateTopicFragment. newInstance stores the category in the arguments
 * and, when editing, the existing topic. post hides any open keyboard, runs canPost, and then
 * either calls sendTopicData or shows a dialog for the first failing check.
 */
package me.zensanex.activity.communityold.topic.create;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import me.zensanex.R;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.Fonts;

public class CreateGeneralTopicFragment extends CreateTopicFragment {
    private final static String TAG=CreateTopicFragment.class.getSimpleName();

    private ImageButton attachButton;

    /**
     * A null editingTopic leaves the "edit_topic" key out of the arguments.
     */
    public static CreateTopicFragment newInstance(ZensanexCommunityCategory category, ZensanexCommunityTopic editingTopic) {
        CreateGeneralTopicFragment fragment=new CreateGeneralTopicFragment();

        Bundle bundle=new Bundle();
        bundle.putParcelable("category", category);
        if (editingTopic!=null)
            bundle.putParcelable("edit_topic", editingTopic);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onFragmentViewDidLoad() {
        // The base setup runs first; detailView and fragmentView are base-class fields used here
        // without a null check.
        super.onFragmentViewDidLoad();

        detailView.setTypeface(Fonts.helveticaNeue);

        attachButton = (ImageButton) fragmentView.findViewById(R.id.attachButton);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image picker in its PHOTO_AVIARY mode as a new fragment on the stack.
                pushFragment(ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY));
            }
        });
    }

    @Override
    protected int inflateLayoutResourceId() {
        return R.layout.community_create_topic_layout;
    }

    @Override
    protected void post() {
        // The keyboard is hidden only for whichever field currently has focus.
        if (titleView != null && titleView.isFocused())
            hideKeyboard(titleView);
        if (detailView != null && detailView.isFocused())
            hideKeyboard(detailView);

        int postRes = canPost();
        if (postRes == SUCCESS)
            sendTopicData();
        else {
            // Only the four listed codes produce text; any other non-SUCCESS code shows the dialog
            // with an empty message.
            String message = "";
            if (postRes == TITLE_EMPTY_ERROR)
                message = getString(R.string.fill_title_empty_error_message);
            else if (postRes == DESCRIPTION_EMPTY_ERROR)
                message = getString(R.string.fill_detail_empty_error_message);
            else if (postRes == TITLE_FILLUP_ERROR)
                message = getString(R.string.fill_title_error_message);
            else if (postRes == DESCRIPTION_FILLUP_ERROR)
                message = getString(R.string.fill_detail_error_message);

            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.create_topic_error_title), message, parentActivity);
        }
    }

    @Override
    protected int canPost() {
        // The title is checked before the detail, and the first failure is returned. Title "ab"
        // (length 2) gives TITLE_FILLUP_ERROR even when the detail is empty; title "abc" with an
        // empty detail gives DESCRIPTION_EMPTY_ERROR. Each field needs at least 3 characters.
        if (titleView.getText().length() == 0)
            return TITLE_EMPTY_ERROR;
        else if (titleView.getText().length() < 3)
            return TITLE_FILLUP_ERROR;
        else {
            if (detailView.getText().length() == 0)
                return DESCRIPTION_EMPTY_ERROR;
            else if (detailView.getText().length() < 3)
                return DESCRIPTION_FILLUP_ERROR;
            else
                return SUCCESS;
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.create_topic);
    }
}
