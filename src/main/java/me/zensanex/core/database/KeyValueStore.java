/*
 * Stores string settings as key/value rows. The key is the primary key, so saving an existing key
 * overwrites its value.
 */
package me.zensanex.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * hold settings key-values - bundle
 */
@DatabaseTable(tableName = KeyValueStore.TABLE_NAME)
public class KeyValueStore extends DBTable {

    private static final String TAG = KeyValueStore.class.getSimpleName();
    public static final String TABLE_NAME = "key_value_store";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    @DatabaseField(columnName = KEY, id = true, uniqueCombo = true)
    private String key;
    @DatabaseField(columnName = VALUE)
    private String value;

    /**
     * put Key-Value and commit
     */
    public void update(String k, String v) {
        // Both fields are replaced before the save, so afterwards this object mirrors the stored
        // row for k.
        key = k;
        value = v;
        createOrUpdate();
    }

    /**
     * get by key
     */
    public String getValue(String key) {
        // Ignores this object's own fields and reads the row by primary key. A missing key or a
        // failed query gives an empty string, not null.
        KeyValueStore store = DBFetcher.fetchOneSync(KeyValueStore.class, key);
        return (store != null) ? store.value : "";
    }
}
