package me.zensanex.core.thread;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import java.util.List;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.dispatch.DispatchQueue;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class ZensanexThreadHub {
	
	private static String TAG = ZensanexThreadHub.class.getSimpleName();

	/**
	 * The database read runs on a pool thread. A hub this device has not stored (only the server's
	 * hub list stores hubs) is looked for in that list. A hub missing there too gives FAIL with
	 * null data.
	 */
	public static void getZensanexHub(final IThreadCallback callback, final String hubId) {
		ZensanexThreadPoolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ZensanexHub hub = DBFetcher.fetchOneSync(ZensanexHub.class, hubId);
				if (hub == null) {
					// The HTTP client's handlers need a Looper, so the list is asked for on the main thread.
					DispatchQueue.executeInMainThread(new Runnable() {
						@Override
						public void run() {
							getServerHubList(new IThreadCallback() {
								@Override
								public void onFinish(Object result, ZensanexResponseType message) {
									ZensanexHub found = null;
									if (message == ZensanexResponseType.SUCCESS) {
										for (ZensanexHub hubInfo : (List<ZensanexHub>) result) {
											if (hubInfo.getId().equals(hubId)) {
												found = hubInfo;
											}
										}
									}
									ZensanexThreadManager.performCallback(callback, found, found != null ? ZensanexResponseType.SUCCESS : ZensanexResponseType.FAIL);
								}
							}, ApplicationLoader.getInstance(), false);
						}
					});
					return;
				}
				ZensanexThreadManager.performCallback(callback, hub, hub != null ? ZensanexResponseType.SUCCESS : ZensanexResponseType.FAIL);
			}
		});
	}

	/**
	 * Request to server hubs list.
	 * 
	 * @param callback callback which will be called after finish
	 * @param clearDbIfServerSuccess passed to the server request to control clearing of the DB
	 */
	public static void getServerHubList(final IThreadCallback callback, Context context, boolean clearDbIfServerSuccess) {
		Logger.e(TAG, "Server Hub start");
		// Returns nothing, so this request cannot be cancelled by the caller.
		ZensanexProductionApi.getHubs(new ZensanexResponseHandler(callback), context, clearDbIfServerSuccess);
	}
	
	public static RequestHandle getBadges(IThreadCallback callback, ZensanexHub hub, ZensanexUserProfile profile) {
		Logger.i(TAG, "Server getBadgesByHubId start");
		return ZensanexProductionApi.getBadgesByHubId(hub, profile, new ZensanexResponseHandler(callback));
	}

	public static void unsubscribeHub(final IThreadCallback callback, final String hubId) {
		Logger.e(TAG, "Server unsubscribeHub start");
		// On success the hub id, not the server data, is passed back.
		ZensanexProductionApi.unsubscribeHub(hubId, new ZensanexResponse() {

			@Override
			public void onSuccess(Object data) {
				Logger.e(TAG, "Server unsubscribeHub finish");
				// Only the success path moves to a pool thread. Fail and no-connection callbacks
				// run on the thread that delivered them.
				ZensanexThreadPoolExecutor.execute(new Runnable() {

					@Override
					public void run() {
						ZensanexThreadManager.performCallback(callback, hubId, ZensanexResponseType.SUCCESS);
					}
				});
			}

			@Override
			public void onFail(ZensanexErrors error) {
				ZensanexThreadManager.performCallback(callback, error, ZensanexResponseType.FAIL);
			}

			@Override
			public void onNoConnection() {
				ZensanexThreadManager.performCallback(callback, ZensanexErrors.parseNoConnectionError(), ZensanexResponseType.NO_CONNECTION);
			}
		});
	}

	public static void subscribeHub(String hubId, IThreadCallback callback) {
		Logger.e(TAG, "Server subscribeHub start");
		ZensanexProductionApi.subscribeHub(hubId, new ZensanexResponseHandler(callback));
	}

}
