/*
 * Reads and deletes ORMLite-mapped rows for any table class, using DAOs obtained from
 * DatabaseHelper. Each synchronous method runs on the caller's thread and catches SQLException,
 * which it reports to Crashlytics or prints. It then returns null or does nothing instead of
 * throwing. Each asynchronous variant submits the matching synchronous call to
 * ZensanexThreadPoolExecutor and passes the result to ZensanexThreadManager.performCallback tagged
 * SUCCESS, so callbacks must treat a null result as a failed or empty read. Filtered queries pair
 * fields and values by position as equality tests joined with AND.
 */
package me.zensanex.core.database;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.DatabaseHelper;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadPoolExecutor;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Класс, предназначенный для удобной работы с объектами ormlite
 * при помощи статических методов можно получать/удалять
 * данные из базы данных
 */
public class DBFetcher {

    /**
     * Возвращает один объект указанного класса из сохраненных
     */
    public static void fetchOneAsync(final Class clazz, final Object id, final IThreadCallback callback) {

        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // SUCCESS is passed whatever the outcome, so a missing row or an SQL error reaches
                // the callback as a null result.
                ZensanexThreadManager.performCallback(callback, fetchOneSync(clazz, id), ZensanexResponseType.SUCCESS);
            }
        });
    }

    public static void fetchOneAsync(final Class clazz, final String[] whereField, final Object[] whereValue, final IThreadCallback callback) {

        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZensanexThreadManager.performCallback(callback, fetchOneSync(clazz, whereField, whereValue), ZensanexResponseType.SUCCESS);
            }
        });
    }

    /**
     * Looks the row up by primary key and returns null when no row has that id or the query fails.
     * The cast to T is unchecked.
     */
    public static <T> T fetchOneSync(Class<T> clazz, Object id) {
        T object = null;
        try {
            Dao<Object, Object> dao = (Dao<Object, Object>) DatabaseHelper.getInstance().getSimpleDataDao(clazz);
            object = (T) dao.queryForId(id);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return object;
    }

    /**
     * Возвращает все сохраненные объекты указанного класса
     */
    public static void fetchAllAsync(final Class clazz, final IThreadCallback callback) {
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZensanexThreadManager.performCallback(callback, fetchAllSync(clazz), ZensanexResponseType.SUCCESS);
            }
        });
    }

    public static void fetchOneAsync(final Class clazz, final IThreadCallback callback) {
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZensanexThreadManager.performCallback(callback, fetchOneSync(clazz), ZensanexResponseType.SUCCESS);
            }
        });
    }

    /**
     * With an empty query builder this returns whichever row the database yields first, or null
     * for an empty table. Config depends on this for its single row.
     */
    public static <T> T fetchOneSync(Class<T> clazz) {
        T object = null;
        try {
            Dao dao = DatabaseHelper.getInstance().getSimpleDataDao(clazz);
            QueryBuilder queryBuilder = dao.queryBuilder();

            object = (T) dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return object;
    }

    /**
     * whereField and whereValue must both be non-null, and whereValue must be at least as long as
     * whereField, because both are read at the same index.
     */
    public static <T> T fetchOneSync(Class<T> clazz, String[] whereField, Object[] whereValue) {
        T object = null;
        try {
            Dao dao = DatabaseHelper.getInstance().getSimpleDataDao(clazz);
            QueryBuilder queryBuilder = dao.queryBuilder();

            Where where = queryBuilder.where();

            // AND is added only between pairs, never after the last one. For example, fields
            // {"a","b"} with values {1,2} build a = 1 AND b = 2.
            for (int i = 0; i < whereField.length; i++) {
                where.eq(whereField[i], whereValue[i]);
                if (i != whereField.length - 1) {
                    where.and();
                }
            }

            object = (T) dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return object;
    }

    /**
     * Returns every row as a List typed as Object, or null when the query fails.
     */
    public static Object fetchAllSync(Class clazz) {
        List<Object> objects = null;
        try {
            Dao<Object, Object> dao = (Dao<Object, Object>) DatabaseHelper.getInstance().getSimpleDataDao(clazz);
            objects = dao.queryForAll();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return objects;
    }

    public static List fetchAllSync(Class clazz, String whereField[], Object whereValue[], String orderField, boolean ascending, long count) {

        // Checked only when both arrays are present. A length mismatch is thrown before any
        // database work, so the catch below does not swallow it.
        if (whereField != null && whereValue != null && whereValue.length != whereField.length) {
            throw new RuntimeException("Count of fields must equals count of values");
        }
        List<?> objects = null;
        try {
            Dao dao = getDao(clazz);
            QueryBuilder queryBuilder = getQueryBuilder(clazz);

            // Null or empty arrays skip the WHERE clause entirely, so every row is eligible.
            if (whereField != null && whereValue != null && whereField.length > 0 && whereValue.length > 0) {
                Where where = queryBuilder.where();

                for (int i = 0; i < whereField.length; i++) {
                    where.eq(whereField[i], whereValue[i]);
                    if (i != whereField.length - 1) {
                        where.and();
                    }
                }
            }

            if (orderField != null) {
                queryBuilder.orderBy(orderField, ascending);
            }

            // A count of zero or below means no limit. TutorialImpl passes Integer.MAX_VALUE,
            // which has the same effect.
            if (count > 0) {
                queryBuilder.limit(count);
            }
            objects = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Null after an SQL error, otherwise a list that may be empty.
        return objects;
    }

    public static void fetchAllAsync(final Class clazz, final String whereField[], final Object whereValue[], final String orderField, final boolean ascending, final long count,
                                     final IThreadCallback callback) {

        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ZensanexThreadManager.performCallback(callback, fetchAllSync(clazz, whereField, whereValue, orderField, ascending, count),
                        ZensanexResponseType.SUCCESS);
            }
        });
    }

    private static QueryBuilder getQueryBuilder(Class clazz) {
        return getDao(clazz).queryBuilder();
    }

    /**
     * Each call asks DatabaseHelper for the DAO again. getQueryBuilder and the delete methods all
     * go through it.
     */
    private static Dao getDao(Class clazz) {
        return DatabaseHelper.getInstance().getSimpleDataDao(clazz);
    }

    public static void deleteByIdSync(Class clazz, Object id) {
        try {
            getDao(clazz).deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row that matches all the pairs. whereField must be non-null, with whereValue
     * at least as long. Errors are printed, not sent to Crashlytics.
     */
    public static void deleteAllSync(Class clazz, String[] whereField, Object[] whereValue) {
        DeleteBuilder deleteBuilder;
        try {
            deleteBuilder = getDao(clazz).deleteBuilder();
            Where where = deleteBuilder.where();

            for (int i = 0; i < whereField.length; i++) {
                where.eq(whereField[i], whereValue[i]);
                if (i != whereField.length - 1) {
                    where.and();
                }
            }
            getDao(clazz).delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the whole table through DatabaseHelper.clearTable, with no filter.
     */
    public static void deleteAll(Class clazz) {
        DatabaseHelper.getInstance().clearTable(clazz);
    }

    /**
     * No callback is taken, so the caller cannot learn when the delete has finished.
     */
    public static void deleteByIdAsync(final Class clazz, final Object id) {
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deleteByIdSync(clazz, id);
            }
        });
    }

    /**
     * Builds a subquery that selects selectColumn from foreignClass rows where whereField equals
     * whereValue. It then returns the resulClass rows whose "id" is in that set. For example, with
     * a link table holding columns hub and item, selectColumn "item", whereField "hub" and
     * whereValue "h1" return the result rows whose id appears as an item for h1.
     */
    public static List getForeignLinkCollection(Class resulClass, Class foreignClass, String selectColumn, String whereField, String whereValue) {
        try {
            QueryBuilder<?, ?> queryBuilderForeign = getQueryBuilder(foreignClass);
            QueryBuilder<?, ?> queryBuilderResult = getQueryBuilder(resulClass);
            queryBuilderForeign.selectColumns(selectColumn);
            queryBuilderForeign.where().eq(whereField, whereValue);
            queryBuilderResult.where().in("id", queryBuilderForeign);
            List res = getDao(resulClass).query(queryBuilderResult.prepare());
            // The result is copied into a new ArrayList. After a printed SQL error the method
            // returns null.
            return new ArrayList(res);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
