package me.zensanex.activity.adminold;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The post types an admin can start, one AdminItemTypePost row each. Position i is row i of
 * AdminItemTypePost.TITLE/IMAGE, which is also the type constant of AdminNewPostFragment.
 */
public class AdminPostTypeAdapter extends BaseAdapter {

    private Context context;

    public AdminPostTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return AdminItemTypePost.TITLE.length;
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdminItemTypePost view = (AdminItemTypePost) convertView;
        if (view == null) {
            view = new AdminItemTypePost(context);
        }
        view.loadData(position);
        return view;
    }
}
