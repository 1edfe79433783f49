/*
 * Links a user profile to a hub it can manage, with one row per pair. It uses the same
 * count-then-write pattern as the other link tables: the two-argument constructor saves only when
 * no row already holds the pair.
 */
package me.zensanex.core.database.links;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import me.zensanex.api.community.ZensanexManagableHub;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.DBTable;

@DatabaseTable
public class UserProfile2ManageableHubLink extends DBTable
{
    public static final String ID = "id";
    public static final String USER_PROFILE = "userProfileId";
    public static final String HUB_ID = "hubId";

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Unlike the plain hub link, this refers to ZensanexManagableHub, but the column names
     * userProfileId and hubId are the same strings.
     */
    @DatabaseField(columnName = USER_PROFILE, foreign = true, uniqueCombo = true)
    private ZensanexUserProfile userProfile;

    @DatabaseField(columnName = HUB_ID, foreign = true, uniqueCombo = true)
    private ZensanexManagableHub manageableHub;

    private UserProfile2ManageableHubLink()
    {
    }

    public UserProfile2ManageableHubLink(ZensanexUserProfile profile, ZensanexManagableHub hub)
    {
        try
        {
            QueryBuilder builder = getDao().queryBuilder();
            builder.setCountOf(true);
            builder.where().eq(USER_PROFILE, profile).and().eq(HUB_ID, hub);
            if (getDao().countOf(builder.prepare()) == 0)
            {
                userProfile = profile;
                manageableHub = hub;
                createOrUpdate();
            }
        }
        catch (SQLException e)
        {
            // The SQLException is printed and not rethrown, so the caller gets an object whose
            // fields may be unset.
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

    public ZensanexManagableHub getManageableHub()
    {
        return manageableHub;
    }
}
