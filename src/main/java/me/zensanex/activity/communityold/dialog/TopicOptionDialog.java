/*
 * Shows a titled list dialog of actions on one community topic and passes the chosen TopicOption
 * to a listener. newInstance stores the topic in the arguments, onCreateDialog reads it back,
 * optionAdapter builds the entries from the profile's rights, and onClick maps the tapped position
 * back to an option. Positions are fixed: entries 3 and 4 exist only for editors or moderators,
 * and entries 5 and 6 only for moderators. Every moderator also passes the editor check, so the
 * later pair never appears without the earlier one.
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
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.utils.Logger;

public class TopicOptionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = TopicOptionDialog.class.getSimpleName();

    /**
     * Set from the arguments in onCreateDialog and returned by getTopic.
     */
    private ZensanexCommunityTopic topic;

    public static TopicOptionDialog newInstance(ZensanexCommunityTopic topic) {
        TopicOptionDialog dialog = new TopicOptionDialog();

        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        dialog.setArguments(args);

        return dialog;
    }

    public enum TopicOption {
        NONE,
        EDIT,
        DELETE,
        PIN,
        READ,
        INNAPROPRIATE,
        MOVE,
        UNREAD,
        UNPIN,
        SHARE
    }

    public interface OnTopicOptionListener {
        void onTopicOptionClick(TopicOptionDialog topicOptionDialog, TopicOption option);
    }

    private OnTopicOptionListener onTopicOptionListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            topic = args.getParcelable("topic");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.community_option_dialog_title);
        builder.setAdapter(optionAdapter(topic), this);
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    private ArrayAdapter<String> optionAdapter(ZensanexCommunityTopic topic) {
        List<String> items = new ArrayList<String>();
        // These three entries are always present, so positions 0 to 2 need no permission check in
        // onClick.
        items.add(getString(R.string.share));
        items.add(getString(R.string.read));
        items.add(getString(R.string.inappropriate));

        if (ProfileController.sharedInstance().getProfile().canEditTopic(topic)
                || ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
            items.add(getString(R.string.delete));
            items.add(getString(R.string.edit));
        }
        if (ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
            // The label names the action that applies now: a pinned topic shows the unpinned
            // string, any other topic the pinned string.
            items.add(getString(topic.isPinned() ? R.string.unpinned : R.string.pinned));
            items.add(getString(R.string.move_topic));
        }

        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Taps are ignored while no listener is set, and the listener lives only in a field, not
        // in the arguments.
        if (onTopicOptionListener != null) {
            TopicOption option = TopicOption.NONE;

            if (which == 0) {
                option = TopicOption.SHARE;
            } else if (which == 1) {
                option = TopicOption.READ;
            } else if (which == 2) {
                option = TopicOption.INNAPROPRIATE;
            }

            // The blocks below assign only for positions 3 to 6, which the first block never sets,
            // so they cannot overwrite its choice.
            if (ProfileController.sharedInstance().getProfile().canEditTopic(topic)
                    || ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
                if (which == 3) {
                    option = TopicOption.DELETE;
                } else if (which == 4) {
                    option = TopicOption.EDIT;
                }
            }

            // Example: a moderator on a pinned topic sees seven entries; tapping 5 reads the same
            // pinned flag as the label and gives UNPIN, and tapping 6 gives MOVE.
            if (ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
                if (which == 5) {
                    if (topic.isPinned()) {
                        option = TopicOption.UNPIN;
                    } else {
                        option = TopicOption.PIN;
                    }
                } else if (which == 6) {
                    option = TopicOption.MOVE;
                }
            }

            Logger.i(TAG, "selected option: " + option.toString());
            onTopicOptionListener.onTopicOptionClick(this, option);
        }
    }

    public void setOnTopicOptionListener(OnTopicOptionListener onTopicOptionListener) {
        this.onTopicOptionListener = onTopicOptionListener;
    }

    public ZensanexCommunityTopic getTopic() {
        return topic;
    }
}
