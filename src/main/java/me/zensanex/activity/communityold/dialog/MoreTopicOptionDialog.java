package me.zensanex.activity.communityold.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.controller.ProfileController;

/**
 * Dialog displayed when user chooses more on a community topic.
 *
 */
public class MoreTopicOptionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = MoreTopicOptionDialog.class.getSimpleName();

    private ZensanexCommunityTopic topic;

    /**
     * Creates a new dialog for given topic object.
     *
     * @param topic topic for which user chose more
     * @return instance of dialog for that topic
     */
    public static MoreTopicOptionDialog newInstance(ZensanexCommunityTopic topic) {
        MoreTopicOptionDialog dialog = new MoreTopicOptionDialog();

        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            topic = args.getParcelable("topic");
        }

        // Share at 0 and Refresh at 1 are always present. Move at 2 appears only for moderators.
        // onClick depends on these positions.
        List<CharSequence> items = new ArrayList<CharSequence>();
        items.add(getString(R.string.share));
        items.add(getString(R.string.community_refresh));

        if (ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
            items.add(getString(R.string.move_topic));
        }

        CharSequence[] completeItems = new CharSequence[items.size()];
        CharSequence[] completeItems1 = items.toArray(completeItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(completeItems1, this);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /**
     * Topic for which user chose more option.
     *
     * @return topic
     */
    public ZensanexCommunityTopic getTopic() {
        return topic;
    }

    /**
     * Arguments take precedence over this value: onCreateDialog overwrites topic whenever
     * arguments are present.
     */
    public void setTopic(ZensanexCommunityTopic topic) {
        this.topic = topic;
    }

    /**
     * Enum with different types of options user can choose.
     */
    public enum MoreTopicOption {
        NONE,
        REFRESH,
        SHARE,
        FAVOURITE,
        UNFAVOURITE,
        MOVE
    }

    /**
     * Interface for listener which will be sent option callbacks from this dialog.
     */
    public interface MoreOptionDialogListener {
        void onMoreOptionSelect(MoreTopicOptionDialog moreTopicOptionDialog,
                                MoreTopicOption moreTopicOption);
    }

    private MoreOptionDialogListener onMoreOptionDialogListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener a tap does nothing. Cancel has a null listener, so only list taps
        // reach this method.
        if (onMoreOptionDialogListener != null) {
            MoreTopicOption option = MoreTopicOption.NONE;

            if (which == 0) {
                option = MoreTopicOption.SHARE;
            } else if (which == 1) {
                option = MoreTopicOption.REFRESH;
            } else if (which == 2) {
                // Rights are checked again at click time. If moderation was lost meanwhile,
                // position 2 reports NONE.
                if (ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
                    option = MoreTopicOption.MOVE;
                }
            }

            onMoreOptionDialogListener.onMoreOptionSelect(this, option);
        }
    }

    /**
     * Set listener for this dialog which will be fired on possible callbacks.
     *
     * @param onMoreOptionDialogListener listener to be sent callbacks
     */
    public void setOnMoreOptionDialogListener(MoreOptionDialogListener onMoreOptionDialogListener) {
        this.onMoreOptionDialogListener = onMoreOptionDialogListener;
    }
}
