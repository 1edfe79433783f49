/*
 * Holds the unread challenge count statically; the list fragment writes it and the tabs read it.
 */
package me.zensanex.activity.challenges;

public class TabController {

    private static int countOfNewChallenges;

    public static int getCountOfNewChallenges() {
        return countOfNewChallenges;
    }

    public static void setCountOfNewChallenges(int count) {
        countOfNewChallenges = count;
    }
}
