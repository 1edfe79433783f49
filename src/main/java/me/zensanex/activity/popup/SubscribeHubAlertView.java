/*
 * Shows a dialog asking whether to join a hub, with the hub's name, its thumbnail with a border in
 * the hub's colour, and Cancel and Join buttons. newInstance stores the hub in the fragment
 * arguments, and onCreateDialog reads it back before building the view. Join is forwarded to a
 * delegate given through setDelegate, which can read the hub through getHub. The delegate lives
 * only in a field, so a fragment recreated from its arguments has none until setDelegate is called
 * again.
 */
package me.zensanex.activity.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;

@Deprecated
public class SubscribeHubAlertView extends DialogFragment {

    public static String TAG = SubscribeHubAlertView.class.getSimpleName();

    private SubscribeHubAlertViewDelegate mDelegate;
    private ZensanexHub mHub;

    public interface SubscribeHubAlertViewDelegate {
        void onJoinButtonClick(SubscribeHubAlertView subscribeHubAlertView);
    }

    public final static SubscribeHubAlertView newInstance(ZensanexHub hub) {
        SubscribeHubAlertView alertView = new SubscribeHubAlertView();
        Bundle args = new Bundle();
        args.putParcelable("hub", hub);
        alertView.setArguments(args);
        return alertView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            // The hub is read here, so getHub returns null until the dialog has been created.
            mHub = args.getParcelable("hub");
        }
        builder.setNegativeButton(R.string.explore_menu_cancel, null);
        // With no delegate set, Join only closes the dialog, as Cancel does.
        builder.setPositiveButton(R.string.explore_menu_join, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mDelegate != null) {
                    mDelegate.onJoinButtonClick(SubscribeHubAlertView.this);
                }
            }
        });
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View contentView = inflater.inflate(R.layout.explore_join_dialog, null);
        final TextView name = (TextView) contentView.findViewById(R.id.exploreJoinDialogName);
        final RoundedProgressWebImageView image = (RoundedProgressWebImageView) contentView.findViewById(R.id.exploreJoinDialogImage);
        name.setTypeface(Fonts.helveticaNeueBold);
        name.setText(mHub.getName());
        // Color.parseColor accepts only "#RRGGBB", "#AARRGGBB" or a named colour, and throws
        // IllegalArgumentException for anything else.
        image.setBorderColor(Color.parseColor(mHub.getColor()));
        image.setBorderWidth(Utils.convertDpToPixel(6));
        image.setDefaultResource(R.drawable.avatar_default_grey_small);
        image.setUrl(mHub.getThumbnailUrl());
        builder.setView(contentView);
        return builder.create();

    }

    public ZensanexHub getHub() {
        return mHub;
    }

    public void setDelegate(SubscribeHubAlertViewDelegate delegate) {
        mDelegate = delegate;
    }
}
