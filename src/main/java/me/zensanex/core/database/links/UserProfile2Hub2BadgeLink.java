/*
 * Records one row per distinct user profile, hub and badge triple, with ORMLite mapping each of
 * the three foreign objects to its id column. The three-argument constructor first counts the rows
 * that already hold the same triple. It fills the fields and calls createOrUpdate only when that
 * count is zero. The no-argument constructor leaves everything unset.
 */
package me.zensanex.core.database.links;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.database.DBTable;

@DatabaseTable
public class UserProfile2Hub2BadgeLink extends DBTable
{

    public static final String PROFILE_FIELD = "userProfile_id";
    public static final String HUB_FIELD     = "hub_id";
    public static final String BADGE_FIELD   = "badge_id";

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * uniqueCombo on all three columns makes the triple as a whole unique in the generated table,
     * not each column; foreignAutoRefresh loads the full referenced object when a row is read.
     */
    @DatabaseField(columnName = PROFILE_FIELD, foreign = true, uniqueCombo = true, foreignAutoRefresh = true)
    public ZensanexUserProfile userProfile;

    @DatabaseField(columnName = HUB_FIELD, foreign = true, uniqueCombo = true, foreignAutoRefresh = true)
    public ZensanexHub hub;

    @DatabaseField(columnName = BADGE_FIELD, foreign = true, uniqueCombo = true, foreignAutoRefresh = true)
    public ZensanexUserProfileBadge badge;

    public UserProfile2Hub2BadgeLink()
    {
    }

    public UserProfile2Hub2BadgeLink(ZensanexUserProfile profile, ZensanexHub hub, ZensanexUserProfileBadge badge)
    {
        try
        {
            QueryBuilder builder = getDao().queryBuilder();
            builder.setCountOf(true);
            builder.where().eq(PROFILE_FIELD, profile).and().eq(HUB_FIELD, hub).and().eq(BADGE_FIELD, badge);
            // With a matching row already present the count is 1, so the new object keeps null
            // fields and nothing is written.
            if (getDao().countOf(builder.prepare()) == 0)
            {
                this.userProfile = profile;
                this.hub = hub;
                this.badge = badge;
                createOrUpdate();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public ZensanexUserProfile getUserProfile()
    {
        return userProfile;
    }

    public ZensanexHub getHub()
    {
        return hub;
    }

    public ZensanexUserProfileBadge getBadge()
    {
        return badge;
    }
}
