/*
 * Describes one action button on a notification. It is built from a button JSON object together
 * with its owning notification, which ORMLite stores as a foreign key in the button's own table.
 * For Parcel transport it carries the generated id and the scalar fields in a fixed order, but not
 * the link to the notification, so a restored button has a null notification until something sets
 * it.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

/**
 * Stored as a DB table and linked to its notification
 * Implements Parcelable for passing objects between activities
 *
 @see android.os.Parcelable
 @see me.zensanex.api.notifications.ZensanexNotification
 */
@DatabaseTable
public class ZensanexNotificationButton implements Parcelable
{
    public static final String DELETE = "delete";
    public static final String DENY_FRIEND = "deny_friend";
    public static final String ACCEPT_FRIEND = "accept_friend";
    public static final String VIEW_PROFILE = "view_profile";
    public static final String OPEN_COMMENT = "open_comment";
    public static final String OPEN_POST = "open_post";
    public static final String OPEN_HUB = "open_hub";

    /**
     * JSON keys read by the JSON constructor; note that the button type comes from "button_type".
     */
    public static final String SELECTED = "selected";
    public static final String TITLE = "title";
    public static final String HUB_ID = "hub_id";
    public static final String COLOR = "color";
    public static final String TYPE = "button_type";
    public static final String ID = "id";

    /**
     * The database assigns this id on insert, so a button that has not yet been saved, or that was
     * parceled before saving, carries 0.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private boolean selected;

    @DatabaseField
    private String type;

    @DatabaseField
    private String color;

    @DatabaseField
    private String metadataId;

    /**
     * Stored only as the notification's id; without auto-refresh, a button read from the database
     * holds a notification object with only that id set.
     */
    @DatabaseField(foreign = true)
    private ZensanexNotification zensanexNotification;

    /**
     * No-argument constructor of the kind ORMLite uses to build objects from rows.
     */
    public ZensanexNotificationButton(){}

    public ZensanexNotificationButton(final JSONObject jsonObject, final ZensanexNotification notification)
    {
        title = Utils.optString(jsonObject, TITLE);
        // optBoolean gives false when "selected" is missing.
        selected = jsonObject.optBoolean(SELECTED);
        type = Utils.optString(jsonObject, TYPE);
        color = Utils.optString(jsonObject, COLOR);

        JSONObject metadataField = jsonObject.optJSONObject("metadata");

        // metadataId is taken only from the "guid" inside an optional "metadata" object; without
        // that object it stays null.
        if (metadataField != null)
            metadataId = Utils.optString(metadataField, "guid");

        zensanexNotification = notification;
    }

    public static final Creator<ZensanexNotificationButton> CREATOR = new Creator<ZensanexNotificationButton>()
    {
        @Override
        public ZensanexNotificationButton createFromParcel(final Parcel in)
        {
            return new ZensanexNotificationButton(in);
        }

        @Override
        public ZensanexNotificationButton[] newArray(final int size)
        {
            return new ZensanexNotificationButton[size];
        }
    };

    /**
     * Constructor that is called in Parcelable interface implementation constructor is fulfilled by
     * passed parcel
     *
     @param in stream of data to construct inner structures
     @see android.os.Parcelable
     */
    public ZensanexNotificationButton(final Parcel in)
    {
        // Reads in the same order that writeToParcel writes. zensanexNotification is not restored
        // and stays null.
        id = in.readLong();
        title = in.readString();
        selected = (in.readByte() != 0);
        type = in.readString();
        color = in.readString();
        metadataId = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // This write order is the contract the Parcel constructor depends on; a field added here
        // must be read at the same position there.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(type);
        dest.writeString(color);
        dest.writeString(metadataId);
    }

    public long getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public String getType()
    {
        return type;
    }

    public String getColor()
    {
        return color;
    }

    public String getMetadataId()
    {
        return metadataId;
    }

}
