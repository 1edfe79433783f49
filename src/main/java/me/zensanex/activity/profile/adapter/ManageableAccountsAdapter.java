/*
 * Lists manager accounts as rows with name, @username and avatar, plus a delete button in edit
 * mode. setData fills the adapter's own list and setEditable switches the mode, and both redraw
 * every row. A row's delete button removes its account from the database and from the list, then
 * redraws. Rows are recycled through a ViewHolder kept in the view tag, so getView must reset each
 * field it sets on a reused row.
 */
package me.zensanex.activity.profile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.database.ManagersAccount;
import me.zensanex.core.database.links.UserProfile2ManageableHubLink;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;

public class ManageableAccountsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Adapter-owned copy of the accounts that row positions index into; setData replaces its
     * contents rather than keeping the caller's list.
     */
    private List<ManagersAccount> managersAccounts = new ArrayList<>();

    /**
     * When true, each row except the logged-in profile's shows its delete button; starts false.
     */
    private boolean isEditable = false;

    public ManageableAccountsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return managersAccounts.size();
    }

    @Override
    public Object getItem(int i) {
        return managersAccounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Inflates the row and looks up its views once, storing them in the tag; a recycled view
        // skips straight to binding.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.settings_manage_account_item, viewGroup, false);
            viewHolder.hubImage = (RoundedProgressWebImageView) view.findViewById(R.id.accountImage);
            viewHolder.hubImage.setOval(true);
            viewHolder.hubName = (TextView) view.findViewById(R.id.account_name);
            viewHolder.hubName.setTypeface(Fonts.helveticaNeue);
            viewHolder.hubUsername = (TextView) view.findViewById(R.id.account_username);
            viewHolder.hubUsername.setTypeface(Fonts.helveticaNeue);
            viewHolder.deleteButton = (Button) view.findViewById(R.id.account_delete);

            view.setTag(viewHolder);

        } else viewHolder = (ViewHolder) view.getTag();

        // A row whose account has no user profile is returned without binding anything.
        if (managersAccounts.get(i).getUserProfile() != null) {
            // The full name is set only when both parts exist, so "Ada" and "Lee" give "Ada Lee";
            // otherwise the text is cleared so a recycled row shows no earlier name.
            if (managersAccounts.get(i).getUserProfile().getFirstName() != null && managersAccounts.get(i).getUserProfile().getLastName() != null) {
                viewHolder.hubName.setText(managersAccounts.get(i).getUserProfile().getFirstName() + " " + managersAccounts.get(i).getUserProfile().getLastName());
            } else {
                viewHolder.hubName.setText("");
            }

            viewHolder.hubUsername.setText("@" + managersAccounts.get(i).getUserProfile().getUsername());

            viewHolder.hubImage.setBorderColor(Color.GRAY);
            viewHolder.hubImage.setBorderWidth(3.0f);

            if (isEditable) {
                final ManagersAccount account = managersAccounts.get(i);
                // The currently logged-in profile cannot be removed
                if (!account.getUserProfile().getId().equals(ProfileController.sharedInstance().getProfile().getId())) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletes the account record asynchronously, then synchronously
                            // deletes link rows whose userProfileId equals that account's id, and
                            // only then drops the row from the list and redraws.
                            DBFetcher.deleteByIdAsync(ManagersAccount.class, managersAccounts.get(i).getId());
                            DBFetcher.deleteAllSync(UserProfile2ManageableHubLink.class, new String[]{"userProfileId"}, new Object[]{managersAccounts.get(i).getId()});

                            managersAccounts.remove(i);

                            AppUtil.crashOnNotMainThread();
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // The button is hidden explicitly in both branches because a recycled view may
                    // still carry a visible button from an earlier editable row.
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }

            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }


            // A non-empty image URL is downloaded resized into the avatar; a null or empty one
            // sets the grey default, which also replaces any image left by a recycled row.
            if (managersAccounts.get(i).getUserProfile().getProfileImage() != null && !managersAccounts.get(i).getUserProfile().getProfileImage().isEmpty()) {
                ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), managersAccounts.get(i).getUserProfile().getProfileImage(), viewHolder.hubImage, false, null);
            } else {
                viewHolder.hubImage.setImageResource(R.drawable.avatar_default_grey);
            }
        }
        return view;
    }

    /**
     * Copies the given elements, so later changes to the caller's list do not reach the adapter
     * until setData runs again; a null list makes addAll throw.
     */
    public void setData(List<ManagersAccount> zensanexHubList) {
        managersAccounts.clear();
        managersAccounts.addAll(zensanexHubList);
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows so each delete button is shown or hidden for the new mode.
     */
    public void setEditable(boolean editable) {
        isEditable = editable;
        notifyDataSetChanged();
    }

    /**
     * Holds the views found in one inflated row so reuse needs no new lookups.
     */
    static class ViewHolder {
        TextView hubName;
        TextView hubUsername;
        RoundedProgressWebImageView hubImage;
        Button deleteButton;
    }
}
