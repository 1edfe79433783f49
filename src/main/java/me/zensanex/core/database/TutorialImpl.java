/*
 * Answers whether a tutorial action has already been done for a hub, and records it on the first
 * check unless the caller asks not to.
 */
package me.zensanex.core.database;

import java.util.Iterator;
import java.util.List;

import me.zensanex.core.DatabaseHelper;
import me.zensanex.core.utils.Utils;

/**
 * checks and records completed tutorial actions by hubId
 */
public class TutorialImpl {
    public static Void create(int actionId, String hubId) {
        new Tutorial(actionId, hubId);
        return null;
    }

    public static boolean hasAction(int actionId, String hubId) {
        return hasAction(actionId, hubId, false);
    }

    /**
     * Example: the first call with action 3 and hub "h" finds no row, saves one and returns false,
     * and the next call returns true. An empty hubId skips the hub filter, so a row for any hub
     * counts.
     */
    public static boolean hasAction(int actionId, String hubId, boolean addDelegate) {

        // Reads all rows for this action, before filtering by hub.
        List<Tutorial> list = DBFetcher.fetchAllSync(Tutorial.class, new String[]{Tutorial.ACTION_ID}, new Integer[]{actionId}, null, true, Integer.MAX_VALUE);
        
        if (!list.isEmpty() && !Utils.isEmpty(hubId)) {
            Iterator<Tutorial> iterator = list.iterator();
            while (iterator.hasNext()) {
                Tutorial tutorial = iterator.next();
                if (!hubId.equals(tutorial.getHubId())) {
                    iterator.remove();
                }
            }
        }

        // When addDelegate is true the method only checks and never records.
        if (list.isEmpty() && !(addDelegate)) {
            create(actionId, hubId);
        }

        return !list.isEmpty();
    }

    public static void drop() {
        DatabaseHelper.getInstance().clearTable(Tutorial.class);
    }
}
