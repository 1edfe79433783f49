/*
 * Links a user profile to a hub with at most one row per pair. The two-argument constructor checks
 * this with a count query before writing. The private no-argument constructor gives ORMLite a way
 * to build instances when it reads rows.
 */
package me.zensanex.core.database.links;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.DBTable;

@DatabaseTable
public class UserProfile2HubLink extends DBTable
{
    public static final String ID             = "id";
    public static final String USER_PROFILE_ID      = "userProfileId";
    public static final String HUB_ID         = "hubId";

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(columnName = USER_PROFILE_ID, foreign = true, uniqueCombo = true)
    private ZensanexUserProfile userProfile;

    /**
     * Without foreignAutoRefresh, a row that is read leaves the profile and hub objects holding
     * only their ids.
     */
    @DatabaseField(columnName = HUB_ID, foreign = true, uniqueCombo = true)
    private ZensanexHub zensanexHub;

    private UserProfile2HubLink()
    {
    }

    public UserProfile2HubLink(ZensanexUserProfile profile, ZensanexHub hub)
    {
        try
        {
            QueryBuilder builder = getDao().queryBuilder();
            builder.setCountOf(true);
            builder.where().eq(USER_PROFILE_ID, profile).and().eq(HUB_ID, hub);
            // A count above zero means the pair is already stored; the fields then stay null and
            // getId returns 0.
            if (getDao().countOf(builder.prepare()) == 0)
            {
                this.userProfile = profile;
                this.zensanexHub = hub;
                createOrUpdate();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public long getId()
    {
        return id;
    }

    public ZensanexUserProfile getUserProfile()
    {
        return userProfile;
    }

    public ZensanexHub getZensanexHub()
    {
        return zensanexHub;
    }
}
