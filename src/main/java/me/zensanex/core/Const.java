/*
 * Holds the web addresses of the app's how-it-works and support pages.
 */
package me.zensanex.core;

public class Const {
    public static final String HOW_ZENSANEX_WORK_URL = "https://app.example/howitworks";
    public static final String ZENSANEX_SUPPORT_PAGE_URL = "https://app.example/support.php";
}
