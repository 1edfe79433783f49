package me.zensanex.api.community;

/**
 * Integer codes compared against a category's type field. PHOTO and VIDEO count as media
 * categories; TEXT and GENERAL do not.
 */
public class ContentType {
    /**
     * Text based content
     */
    public static final int TEXT = 30;

    /**
     * Video content
     */
    public static final int VIDEO = 20;

    /**
     * Photo content
     */
    public static final int PHOTO = 10;

    /**
     * General content
     */
    public static final int GENERAL = 40;

    /**
     * @return an empty string
     */
    public static String stringValue() {
        return "";
    }
}
