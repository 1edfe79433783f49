/*
 * Defines a BaseFragment subclass with no behavior of its own, whose factory returns a new
 * instance without arguments.
 */
package me.zensanex.activity.chat;

import me.zensanex.activity.fragment.BaseFragment;

public class ChatFragment extends BaseFragment {
    private static final String TAG = ChatFragment.class.getSimpleName();

    public static ChatFragment newInstance() {
        ChatFragment f = new ChatFragment();
        return f;
    }
}
