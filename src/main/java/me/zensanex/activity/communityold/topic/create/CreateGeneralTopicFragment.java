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
     * For a new topic the "edit_topic" key is left out entirely rather than stored as null.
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
        super.onFragmentViewDidLoad();

        detailView.setTypeface(Fonts.helveticaNeue);

        attachButton = (ImageButton) fragmentView.findViewById(R.id.attachButton);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // The keyboard is dismissed before validation, so it closes whether the post goes ahead or
        // an error popup appears.
        if (titleView != null && titleView.isFocused())
            hideKeyboard(titleView);
        if (detailView != null && detailView.isFocused())
            hideKeyboard(detailView);

        int postRes = canPost();
        if (postRes == 1)
            sendTopicData();
        else {
            String message = "";
            if (postRes == 3)
                message = getString(R.string.fill_title_empty_error_message);
            else if (postRes == 5)
                message = getString(R.string.fill_detail_empty_error_message);
            else if (postRes == 2)
                message = getString(R.string.fill_title_error_message);
            else if (postRes == 4)
                message = getString(R.string.fill_detail_error_message);

            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.create_topic_error_title), message, parentActivity);
        }
    }

    // 1: ok, 2: title too short, 3: title empty, 4: detail too short, 5: detail empty
    @Override
    protected int canPost() {
        if (titleView.getText().length() == 0)
            return 3;
        else if (titleView.getText().length() < 3)
            return 2;
        else {
            // The detail is validated only once the title has passed.
            if (detailView.getText().length() == 0)
                return 5;
            else if (detailView.getText().length() < 3)
                return 4;
            else
                return 1;
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.create_topic);
    }
}
