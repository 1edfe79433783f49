/*
 * A topic creation screen for photo categories that requires a title and a cover image and shows a
 * custom action bar with its own cancel and post buttons. newInstance stores the category and,
 * when editing, the existing topic in the arguments. setEditingDataIfNeed shows an editing topic's
 * cover in attachView, and canPost later treats any drawable in attachView as the required photo.
 */
package me.zensanex.activity.communityold.topic.create;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class CreatePhotoTopicFragment extends CreateTopicFragment {
    private final static String TAG = CreatePhotoTopicFragment.class.getSimpleName();
    /**
     * The shortest title canPost accepts: "abc" passes and "ab" gives TITLE_FILLUP_ERROR.
     */
    private final static int MIN_LENGHT_FOR_TITLE = 3;

    /**
     * Uses the same argument keys as the general variant; a null editingTopic leaves "edit_topic"
     * out.
     */
    public static CreateTopicFragment newInstance(ZensanexCommunityCategory category, ZensanexCommunityTopic editingTopic) {
        CreatePhotoTopicFragment fragment = new CreatePhotoTopicFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        if (editingTopic != null)
            bundle.putParcelable("edit_topic", editingTopic);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean setEditingDataIfNeed() {
        // The category title is hidden whatever the base returns. A true result dereferences
        // editingTopic, so true must come with a non-null editingTopic.
        boolean result = super.setEditingDataIfNeed();

        categoryTitleView.setVisibility(View.GONE);
        if (result && editingTopic.getCover() != null) {
            attachView.displayImage(editingTopic.getCover().getUrl());
        }

        return result;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onFragmentViewDidLoad() {
        super.onFragmentViewDidLoad();

        // attachButton is a base-class field, cast to Button here. Its background is a rounded
        // rectangle with a 0dp radius, which gives square corners, in a fixed light grey.
        attachButton = (Button) fragmentView.findViewById(R.id.attachButton);
        attachButton.setBackgroundDrawable(Colors.getRounRect(ScreenUtils.getDP(getActivity(), 0),
                Color.parseColor("#F5F5F5"), 0, 0));
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image picker in its PHOTO_AVIARY mode as a new fragment on the stack.
                pushFragment(ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY));
            }
        });
        attachButton.setTypeface(Fonts.helveticaNeue);
    }

    @Override
    protected int inflateLayoutResourceId() {
        return R.layout.community_create_photo_topic_layout;
    }

    @Override
    protected void post() {
        // Unlike the general variant, no keyboard is hidden before validation.
        int postRes = canPost();
        if (postRes == SUCCESS)
            sendTopicData();
        else {
            // Any code other than the three listed falls back to the something_went_wrong text, so
            // the dialog never shows an empty message.
            String message = "";
            if (postRes == TITLE_EMPTY_ERROR)
                message = getString(R.string.fill_title_empty_error_message);
            else if (postRes == TITLE_FILLUP_ERROR)
                message = getString(R.string.fill_title_error_message);
            else if (postRes == PHOTO_EMPTY_ERROR)
                message = getString(R.string.missed_cover_photo_error);
            else
                message = getString(R.string.something_went_wrong);

            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.create_photo_topic_error_title), message, getActivity());
        }
    }

    @Override
    protected int canPost() {
        // Checks run in order: empty title, short title, then missing photo. Whatever drawable
        // attachView's image view holds at this moment counts as the photo.
        if (titleView.getText().length() == 0)
            return TITLE_EMPTY_ERROR;
        else if (titleView.getText().length() < MIN_LENGHT_FOR_TITLE)
            return TITLE_FILLUP_ERROR;
        else if (attachView.getImageView().getDrawable() == null)
            return PHOTO_EMPTY_ERROR;
        else
            return SUCCESS;
    }

    @Override
    protected void prepareActionBar(LayoutInflater inflater) {
        // Asks the activity to rebuild its options menu before the bar's content is replaced with
        // the custom view below.
        parentActivity.invalidateOptionsMenu();

        // Every change depends on the activity having an ActionBar; without one, no cancel or post
        // button is installed.
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Clears the bar's own background so that only the custom view's gradient shows.
            actionBar.setBackgroundDrawable(null);

            View view = inflater.inflate(R.layout.community_create_photo_topic_actionbar_layout, null);
            // Both branches apply the same diagonal gradient, from the theme color to the end
            // gradient color, each at alpha 229 of 255 (about 90% opaque).
            if (!AppUtil.hasJellyBean())
                view.setBackgroundDrawable(Colors.getDiagonalGradient(
                        Colors.RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            else
                view.setBackgroundDrawable(Colors.getDiagonalGradient(
                        Colors.RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

            Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
            cancelButton.setTypeface(Fonts.helveticaNeueLight);
            // Cancel leaves the screen by popping this fragment, without validating or sending
            // anything.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popFragment();
                }
            });

            Button postButton = (Button) view.findViewById(R.id.postButton);
            postButton.setTypeface(Fonts.helveticaNeueLight);
            // Post runs the same post method, so canPost validation and the error dialog apply
            // here too.
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    post();
                }
            });

            // Stores the custom view's title in the base-class actionbarTitleView field.
            actionbarTitleView = (TextView) view.findViewById(R.id.titleView);
            actionbarTitleView.setTypeface(Fonts.helveticaNeueLight);

            actionBar.setCustomView(view);
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.create_photo_topic);
    }
}
