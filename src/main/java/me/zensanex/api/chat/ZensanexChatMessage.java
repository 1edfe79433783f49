/*
 * Builds messages three ways: parsing server JSON, filling an empty instance through setters
 * before getJSONMessage turns it into the outgoing payload, or reading a Parcel. The JSON path
 * keeps at most one image and clamps its size. The parcel path carries only the text, sender, hub,
 * privacy and date fields.
 */
package me.zensanex.api.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message in the server JSON format, plus client-only display flags set by
 * ZensanexChatManager.
 */
public class ZensanexChatMessage implements Parcelable {

    /**
     * Image sizes from the server are clamped to these bounds, and missing or non-positive sizes
     * take them.
     */
    private static final int MAX_IMG_HEIGHT = 320;
    private static final int MAX_IMG_WIDTH = 240;

    public static final Parcelable.Creator<ZensanexChatMessage> CREATOR = new Parcelable.Creator<ZensanexChatMessage>() {
        public ZensanexChatMessage createFromParcel(Parcel parcel) {
            return new ZensanexChatMessage(parcel);
        }

        public ZensanexChatMessage[] newArray(int size) {
            return new ZensanexChatMessage[size];
        }
    };

    private String roomId;
    private String text;
    private String localId;
    private Date date;
    private boolean isPrivate;
    private String userFirstName;
    private String userLastName;
    private String userId;
    private String hubId;
    private int imgWidth;
    private int imgHeight;
    private String imgUrl;

    /** Only Client **/
    private boolean isShowDate;
    private boolean isMy;
    private boolean isShowUserName;
    private String userImgUrl;

    public ZensanexChatMessage(JSONObject jsonObject) {
        roomId = jsonObject.optString("room");
        text = jsonObject.optString("text");
        localId = jsonObject.optString("local_id");
        // hubId stays null when absent, unlike the other string fields.
        hubId = Utils.optString(jsonObject, "hub_id", null);

        JSONObject user = jsonObject.optJSONObject("user");
        // Sender fields stay null when there is no user object.
        if (user != null) {
            userFirstName = user.optString("first_name");
            userLastName = user.optString("last_name");
            userId = user.optString("guid");
        }

        isPrivate = jsonObject.optBoolean("is_private");

        // A date that fails to parse falls back to the moment of parsing.
        try {
            date = Utils.DATE_FORMAT.parse(jsonObject.optString("date"));
        } catch (ParseException ex) {
            date = new Date();
            ex.printStackTrace();
        }

        JSONObject data = jsonObject.optJSONObject("data");

        if (data != null) {
            JSONArray images = data.optJSONArray("images");
            // Only the first image of the array is used.
            if (images != null && images.length() > 0) {
                JSONObject img = images.optJSONObject(0);
                imgUrl = img.optString("url");
                /** Get width and height, clamped to the maximum size **/
                imgWidth = img.optInt("image_width");
                // Example: a width of 500 or 0 becomes 240 and a width of 200 is kept; heights
                // clamp to 320 the same way.
                if (imgWidth > MAX_IMG_WIDTH | imgWidth <= 0) {
                    imgWidth = MAX_IMG_WIDTH;
                }

                imgHeight = img.optInt("image_height");
                if (imgHeight > MAX_IMG_HEIGHT | imgHeight <= 0) {
                    imgHeight = MAX_IMG_HEIGHT;
                }
            }
        }
    }

    /**
     * Empty message for sending; fill it through the setters before calling getJSONMessage.
     */
    public ZensanexChatMessage() {

    }

    /**
     * Get JSONObject for sending the message.
     * @return JSONObject
     */
    public JSONObject getJSONMessage() {
        // local_id is always sent empty, is_private always false, and date is the send time rather
        // than the date field. org.json drops keys whose value is null, so unset sender fields are
        // left out.
        JSONObject obj = new JSONObject();
        try {
            obj.put("room", roomId);
            obj.put("text", text);
            obj.put("local_id", "");
            obj.put("date", Utils.FULL_DATE_FORMAT.format(new Date()));
            obj.put("is_private", false);

            JSONObject user = new JSONObject();

            user.put("first_name", userFirstName);
            user.put("last_name", userLastName);
            user.put("guid", userId);

            obj.put("user", user);

            // The data.images block is added only when an image url has been set.
            if (imgUrl != null) {
                JSONObject data = new JSONObject();

                JSONArray images = new JSONArray();
                JSONObject img = new JSONObject();
                img.put("url", imgUrl);
                img.put("image_height", imgHeight);
                img.put("image_width", imgWidth);
                images.put(img);

                data.put("images", images);
                obj.put("data", data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getText() {
        return text;
    }

    public String getLocalId() {
        return localId;
    }

    public Date getDate() {
        return date;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getUserId() {
        return userId;
    }

    public String getHubId() {
        return hubId;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /*** Only client ***/

    public boolean isShowDate() {
        return isShowDate;
    }

    public void setShowDate(boolean isShowDate) {
        this.isShowDate = isShowDate;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(boolean isMy) {
        this.isMy = isMy;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public boolean isShowUserName() {
        return isShowUserName;
    }

    public void setShowUserName(boolean isShowUserName) {
        this.isShowUserName = isShowUserName;
    }

    /*** Parcelable Implementation ***/

    public ZensanexChatMessage(Parcel in) {
        // Only these fields cross the parcel, read in the order writeToParcel writes them; image
        // fields and client-only flags come back at their defaults.
        roomId = in.readString();
        text = in.readString();
        localId = in.readString();
        userFirstName = in.readString();
        userLastName = in.readString();
        userId = in.readString();
        hubId = in.readString();
        // The private flag travels as one byte and the date as epoch milliseconds.
        isPrivate = in.readByte() == 1;
        date = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(text);
        dest.writeString(localId);
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        dest.writeString(userId);
        dest.writeString(hubId);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        // date must be set here; a message built by the no-arg constructor needs setDate before it
        // is parcelled.
        dest.writeLong(date.getTime());
    }

    /** Setters for creation message for sending **/

    public void setText(String text) {
        this.text = text;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
