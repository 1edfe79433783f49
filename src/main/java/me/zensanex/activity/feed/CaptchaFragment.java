/*
 * Shows a captcha inside the host activity and reports a solved captcha back to whoever opened it.
 * newInstance stores the caller's OnCaptchaListener. onCreateView inflates the layout, hooks the
 * inner CaptchaListener into the CaptchaView, and swaps in a custom action bar with back and
 * reload buttons. When the CaptchaView reports completion, the caller's onSuccess runs first and
 * then the fragment pops itself off the stack.
 */
package me.zensanex.activity.feed;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.captcha.CaptchaListener;
import me.zensanex.activity.views.captcha.CaptchaView;
import me.zensanex.core.Fonts;

public class CaptchaFragment extends BaseFragment
{
    private final static String TAG = CaptchaFragment.class.getSimpleName();

    private CaptchaView captchaView;

    private OnCaptchaListener onCaptchaListener;

    /**
     * Bridges CaptchaView callbacks to the caller. onSuccess runs before popFragment, so the
     * caller hears of success while this fragment is still on the stack.
     */
    private CaptchaListener listener = new CaptchaListener()
    {
        @Override
        public void onComplete()
        {
            if(onCaptchaListener != null)
                onCaptchaListener.onSuccess();

            popFragment();
        }

        @Override
        public void onError()
        {
        }
    };

    /**
     * The listener lives only in a field, not in the arguments bundle. A fragment recreated
     * through the no-argument constructor therefore has none, and completing the captcha then only
     * pops it.
     */
    public static CaptchaFragment newInstance(OnCaptchaListener onCaptchaListener)
    {
        CaptchaFragment captchaFragment = new CaptchaFragment();
        captchaFragment.setOnCaptchaListener(onCaptchaListener);
        return captchaFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // initView must run first because it assigns fragmentView, which is returned below.
        initView(inflater, container);

        prepareActionBar(inflater);

        return fragmentView;
    }

    private void prepareActionBar(LayoutInflater inflater)
    {
        ActionBar actionBar = getActivity().getActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Inflated with no parent because the view is handed to setCustomView rather than
            // attached here.
            View actionBarView = inflater.inflate(R.layout.action_bar_captcha_layout, null);
            actionBarView.setBackgroundColor(getResources().getColor(R.color.splash_green_color));

            ImageView backButton = (ImageView) actionBarView.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popFragment();
                }
            });

            ImageView reloadButton = (ImageView) actionBarView.findViewById(R.id.reloadButton);
            reloadButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Taps are ignored until initView has assigned captchaView.
                    if (captchaView != null)
                        captchaView.reloadGrid();
                }
            });

            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.title);
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);

            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the tab bar stays hidden whenever this screen comes back, but
        // only when the host is HomeActivity.
        if(getActivity() != null && getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).hideTabHost();
    }

    private void initView(LayoutInflater inflater, ViewGroup container)
    {
        fragmentView = inflater.inflate(R.layout.captcha_layout, container, false);

        captchaView = (CaptchaView) findViewById(R.id.captchaView);
        captchaView.setListener(listener);
    }

    public void setOnCaptchaListener(OnCaptchaListener onCaptchaListener)
    {
        this.onCaptchaListener = onCaptchaListener;
    }

    public interface OnCaptchaListener
    {
        void onSuccess();
    }
}
