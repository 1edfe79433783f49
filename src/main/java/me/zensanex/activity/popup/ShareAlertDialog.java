/*
 * Shows a share-target list for a post and dispatches the chosen entry. The list comes from one of
 * two string arrays; the Instagram one is used only when Instagram is installed and the post has
 * suitable media. Clicks are matched by comparing the entry text with localized strings. Social
 * targets go to ShareHelper.share; the clipboard option shortens the link asynchronously before
 * copying it.
 */
package me.zensanex.activity.popup;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.community.share.ShareDialog;
import me.zensanex.activity.community.share.ShareHelper;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class ShareAlertDialog {

    public static void show(final FragmentActivity activity, final ShareContent content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.share));

        // Both conditions must hold; for example, Instagram installed but a text-only post keeps
        // the array without Instagram.
        boolean isInstagramOptionAvailable = ShareHelper.isInstagramInstalled(activity) && isPostAppropriateForInstagram(content.post);


        final ArrayAdapter<String> dialog_adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, activity.getResources().getStringArray(isInstagramOptionAvailable ? R.array.share_options_with_instagram : R.array.share_options));

        builder.setAdapter(dialog_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The entry is identified by its text, so array entries must equal these string
                // resources ignoring case; an entry that matches none does nothing.
                String option = dialog_adapter.getItem(which);

                if (option.equalsIgnoreCase(activity.getString(R.string.facebook))) {
                    ShareHelper.share(ShareDialog.ShareDialogService.FACEBOOK, activity, content, true);
                } else if (option.equalsIgnoreCase(activity.getString(R.string.twitter))) {
                    ShareHelper.share(ShareDialog.ShareDialogService.TWITTER, activity, content, true);

                } else if (option.equalsIgnoreCase(activity.getString(R.string.tumblr))) {
                    ShareHelper.share(ShareDialog.ShareDialogService.TUMBLR, activity, content, true);

                } else if (option.equalsIgnoreCase(activity.getString(R.string.instagram))) {
                    ShareHelper.share(ShareDialog.ShareDialogService.INSTAGRAM, activity, content, true);

                } else if (option.equalsIgnoreCase(activity.getString(R.string.sms))) {
                    ShareHelper.share(ShareDialog.ShareDialogService.SMS, activity, content, true);

                } else if (option.equalsIgnoreCase(activity.getString(R.string.copy_link_to_clipboard))) {

                    // Fetched now and made final so the asynchronous callback below can use it.
                    final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Falls back to ShareContent.getShareUrl() when the post has no link, then
                    // shortens the URL before copying.
                    ZensanexThreadManager.generateTinyUrl((content.getLinkToPost() != null) ? content.getLinkToPost() : ShareContent.getShareUrl(), new IThreadCallback() {
                        @Override
                        public void onFinish(Object data, ZensanexResponseType responseType) {
                            // The callback's data is cast to CharSequence, so it must be the
                            // shortened URL text.
                            ClipData clip = ClipData.newPlainText("link", (CharSequence) data);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, "Link copied to clipboard", Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        });

        builder.show();

    }


    /**
     * Check if the Post is Photoable
     *
     * @param post : Zensanex post
     * @return true if appropriate, otherwise false
     */
    private static boolean isPostAppropriateForInstagram(ZensanexStreamPost post) {

        // Community posts qualify for video with a non-empty thumbnail, or for an image postType
        // or type. Other posts qualify for photo, gallery, or video with a non-empty thumbnail.
        boolean appropriate = false;

        if (post.isCommunityPost()) {
            // A video with a null or empty thumbnail URL does not qualify, because there is no
            // image to share.
            if (post.getInfo().getPostType().equalsIgnoreCase("video") && post.getVideo().getThumbnailUrl() != null && !post.getVideo().getThumbnailUrl().isEmpty())
                appropriate = true;
            else if (post.getInfo().getPostType().equalsIgnoreCase("image"))
                appropriate = true;
            else if (post.getInfo().getType().equalsIgnoreCase("image"))
                appropriate = true;
        } else {
            // Non-community posts use "photo" and "gallery" as post types instead of "image".
            if (post.getInfo().getPostType().equalsIgnoreCase("photo"))
                appropriate = true;
            else if (post.getInfo().getPostType().equalsIgnoreCase("gallery"))
                appropriate = true;
            else if (post.getInfo().getPostType().equalsIgnoreCase("video") && post.getVideo().getThumbnailUrl() != null && !post.getVideo().getThumbnailUrl().isEmpty())
                appropriate = true;
        }

        return appropriate;
    }
}
