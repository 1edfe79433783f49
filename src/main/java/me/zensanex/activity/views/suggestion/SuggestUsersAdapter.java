package me.zensanex.activity.views.suggestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.zensanex.api.UserInterface;

/**
 * Rows of the mention popup, one SuggestedUserView per user found by the username search. The
 * row's hidden username view is what the popup's click listeners insert after the '@'.
 */
public class SuggestUsersAdapter extends BaseAdapter {

    private Context context;
    private List<UserInterface> users;

    public SuggestUsersAdapter(Context context, List<UserInterface> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInterface getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestedUserView view = (SuggestedUserView) convertView;
        if (view == null) {
            view = new SuggestedUserView(context);
        }
        view.bindData(getItem(position));
        return view;
    }
}
