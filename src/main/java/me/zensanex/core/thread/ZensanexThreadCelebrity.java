/*
 * Gives two ways to get celebrities: one forwards the server request's outcome through
 * ZensanexResponseHandler, the other reads every stored ZensanexHubCelebrity on a pool thread and
 * reports SUCCESS.
 */
package me.zensanex.core.thread;

import java.util.List;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.hub.ZensanexHubCelebrity;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.utils.IThreadCallback;

public class ZensanexThreadCelebrity {
    public static void getServerCelebritiesList(final IThreadCallback callback) {
        ZensanexProductionApi.getCelebrities(new ZensanexResponseHandler(callback));
    }

    public static void getCelebritiesList(final IThreadCallback callback) {
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The raw List cast lets fetchAllSync's result be typed as celebrities without a
                // check.
                List<ZensanexHubCelebrity> zensanexCelebrities = (List) DBFetcher.fetchAllSync(ZensanexHubCelebrity.class);
                ZensanexThreadManager.performCallback(callback, zensanexCelebrities, ZensanexResponseType.SUCCESS);
            }
        });
    }
}
