/*
 * Keeps the app's settings (version, server URL, hub id, two cookies and the Facebook-or-Google
 * login flag) in one row of the "config" table, and shares that row as a single object for the
 * whole process. getInstance loads the first stored row on first use. If the table is empty, it
 * builds default settings and saves them instead. Each update method changes one field, saves the
 * whole row through the inherited createOrUpdate, which then reloads the fields from storage, and
 * logs the change, while the plain setters change memory only. dropConfig clears the cached
 * object, so the next getInstance reads the row again.
 */
package me.zensanex.core.database;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Map;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.core.DatabaseHelper;
import me.zensanex.core.utils.Logger;

/**
 * Контейнер, хранящий настройки приложения:
 * версию, server url, hub id и cookies
 */
@DatabaseTable(tableName = Config.TABLE_NAME)
public class Config extends DBTable {

    public static final String TABLE_NAME = "config";

    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String HUB_ID = "hub_id";
    public static final String COOKIE = "token";
    public static final String BACKEND_COOKIE = "backend_cookie";
    public static final String SERVER_URL = "server_url";
    public static final String IS_FACEBOOK = "is_facebook";
    private static final String TAG = Config.class.getSimpleName();
    /**
     * Cached shared instance. It is volatile so the double-checked locking in getInstance never
     * hands another thread a reference before the object's fields are written.
     */
    private static volatile Config config;
    /**
     * Assigned by the database when the row is first saved, so a freshly built default object
     * holds 0 until createOrUpdate runs.
     */
    @DatabaseField(columnName = ID, generatedId = true, uniqueCombo = true)
    private long id;
    @DatabaseField(columnName = VERSION)
    private String version;
    @DatabaseField(columnName = HUB_ID)
    private String hubId;
    @DatabaseField(columnName = IS_FACEBOOK)
    private boolean facebook;
    @DatabaseField(columnName = BACKEND_COOKIE)
    private String backendCookie;
    @DatabaseField(columnName = COOKIE)
    private String cookie;
    @DatabaseField(columnName = SERVER_URL)
    private String serverUrl;

    public void setId(long id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void setBackendCookie(String backendCookie) {
        this.backendCookie = backendCookie;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Простейший метод доступа(чтения) к настройкам приложения
     */
    @NonNull
    public static Config getInstance() {
        // The outer check keeps later calls free of locking. The second check inside the lock
        // stops two threads that both saw null from loading or saving twice.
        if (config == null) {
            synchronized (Config.class) {
                if (config == null) {
                    // Takes the first row with no filter, so the single stored row is the
                    // settings. Returns null when the table is empty or the query fails.
                    Config loaded = DBFetcher.fetchOneSync(Config.class);
                    if (loaded == null) {
                        loaded = new Config();
                        /**** INITIAL CONFIG SETTINGS *****/
                        loaded.version = DatabaseHelper.getApplicationVersion();
                        loaded.serverUrl = ZensanexProductionApi.BASE_URL();
                        loaded.facebook = false;

                        // Saved at once so the defaults and the generated id persist for later
                        // launches.
                        loaded.createOrUpdate();
                    }
                    config = loaded;
                }
            }
        }

        return config;
    }

    /**
     * Private, so other classes can obtain the settings only through getInstance.
     */
    private Config() {
    }

    /**
     * Обновляет server url
     */
    public void updateServerUrl(String url) {
        serverUrl = url;
        // createOrUpdate catches its own SQL errors, so the log line is written even when the save
        // failed and the new value lives only in memory.
        createOrUpdate();
        Logger.w(TAG, "Update server_url to " + url);
    }

    /**
     * Обновляет значение hub id в config
     */
    public void updateHubId(String hubId) {
        this.hubId = hubId;
        createOrUpdate();
        Logger.w(TAG, "Update hub_id to " + hubId);
    }

    /**
     * Use only to refresh auth token
     */
    public void updateCookie(String authToken) {
        this.cookie = authToken;
        createOrUpdate();
        Logger.w(TAG, "Update token");
    }

    /**
     * Обновляет значение аккаунта авторизации
     *
     * @param isFacebook true если facebook иначе google
     */
    public void updateIsFacebook(boolean isFacebook) {
        this.facebook = isFacebook;
        createOrUpdate();
        Logger.w(TAG, "Update is_facebook to " + facebook);
    }

    public void updateBackendCookie(String cookie) {
        this.backendCookie = cookie;
        createOrUpdate();
        Logger.w(TAG, "Update backend_cookie");
    }

    /**
     * @return id config database
     */
    public long getId() {
        return id;
    }

    /**
     * @return version name of application
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return текущий hub_id
     */
    public String getHubId() {
        return hubId;
    }

    /**
     * @return true если авторизация через facebook
     */
    public boolean isFacebook() {
        return facebook;
    }

    public String getCookie() {
        return cookie;
    }

    public String getBackendCookie() {
        return backendCookie;
    }

    /**
     * @return server url
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * @return текущая конфигурация
     */
    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the text reads id, version, hub_id, token. The
        // backend cookie, server URL and Facebook flag are not included.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(ID, id);
        map.put(VERSION, version);
        map.put(HUB_ID, hubId);
        map.put(COOKIE, cookie);

        return map.toString();
    }

    /**
     * Clears only the cache. The stored row remains, so the next getInstance loads it again rather
     * than rebuilding defaults.
     */
    public void dropConfig() {
        config = null;
    }
}
