/*
 * Runs the creation of a post's bites record inside a DatabaseHelper transaction and delegates to
 * createVotePost, whose body returns null without touching its arguments.
 */
package me.zensanex.core.service;

import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.core.DatabaseHelper;
import me.zensanex.core.IDelegator;

public class ZensanexBitesService {

    private static String TAG = ZensanexBitesService.class.getSimpleName();

    /**
     * The transaction's return value is ignored, so the method gives callers no result.
     */
    public static void create(final String postId, final ZensanexStreamPostBites bites) {
         DatabaseHelper.getInstance().callInTransaction(new IDelegator() {
            @Override
            public Object delegate() {
                return createVotePost(postId, bites);
            }
        });
    }

    private static Void createVotePost(String id, ZensanexStreamPostBites vote) {
        return null;
    }
}
