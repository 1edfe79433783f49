/*
 * Keeps one process-wide ORMLite SQLite helper that lists every stored entity class and builds
 * their tables. When the database is first created, every listed table is built. A schema version
 * change or flush() drops every table except the constant ones and rebuilds them all, so cached
 * rows are thrown away rather than migrated. Tables are created with create-if-not-exists, which
 * is what lets the kept tables and their rows survive a rebuild. Callers get the helper through
 * getInstance, then use getSimpleDataDao for per-class access and callInTransaction for grouped
 * work on its connection source.
 */
package me.zensanex.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.zensanex.api.broadcast.ZensanexBroadCast;
import me.zensanex.api.challenge.ZensanexChallenge;
import me.zensanex.api.community.ZensanexManagableHub;
import me.zensanex.api.community.ZensanexModeratableHub;
import me.zensanex.api.community.ZensanexSuperfanHub;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.hub.ZensanexHubCelebrity;
import me.zensanex.api.hub.ZensanexHubLevel;
import me.zensanex.api.hub.ZensanexHubSection;
import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.api.notifications.ZensanexNotificationButton;
import me.zensanex.api.notifications.ZensanexNotificationComment;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.post.ZensanexPostLive;
import me.zensanex.api.post.ZensanexPostMusic;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.post.ZensanexPostVideo;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.response.ZensanexUploadedVideo;
import me.zensanex.api.stream.ZensanexPostBadge;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.api.stream.ZensanexStreamPostTrivia;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.api.stream.ZensanexUpdates;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.database.Config;
import me.zensanex.core.database.KeyValueStore;
import me.zensanex.core.database.ManagersAccount;
import me.zensanex.core.database.Tutorial;
import me.zensanex.core.database.links.UserProfile2Hub2BadgeLink;
import me.zensanex.core.database.links.UserProfile2HubLink;
import me.zensanex.core.database.links.UserProfile2ManageableHubLink;
import me.zensanex.core.utils.Logger;

public class DatabaseHelper<D> extends OrmLiteSqliteOpenHelper {

    private final static String DB_NAME = "zensanex.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates the non-constant tables, so each schema change to a listed entity needs a bump.
     */
    private final static int DATABASE_VERSION = 103;
    private final static String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built helper.
     */
    private static volatile DatabaseHelper instance;
    /**
     * Static but filled in by the constructor, so it stays null until the first instance exists;
     * getApplicationVersion covers that with the same fallback as the constructor.
     */
    private static String applicationVersion;
    /**
     * Order here is both the creation order in createTables and the drop order in dropTables.
     */
    private List<Class> entityList;
    /**
     * dropTables skips classes in this list, but they are created only because they also appear in
     * entityList.
     */
    private List<Class> entityConstantList;

    private DatabaseHelper(Context context) {
        // The null cursor factory makes SQLite use its default cursors.
        super(context, DB_NAME, null, DATABASE_VERSION);
        entityList = new ArrayList<>();
        entityConstantList = new ArrayList<>();

        /** Constant Objects - Who remains after dropTables(); **/
        entityConstantList.add(Tutorial.class);
        entityConstantList.add(Config.class);
        entityConstantList.add(ZensanexHub.class);

        /** All Objects - Who was created after createTables(); **/
        entityList.add(Config.class);
        entityList.add(Tutorial.class);

        entityList.add(ZensanexPost.class);
        entityList.add(ZensanexHub.class);
        entityList.add(ZensanexUserProfileBadge.class);
        entityList.add(ZensanexHubSection.class);
        entityList.add(ZensanexHubLevel.class);
        entityList.add(ZensanexHubCelebrity.class);
        entityList.add(ZensanexStreamPost.class);
        entityList.add(ZensanexPostAuthor.class);
        entityList.add(ZensanexPostMusic.class);
        entityList.add(ZensanexUserProfile.class);
        entityList.add(ZensanexPostSuggestedUser.class);
        entityList.add(ZensanexPostVideo.class);
        entityList.add(ZensanexPostLive.class);
        entityList.add(ZensanexModeratableHub.class);
        entityList.add(ZensanexManagableHub.class);
        entityList.add(ZensanexSuperfanHub.class);

        entityList.add(UserProfile2HubLink.class);
        entityList.add(UserProfile2Hub2BadgeLink.class);
        entityList.add(ZensanexPostPhoto.class);
        entityList.add(ZensanexChallenge.class);

        entityList.add(ManagersAccount.class);
        entityList.add(ZensanexNotification.class);

        entityList.add(ZensanexNotificationButton.class);
        entityList.add(ZensanexNotificationComment.class);
        entityList.add(ZensanexStreamPostTrivia.class);
        entityList.add(ZensanexStreamPostTriviaOption.class);
        entityList.add(ZensanexPostComment.class);
        entityList.add(ZensanexUpdates.class);
        entityList.add(ZensanexPostBadge.class);
        entityList.add(ZensanexUploadedImage.class);
        entityList.add(ZensanexStreamPostBites.class);
        entityList.add(ZensanexUploadedVideo.class);

        /** App Key Value Store **/
        entityList.add(KeyValueStore.class);

        entityList.add(UserProfile2ManageableHubLink.class);

        /** Get current apk version **/
        try {
            // versionName is read from this app's own package; flag 0 asks for no extra package
            // details.
            applicationVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            applicationVersion = "1.0";
        }
    }

