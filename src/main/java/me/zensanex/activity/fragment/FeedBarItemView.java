/*
 * Tab bar item whose icon click is forwarded to an optional OnTabClickListener. The field is read
 * on each click, so the listener can be set or replaced at any time after construction.
 */
package me.zensanex.activity.fragment;

import android.content.Context;
import android.view.View;

public class FeedBarItemView extends TabBarItemView {

    private OnTabClickListener onTabClickListener;

    public FeedBarItemView(Context context) {
        super(context);
        feedBarInit();
    }

    private void feedBarInit() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTabClickListener != null) {
                    onTabClickListener.OnTabClicked();
                }
            }
        };
        // mIconView comes from TabBarItemView; the handler is attached right after the super
        // constructor.
        mIconView.setOnClickListener(onClickListener);
    }

    public void setOnTabClickListener(OnTabClickListener onClickListener) {
        onTabClickListener = onClickListener;
    }

    public interface OnTabClickListener {
        void OnTabClicked();
    }

}
