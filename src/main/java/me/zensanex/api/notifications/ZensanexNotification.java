/*
 * Represents a user notification that is persisted through ORMLite and passed between screens as a
 * Parcelable. The JSON constructor reads the id, action and read flag, then parses the nested
 * "params" object in a set order. Hub, user and type are set first because escapeHtml reads them
 * while wrapping each focus range of the text in colored bold HTML tags. Buttons, comment, message
 * and the post and hub ids follow, and createOrUpdate from DBTable saves the result last.
 * writeToParcel and the Parcel constructor must process the fields in the same order.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends DBTable class to make it easier to save it into DB. Implements Parcelable for passing
 * objects between activities
 *
 @see me.zensanex.core.database.DBTable
 @see android.os.Parcelable
 @see me.zensanex.api.community.ZensanexCommunityPostReplies
 @see me.zensanex.api.notifications.ZensanexNotificationComment
 @see me.zensanex.api.notifications.ZensanexNotificationButton
 */
@DatabaseTable
public class ZensanexNotification extends DBTable implements Parcelable
{
    /**
     * Values compared against the type field; in this code only
     * NOTIFY_TYPE_FRIEND_START_FOLLOWING_NEW_HUB changes behavior, choosing the hub color in
     * escapeHtml.
     */
    public static final String NOTIFY_TYPE_NEW_HUB_WAS_CREATED
            = "new_hub_was_created";

    public static final String NOTIFY_TYPE_FB_FRIEND_JOINED
            = "social_friend_fb";

    public static final String NOTIFY_TYPE_ON_CONFIRMED_FRIEND
            = "someone_confirmed_my_friends_request";

    public static final String NOTIFY_TYPE_FRIEND_START_FOLLOWING_NEW_HUB
            = "my_friend_starting_following_new_hub";

    public static final String NOTIFY_TYPE_FRIEND_COMMENTED
            = "my_friend_commented_my_comment";

    public static final String NOTIFY_TYPE_NEW_POST_COMMENT
            = "new_post_comment";

    public static final String NOTIFY_TYPE_ANSWER_ON_MSG
            = "answer_on_msg";

    public static final String NOTIFY_TYPE_FRIEND_FOLLOWING
            = "user_following";

    public static final String NOTIFY_TYPE_COMMUNITY_REPOST
            = "community_repost";

    public static final String NOTIFY_TYPE_COMMUNITY_COMMENT_REPLY
            = "community_comment_reply";

    public static final String NOTIFY_TYPE_COMMUNITY_MENTION
            = "community_post_mention";

    public static final String NOTIFY_TYPE_COMMUNITY_POST_REPLY
            = "community_post_reply";

    public static final String NOTIFY_TYPE_FEED_MENTION
            = "feed_post_mention";

    public static final String NOTIFY_TYPE_FRIENDSHIP_REQUEST
            = "friendship_request";

    /**
     * DATE_FIELD names the database column, while DATE is the JSON key inside "params"; both are
     * currently "date".
     */
    public static final String DATE_FIELD = "date";
    public static final String DATE       = "date";
    public static final String TEXT       = "text";
    public static final String FOR_ME     = "for_me";
    public static final String TYPE       = "type";
    public static final String ACTION     = "action";
    public static final String READ       = "is_read";
    /**
     * The JSON key that supplies the id column, which is the table's primary key.
     */
    public static final String ID         = "guid";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String action;

    @DatabaseField
    private boolean read;

    @DatabaseField
    private String text;

    @DatabaseField
    private boolean forMe;

    @DatabaseField
    private String type;

    @DatabaseField(columnName = DATE_FIELD)
    private Date   date;

    /**
     * foreignAutoRefresh makes ORMLite load the full hub when a notification row is read; the row
     * itself stores only the hub's id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ZensanexHub hub;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ZensanexUserProfile userProfile;

    /**
     * Not annotated, so the buttons are not stored in this table. They reach the database, if at
     * all, through their own table, which links back to this notification.
     */
    private List<ZensanexNotificationButton> list = new ArrayList<>();

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ZensanexNotificationComment comment;

    /**
     * foreign without auto-refresh, so a notification loaded from the database has a message
     * object holding only its id.
     */
    @DatabaseField(foreign = true)
    private ZensanexCommunityPostReplies message;

    @DatabaseField
    private String postId;

    @DatabaseField
    private String hubId;

    @DatabaseField
    private String originalPostId;

    /**
     * No-argument constructor of the kind ORMLite uses to build objects from rows; it leaves the
     * button list empty and all other fields at their defaults.
     */
    private ZensanexNotification(){}

    public ZensanexNotification(final ZensanexNotificationParams params, final String guid, final String action)
    {
        // Builds a notification from prepared params. It starts unread, leaves the user, comment,
        // message and ids null, and, unlike the JSON constructor, does not save itself.
        this.id = guid;
        this.action = action;
        this.read = false;
        this.text = params.getText();
        this.forMe = params.isForMe();
        this.type = params.getType();
        this.date = params.getDate();
        this.hub = params.getHub();
    }

