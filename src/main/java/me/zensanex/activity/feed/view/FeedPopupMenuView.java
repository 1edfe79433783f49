/*
 * Builds the feed post's overflow menu (follow/unfollow, report, delete, undo repost, edit) from a
 * shared layout. The constructor picks which items show, based on whether the post is the user's
 * own, whether the user can moderate the active hub, and whether the user made this repost. It
 * then calls changeData, which sets the follow label and clears any running progress. A tap starts
 * the inherited progress indicator and forwards to a FeedPostMenuItemClick listener, which is
 * expected to refresh the menu later through changeData.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.popup.MenuPopupView;
import me.zensanex.activity.popup.PopupItemListener;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.utils.Utils;

public class FeedPopupMenuView extends MenuPopupView implements View.OnClickListener {

    private TextView followText;
    private TextView reportText;
    private TextView deleteText;
    private TextView undoRepostText;
    private TextView editPostText;

    public FeedPopupMenuView(Context context, ZensanexPost post, boolean isReposted, String repostedById) {
        super(context, R.layout.feed_post_menu_layout);
        findViewById(R.id.arrowDown).setVisibility(GONE);
        followText = (TextView)findViewById(R.id.followText);
        reportText = (TextView)findViewById(R.id.reportText);
        deleteText = (TextView)findViewById(R.id.deleteText);
        undoRepostText = (TextView)findViewById(R.id.undoRepostText);
        editPostText = (TextView)findViewById(R.id.editPostText);
        followText.setTypeface(Fonts.helveticaNeue);
        reportText.setTypeface(Fonts.helveticaNeue);
        deleteText.setTypeface(Fonts.helveticaNeueBold);
        undoRepostText.setTypeface(Fonts.helveticaNeue);
        editPostText.setTypeface(Fonts.helveticaNeue);
        followText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        undoRepostText.setOnClickListener(this);
        editPostText.setOnClickListener(this);

        // Own post: follow and report hidden, edit shown. Others' posts: delete shown only to
        // moderators, and otherwise report gets a white background as the bottom item.
        if (post.getAuthor() != null && ProfileController.sharedInstance().isMineProfile(post.getAuthor().getId())){
            followText.setVisibility(GONE);  // can't follow myself
            reportText.setVisibility(GONE);  // can't report myself
            editPostText.setVisibility(VISIBLE); // allow edit option for own post
        }else{
            if (ProfileController.sharedInstance().canModerateCommunityActiveHub()){
                deleteText.setVisibility(VISIBLE);  // allow delete if we are moderator
            }else{
                // make report the last button the menu - update the stile
                reportText.setBackgroundColor(getResources().getColor(R.color.white));
                deleteText.setVisibility(GONE);
            }
        }
        // Runs after the ownership branch and overrides it. A repost by the current user shows
        // undo as the white bottom item, gives report the normal item background and hides delete,
        // even for moderators.
        if (isReposted && ProfileController.sharedInstance().isMineProfile(repostedById)){ // we can't unrepost somebody elses repost
            reportText.setBackgroundDrawable(getResources().getDrawable(R.drawable.post_menu_item_background));
            undoRepostText.setVisibility(VISIBLE);
            undoRepostText.setBackgroundColor(getResources().getColor(R.color.white));
            deleteText.setVisibility(GONE); // dont show delete if we can unrepost
        }else{
            undoRepostText.setVisibility(GONE);
        }
        changeData(post, isReposted, repostedById);
    }

    /**
     * A null post.getAuthor() is treated as not followed, with no name in the label.
     */
    public void changeData(ZensanexPost post, boolean isReposted, String repostedById){
        // Clears any progress started by a previous click, so calling this after an action
        // completes resets the menu.
        stopProgress();
        progressBarContainer.setVisibility(GONE);

        if (post.getAuthor() == null || !post.getAuthor().isFollow()){
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.post_menu_follow, 0, 0, 0);
            // The label is the follow or unfollow string with the author suffix from
            // constructUsernameForMenu appended.
            followText.setText(getResources().getText(R.string.follow) + constructUsernameForMenu(post.getAuthor()));
        }else{
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.post_menu_unfollow, 0, 0, 0);
            followText.setText(getResources().getText(R.string.unfollow) + constructUsernameForMenu(post.getAuthor()));
        }
    }

    /**
     * Returns a leading space plus the full name when it is non-empty, or a space, "@" and the
     * username otherwise. A null author gives "", so the label is the bare string.
     */
    public String constructUsernameForMenu(ZensanexPostAuthor author){
        String authorName = "";
        if (author != null){
            if (!Utils.isEmpty(author.getFullName())){
                authorName = " " + author.getFullName();
            }else{
                authorName = " @" + author.getUsername();
            }
        }
        return authorName;
    }


    @Override
    public void onClick(View view) {
        // With no listener the tap is ignored and no progress starts. A listener that does not
        // implement FeedPostMenuItemClick throws ClassCastException on the cast.
        if (clickListener != null) {
            startProgress();
            switch (view.getId()){
                case R.id.followText:
                    ((FeedPostMenuItemClick) clickListener).followClick();
                    break;
                case R.id.reportText:
                    ((FeedPostMenuItemClick) clickListener).reportClick();
                    break;
                case R.id.undoRepostText:
                    ((FeedPostMenuItemClick) clickListener).undoClick();
                    break;
                case R.id.deleteText:
                    ((FeedPostMenuItemClick) clickListener).deleteClick();
                    break;
                case R.id.editPostText:
                    ((FeedPostMenuItemClick) clickListener).editClick();
                    break;
                // Stops the progress started above, since no callback will finish it for an
                // unknown view.
                default:
                    stopProgress();
                    break;
            }
        }
    }

    /**
     * One callback per menu item; each is called after startProgress, so the receiver is
     * responsible for ending the progress, e.g. through changeData.
     */
    public interface FeedPostMenuItemClick extends PopupItemListener {
        public void followClick();
        public void reportClick();
        public void undoClick();
        public void deleteClick();
        public void editClick();
    }
}
