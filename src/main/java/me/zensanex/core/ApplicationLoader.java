/*
 * Sets up the app process: social and crash SDKs, a photo editor service, the image loader and the
 * API, analytics and broadcast contexts. It also holds the current hub and a flag for whether an
 * activity is resumed. onCreate publishes the singleton, then hands the heavier setup to a worker
 * thread: shared preferences, image loader configuration and the server error listener.
 * getImageLoader returns null until that work finishes. The hub is restored lazily from the stored
 * hub id through the database. A 403 error from either API logs the user out and opens the login
 * screen.
 */
package me.zensanex.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.view.Display;
import android.view.WindowManager;

import com.aviary.android.feather.common.AviaryIntent;
import com.crashlytics.android.Crashlytics;
import com.digits.sdk.android.Digits;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.api.EServerType;
import me.zensanex.api.ZensanexBackendApi;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.api.broadcast.ZensanexBroadCast;
import me.zensanex.api.gigya.ZensanexGigyaManager;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.Config;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.listener.ZensanexErrorListener;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class ApplicationLoader extends MultiDexApplication {
    private static String TAG;
    /**
     * Assigned in onCreate; getInstance returns null before the Application has been created.
     */
    private static ApplicationLoader instance;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    private static final String API_SECRET = "YOUR_AVIARY_API_SECRET";
    private ImageLoader imageLoader;
    private String hubId;
    private ZensanexHub hub;
    /**
     * Static and shared by all activities; it holds only the result of the most recent
     * activityResumed or activityPaused call.
     */
    private static boolean activityRun;

    public static ApplicationLoader getInstance() { return instance;}

    @Override
    public void onCreate() {
        super.onCreate();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig), new Digits(), new Crashlytics());
        // Assigned before the init runnable starts, because the runnable reads instance for its
        // application context.
        instance = this;

        Intent aviaryCdsIntent = AviaryIntent.createCdsInitIntent(getBaseContext(), API_SECRET, null);
        startService(aviaryCdsIntent);
        Runnable runnable = getInitRunnable();
        ZensanexThreadManager.runThread(runnable);

        // These run on the main thread while the init runnable may still be running on its worker
        // thread.
        ZensanexBroadCast.setContext(instance.getApplicationContext());
        MixpanelTracker.create(instance.getApplicationContext());
        ZensanexProductionApi.setContext(instance.getApplicationContext());
        ZensanexProductionApi.setDefaultCookie(instance.getApplicationContext());
    }


    @Deprecated
    public void updateHub(ZensanexHub zensanexHub) {
        if (zensanexHub != null) {
            setHub(zensanexHub);
            setHubId(zensanexHub.getId());
            Colors.updateMainColor(zensanexHub.getColor(), zensanexHub.getSecondColor());
            ZensanexProductionApi.setHubId(zensanexHub.getId());
            ZensanexGigyaManager.setGigyaActionPreffix(zensanexHub.getName());
            ZensanexGigyaManager.updateHubId(getHubId());
            ZensanexGigyaManager.startTimer();
            // Socket debug mode is on for every server type other than PRODUCTION.
            ZensanexSocketApi.setDebug(!ZensanexProductionApi.CONNECTION.equals(EServerType.PRODUCTION));
        }
    }

    private Runnable getInitRunnable() {
        // Created in onCreate, so the Handler is bound to the main thread's looper. Image display
        // callbacks given this handler are posted to the main thread even though the config is
        // built on a worker.
        final Handler handler = new Handler();
        return new Runnable() {
            @Override
            public void run() {
                // Preferences are only registered once this runnable runs, which may be after
                // onCreate has returned.
                ZensanexSharedPreference.setSharedPreferences(getSharedPreferences("ZensanexPreferencesFile", Context.MODE_PRIVATE));

                WindowManager wm = (WindowManager) instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = 0;
                int height = 0;
                // Below API 13 the display size isn't read, and width and height passed to
                // memoryCacheExtraOptions stay 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                    height = size.y;
                }

                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap
                // memory at the cost of alpha. The fade-in lasts 1 ms and animates images coming
                // from network or disk, but not those from memory.
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(1, true, true, false))
                        .handler(handler)
                        .build();

                File cacheDir = StorageUtils.getCacheDirectory(instance.getApplicationContext());

                // Wraps the base decoder, whose false argument turns off its logging, together
                // with the content resolver.
                ImageDecoder imageDecoder = new SmartUriDecoder(getContentResolver(), new BaseImageDecoder(false));

                // Loading uses 4 threads taking tasks in FIFO order. With
                // denyCacheImageMultipleSizesInMemory, each image is held in the memory cache at
                // only one size.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance.getApplicationContext())
                        .memoryCacheExtraOptions(width, height)
                        .threadPoolSize(4)
                        .threadPriority(4)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .diskCache(new UnlimitedDiscCache(cacheDir))
                        .diskCacheSize(150 * 1024 * 1024) // 150 MB
                        .diskCacheFileCount(150)
                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .imageDownloader(new BaseImageDownloader(instance.getApplicationContext()))
                        .imageDecoder(imageDecoder)
                        .defaultDisplayImageOptions(defaultOptions)
                        .build();
                // init must come before images are loaded. The field is assigned only afterwards,
                // so getImageLoader returns null until this point.
                ImageLoader.getInstance().init(config);

                imageLoader = ImageLoader.getInstance();
                // The error listener is attached last, so the API builders get it only after the
                // image loader is ready.
                addServerErrorListener();
            }
        };

    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }


    /**
     * Falls back to the hub's id when the cached id is empty. It returns that empty value, or
     * null, when no hub can be loaded either.
     */
    public String getHubId() {
        if (Utils.isEmpty(hubId)) {
            ZensanexHub hub = getHub();
            if (hub != null)
                hubId = hub.getId();
        }

        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void setHub(ZensanexHub hub) {
        this.hub = hub;
    }

    /**
     * Loads the hub once from the database using the id in Config. A null result isn't cached, so
     * later calls try the lookup again.
     */
    public ZensanexHub getHub() {
        if(hub == null){
            Config config = Config.getInstance();
            String hubId = config.getHubId();
            if(!me.zensanex.core.utils.Utils.isEmpty(hubId)){
                hub = DBFetcher.fetchOneSync(ZensanexHub.class, hubId);
            }
        }
        return hub;
    }

    /**
     * SUCCESS reports null to the callback, while NO_CONNECTION and FAIL log the error and pass
     * results to the callback as ZensanexErrors. Any other response type does nothing. The
     * callback may be null.
     */
    public void reloadUserProfile(final DataSourceCallback dataSourceCallback) {
        ProfileController.sharedInstance().loadUserProfile(new IThreadCallback() {
            @Override
            public void onFinish(Object results, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        if (dataSourceCallback != null)
                            dataSourceCallback.onLoadFinish(null);
                        break;
                    case NO_CONNECTION:
                    case FAIL:
                        if (results instanceof ZensanexErrors) {
                            Logger.e(TAG, ((ZensanexErrors)results).getMessage());
                        } else {
                            Logger.e(TAG,"Error! Can't reload user profile.");
                        }
                        if (dataSourceCallback != null)
                            dataSourceCallback.onLoadFinish((ZensanexErrors)results);
                        break;
                }
            }
        });

    }

    private void addServerErrorListener() {
        ZensanexErrorListener errorListener = new ZensanexErrorListener() {
            @Override
            public void onError(ZensanexResponse response, ZensanexErrors error) {
                // Only 403 is handled here. Every other error id is handed back to the request's
                // own onFail.
                switch (error.getId()){
                    case 403: // forbidden: log out and go back to hub selection
                        ProfileController.sharedInstance().logOut(new IThreadCallback() {
                            @Override
                            public void onFinish(Object results, ZensanexResponseType message) {
                                // The redirect happens only after a successful logout. A failed
                                // logout leaves the user where they are.
                                if (message == ZensanexResponseType.SUCCESS) {
                                    redirect2SelectHub();
                                }
                            }
                        });
                        break;
                    default:
                        response.onFail(error);
                        break;
                }
            }
        };

        // One listener instance is given to both API builders. The built objects are not stored
        // here.
        new ZensanexProductionApi.Builder()
                .setErrorListener(errorListener)
                .build();


        new ZensanexBackendApi.Builder()
                .setErrorListener(errorListener)
                .build();
    }

    private void redirect2SelectHub() {
        // The hub list is requested first, and the login screen opens whatever its result, since
        // onFinish ignores message.
        ZensanexThreadManager.getServerHubList(new IThreadCallback() {
            @Override
            public void onFinish(Object results, ZensanexResponseType message) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                try {
                    // NEW_TASK is required by Android when an activity is started from the
                    // Application context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getInstance().startActivity(intent);
                } catch (Exception e) {
                    // A failed launch is reported to Crashlytics instead of being thrown on the
                    // callback thread.
                    Crashlytics.logException(e);
                }
            }
        }, this, true);
    }

    public static boolean isActivityRun() {
        return activityRun;
    }

    public static void activityResumed() {
        activityRun = true;
    }

    public static void activityPaused() {
        activityRun = false;
    }
}
