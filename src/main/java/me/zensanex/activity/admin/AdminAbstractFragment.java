/*
 * Shared base for admin option pages, each of which must copy its settings into a post through
 * saveOptions. It also logs time since creation on each resume.
 */
package me.zensanex.activity.admin;

import android.os.Bundle;

import java.util.Date;

import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.utils.Logger;

public abstract class AdminAbstractFragment extends BaseFragment {

    Date date = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        date = new Date();
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public abstract void saveOptions(ZensanexPost info);

    @Override
    public void onResume() {
        super.onResume();

        // The elapsed milliseconds are measured from onCreate, not from the previous resume, so
        // the logged time keeps growing on later resumes.
        Logger.d("Resume fragment" + this.getClass().getName(), "TIME: " + ((new Date().getTime()) - date.getTime()));
    }
}
