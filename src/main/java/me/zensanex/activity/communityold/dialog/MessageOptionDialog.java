/*
 * Shows a list dialog of actions on one community message within a topic and reports the picked
 * action to a listener as a PostOption. newInstance stores the message and topic in the arguments,
 * and onCreateDialog reads them back to build a list whose entries depend on the topic type, the
 * current profile's rights and the message's pictures. onClick re-evaluates the same conditions to
 * turn the tapped position back into an option. Both methods must therefore test identical
 * conditions in the same order.
 */
package me.zensanex.activity.communityold.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.utils.Logger;

public class MessageOptionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = MessageOptionDialog.class.getSimpleName();

    /**
     * Both fields are set from the arguments in onCreateDialog, and onClick reads them.
     */
    private ZensanexCommunityPostReplies message;
    private ZensanexCommunityTopic topic;

    public static MessageOptionDialog newInstance(ZensanexCommunityPostReplies message, ZensanexCommunityTopic topic) {
        MessageOptionDialog dialog = new MessageOptionDialog();

        Bundle args = new Bundle();
        args.putParcelable("message", message);
        args.putParcelable("topic", topic);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            message = args.getParcelable("message");
            topic = args.getParcelable("topic");
        }

        // Entries are added in the fixed order Share, Reply, Delete, Edit, Report, each one after
        // Share only when its condition holds; onClick depends on this order.
        List<CharSequence> items = new ArrayList<CharSequence>();
        items.add(getString(R.string.share));

        // Photo topics get no Reply entry.
        if (topic.getType() != ContentType.PHOTO) {
            items.add(getString(R.string.reply));
        }

        ProfileController profileController = ProfileController.sharedInstance();
        ZensanexUserProfile profile = profileController.getProfile();
        if (profile.canEditMessage(message) || profileController.canModerateCommunityActiveHub()) {
            items.add(getString(R.string.delete));
        }
        // Edit needs both edit rights and a message without pictures, whereas Delete is also
        // offered to moderators.
        if (profile.canEditMessage(message) && message.getPictureList().size() == 0) {
            items.add(getString(R.string.edit));
        }
        // Report is offered only on messages written by someone else.
        if (!profileController.isMineProfile(message.getAuthor().getId())) {
            items.add(getString(R.string.report_inapropriate));
        }

        CharSequence[] completeItems = new CharSequence[items.size()];
        // The array passed in already has the list's size, so toArray fills and returns that same
        // array.
        CharSequence[] completeItems1 = items.toArray(completeItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.community_option_dialog_title);
        builder.setItems(completeItems1, this);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    public enum PostOption {
        NONE,
        EDIT,
        REPLY,
        DELETE,
        SHARE,
        REPORT_INAPROPRIATE
    }

    public interface OnPostOptionDialogListener {
        void onPostOptionSelect(MessageOptionDialog messageOptionDialog, PostOption postOption);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rights are read again at click time rather than stored when the list was built.
        if (onPostOptionDialogListener != null) {
            ProfileController profileController = ProfileController.sharedInstance();
            ZensanexUserProfile profile = profileController.getProfile();
            PostOption option = PostOption.NONE;

            // Map the tapped position onto the full entry order Share, Reply, Delete, Edit, Report
            // by skipping the entries that onCreateDialog left out.
            if (topic.getType() == ContentType.PHOTO && which >= 1) {
                which++;
            }
            if (!(profile.canEditMessage(message) || profileController.canModerateCommunityActiveHub()) && which >= 2) {
                which++;
            }
            if (!(profile.canEditMessage(message) && message.getPictureList().size() == 0) && which >= 3) {
                which++;
            }

            // Example: on a photo topic, for a user who can neither edit nor moderate and did not
            // write the message, the list is Share, Report; tapping 1 becomes 2 at the photo step,
            // 3 at the delete step and 4 at the edit step, giving REPORT_INAPROPRIATE.
            if (which == 0) {
                option = PostOption.SHARE;
            } else if (which == 1) {
                option = PostOption.REPLY;
            } else if (which == 2 && (profile.canEditMessage(message) ||
                    profileController.canModerateCommunityActiveHub())) {
                option = PostOption.DELETE;
            } else if (which == 3 && profile.canEditMessage(message)) {
                option = PostOption.EDIT;
            } else if (which == 4 && !profileController.isMineProfile(message.getAuthor().getId())) {
                option = PostOption.REPORT_INAPROPRIATE;
            }

            Logger.i(TAG, "selected option: " + option.toString());
            onPostOptionDialogListener.onPostOptionSelect(this, option);
        }
    }

    /**
     * Not saved in the arguments; onClick ignores taps while it is null.
     */
    private OnPostOptionDialogListener onPostOptionDialogListener;

    public ZensanexCommunityPostReplies getMessage() {
        return message;
    }

    public void setOnPostOptionDialogListener(OnPostOptionDialogListener onPostOptionDialogListener) {
        this.onPostOptionDialogListener = onPostOptionDialogListener;
    }
}