    /**
     * Constructor that fills the notification fields by parsing JSON structured
     * notification data and saves the result into DB
     @param jsonObject of JSON structured notification data
     @param hubId hub identifier
     */
    public ZensanexNotification(final JSONObject jsonObject, final String hubId)
    {
        id = Utils.optString(jsonObject, ID);
        action = Utils.optString(jsonObject, ACTION);
        // optBoolean gives false when "is_read" is missing.
        read = jsonObject.optBoolean(READ);

        JSONObject paramsJson = jsonObject.optJSONObject("params");
        // Without a "params" object only id, action and read are set, and createOrUpdate is never
        // reached, so nothing is saved.
        if (paramsJson != null)
        {
            text = Utils.optString(paramsJson, TEXT);
            forMe = paramsJson.optBoolean(FOR_ME);
            type = Utils.optString(paramsJson, TYPE);
            try
            {
                // If the date cannot be parsed, the notification falls back to the current time
                // instead of staying null.
                date = Utils.DATE_FORMAT.parse(paramsJson.optString(DATE));
            }
            catch (ParseException e)
            {
                date = new Date();
                e.printStackTrace();
            }

            // Hub and user must be parsed before the focus ranges, because escapeHtml picks the
            // tag color from them.
            JSONObject jsonHub = paramsJson.optJSONObject("hub");
            if (jsonHub != null)
                hub = new ZensanexHub(jsonHub);

            JSONObject jsonUser = paramsJson.optJSONObject("user");
            if (jsonUser != null)
                userProfile = ZensanexUserProfile.EProfileParserType.NOTIFIES_USER
                                                   .parser(jsonUser);
            JSONArray focusRangeArray = paramsJson.optJSONArray("focus_range");
            if (focusRangeArray != null)
            {
                // The TreeMap keeps ranges sorted by location, which escapeHtml relies on because
                // its offset grows left to right. Two ranges with the same location collapse into
                // one, with the later length kept, and a range missing a key counts as 0.
                Map<Integer, Integer> map = new TreeMap<>();
                for (int i = 0; i < focusRangeArray.length(); i++)
                {
                    JSONObject rangeJson = focusRangeArray.optJSONObject(i);
                    if (rangeJson != null)
                    {
                        int key = rangeJson.optInt("location");
                        int value = rangeJson.optInt("length");
                        map.put(key, value);
                    }
                }
                text = escapeHtml(new StringBuilder(text), map);
            }

            JSONArray buttonsArray = paramsJson.optJSONArray("buttons");
            if (buttonsArray != null)
                for (int i = 0; i < buttonsArray.length(); i++)
                    list.add(new ZensanexNotificationButton(buttonsArray.optJSONObject(i), this));

            JSONObject jsonComment = paramsJson.optJSONObject("comment");
            if (jsonComment != null)
                comment = new ZensanexNotificationComment(jsonComment);

            final JSONObject jsonMessage = paramsJson.optJSONObject("message");
            if (jsonMessage != null)
                message = new ZensanexCommunityPostReplies(jsonMessage);

            // "topic_id" wins over "post_id"; when neither is present, postId stays null.
            if (paramsJson.has("topic_id"))
                postId = paramsJson.optString("topic_id");
            else if (paramsJson.has("post_id"))
                postId = paramsJson.optString("post_id");

            // A "hub_id" inside params takes precedence over the hubId passed by the caller.
            if (paramsJson.has("hub_id"))
                this.hubId = paramsJson.optString("hub_id");
            else
                this.hubId = hubId;

            if (paramsJson.has("original_topic_id"))
                originalPostId = paramsJson.optString("original_topic_id");

            // Runs last so that the row is saved with every parsed field already set.
            createOrUpdate();
        }
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(id);
        dest.writeString(action);
        // Booleans travel as a single byte, 1 or 0, which the Parcel constructor reads back as
        // nonzero means true.
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(text);
        dest.writeByte((byte) (forMe ? 1 : 0));
        dest.writeString(type);
        dest.writeLong(date.getTime());
        dest.writeParcelable(comment, 0);
        dest.writeParcelable(message, 0);
        dest.writeParcelable(hub, 0);
        dest.writeParcelable(userProfile, 0);
        // Buttons are written with writeTypedList and read back with
        // ZensanexNotificationButton.CREATOR; the button's link to this notification is not part
        // of its parcel data.
        dest.writeTypedList(list);
        dest.writeString(postId);
        dest.writeString(hubId);
        dest.writeString(originalPostId);
    }

    /**
     * Parcelable CREATOR used by Android to restore instances of this class from a Parcel
     *
     @see android.os.Parcelable
     */
    public static final Creator<ZensanexNotification> CREATOR = new Creator<ZensanexNotification>()
    {
        @Override
        public ZensanexNotification createFromParcel(final Parcel in)
        {
            return new ZensanexNotification(in);
        }

        @Override
        public ZensanexNotification[] newArray(final int size)
        {
            return new ZensanexNotification[size];
        }
    };

