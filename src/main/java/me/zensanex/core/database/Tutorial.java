/*
 * Records one completed tutorial action for a hub as a row of the "tutorial" table.
 */
package me.zensanex.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * holds complete tutorial action ids by hubId
 */
@DatabaseTable(tableName = Tutorial.TABLE_NAME)
public class Tutorial extends DBTable {

    private static String TAG = Tutorial.class.getSimpleName();

    public static final String TABLE_NAME = "tutorial";
    public static final String ID = "guid";
    public static final String ACTION_ID = "action_id";
    public static final String HUB_ID = "hub_id";

    /**
     * Generated by the database, so each constructed Tutorial becomes a new row, even for a
     * repeated action and hub.
     */
    @DatabaseField(columnName = ID, generatedId = true, uniqueCombo = true)
    private int id;

    @DatabaseField(columnName = ACTION_ID)
    private int actionId;

    @DatabaseField(columnName = HUB_ID)
    private String hubId;

    /**
     * Lets ORMLite build objects from rows. Other classes must use the constructor that saves.
     */
    private Tutorial() {
    }

    public Tutorial(int actionId, String hubId) {
        this.actionId = actionId;
        this.hubId = hubId;
        // Saving here makes constructing the object the act of recording the action.
        this.createOrUpdate();
    }

    public int getId() {
        return id;
    }

    public int getActionId() {
        return actionId;
    }

    public String getHubId() {
        return hubId;
    }
}
