/*
 * Inflates one profile activity row and fills it from a ZensanexUserProfileActivity. Both
 * constructors call init, which inflates the layout into this view, caches the child views and
 * sets their typefaces. bind then picks an image URL (second image first, then the main image,
 * else none) and rounds the corners for hub subscribe and unsubscribe entries. It also shows a
 * signed coin delta only when it is non-zero, renders the text as HTML and shows the description
 * only when it is not blank. The bound object is kept so getActivity can return it.
 */
package me.zensanex.activity.profile.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.userProfile.ZensanexUserProfileActivity;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.Utils;

public class ProfileActivityView extends RelativeLayout{

    private RoundedProgressWebImageView imageView;
    private TextView date;
    private TextView coins;
    private EmojiconTextView text;
    private EmojiconTextView descr;

    /**
     * Last object passed to bind; when it is null, bind leaves every child view as it was.
     */
    private ZensanexUserProfileActivity mActivity;

    public ProfileActivityView(Context context) {
        super(context);
        init(context);
    }

    public ProfileActivityView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            // attachToRoot is true, so the inflated children are added to this layout, which is
            // why the findViewById calls on this view below find them.
            inflater.inflate(R.layout.profile_activity_item, this, true);

            imageView = (RoundedProgressWebImageView) findViewById(R.id.profileActivityImage);
            date = (TextView) findViewById(R.id.profileActivityDate);
            coins = (TextView) findViewById(R.id.profileActivityCoinsDelta);
            text = (EmojiconTextView) findViewById(R.id.profileActivityText);
            descr = (EmojiconTextView) findViewById(R.id.profileActivityDescription);

            date.setTypeface(Fonts.helveticaNeue);
            coins.setTypeface(Fonts.helveticaNeueMedium);
            text.setTypeface(Fonts.helveticaNeueLight);
            descr.setTypeface(Fonts.helveticaNeueMedium);
        }
    }


    public void bind(ZensanexUserProfileActivity activity){
        mActivity = activity;
        if(mActivity != null){
            // The default avatar is set before a URL is chosen; setUrl(null) is used when neither
            // image URL is present.
            imageView.setDefaultResource(R.drawable.avatar_default_grey_small);
            if(!Utils.isEmpty(activity.getSecondImageUrl())){
                imageView.setUrl(activity.getSecondImageUrl());
            }else if(!Utils.isEmpty(activity.getImageUrl())){
                imageView.setUrl(activity.getImageUrl());
            }else{
                imageView.setUrl(null);
            }

            // Hub subscription entries get a 20 dp corner radius. Every other type gets 0, which
            // also clears a radius left from an earlier bind.
            if(activity.getType().equals("subscribe_hub") || activity.getType().equals("unsubscribe_hub")){
                imageView.setCornerRadius(ScreenUtils.getDP(getContext(), 20));
            }else{
                imageView.setCornerRadius(ScreenUtils.getDP(getContext(), 0));
            }

            long coinsDelta = activity.getCoinsDelta();
            date.setText(TimeUtil.getPostTime(activity.getDate()));
            // For example, a delta of 5 becomes "+5" and -3 becomes "-3", because %d already
            // prints the minus sign. A delta of 0 becomes "" and the view is hidden below.
            coins.setText((coinsDelta > 0 ? String.format("+%d", coinsDelta): (coinsDelta < 0 ? String.format("%d", coinsDelta) : "")));
            if (coinsDelta == 0){
                coins.setVisibility(GONE);
            }else{
                coins.setVisibility(VISIBLE);
            }
            // The activity text is parsed as HTML markup, so tags in it are rendered as styled
            // spans.
            text.setText(Html.fromHtml(activity.getText()));

            // Trimming first means a description made only of whitespace hides the view.
            if(!activity.getDescription().trim().isEmpty()){
                descr.setText(activity.getDescription());
                descr.setVisibility(VISIBLE);
            }else{
                descr.setVisibility(GONE);
            }
        }
    }

    public ZensanexUserProfileActivity getActivity() {
        return mActivity;
    }
}