    /**
     * With no context, a first call builds the helper from the static context field of
     * ZensanexBroadCast, so that field must already be set.
     */
    public static DatabaseHelper getInstance() {
        return getInstance(null);
    }

    public static DatabaseHelper getInstance(Context context) {
        // The outer check skips the lock once the helper exists; the inner check stops two threads
        // that both saw null from each building a helper.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The context only matters for the first build; later calls ignore it.
                    instance = new DatabaseHelper(context != null ? context : ZensanexBroadCast.context);
                }
            }
        }
        return instance;
    }

    public static String getApplicationVersion() {
        return applicationVersion != null ? applicationVersion : "1.0";
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Runs only when the database file does not exist yet.
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Example: going from 99 to 103 drops the hub table, then dropTables removes the other
        // non-constant tables, and createTables rebuilds everything including the hub table; going
        // from 101 to 103 keeps the hub rows.
        if (oldVersion < 100 && newVersion >= 100) {
            // Databases older than version 100 also lose the otherwise kept hub table
            dropTable(ZensanexHub.class);
        }
        // Tutorial, config and hub tables are not dropped here, and createTable leaves existing
        // tables alone, so their rows survive.
        dropTables();
        createTables();
    }


    /**
     * Returns null instead of throwing when no dao can be built, so callers must check for null;
     * the Integer id type in the declaration is not checked against the entity's real id.
     */
    public Dao getSimpleDataDao(Class aClass) {
        Dao<D, Integer> simpleDao;
        try {
            simpleDao = DatabaseHelper.this.getDao(aClass);

        } catch (SQLException | IllegalArgumentException e) {
            // A class ORMLite cannot keep (list fields, no no-arg constructor) has no dao.
            simpleDao = null;
            e.printStackTrace();
        }

        return simpleDao;

    }

    /**
     * Runs the delegate inside one transaction on the singleton's connection source. It returns
     * the delegate's value, or null when the transaction fails: a full-storage error is sent to
     * Crashlytics, and other SQL errors are only printed. That null cannot be told apart from a
     * delegate that itself returned null.
     */
    public Object callInTransaction(final IDelegator delegator) {
        Object result = null;

        try {

            // getInstance() and this are the same single helper, so the transaction runs on this
            // helper's connection source.
            result = TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Object>() {

                @Override
                public Object call() throws Exception {

                    return delegator.delegate();
                }
            });

        } catch (SQLiteFullException e) {

            Crashlytics.logException(e);

        } catch (SQLException e) {

            e.printStackTrace();

        }

        return result;

    }

    /**
     * Deletes all rows but keeps the table and its schema; failures are only logged.
     */
    public void clearTable(Class aClass) {
        try {
            TableUtils.clearTable(this.connectionSource, aClass);
        } catch (SQLException e) {
            Logger.d(TAG,"Failed clearTable "+aClass);
            e.printStackTrace();
        }
    }

    /**
     * Same drop-and-rebuild as onUpgrade but without the hub-table step, so the tutorial, config
     * and hub rows survive; always returns null.
     */
    public Void flush() {
        dropTables();
        createTables();
        return null;
    }

    /**
     * Config is a constant table that flush and onUpgrade never drop, so this method alone empties
     * it here, by dropping and recreating it, and then calls dropConfig on the Config singleton.
     */
    public Void flushConfig() {
        dropTable(Config.class);
        createTable(Config.class);
        Config.getInstance().dropConfig();

        return null;
    }

    /**
     * Tables that already exist are left as they are, so only missing tables get created.
     */
    private void createTables() {
        for (Class aClass : entityList) {
            createTable(aClass);
        }
    }

    /**
     * Only classes that are in entityList and not in entityConstantList are dropped; the hub table
     * is dropped only by the explicit call in onUpgrade.
     */
    private void dropTables() {
        for (Class aClass : entityList) {
            if (!entityConstantList.contains(aClass)) {
                dropTable(aClass);
            }
        }
    }

    private void createTable(Class aClass) {
        try {
            // Creating only missing tables is what lets rebuilds keep the constant tables and
            // their rows.
            TableUtils.createTableIfNotExists(this.connectionSource, aClass);
        } catch (SQLException e) {
            Logger.d(TAG,"Failed createTable "+aClass);
            e.printStackTrace();
        }
    }

    private void dropTable(Class aClass) {
        try {
            // The true flag makes ORMLite ignore drop errors, so a table that was never created
            // does not make this fail.
            TableUtils.dropTable(this.connectionSource, aClass, true);
        } catch (SQLException e) {
            Logger.d(TAG,"Failed dropTable "+aClass);
            e.printStackTrace();
        }
    }
}
