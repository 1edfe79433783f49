/*
 * Models an in-app notification parsed from one JSON object. Top-level keys give the id, publish
 * string, type, author and creation time. The "expire" and "publish" strings are parsed into epoch
 * milliseconds. The nested "data" object fills the product, hub, author, image, price and text
 * fields, and any part it lacks is skipped. For Parcel transport, every field is written in a
 * fixed order and read back in the same order, with the type carried as its enum name and turned
 * back into the enum by fromString.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexInAppNotification
        implements Parcelable
{
    private String guid;
    private String publishDate;
    private EInAppNotificationType type;
    private String targetHubImg;
    private String targetHubId;
    private long publicationTimestamp;
    private String title;
    private String description;
    private String subDescription;
    private String action;
    private String timeoutDate;
    private long expirationTimestamp;
    private String priceType;
    private String price;
    private String targetPostId;
    private String targetProductId;
    private String attachmentImgUrl;
    private String thumbnailUrl;
    private String authorId;
    private String authorProfileImg;
    private long creationTimestamp;
    private String titleColor;

    /**
     * The notification kinds known to the client; a JSON or Parcel value that matches none of them
     * leaves the type null.
     */
    public enum EInAppNotificationType
    {
        TEXT,
        ANNOUNCEMENT,
        FLASH_SALE;

        /**
         * Scans the constants and compares each name with equalsIgnoreCase, so "flash_sale" gives
         * FLASH_SALE, while "promo", an empty string or null gives null, because
         * equalsIgnoreCase(null) is false.
         */
        public static EInAppNotificationType fromString(String desc)
        {
            EInAppNotificationType result = null;
            for (EInAppNotificationType operation : EInAppNotificationType.values())
            {
                if (operation.toString().equalsIgnoreCase(desc))
                {
                    result = operation;
                    break;
                }
            }
            return result;
        }
    }

    public ZensanexInAppNotification(final JSONObject jsonObject)
    {
        // The explicit null fallback makes a missing key give null here, unlike the other
        // optString calls in this constructor, which give an empty string.
        guid = jsonObject.optString("notification_id", null);
        publishDate = jsonObject.optString("date", null);
        // A missing "notification_type" becomes an empty string, which fromString maps to a null
        // type.
        type = EInAppNotificationType.fromString(jsonObject.optString("notification_type"));

        //Author ID
        authorId = jsonObject.optString("created_by");

        // optLong returns 0 when "created" is missing or not numeric.
        creationTimestamp = jsonObject.optLong("created");

        //Expiration
        String testString = jsonObject.optString("expire");
        // The trailing Z letter parses a numeric zone offset such as +0200, so the input must
        // carry a seconds field and an offset. The same format object is reused for the publish
        // string below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try
        {
            // A missing "expire" key gives an empty string, which parse rejects with
            // ParseException. The failure is only printed, and expirationTimestamp keeps its
            // default of 0.
            Date date = format.parse(testString);
            expirationTimestamp = date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        //Publication Date
        testString = jsonObject.optString("publish");
        try
        {
            // Handled like the expiration: a missing or unparsable "publish" value leaves
            // publicationTimestamp at 0.
            Date date = format.parse(testString);
            publicationTimestamp = date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // optJSONObject returns null when "data" is absent or is not an object. In that case every
        // data-derived field, including title and description, stays null.
        JSONObject dataObj = jsonObject.optJSONObject("data");

        if (dataObj != null)
        {
            //Product data
            if (dataObj.has("product"))
            {
                // has() only proves the key exists; the null check also skips a "product" whose
                // value is not an object, such as JSON null.
                JSONObject productData = dataObj.optJSONObject("product");
                if (productData != null)
                {
                    targetProductId = productData.optString("entity_id");
                    thumbnailUrl = productData.optString("thumbnail_url");

                    JSONObject selectedPriceObj = productData.optJSONObject("selected_price");
                    if (selectedPriceObj != null)
                    {
                        priceType = selectedPriceObj.optString("type");
                        // This price can be replaced further down when "post_price" is present,
                        // because that assignment runs later.
                        price = selectedPriceObj.optString("value");
                    }
                }
            }

            //Hub data
            if (dataObj.has("hub"))
            {
                JSONObject hubInfoObj = dataObj.optJSONObject("hub");
                if(hubInfoObj != null)
                {
                    // The title color is taken only from the "main" entry of a hub "color" object;
                    // without that object it stays null.
                    JSONObject colorObj = hubInfoObj.optJSONObject("color");
                    if (colorObj != null)
                        titleColor = colorObj.optString("main");
                    targetHubImg = hubInfoObj.optString("avatar");
                    targetHubId = hubInfoObj.optString("hub_id");
                }
            }

            //Author data
            if (dataObj.has("author"))
            {
                JSONObject authorDataObj = dataObj.optJSONObject("author");
                if (authorDataObj != null) {
                    authorProfileImg = authorDataObj.optString("avatar");
                }
            }

            //Get the attached image
            if(dataObj.has("images"))
            {
                JSONArray dataArrayArray = dataObj.optJSONArray("images");
                if(dataArrayArray != null && dataArrayArray.length() > 0)
                    attachmentImgUrl = dataArrayArray.optJSONObject(0).optString("url");
            }

            if(dataObj.has("post_price")) {
                // When "post_price" is present it overwrites the selected_price value set above.
                // optInt truncates and stringifies, so 9.99 becomes "9" and a non-numeric value
                // becomes "0".
                price = String.valueOf(dataObj.optInt("post_price"));
            }

            // These four keys have no fallback, so a missing key gives an empty string rather than
            // null.
            targetPostId = dataObj.optString("post_id");

            description = dataObj.optString("message");
            title = dataObj.optString("title");
            subDescription = dataObj.optString("additional_info");
        }
    }


    /** Getters & Setters **/

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getPublishDate()
    {
        return publishDate;
    }

    public void setPublishDate(String publishDate)
    {
        this.publishDate = publishDate;
    }

    public EInAppNotificationType getType()
    {
        return type;
    }

    public void setType(EInAppNotificationType type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getSubDescription()
    {
        return subDescription;
    }

    public void setSubDescription(String subDescription)
    {
        this.subDescription = subDescription;
    }

    public String getAction()
    {
        // action is never filled by the JSON constructor; it gets a value only through setAction
        // or a Parcel restore.
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getTimeoutDate()
    {
        // Like action, timeoutDate is set only through its setter or a Parcel restore.
        return timeoutDate;
    }

    public void setTimeoutDate(String timeoutDate)
    {
        this.timeoutDate = timeoutDate;
    }

    public String getPriceType()
    {
        return priceType;
    }

    public void setPriceType(String priceType)
    {
        this.priceType = priceType;
    }

    public String getPrice()
    {
        // Holds either the selected_price value or the stringified "post_price", whichever the
        // constructor assigned last.
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }


    public String getTargetHubId()
    {
        return targetHubId;
    }

    public void setTargetHubId(String targetHubId)
    {
        this.targetHubId = targetHubId;
    }

    public String getTargetPostId()
    {
        return targetPostId;
    }

    public void setTargetPostId(String targetPostId)
    {
        this.targetPostId = targetPostId;
    }

    public String getTargetProductId()
    {
        return targetProductId;
    }

    public void setTargetProductId(String targetProductId)
    {
        this.targetProductId = targetProductId;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }


    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public long getCreationTimestamp() {return creationTimestamp;}

    public void setCreationTimestamp(long creationTimestamp) {this.creationTimestamp = creationTimestamp;}


    /** Parcelable **/

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The order of these writes is a contract with the Parcel constructor: 19 strings followed
        // by 3 longs. Adding a field means adding it at the same position on both sides.
        parcel.writeString(guid);
        parcel.writeString(publishDate);
        // A null type is written as null, and fromString(null) turns it back into null on read.
        parcel.writeString(type != null ? type.toString() : null);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(subDescription);
        parcel.writeString(action);
        parcel.writeString(timeoutDate);
        parcel.writeString(priceType);
        parcel.writeString(price);
        parcel.writeString(targetHubId);
        parcel.writeString(targetPostId);
        parcel.writeString(targetProductId);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(targetHubImg);
        parcel.writeString(authorId);
        parcel.writeString(authorProfileImg);
        parcel.writeString(titleColor);
        parcel.writeString(attachmentImgUrl);
        parcel.writeLong(creationTimestamp);
        parcel.writeLong(publicationTimestamp);
        parcel.writeLong(expirationTimestamp);
    }

    public ZensanexInAppNotification(Parcel in)
    {
        guid = in.readString();
        publishDate = in.readString();
        // The stored enum name is matched back case-insensitively; a name that no longer matches
        // any constant restores as null.
        type = EInAppNotificationType.fromString(in.readString());
        title = in.readString();
        description = in.readString();
        subDescription = in.readString();
        action = in.readString();
        timeoutDate = in.readString();
        priceType = in.readString();
        price = in.readString();
        targetHubId =in.readString();
        targetPostId = in.readString();
        targetProductId = in.readString();
        thumbnailUrl = in.readString();
        targetHubImg = in.readString();
        authorId = in.readString();
        authorProfileImg = in.readString();
        titleColor = in.readString();
        attachmentImgUrl = in.readString();
        creationTimestamp = in.readLong();
        publicationTimestamp = in.readLong();
        expirationTimestamp = in.readLong();
    }

    /**
     * Leaves every string and the type null and every timestamp 0, so callers fill the object
     * through the setters.
     */
    public ZensanexInAppNotification(){}

    /**
     * Used by Android to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<ZensanexInAppNotification> CREATOR = new Creator<ZensanexInAppNotification>()
    {
        @Override
        public ZensanexInAppNotification createFromParcel(Parcel in)
        {
            return new ZensanexInAppNotification(in);
        }

        @Override
        public ZensanexInAppNotification[] newArray(int size)
        {
            return new ZensanexInAppNotification[size];
        }
    };

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public void setExpirationTimestamp(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }

    public long getPublicationTimestamp() {
        return publicationTimestamp;
    }

    public void setPublicationTimestamp(long publicationTimestamp) {
        this.publicationTimestamp = publicationTimestamp;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getAuthorProfileImg() {
        return authorProfileImg;
    }

    public void setAuthorProfileImg(String authorProfileImg) {
        this.authorProfileImg = authorProfileImg;
    }

    public String getTargetHubImg() {
        return targetHubImg;
    }

    public void setTargetHubImg(String targetHubImg) {
        this.targetHubImg = targetHubImg;
    }
}
