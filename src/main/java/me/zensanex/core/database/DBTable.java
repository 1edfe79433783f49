package me.zensanex.core.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.BaseDaoEnabled;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import me.zensanex.core.DatabaseHelper;
import me.zensanex.core.thread.ZensanexThreadPoolExecutor;

/**
 * Класс - контейнер,
 * дополнен методами createOrUpdate(); и createOrUpdateAsync();
 */
public abstract class DBTable extends BaseDaoEnabled {

    /**
     * ID field name
     */
    public static final String ID_FIELD = "id";
    /**
     * hubId field name
     */
    public static final String HUB_ID_FIELD = "hubId";

    /**
     * publishDate field name
     */
    public static final String PUBLISH_DATE_FIELD = "publishDate";

    /**
     * Binds the dao at construction, so refresh() and update() from BaseDaoEnabled work on every
     * subclass instance.
     */
    @SuppressWarnings("unchecked")
    protected DBTable() {
        setDao(getDao());
    }

    /**
     * Add to database asynchronously
     */
    public final void createOrUpdateAsync() {
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                createOrUpdate();
            }
        });
    }

    /**
     * Add to database synchronously
     */
    public final void createOrUpdate() {
        // The dao is looked up by the runtime subclass, so each subclass writes to its own table.
        @SuppressWarnings("unchecked")
        Dao<Object, Object> columnsDAO = (Dao<Object, Object>) DatabaseHelper.getInstance().getSimpleDataDao(getClass());
        if (columnsDAO != null) {
            try {
                columnsDAO.createOrUpdate(this);
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Reloads the fields from the stored row after saving. This is skipped when the save
        // failed, so unsaved changes are kept.
        refresh();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dao getDao() {
        return DatabaseHelper.getInstance().getSimpleDataDao(getClass());
    }

    /**
     * Add or update an object to the database with same parameters.
     */
    @SuppressWarnings("unchecked")
    public void createOrUpdate(Class clazz, Object response) {
        try {
            DatabaseHelper.getInstance().getSimpleDataDao(clazz).createOrUpdate(response);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swallows SQLException and returns 0 instead of throwing. update() does the same.
     */
    @Override
    public int refresh() {
        int result = 0;
        try {
            result = super.refresh();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    @Override
    public int update() {
        int rowsUpdatedOrCreated = 0;
        try {
            rowsUpdatedOrCreated = super.update();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return rowsUpdatedOrCreated;
    }

    /**
     * write the properties Collection into a Parcel.
     */
    protected static <T extends Parcelable> void writeParcelCollection(Parcel out, Collection<T> collection) {
        // A size of -1 marks a null collection, so the reader can return null rather than an empty
        // list; an empty collection writes 0. The writer and reader must stay paired.
        if (collection != null) {
            out.writeInt(collection.size());
            out.writeTypedList(new ArrayList<>(collection));
        }
        else {
            out.writeInt(-1);
        }
    }

    /**
     * Read the properties Collection back out of a Parcel.
     */
    protected static <T extends Parcelable> Collection<T> readParcelCollection(Parcel in, Parcelable.Creator<T> creator) {
        Collection<T> collection = null;
        final int size = in.readInt();
        // A negative size means null was written. Otherwise the typed list that follows is read
        // into a new list.
        if (size >= 0) {
            collection = new ArrayList<>(size);
            in.readTypedList((ArrayList<T>) collection, creator);
        }
        return collection;
    }
}
