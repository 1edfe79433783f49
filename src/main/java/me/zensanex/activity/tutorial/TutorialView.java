/*
 * Inflates a tutorial dialog layout into this RelativeLayout, then fills, styles and positions it
 * for one tutorial step at a time. Each constructor runs init, which looks up the child views,
 * builds a row of step indicators and styles the OK button. bindData then copies texts and icons
 * from a TutorialEvent, restyles the dialog for community and admin codes, highlights the current
 * step, sets up the overlay, and finally calls locate, which places the dialog and then its
 * pointer triangle. previousOrder carries the highlighted step from one bindData call to the next.
 */
package me.zensanex.activity.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.community.view.OverlayView;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class TutorialView extends RelativeLayout {
    private RelativeLayout dialogContent;
    private TextView title;
    private TextView description;
    private TextView iconText;
    private ImageView icon;
    private ImageView triangle;
    /**
     * Built in code rather than taken from the layout. It holds one indicator image per entry of
     * ProgressTutorialDialogFragment.actions.
     */
    private LinearLayout iconTutorial;
    private Button okButton;
    private OverlayView overlay;
    /**
     * Index of the indicator highlighted by the last community or admin bindData call. It starts
     * at the Java default of 0.
     */
    private int previousOrder;
    private ImageView leftImageView;
    private ImageView rightImageView;

    public TutorialView(Context context) {
        super(context);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every field is assigned only inside the inflater check, so they all stay null if no inflater
     * is returned.
     */
    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            inflater.inflate(R.layout.tutorial_layout, this);
            overlay = (OverlayView) findViewById(R.id.container_overlay);
            title = (TextView) findViewById(R.id.title);
            title.setTypeface(Fonts.helveticaNeueMedium);
            description = (TextView) findViewById(R.id.description);
            description.setTypeface(Fonts.helveticaNeue);
            iconText = (TextView) findViewById(R.id.iconText);
            iconText.setTypeface(Fonts.helveticaNeueMedium);
            icon = (ImageView) findViewById(R.id.icon);
            triangle = (ImageView) findViewById(R.id.triangle);

            // Row of step indicators, one per tutorial action
            iconTutorial = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, description.getId());
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = ScreenUtils.dp(11);
            iconTutorial.setLayoutParams(lp);
            // The weight sum equals the number of indicators, and each one below gets weight 1.
            iconTutorial.setWeightSum(ProgressTutorialDialogFragment.actions.length);
            for (int i = 0; i < ProgressTutorialDialogFragment.actions.length; i++) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(R.drawable.ic_tutorail_dialog_inactive);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imgParams.setMargins(ScreenUtils.dp(3), 0, ScreenUtils.dp(3), 0);
                imgParams.weight = 1;
                iconTutorial.addView(icon, i, imgParams);
            }
            // RelativeLayout rules refer to views by id, and the OK button is later placed BELOW
            // this row by this id. The row stays hidden until bindData runs a community or admin
            // step.
            iconTutorial.setId(30);
            iconTutorial.setVisibility(View.GONE);
            okButton = (Button) findViewById(R.id.okButton);
            int color = getResources().getColor(R.color.tutorial_button_ok_color);
            int darkColor = Colors.darkening(color);
            // Builds the button background from two 5dp rounded rectangles, one in the resource
            // colour and one in a darkened copy, combined by Colors.getStateDrawable.
            Drawable butBg = Colors.getStateDrawable(
                    Colors.getRounRect(ScreenUtils.dp(5), color, 0, 0),
                    Colors.getRounRect(ScreenUtils.dp(5), darkColor, 0, 0));
            okButton.setBackgroundDrawable(butBg);
            dialogContent = (RelativeLayout) findViewById(R.id.dialogContent);
            // RelativeLayout resolves BELOW only among siblings, so placing the row under
            // description depends on both having dialogContent as their parent.
            dialogContent.addView(iconTutorial);
            leftImageView = (ImageView) findViewById(R.id.leftImageView);
            rightImageView = (ImageView) findViewById(R.id.rightImageView);
        }
    }

    /**
     * code selects the extra styling branch, bm is handed to the overlay when present, height
     * offsets top-placed dialogs in locate, and order indexes the step indicator. For community
     * and admin codes, order must be a valid child index of the indicator row. Otherwise
     * getChildAt returns null and the setImageResource call throws.
     */
    public void bindData(TutorialEvent tutorialEvent, int code, Bitmap bm, int height, int order) {
        if (tutorialEvent.title != null) {
            title.setText(tutorialEvent.title);
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }
        // A descriptionIconId of 0 counts as present here, while the bar button checks further
        // down treat 0 as absent.
        if (tutorialEvent.descriptionIconId >= 0) {
            description.setText(tutorialEvent.getDescriptionWithImage(getContext()));
        } else {
            description.setText(tutorialEvent.description);
        }
        okButton.setText(tutorialEvent.buttonText);

        if (tutorialEvent.iconId >= 0) {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(tutorialEvent.iconId);
        } else {
            icon.setVisibility(GONE);
        }
        if (tutorialEvent.textIcon != null) {
            iconText.setText(tutorialEvent.textIcon);
            iconText.setVisibility(VISIBLE);
        } else {
            iconText.setVisibility(GONE);
        }
        // Only these two codes get restyled. Any other code keeps the look inflated from the
        // layout and styled in init, and its indicator row stays hidden.
        if (code == TutorialDialogFragment.COMMUNITY_CODE || code == TutorialDialogFragment.ADMIN_CODE) {
            Drawable buttonDrawable = getResources().getDrawable(
                    R.drawable.rounded_button_tutorial_background);
            Drawable dialogDrawable = getResources().getDrawable(R.drawable.rounded_store_background);
            // View.setBackground exists only from API 16, so older devices fall back to
            // setBackgroundDrawable.
            if (!AppUtil.hasJellyBean()) {
                okButton.setBackgroundDrawable(buttonDrawable);
                dialogContent.setBackgroundDrawable(dialogDrawable);
            } else {
                okButton.setBackground(buttonDrawable);
                dialogContent.setBackground(dialogDrawable);
            }
            dialogContent.setPadding(ScreenUtils.dp(18), ScreenUtils.dp(18), ScreenUtils.dp(18),
                    ScreenUtils.dp(18));
            dialogContent.setGravity(Gravity.CENTER_HORIZONTAL);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.BELOW, triangle.getId());
            lp1.leftMargin = ScreenUtils.dp(29);
            lp1.rightMargin = ScreenUtils.dp(29);
            dialogContent.setLayoutParams(lp1);

            title.setTypeface(Fonts.helveticaNeueMedium);
            // Community steps use 25sp for the title and admin steps use 27sp. The button sizes
            // further down follow the same split, 20sp against 21sp.
            if (code == TutorialDialogFragment.COMMUNITY_CODE) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
            }
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            title.setLayoutParams(lp2);

            description.setTypeface(Fonts.helveticaNeue);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The description goes below the icon, with a 15dp gap only when a title is shown.
            // Without a title it sits directly under the icon.
            lp3.addRule(RelativeLayout.BELOW, icon.getId());
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (tutorialEvent.title != null) {
                lp3.topMargin = ScreenUtils.dp(15);
            } else {
                lp3.topMargin = 0;
            }
            description.setLayoutParams(lp3);

            // Highlights the indicator at index order. If order is out of range, getChildAt yields
            // null and this cast call fails.
            iconTutorial.setVisibility(View.VISIBLE);
            ((ImageView) iconTutorial.getChildAt(order)).setImageResource(R.drawable.ic_tutorail_dialog);
            // The step highlighted by the previous call is reset only when it differs from the
            // current order, so the step just highlighted stays active.
            if (previousOrder != order) {
                ((ImageView) iconTutorial.getChildAt(previousOrder)).setImageResource(R.drawable.ic_tutorail_dialog_inactive);
            }
            // Stored so the next call can reset this indicator. On the first call previousOrder is
            // 0, so with order 2 index 0 is reset to the inactive image, which it already shows.
            previousOrder = order;

            // The OK button gets a fixed 304 by 53 dp size and is placed 11dp below the indicator
            // row, found through the id set in init.
            LayoutParams lpok = new LayoutParams(ScreenUtils.dp(304), ScreenUtils.dp(53));
            lpok.addRule(RelativeLayout.BELOW, iconTutorial.getId());
            lpok.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpok.topMargin = ScreenUtils.dp(11);
            okButton.setLayoutParams(lpok);

            okButton.setTypeface(Fonts.helveticaNeue);
            if (code == TutorialDialogFragment.COMMUNITY_CODE) {
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            }

            // With a bitmap, the overlay becomes transparent and receives the bitmap as its
            // cut-through shape. Without one, it is invalidated and filled with the community
            // overlay colour.
            if (bm != null) {
                overlay.setBackgroundResource(R.color.transparent);
                overlay.setCutThroughRectangle(bm);
            } else {
                overlay.invalidate();
                overlay.setBackgroundResource(R.color.community_overlay_backgr);
            }
        }

        // A drawable id of 0 means none, and then the view keeps whatever image and padding an
        // earlier call gave it. The single padding value is applied to all four sides.
        if(tutorialEvent.leftBarButtonDrawableId != 0) {
            leftImageView.setImageResource(tutorialEvent.leftBarButtonDrawableId);
            int topPadding = tutorialEvent.leftBarButtonPadding;
            leftImageView.setPadding(topPadding, topPadding, topPadding, topPadding);
        }

        if(tutorialEvent.rightBarButtonDrawableId != 0) {
            rightImageView.setImageResource(tutorialEvent.rightBarButtonDrawableId);
            int topPadding = tutorialEvent.rightBarButtonPadding;
            rightImageView.setPadding(topPadding, topPadding, topPadding, topPadding);
        }

        // Runs on every code path, after all content is set, so each step ends with fresh
        // positions for the dialog and the triangle.
        locate(tutorialEvent.dialogLocation, tutorialEvent.triangleLocation, tutorialEvent.triangleMarginTop,
                tutorialEvent.dialogMarginTop, height, tutorialEvent.tutorialActionCode);
    }

    /**
     * Fresh LayoutParams are built on every call, so rules from a previous step never carry over
     * to the triangle or the dialog.
     */
    private void locate(int dialogLocationType, int triangleLocationType, int triangleMargin,
            int dialogMargin, int height, int code) {

        locateDialog(dialogLocationType, height, dialogMargin, code);
        RelativeLayout.LayoutParams lpTri = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Reset on every call because the NONE case hides the triangle. Without this, one NONE
        // step would leave it hidden for all later steps.
        triangle.setVisibility(View.VISIBLE);
        // There is no default case. An unknown type leaves the triangle visible with empty params
        // and its previous image.
        switch (triangleLocationType) {
            case TutorialEvent.TOP_TRIANGLE:
                triangle.setImageResource(R.drawable.tutorial_triangle_top);
                lpTri.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (dialogLocationType == TutorialEvent.CENTER_DIALOG) {
                    lpTri.addRule(RelativeLayout.ABOVE, dialogContent.getId());
                }
                if (dialogLocationType == TutorialEvent.TOP_DIALOG && (
                        code == TutorialAction.CommunitySearch.getAction() ||
                                code == TutorialAction.AdminNew.getAction() ||
                                code == TutorialAction.AdminOptions.getAction())) {
                    // This matches the extra offset locateDialog gives these codes. For example,
                    // height 120 and triangleMargin 10 give a top margin of 130.
                    lpTri.topMargin = height + triangleMargin;
                }
                break;
            case TutorialEvent.TOP_LEFT_TRIANGLE:
                triangle.setImageResource(R.drawable.tutorial_triangle_left_top);
                lpTri.setMargins(ScreenUtils.dp(40), 0, 0, 0);
                lpTri.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (dialogLocationType == TutorialEvent.CENTER_DIALOG) {
                    lpTri.addRule(RelativeLayout.ABOVE, dialogContent.getId());
                }
                break;
            case TutorialEvent.TOP_RIGHT_TRIANGLE:
                // The admin preview step uses the centred-tip image 10dp from the right edge,
                // which fits the right-aligned, narrow dialog locateDialog gives that code.
                if (code == TutorialAction.AdminPrewiew.getAction()) {
                    triangle.setImageResource(R.drawable.tutorial_triangle_top);
                    lpTri.setMargins(0, 0, ScreenUtils.dp(10), 0);
                    lpTri.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    triangle.setImageResource(R.drawable.tutorial_triangle_right_top);
                    lpTri.setMargins(0, 0, ScreenUtils.dp(40), 0);
                    lpTri.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                if (dialogLocationType == TutorialEvent.CENTER_DIALOG) {
                    lpTri.addRule(RelativeLayout.ABOVE, dialogContent.getId());
                }
                if (dialogLocationType == TutorialEvent.TOP_DIALOG
                        && code == TutorialAction.CommunityStarted.getAction()) {
                    // Integer division halves the height. For example, height 101 and
                    // triangleMargin 8 give 50 + 8 = 58, matching locateDialog's height / 2 offset
                    // for this code.
                    lpTri.topMargin = height / 2 + triangleMargin;
                } else if (dialogLocationType == TutorialEvent.TOP_DIALOG
                        && code == TutorialAction.CommunityHashtags.getAction()) {
                    lpTri.topMargin = height + triangleMargin;
                }
                break;
            case TutorialEvent.BOTTOM_TRIANGLE:
                triangle.setImageResource(R.drawable.tutorial_triangle_bottom);
                lpTri.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // A bottom triangle always hangs below the dialog, whatever the dialog location
                // is.
                lpTri.addRule(RelativeLayout.BELOW, dialogContent.getId());
                break;
            case TutorialEvent.NONE:
                triangle.setVisibility(View.GONE);
                break;
        }
        triangle.setLayoutParams(lpTri);
    }

    /**
     * Replaces the dialog's params with a full-width set. A location type other than CENTER_DIALOG
     * or TOP_DIALOG gets no rules and no margins, so the dialog sits at the parent's top-left.
     */
    private void locateDialog(int locationType, int height, int marginTop, int code) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int topmargin = marginTop;
        switch (locationType) {
            case TutorialEvent.CENTER_DIALOG:
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // A centred dialog keeps 25dp side margins and uses marginTop unchanged. Height
                // plays no part here.
                rlp.setMargins(ScreenUtils.dp(25), marginTop, ScreenUtils.dp(25), 0);
                break;
            case TutorialEvent.TOP_DIALOG:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The offset is added to the event's own top margin. For example, marginTop 20 and
                // height 120 give 140 for these codes and for CommunityHashtags, and 80 for
                // CommunityStarted.
                if (code == TutorialAction.CommunitySearch.getAction() ||
                        code == TutorialAction.AdminNew.getAction() ||
                        code == TutorialAction.AdminOptions.getAction()) {
                    topmargin += height;
                } else if (code == TutorialAction.CommunityHashtags.getAction()) {
                    topmargin += height;
                } else if (code == TutorialAction.CommunityStarted.getAction()) {
                    topmargin += height / 2;
                } else if(code == TutorialAction.AdminPrewiew.getAction()) {
                    // The admin preview dialog is aligned right and shrinks to its content. It
                    // gets no height offset, so its top margin stays marginTop.
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.width = LayoutParams.WRAP_CONTENT;
                }
                if(code == TutorialAction.AdminPrewiew.getAction()) {
                    // The 102dp left and 5dp right margins confine the right-aligned preview
                    // dialog. Every other top dialog uses 25dp on both sides.
                    rlp.setMargins(ScreenUtils.dp(102), topmargin, ScreenUtils.dp(5), 0);
                } else {
                    rlp.setMargins(ScreenUtils.dp(25), topmargin, ScreenUtils.dp(25), 0);
                }
                break;
        }
        dialogContent.setLayoutParams(rlp);
    }

    /**
     * Replaces any earlier listener on the OK button. okButton is assigned in init, so it is null
     * when no inflater was available.
     */
    public void setOnButtonClickListener(OnClickListener onButtonClickListener) {
        okButton.setOnClickListener(onButtonClickListener);
    }
}
