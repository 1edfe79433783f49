/*
 * Builds and publishes a photo post. The chosen image paths arrive as fragment arguments and are
 * shown in a swipeable gallery with a page indicator. The form collects a description, a location
 * that the location listener fills in, and an optional premium price. The post button first
 * uploads the images. On success it builds one media post, saves it locally with its photos, sends
 * it to the backend and switches the host to the feed. post reads the profile that onResume loads,
 * so it relies on onResume having run.
 */
package me.zensanex.activity.adminold.photo;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.adminold.ValidatePostListener;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.CirclePageIndicator;
import me.zensanex.activity.views.EcoGallery;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.MyLocation;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class AdminPhotoFragment extends BaseFragment {
    public static final String TAG = AdminPhotoFragment.class.getSimpleName();
    private EcoGallery gallery;
    /**
     * Starts empty so the gallery and indicator still work with zero images; onCreate replaces it
     * with the argument list when one was stored.
     */
    private List<String> imgPaths = new ArrayList<>();
    private CirclePageIndicator pageIndicator;
    private TextView postBtn;
    private EditText description, addPrice;
    private EditText location;
    private Switch isPremium;
    private TextView premiumTextChecker;
    private RelativeLayout premiumContainer;
    /**
     * textWatcher calls this after every change to the description.
     */
    private ValidatePostListener validatePostListener = new ValidatePostListener() {
        @Override
        public void onValidateCheck() {

        }
    };
    private MyLocation loc;
    /**
     * Refreshed from ProfileController on each onResume; post reads isCelebrity from it to set
     * notifyUsers, so it must be non-null by then.
     */
    private ZensanexUserProfile userProfile;

    /**
     * Only an ArrayList is stored in the Bundle. Any other List type gives a fragment with no
     * arguments, so, for example, a LinkedList of three paths shows zero images.
     */
    public static AdminPhotoFragment newInstance(List<String> imgPaths) {
        AdminPhotoFragment photoFragment = new AdminPhotoFragment();
        if (imgPaths instanceof ArrayList<?>) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgPaths", (ArrayList) imgPaths);
            photoFragment.setArguments(bundle);
        }
        return photoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The containsKey check keeps the default empty list when newInstance stored nothing.
        if (bundle != null && bundle.containsKey("imgPaths")) {
            imgPaths = bundle.getStringArrayList("imgPaths");
        }
        setActionBarOverlay(false);
        loc = new MyLocation(getActivity());
        loc.setMyLocationListener(myLocationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // While this screen is visible the keyboard pans the window instead of resizing it, so
            // the gallery keeps its size.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        userProfile = ProfileController.sharedInstance().getProfile();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // On pause the window is left in ADJUST_RESIZE, the last mode set here.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built and the action bar is left unchanged.
        if (container == null)
            return null;
        fragmentView = initView(inflater, container);
        prepareActionBar(inflater);
        return fragmentView;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.admin_photo_layout, container, false);
        gallery = (EcoGallery) view.findViewById(R.id.streamPostEcoGallery);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.streamPostGalleryPageIndicator);
        gallery.setUnselectedAlpha(1.0f);
        // The number of dots equals the number of paths, which is the count the gallery adapter
        // reports.
        pageIndicator.setCount(imgPaths.size());
        // The hub colour string goes through Color.parseColor, which throws
        // IllegalArgumentException for a value it cannot parse.
        pageIndicator.setFillColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));

        gallery.setAdapter(new AdminGalleryAdapter(imgPaths, getActivity()));
        gallery.setOnChangePosition(new EcoGallery.OnChangePosition() {
            @Override
            public void onChangePosition(int position) {
                pageIndicator.setCurrentItem(position);
            }
        });
        ViewGroup.LayoutParams params = gallery.getLayoutParams();
        // The gallery is 40% of the screen height; for example, 1920 px gives 768 px.
        params.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.4);
        description = (EditText) view.findViewById(R.id.postDescription);
        description.addTextChangedListener(textWatcher);
        description.setTypeface(Fonts.helveticaNeue);
        location = (EditText) view.findViewById(R.id.location);
        location.setTypeface(Fonts.helveticaNeue);
        isPremium = (Switch) view.findViewById(R.id.isPremium);
        premiumContainer = (RelativeLayout) view.findViewById(R.id.premiumContainer);
        addPrice = (EditText) view.findViewById(R.id.addPrice);
        addPrice.setTypeface(Fonts.helveticaNeue);
        isPremium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The price row shows only while premium is on. When premium is off, post uses 0
                // coins whatever the price field holds.
                premiumContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                addPrice.clearComposingText();
            }
        });
        premiumTextChecker = (TextView) view.findViewById(R.id.premiumTextChecker);
        premiumTextChecker.setTypeface(Fonts.helveticaNeue);
        return view;
    }


    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            View customView = inflater.inflate(R.layout.admin_action_bar_post, null);
            customView.setBackgroundDrawable(
                    Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            ImageView backButton = (ImageView) customView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is closed from the description field before the fragment is
                    // popped, so it does not stay open over the previous screen.
                    hideKeyboard(description);
                    popFragment();
                }
            });
            TextView title = (TextView) customView.findViewById(R.id.title);
            title.setText(getString(R.string.admin_photo));
            title.setTypeface(Fonts.helveticaNeueLight);
            postBtn = (TextView) customView.findViewById(R.id.next);
            postBtn.setText(getString(R.string.admin_post));
            postBtn.setTypeface(Fonts.helveticaNeueLight);
            postBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post();
                }
            });
            actionBar.setCustomView(customView);
        }
    }

    private boolean isValidatePost() {
        return !description.getEditableText().toString().isEmpty();
    }

    private void post() {
        showProgressDialog();
        // Step one uploads every path under the current hub id. On success the callback's
        // information is a list of ZensanexUploadedImage, one per image.
        ZensanexThreadManager.uploadBackEndResource(ApplicationLoader.getInstance().getHub().getId(), imgPaths, new IThreadCallback() {
            @Override
            public void onFinish(Object information, ZensanexResponseType responseType) {
                // The dialog is hidden as soon as the upload returns, before the post is built and
                // sent.
                hideProgressDialog();
                if (responseType == ZensanexResponseType.SUCCESS) {
                    List<ZensanexUploadedImage> images = (List<ZensanexUploadedImage>) information;
                    ZensanexStream list = new ZensanexStream();
                    List<ZensanexStreamPost> posts = new ArrayList<>();
                    ZensanexStreamPost post = new ZensanexStreamPost();
                    ZensanexPost info = new ZensanexPost();
                    info.setType("media");
                    info.setDescription(description.getEditableText().toString());
                    info.setLocation(location.getText().toString());
                    info.setPremium(isPremium.isChecked());
                    // Coins are 0 when the price is empty or premium is off. Otherwise the text is
                    // parsed, and Math.abs then makes it non-negative, so "-15" becomes 15. Text
                    // that is not a number makes parseInt throw NumberFormatException.
                    int coins = addPrice.getEditableText().toString().isEmpty() || !isPremium.isChecked() ? 0 : Integer.parseInt(addPrice.getEditableText().toString());
                    coins = Math.abs(coins);
                    info.setCoins(coins);
                    info.setNotifyUsers(userProfile.isCelebrity());
                    post.setInfo(info);
                    List<ZensanexPostPhoto> photos = new ArrayList<>();
                    for (ZensanexUploadedImage image : images) {
                        // Each uploaded image becomes a post photo, in the order of the upload
                        // result.
                        photos.add(image.createPostPhoto());
                    }
                    // getJSONObject reads the photos from the database, so the post and its info
                    // are stored under the first uploaded image's guid and the photos against the
                    // post.
                    post.setId(images.get(0).getGuid());
                    // An empty upload result makes get(0) throw IndexOutOfBoundsException.
                    info.setId(images.get(0).getGuid());
                    info.createOrUpdate();
                    post.createOrUpdate();
                    for (ZensanexPostPhoto photo : photos) {
                        photo.setStreamPost(post);
                        photo.createOrUpdate();
                    }
                    posts.add(post);
                    list.setPosts(posts);
                    // Step two sends a stream holding only this post, under the same hub id.
                    ZensanexThreadManager.createBackEndPosts(ApplicationLoader.getInstance().getHub().getId(), list, new IThreadCallback() {
                        @Override
                        public void onFinish(Object information, ZensanexResponseType responseType) {
                            // The cast assumes the host is HomeActivity. When this step fails, the
                            // only thing that happens is that the dialog is hidden.
                            if (responseType == ZensanexResponseType.SUCCESS) {
                                // Send to the stream
                                ((HomeActivity) getActivity()).switchToScreenByTag("feed");
                            }
                            hideProgressDialog();
                        }
                    });
                } else {
                    // On failure the callback's information is a ZensanexErrors, which is shown in a
                    // dialog.
                    ZensanexErrors errors = (ZensanexErrors) information;
                    showAlertDialog(errors);
                }
            }
        });
    }

    /**
     * Only afterTextChanged does anything, passing each finished edit on to validatePostListener.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validatePostListener.onValidateCheck();
        }
    };
    private MyLocation.MyLocationListener myLocationListener = new MyLocation.MyLocationListener() {
        @Override
        public void onDetect(String str, double latitude, double longitude) {
            // Only the place text is used; the latitude and longitude are dropped.
            location.setText(str);
        }
    };

    @Override
    public String getTitle() {
        return getTitle(R.string.admin_new_photo);
    }
}
