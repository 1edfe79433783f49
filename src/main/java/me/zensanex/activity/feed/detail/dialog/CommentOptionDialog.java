/*
 * Shows a list of actions for one feed comment and reports the chosen action to a delegate.
 * newInstance stores the comment in the fragment arguments, and onCreateDialog reads it back.
 * onCreateDialog builds the rows through optionAdapter and maps the tapped row index to a
 * CommentOption. The rows and the click mapping test the same three things: whether the current
 * profile wrote the comment, and whether it can manage or moderate the active hub. They must
 * change together, or a row index will map to the wrong option. The delegate must be set before a
 * row is tapped, because without one a tap does nothing.
 */
package me.zensanex.activity.feed.detail.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.core.controller.ProfileController;

public class CommentOptionDialog extends DialogFragment {

    public static final String TAG = CommentOptionDialog.class.getSimpleName();

    /**
     * Filled from the arguments in onCreateDialog, so it is null until the dialog has been built.
     */
    private ZensanexPostComment comment;

    private CommentOptionDialogDelegate delegate;

    public interface CommentOptionDialogDelegate {
        void onOptionDidSelect(CommentOptionDialog dialog, CommentOption option);
    }

    /**
     * NONE is the fallback when none of the index cases in the click handler matches.
     */
    public enum CommentOption {
        NONE,
        EDIT,
        REPLY,
        DELETE,
        BAN
    }

    public static CommentOptionDialog newInstance(ZensanexPostComment comment){
        CommentOptionDialog frag = new CommentOptionDialog();
        Bundle args = new Bundle();
        // The comment travels as a Parcelable in the arguments, so it comes back when the fragment
        // is recreated.
        args.putParcelable("comment", comment);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null){
            comment = bundle.getParcelable("comment");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.feed_comment_option_dialog_title);
        builder.setAdapter(optionAdapter(comment), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(delegate != null){
                    CommentOption option = CommentOption.NONE;

                    String profileId = ProfileController.sharedInstance().getProfile().getId();

                    // Row order follows optionAdapter. Row 0 is reply. Row 1 is delete when the
                    // profile wrote the comment or can manage or moderate the hub, and ban
                    // otherwise. Row 2 exists only for the author and is edit. For example, a
                    // moderator tapping row 1 on someone else's comment gets DELETE and never BAN,
                    // because the delete test is checked first.
                    if(which == 0){
                        //reply
                        option = CommentOption.REPLY;
                    }
                    // delete
                    else if(which == 1 && (comment.getAuthor().getId().equalsIgnoreCase(profileId) || ProfileController.sharedInstance().canManageActiveHub() || ProfileController.sharedInstance().canModerateCommunityActiveHub())){
                        option = CommentOption.DELETE;
                    }
                    // ban
                    else if(which == 1 && (!comment.getAuthor().getId().equalsIgnoreCase(profileId))){
                        option = CommentOption.BAN;
                    }
                    // edit
                    else if(which == 2 && (comment.getAuthor().getId().equalsIgnoreCase(profileId))) {
                        option = CommentOption.EDIT;
                    }



                    delegate.onOptionDidSelect(CommentOptionDialog.this, option);
                }
            }
        });
        // The cancel button has no listener, so cancelling sends nothing to the delegate.
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        return dialog;
    }

    public ZensanexPostComment getComment(){
        return comment;
    }

    public void setDelegate(CommentOptionDialogDelegate delegate){
        this.delegate = delegate;
    }



    private ArrayAdapter<String> optionAdapter(ZensanexPostComment comment){

        List<String> items = new ArrayList<>();

        items.add(getString(R.string.feed_comment_reply));

        String profileId = ProfileController.sharedInstance().getProfile().getId();
        if(comment.getAuthor().getId().equalsIgnoreCase(profileId) || ProfileController.sharedInstance().canManageActiveHub() || ProfileController.sharedInstance().canModerateCommunityActiveHub()){
            items.add(getString(R.string.feed_comment_delete));
        }else{
            items.add(getString(R.string.feed_comment_ban));
        }

        if(comment.getAuthor().getId().equalsIgnoreCase(profileId)){
            items.add(getString(R.string.feed_comment_edit));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);

        return adapter;
    }
}
