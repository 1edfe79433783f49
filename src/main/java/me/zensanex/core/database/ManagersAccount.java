/*
 * Saves a manager account row keyed by the manager profile's id, linking to the stored profile and
 * holding a front and a back cookie.
 */
package me.zensanex.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.userProfile.ZensanexUserProfile;

@DatabaseTable(tableName = ManagersAccount.TABLE_NAME)
public class ManagersAccount extends DBTable{
    public static final String TABLE_NAME = "managers_accounts";
    public static final String ID = "id";
    private static final String TAG = ManagersAccount.class.getSimpleName();

    public static final String COOKIE_FRONT = "cookie_front";
    public static final String COOKIE_BACK = "cookie_back";

    /**
     * When built through the three-argument constructor, this equals the linked profile's id.
     */
    @DatabaseField(columnName = ID, id = true, uniqueCombo = true)
    private String id;

    /**
     * Stored as the profile's "id". foreignAutoRefresh makes ORMLite load the full profile
     * whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignColumnName = "id", foreignAutoRefresh =true)
    private ZensanexUserProfile userProfile;

    @DatabaseField(columnName = COOKIE_BACK)
    private String cookie_back;

    @DatabaseField(columnName = COOKIE_FRONT)
    private String cookie_front;

    /**
     * No-argument constructor that ORMLite uses to build objects from rows. It saves nothing.
     */
    public ManagersAccount() {

    }

    public ManagersAccount(ZensanexUserProfile manager, String cookie_back, String cookie_front) {
        this.id =  manager.getId();
        this.userProfile = manager;
        this.cookie_back = cookie_back;
        this.cookie_front = cookie_front;
        // Because the constructor saves, building the object writes it. Building it again for the
        // same manager overwrites the earlier row, since the id is the primary key.
        this.createOrUpdate();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCookie_front() {
        return cookie_front;
    }

    public ZensanexUserProfile getUserProfile() {
        return userProfile;
    }
}