    /**
     * Constructor that is called in Parcelable interface implementation constructor is fulfilled by
     * passed parcel
     *
     @param in stream of data to construct inner structures
     @see android.os.Parcelable
     */
    public ZensanexNotification(final Parcel in)
    {
        id = in.readString();
        action = in.readString();
        read = (in.readByte() != 0);
        text = in.readString();
        forMe = (in.readByte() != 0);
        type = in.readString();
        date = new Date(in.readLong());
        // Each nested Parcelable is read with its own class loader, so that the framework can find
        // that class's CREATOR.
        comment = in.readParcelable(ZensanexNotificationComment.class.getClassLoader());
        message = in.readParcelable(ZensanexCommunityPostReplies.class.getClassLoader());
        hub = in.readParcelable(ZensanexHub.class.getClassLoader());
        userProfile = in.readParcelable(ZensanexUserProfile.class.getClassLoader());
        // Fills the list that was already created by the field initializer.
        in.readTypedList(list, ZensanexNotificationButton.CREATOR);
        postId = in.readString();
        hubId = in.readString();
        originalPostId = in.readString();
    }

    // Wraps every focus range of the text in bold font tags, colored by the user or hub color
    private String escapeHtml(StringBuilder sb, final Map<Integer, Integer> map)
    {
        try
        {
            // offset counts the tag characters inserted so far, so that the original positions in
            // the map can be shifted into the growing builder.
            int offset = 0;
            for (Integer key : map.keySet())
            {
                String colorStr = "";
                // A non-empty user celebrity color wins, except for the friend-following-a-new-hub
                // type with a hub, where the hub color is used. Otherwise a non-empty hub color is
                // used, and if neither applies the font tag has no color attribute.
                if (userProfile != null && userProfile.getCelebrityColor() != null
                        && !userProfile.getCelebrityColor().isEmpty())
                {
                    if(type.equals(NOTIFY_TYPE_FRIEND_START_FOLLOWING_NEW_HUB) && hub!= null)
                        colorStr = " color='" + hub.getColor() + "'";
                    else colorStr = " color='" + userProfile.getCelebrityColor() + "'";
                } else if (hub != null && hub.getColor() != null && !hub.getColor().isEmpty())
                    colorStr = " color='" + hub.getColor() + "'";

                sb.insert(key + offset, "<b><font" + colorStr + ">");

                // The opening tag is "<b><font" plus colorStr plus ">", which is 9 characters plus
                // the color attribute. For example, with no color the ranges {0:4, 11:3} over
                // "Anna likes Tom" open at 0, close at 13, then open at 31 and close at 43.
                int shift = colorStr.length() + 9;
                offset += shift;

                key += offset;
                // key - offset recovers the original location, so the length is looked up under
                // the same key that was used to build the map.
                int value = key + (map.get(key - offset));

                // Each surrogate pair inside the span extends its end by one char, so the length
                // counts code points. A length of 3 over "a", one supplementary character and "b"
                // covers 4 chars.
                for (int i = key; i < value && i < sb.length() - 1; i++)
                    if (Character.isSurrogatePair(sb.charAt(i), sb.charAt(i + 1)))
                        value++;

                // The closing tag "</font></b>" is 11 characters, which is why the offset then
                // grows by 11.
                sb.insert(value, "</font></b>");

                offset += 11;
            }
        }
        catch (StringIndexOutOfBoundsException e)
        {
            // A range that runs past the text makes insert throw; the text is returned with only
            // the tags added before that range.
            e.printStackTrace();
        }
        return sb.toString();
    }

    public void setRead(final boolean read)
    {
        // Only the in-memory flag changes; the row is not saved here.
        this.read = read;
    }

    public String getId()
    {
        return id;
    }

    public String getAction()
    {
        return action;
    }

    public boolean isRead()
    {
        return read;
    }

    public String getText()
    {
        return text;
    }

    public boolean isForMe()
    {
        return forMe;
    }

    public String getType()
    {
        return type;
    }

    public Date getDate()
    {
        return date;
    }

    public ZensanexHub getHub()
    {
        return hub;
    }

    public ZensanexUserProfile getUserProfile()
    {
        return userProfile;
    }

    public void setUserProfile(final ZensanexUserProfile userProfile)
    {
        this.userProfile = userProfile;
    }

    public Collection<ZensanexNotificationButton> getList()
    {
        // Returns the backing list itself, so changes made by callers alter this notification's
        // buttons.
        return list;
    }

    public ZensanexNotificationComment getComment()
    {
        return comment;
    }

    public ZensanexCommunityPostReplies getMessage()
    {
        return message;
    }

    public String getPostId()
    {
        return postId;
    }

    public String getHubId()
    {
        return hubId;
    }

    public String getOriginalPostId()
    {
        return originalPostId;
    }

}
