/*
 * Holds a badge's descriptive fields parsed from a JSON object, exposed through read-only getters.
 */
package me.zensanex.api.shop;

import java.io.Serializable;

import org.json.JSONObject;

public class ProductBadge implements Serializable {

    private String badgeTypeId, description, image, created, hubID, badgeType, guid, lockedImage, name;
    private int level;

    public ProductBadge(JSONObject obj) {

        // A null object yields a badge whose string fields are all null and whose level is 0;
        // otherwise missing string keys become empty strings and a missing level becomes 0.
        if (obj == null) {
            return;
        }

        // The JSON keys mix styles ("badgeTypeID", "badge_type", "locked_image"), so each field's
        // key must be matched exactly as written.
        this.badgeTypeId = obj.optString("badgeTypeID");
        this.description = obj.optString("description");
        this.level = obj.optInt("level");
        this.image = obj.optString("image");
        this.created = obj.optString("created");
        this.hubID = obj.optString("hubID");
        this.badgeType = obj.optString("badge_type");
        this.guid = obj.optString("guid");
        this.lockedImage = obj.optString("locked_image");
        this.name = obj.optString("name");

    }

    public String getBadgeTypeId() {
        return badgeTypeId;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public String getImage() {
        return image;
    }

    public String getCreated() {
        return created;
    }

    public String getHubID() {
        return hubID;
    }

    public String getBadgeType() {
        return badgeType;
    }

    public String getGuid() {
        return guid;
    }

    public String getLockedImage() {
        return lockedImage;
    }

    public String getName() {
        return name;
    }

}
