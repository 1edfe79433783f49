/*
 * Feeds a two-section list: section 0 shows zensanexFriends and section 1 shows socialFriends,
 * each taken from the constructor, where null becomes an empty list. The section list view first
 * asks numberOfSections and numberOfRows, then calls viewForHeader and viewForCell for each index
 * path, and both reuse the view passed in when there is one. A header is hidden while its section
 * is empty. updateUserAsInvited changes the invited flag on the shared SocialUser objects in
 * place, so the new state only appears when a row is bound again.
 */
package me.zensanex.activity.findFriends.list;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.model.SectionListViewAdapter;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;

/**
 * Find Friends List adapter
 */
public class FindFriendsListAdapter extends SectionListViewAdapter {

    private static final String TAG = FindFriendsListAdapter.class.getSimpleName();
    /**
     * Stays at two even when a list is empty. An empty section reports zero rows and gets a hidden
     * header.
     */
    private static final int NUMBER_OF_SECTIONS = 2;
    private static final int ZENSANEX_SECTION = 0;
    private static final int OTHER_SECTION = 1;

    private Activity context;
    private UserItemActionListener userItemActionListener;

    private List<SocialUser> zensanexFriends;
    private List<SocialUser> socialFriends;



    public FindFriendsListAdapter(Activity context, List<SocialUser> zensanexFriends, List<SocialUser> socialFriends, UserItemActionListener userItemActionListener) {
        super();
        this.context = context;
        this.zensanexFriends = zensanexFriends;
        this.socialFriends = socialFriends;
        if (this.zensanexFriends == null) {
            this.zensanexFriends = new ArrayList<>();
        }
        if (this.socialFriends == null) {
            this.socialFriends = new ArrayList<>();
        }
        this.userItemActionListener = userItemActionListener;
    }

    /**
     * Each getter returns null when its list is empty. For a non-empty list, a row out of range
     * throws from List.get.
     */
    public SocialUser getZensanexFriend(IndexPath indexPath) {
        return !zensanexFriends.isEmpty() ? zensanexFriends.get(indexPath.getRow()) : null;
    }

    public SocialUser getZensanexFriend(int row) {
        return !zensanexFriends.isEmpty() ? zensanexFriends.get(row) : null;
    }

    public SocialUser getSocialFriend(IndexPath indexPath) {
        return !socialFriends.isEmpty() ? socialFriends.get(indexPath.getRow()) : null;
    }

    public SocialUser getSocialFriend(int row) {
        return !socialFriends.isEmpty() ? socialFriends.get(row) : null;
    }

    @Override
    public int numberOfSections() {
        return NUMBER_OF_SECTIONS;
    }

    @Override
    public int numberOfRows(int section) {
        switch (section) {
            case ZENSANEX_SECTION:
                return !zensanexFriends.isEmpty() ? zensanexFriends.size() : 0;

            case OTHER_SECTION:
                return !socialFriends.isEmpty() ? socialFriends.size() : 0;

            default:
                return 0;
        }
    }

    @Override
    public SectionListHeaderView viewForHeader(Context context, SectionListHeaderView convertView, IndexPath indexPath) {

        int section = indexPath.getSection();

        FindFriendHeaderView headerView;
        if(convertView == null) {
            headerView = new FindFriendHeaderView(context, indexPath);
        } else {
            headerView = (FindFriendHeaderView) convertView;
        }

        // In section 0, the "#" in the string is replaced by the title of the first user's type.
        // For example, a FACEBOOK user gives "Facebook". A ZENSANEX or direct type gives "", so
        // the placeholder simply disappears.
        if (section == ZENSANEX_SECTION) {
            if (zensanexFriends.isEmpty()) {
                headerView.hide();
            } else {
                headerView.show();
                headerView.setText(context.getString(R.string.find_friends_other_group).replace("#", zensanexFriends.get(0).getTitleType()));
            }
        } else  if (section == OTHER_SECTION) {
            if (socialFriends.isEmpty()) {
                headerView.hide();
            }  else {
                headerView.show();
                headerView.setText(context.getString(R.string.find_friends_group_invite));
            }
        }

        return headerView;
    }


    @Override
    public SectionListCellView viewForCell(Context context, SectionListCellView convertView, IndexPath indexPath) {

        int section = indexPath.getSection();
        int numberOfRows = numberOfRows(section);

        UserItemView userItemView;

        if (convertView == null) {
            userItemView = new UserItemView(this.context, indexPath);
        } else {
            userItemView = (UserItemView) convertView;
        }


        // Data is bound only when the section has rows, and the row index comes from
        // indexPath.getRow() within that section. The listener and the position are set in every
        // case.
        if ((numberOfRows > 0) & (section == ZENSANEX_SECTION)) {
            userItemView.bindData(getZensanexFriend(indexPath));
        } else if ((numberOfRows > 0) & (section == OTHER_SECTION)) {
            userItemView.bindData(getSocialFriend(indexPath));
        }

        userItemView.setOnActionButtonClickListener(userItemActionListener);
        // This is the row within its section, so row 0 of each section reports position 0.
        userItemView.setPosition(indexPath.getRow());
        return userItemView;
    }

    @Override
    public boolean isEmpty() {
        // True only when both sections have no rows.
        return numberOfRows(ZENSANEX_SECTION) + numberOfRows(OTHER_SECTION) == 0;
    }

    /**
     * Checks the id of every user in both lists, so a user found in both is marked in both.
     * Nothing here redraws the views.
     */
    public void updateUserAsInvited(String userId) {
        if (socialFriends != null) {
            for (SocialUser u : socialFriends) {
                if (u.getId().equals(userId)) u.setInvited(true);
            }
        }
        if (zensanexFriends != null) {
            for (SocialUser u : zensanexFriends) {
                if (u.getId().equals(userId)) u.setInvited(true);
            }
        }
    }
}
