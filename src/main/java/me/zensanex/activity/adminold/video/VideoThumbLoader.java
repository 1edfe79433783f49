/*
 * Loads, off the main thread, the LinkedHashMap that FileUtils.getVideos builds from the loader's
 * context, so its iteration order is kept; the activity is held only through a weak reference.
 */
package me.zensanex.activity.adminold.video;

import android.app.Activity;
import android.support.v4.content.AsyncTaskLoader;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import me.zensanex.core.FileUtils;

public class VideoThumbLoader extends AsyncTaskLoader<LinkedHashMap<String, String>> {
	
	private static final String TAG = VideoThumbLoader.class.getSimpleName();
	private WeakReference<Activity> weakReference;
	
	public VideoThumbLoader(Activity context) {
		super(context);
		weakReference = new WeakReference<Activity>(context);
	}
	
	@Override
	public LinkedHashMap<String, String> loadInBackground() {
		return FileUtils.getVideos(getContext());
	}
	
}
