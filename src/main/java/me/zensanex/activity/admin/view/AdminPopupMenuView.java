/*
 * Admin post menu popup built from admin_post_menu_layout on top of MenuPopupView. The draft,
 * approval and schedule items start the inherited progress indicator and then call the listener.
 * The schedule icon and the arrow stop progress and request dismissal. The listener must implement
 * AdminMenuItemClick, because every click casts it to that type. At layout time the arrow is kept
 * centred over the schedule icon.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.popup.MenuPopupView;
import me.zensanex.activity.popup.PopupItemListener;
import me.zensanex.core.Fonts;

public class AdminPopupMenuView extends MenuPopupView implements View.OnClickListener {

    private TextView draftText;
    private TextView approvalText;
    private TextView scheduleText;
    private ImageView scheduleImage;
    private RelativeLayout arrowContainer;
    private ImageView arrowUp;

    public AdminPopupMenuView(Context context) {
        super(context, R.layout.admin_post_menu_layout);

        draftText = (TextView) findViewById(R.id.draftText);
        approvalText = (TextView) findViewById(R.id.approvalText);
        scheduleText = (TextView) findViewById(R.id.schedulePost);
        scheduleImage = (ImageView) findViewById(R.id.schedule_button);
        arrowContainer = (RelativeLayout) findViewById(R.id.arrow_container);
        arrowUp = (ImageView) findViewById(R.id.arrowUp);

        draftText.setTypeface(Fonts.helveticaNeue);
        approvalText.setTypeface(Fonts.helveticaNeue);
        scheduleText.setTypeface(Fonts.helveticaNeue);

        draftText.setOnClickListener(this);
        approvalText.setOnClickListener(this);
        scheduleText.setOnClickListener(this);
        scheduleImage.setOnClickListener(this);
        arrowContainer.setOnClickListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The rules are added after setLayoutParams, but to the same params object that body now
        // holds, so they still apply at the next layout. They place body under the arrow and
        // against the right edge.
        body.setLayoutParams(params);
        params.addRule(RelativeLayout.BELOW, R.id.arrow_container);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowContainer.getLayoutParams();
        // Centres the arrow over the schedule icon: a 48px icon and a 16px arrow give a right
        // margin of 24 - 8 = 16px. The margin is set after the parent has laid out, so it is used
        // at the next layout pass.
        arrowParams.rightMargin = (scheduleImage.getWidth() / 2) - (arrowUp.getWidth() / 2);
    }

    @Override
    protected void startProgress() {
        super.startProgress();
        ((RelativeLayout.LayoutParams) progressParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressBarContainer.setLayoutParams(progressParams);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks do nothing, not even stopping progress.
        if (clickListener != null) {
            switch (view.getId()) {
                case R.id.draftText:
                    startProgress();
                    ((AdminMenuItemClick) clickListener).draftClick();
                    break;
                case R.id.approvalText:
                    startProgress();
                    ((AdminMenuItemClick) clickListener).approvalClick();
                    break;
                case R.id.schedulePost:
                    startProgress();
                    ((AdminMenuItemClick) clickListener).scheduleClick();
                    break;
                case R.id.schedule_button:
                    stopProgress();
                    ((AdminMenuItemClick) clickListener).dismissClick();
                    break;
                case R.id.arrow_container:
                    stopProgress();
                    ((AdminMenuItemClick) clickListener).dismissClick();
                    break;
                default:
                    stopProgress();
                    break;
            }
        }
    }

    public interface AdminMenuItemClick extends PopupItemListener {

        void approvalClick();

        void draftClick();

        void scheduleClick();

        void dismissClick();
    }
}
