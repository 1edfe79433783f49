/*
 * Each request logs, calls ZensanexProductionApi with an inline ZensanexResponse, and reports fail
 * and no-connection as FAIL and NO_CONNECTION. Vote and trivia-time successes cast the result to
 * ZensanexStreamPostBites and hand it to create. onPostOpen records each viewed post in
 * KeyValueStore and sends the open request only the first time, through sendOnPostOen. Open and
 * vote-stat responses carry a Boolean that picks SUCCESS or FAIL.
 */
package me.zensanex.core.thread;

import java.util.Date;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.core.DatabaseHelper;
import me.zensanex.core.IDelegator;
import me.zensanex.core.database.KeyValueStore;
import me.zensanex.core.service.ZensanexBitesService;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

/**
 * Post interaction requests. Vote and trivia results are saved through ZensanexBitesService on a pool
 * thread before the callback fires.
 */
public class ZensanexThreadBites {
    private static String TAG = ZensanexThreadBites.class.getSimpleName();
    /**
     * Key prefix in KeyValueStore; post id "p1" is stored under "viewPost-p1".
     */
    private static String viewPrefix = "viewPost-";

    static void onPostVote(final IThreadCallback callback, final String questionId, final String postId, final int answerId, final Date date) {
        Logger.e(TAG, "Start BITES onPostVote Server query");
        // Implements ZensanexResponse directly because success needs a save step before the callback.
        // Fail and no-connection match ZensanexResponseHandler.
        ZensanexProductionApi.onPostVote(questionId, postId, answerId, date, new ZensanexResponse() {
            @Override
            public void onSuccess(Object obj) {
                Logger.e(TAG, "Finish BITES onPostVote Server query");
                // The vote's postId is the key the bites are saved under.
                create(callback, (ZensanexStreamPostBites) obj, postId);
            }

            @Override
            public void onFail(ZensanexErrors ex) {
                ZensanexThreadManager.performCallback(callback, ex, ZensanexResponseType.FAIL);
            }

            @Override
            public void onNoConnection() {
                ZensanexThreadManager.performCallback(callback, ZensanexErrors.parseNoConnectionError(), ZensanexResponseType.NO_CONNECTION);
            }
        });
    }

    static void onPostTriviaTimeSpent(final IThreadCallback callback, final String questionId) {
        Logger.e(TAG, "Start BITES onPostVote Server query");
        ZensanexProductionApi.onPostTriviaTimeSpent(questionId, new ZensanexResponse() {
            @Override
            public void onSuccess(Object obj) {
                Logger.e(TAG, "Finish BITES onPostVote Server query");
                // The bites are saved under questionId, which is passed as create's postId
                // argument.
                create(callback, (ZensanexStreamPostBites) obj, questionId);
            }

            @Override
            public void onFail(ZensanexErrors ex) {
                ZensanexThreadManager.performCallback(callback, ex, ZensanexResponseType.FAIL);
            }

            @Override
            public void onNoConnection() {
                ZensanexThreadManager.performCallback(callback, ZensanexErrors.parseNoConnectionError(), ZensanexResponseType.NO_CONNECTION);
            }
        });
    }

    static void sendOnPostOen(final IThreadCallback callback, final String postId) {
        ZensanexProductionApi.onPostOpen(postId, new ZensanexResponse() {
            @Override
            public void onSuccess(final Object isSuccess) {
                Logger.e(TAG, "Finish BITES onPostOpen Server query");
                // The success value must be a Boolean: true reports SUCCESS, false reports FAIL,
                // and either way the Boolean itself is the result.
                ZensanexThreadManager.performCallback(callback, isSuccess, (Boolean) isSuccess ? ZensanexResponseType.SUCCESS : ZensanexResponseType.FAIL);
            }

            @Override
            public void onFail(ZensanexErrors ex) {
                ZensanexThreadManager.performCallback(callback, ex, ZensanexResponseType.FAIL);
            }

            @Override
            public void onNoConnection() {
                ZensanexThreadManager.performCallback(callback, ZensanexErrors.parseNoConnectionError(), ZensanexResponseType.NO_CONNECTION);
            }
        });
    }

    static void onPostOpen(final IThreadCallback callback, final String postId) {
        Logger.e(TAG, "Start BITES onPostOpen Server query");
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The read and the write of the view key happen in one transaction on a pool
                // thread.
                DatabaseHelper.getInstance().callInTransaction(new IDelegator() {
                    @Override
                    public Object delegate() {
                        KeyValueStore store = new KeyValueStore();
                        // Only an empty value counts as unseen; once marked "true", later calls
                        // for the same post do nothing and callback is never invoked.
                        if (Utils.isEmpty(store.getValue(viewPrefix + postId))) {
                            store.update(viewPrefix + postId, "true");
                            // The server call is made from inside this delivered callback rather
                            // than directly in the transaction; the postId and SUCCESS passed here
                            // are not used by onFinish.
                            ZensanexThreadManager.performCallback(new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType message) {
                                    sendOnPostOen(callback, postId);
                                }
                            }, postId, ZensanexResponseType.SUCCESS);
                        }
                        return null;
                    }
                });
            }
        });
    }

    static void onPostVoteStat(final IThreadCallback callback, final String questionId) {
        Logger.e(TAG, "Start BITES onPostVoteStat Server query");
        ZensanexProductionApi.onPostVoteStat(questionId, new ZensanexResponse() {
            @Override
            public void onSuccess(final Object isSuccess) {
                Logger.e(TAG, "Finish BITES onPostVoteStat Server query");
                // Same Boolean rule as sendOnPostOen.
                ZensanexThreadManager.performCallback(callback, isSuccess, (Boolean) isSuccess ? ZensanexResponseType.SUCCESS : ZensanexResponseType.FAIL);
            }

            @Override
            public void onFail(ZensanexErrors ex) {
                ZensanexThreadManager.performCallback(callback, ex, ZensanexResponseType.FAIL);
            }

            @Override
            public void onNoConnection() {
                ZensanexThreadManager.performCallback(callback, ZensanexErrors.parseNoConnectionError(), ZensanexResponseType.NO_CONNECTION);
            }
        });
    }

    private static void create(final IThreadCallback callback, final ZensanexStreamPostBites bites, final String postId) {
        Logger.e(TAG, "Start Thread create " + Thread.currentThread().getName());
        // Saving runs on a pool thread, away from the thread that delivered the server response.
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.e(TAG, "Thread started create " + Thread.currentThread().getName());
                // The save finishes before SUCCESS is sent, so the callback can read the stored
                // bites.
                ZensanexBitesService.create(postId, bites);
                ZensanexThreadManager.performCallback(callback, bites, ZensanexResponseType.SUCCESS);
            }
        });
    }
}
