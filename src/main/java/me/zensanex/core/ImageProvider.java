package me.zensanex.core;

import me.zensanex.activity.feed.datasource.CelebrityColorScheme;
import me.zensanex.activity.feed.datasource.DefaultColorScheme;

/**
 * Shared colour schemes for feed posts: one for celebrity posts, one for all others. Both read the
 * application's resources and the current hub, so one instance of each serves every view.
 */
public class ImageProvider {
    private static CelebrityColorScheme celebrityColorScheme;
    private static DefaultColorScheme defaultColorScheme;

    public static synchronized CelebrityColorScheme getCelebrityColorScheme() {
        if (celebrityColorScheme == null) {
            celebrityColorScheme = new CelebrityColorScheme(ApplicationLoader.getInstance());
        }
        return celebrityColorScheme;
    }

    public static synchronized DefaultColorScheme getDefaultColorScheme() {
        if (defaultColorScheme == null) {
            defaultColorScheme = new DefaultColorScheme(ApplicationLoader.getInstance());
        }
        return defaultColorScheme;
    }
}
