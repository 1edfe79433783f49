/*
 * Lists the chat's participants except the current user, under an action bar view of its own. The
 * chat and user id arrive as arguments set by newInstance and are read in onCreateView. The back
 * button asks the host ChatActivity to pop this fragment, and that call also restores the chat's
 * own action bar.
 */
package me.zensanex.activity.chat;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.chat.adapter.MembersAdapter;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.core.Fonts;

public class MemberFragment extends BaseFragment {
    public static final String TAG = MemberFragment.class.getSimpleName();
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String ARGS_CHAT = "argsChat";
    private static final String ARGS_USER_ID = "argsUserID";

    private ZensanexChat zensanexChat;
    private String userId;
    private ListView listView;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment MemberFragment.
     */
    public static MemberFragment newInstance(ZensanexChat chat, String userId) {
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_USER_ID, userId);
        args.putParcelable(ARGS_CHAT, chat);
        fragment.setArguments(args);
        return fragment;
    }

    public MemberFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container to attach to, no view is built, and the arguments and action bar are
        // left untouched.
        if (container == null) {
            return null;
        }
        Bundle args = getArguments();
        if (args != null) {
            // The chat is read back as the Parcelable stored by newInstance; if the arguments are
            // missing, both fields stay null and the list gets no adapter.
            zensanexChat = (ZensanexChat) args.get(ARGS_CHAT);
            userId = args.getString(ARGS_USER_ID);
        }
        View view = initView(inflater, container);
        prepareActionBar(inflater);
        return view;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.chat_member_layout, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        if (zensanexChat != null) {
            // getParticipantWithoutMe is passed the current user's id, so that user is left out of
            // the list.
            listView.setAdapter(new MembersAdapter(getActivity(), zensanexChat.getParticipantWithoutMe(userId)));
        }
        return view;
    }

    /**
     * Replaces the activity's custom action bar view; the chat view is rebuilt later in
     * ChatActivity.popFragment.
     */
    private void prepareActionBar(LayoutInflater inflater) {
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            View customView = inflater.inflate(R.layout.chat_member_actionbar_layout, null);
            ImageButton backButton = (ImageButton) customView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast relies on ChatActivity hosting this fragment, since that class owns
                    // popFragment.
                    ChatActivity chatActivity = (ChatActivity) getActivity();
                    chatActivity.popFragment();
                }
            });
            TextView titleView = (TextView) customView.findViewById(R.id.title_view);
            if (zensanexChat != null) {
                titleView.setText(zensanexChat.getChatName());
                titleView.setTypeface(Fonts.helveticaNeueLight);
            } else {
                // Without a chat the title is cleared, so no title from a previous view is left
                // showing.
                titleView.setText("");
            }
            actionBar.setCustomView(customView);
        }
    }

    @Override
    public String getTitle() {
        // Falls back to the fixed label "Member" when no chat was passed in.
        return zensanexChat == null ? "Member" : zensanexChat.getChatName();
    }
}
