/*
 * Shows a list of post types and opens a matching editor fragment when a row is tapped.
 * onCreateView inflates the list and attaches its adapter and click listener. It then replaces the
 * activity's action bar with a custom gradient bar, whose menu button pushes the explore tab. The
 * PHOTO to PREDICTION constants are the row positions the click listener switches on. They follow
 * the same order as AdminItemTypePost's TITLE and IMAGE arrays.
 */
package me.zensanex.activity.adminold;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.adminold.selectPhoto.AdminSelectPhotoFragment;
import me.zensanex.activity.adminold.text.AdminTextFragment;
import me.zensanex.activity.adminold.video.AdminSelectVideoFragment;
import me.zensanex.activity.explore.ExploreTabFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;

public class AdminNewPostFragment extends BaseFragment {

    private ListView listView;
    public final static String TAG = AdminNewPostFragment.class.getSimpleName();
    /**
     * Positions run from 0 to 5 by chaining +1, so inserting a new type shifts every constant
     * after it.
     */
    public final static int PHOTO = 0;
    public final static int VIDEO = PHOTO + 1;
    public final static int TEXT = VIDEO + 1;
    public final static int POLL = TEXT + 1;
    public final static int TRIVIA = POLL + 1;
    public final static int PREDICTION = TRIVIA + 1;

    public static AdminNewPostFragment newInstance() {
        AdminNewPostFragment messagesFragment = new AdminNewPostFragment();
        return messagesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = initView(inflater, container);
        prepareActionBar(inflater);
        return fragmentView;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.admin_list_type_post, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new AdminPostTypeAdapter(getActivity()));
        listView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    /**
     * The default home icon and title are turned off and a custom view is installed, so the bar
     * shows only the inflated layout with its menu button and title.
     */
    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = inflater.inflate(R.layout.admin_action_bar_layout, null);
            if (customView != null) {
                // Both API branches set the same diagonal gradient, from the app's main colour to
                // its end gradient colour, each converted with 229 as the second RGB_to_ARGB
                // argument.
                if (!AppUtil.hasJellyBean()) {
                    customView.setBackgroundDrawable(
                            Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                } else {
                    customView.setBackgroundDrawable(
                            Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                }

            }
            ImageView menuButton = (ImageView) customView.findViewById(R.id.menuButton);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu button leaves this screen by pushing the explore tab rather than by
                    // popping back.
                    pushFragment(ExploreTabFragment.newInstance());
                }
            });
            TextView title = (TextView) customView.findViewById(R.id.title);
            title.setTypeface(Fonts.helveticaNeueLight);
            actionBar.setCustomView(customView);

        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.admin_new_post);
    }

    /**
     * Positions 0 to 2 each open their own editor: position 0 (PHOTO) goes to the photo picker
     * with its position, 1 goes to the video picker and 2 goes to the text editor.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case PHOTO:
                    pushFragment(AdminSelectPhotoFragment.newInstance(position));
                    break;
                case VIDEO:
                    pushFragment(AdminSelectVideoFragment.newInstance());
                    break;
                case TEXT:
                    pushFragment(AdminTextFragment.newInstance());
                    break;
                // POLL, TRIVIA and PREDICTION have no editor of their own and reuse the photo
                // picker, with the position as the only difference. For example, a tap on row 4
                // calls AdminSelectPhotoFragment.newInstance(4).
                default:
                    pushFragment(AdminSelectPhotoFragment.newInstance(position));
                    break;
            }
        }
    };
}
