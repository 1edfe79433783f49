/*
 * Builds a linked social network account from a server JSON object. The "sn" string picks the
 * account type without regard to case, the "profile" object supplies the display name and image
 * URL, and a Twitter name gets an "@" prefix. A "data.pages" array becomes a list of page objects.
 * Only the id, name and image URL go through an Android Parcel, so an account rebuilt from a
 * parcel keeps its type, pages and secondary platform fields at their defaults. The secondary
 * platform flag and id change together, through one setter.
 */
package me.zensanex.api.social;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexLinkedSocialAccount implements Parcelable {

    private static final String TAG = ZensanexLinkedSocialAccount.class.getSimpleName();
    public enum EZensanexUserLinkedAccountType {
        FACEBOOK, TWITTER, INSTAGRAM;
    }

    private String socialId;
    private String fullname;
    private String profileImageUrl;
    private EZensanexUserLinkedAccountType accountType;
    /**
     * Stays null unless the JSON had a "data" object. When "data" exists but has no "pages" array,
     * it is an empty list.
     */
    List<ZensanexLinkedFacebookPage> pagesList;
    /**
     * Changed only by setSecondaryPlatformId, which keeps it equal to secondaryPlatformId != 0.
     */
    private boolean isSecondaryPlatformSelected;
    private long secondaryPlatformId = 0;

    public ZensanexLinkedSocialAccount(JSONObject jsonObject) {
        // A null JSON object leaves every field null, false or 0.
        if (jsonObject != null) {

            socialId = jsonObject.optString("social_guid");
            String socialNetworkName = jsonObject.optString("sn");
            // A missing, empty or unrecognised network name leaves accountType null, so the
            // Twitter prefix below is skipped.
            if (socialNetworkName != null && !socialNetworkName.isEmpty()) {
                if (socialNetworkName.equalsIgnoreCase("facebook")) {
                    accountType = EZensanexUserLinkedAccountType.FACEBOOK;
                } else if (socialNetworkName.equalsIgnoreCase("twitter")) {
                    accountType = EZensanexUserLinkedAccountType.TWITTER;
                } else if (socialNetworkName.equalsIgnoreCase("instagram")) {
                    accountType = EZensanexUserLinkedAccountType.INSTAGRAM;
                }
            }

            JSONObject profileData = jsonObject.optJSONObject("profile");
            if (profileData != null) {
                fullname = profileData.optString("account_name");

                // The type must be parsed before the profile because this prefix depends on it.
                // For example, account_name "zen" becomes "@zen".
                if (accountType == EZensanexUserLinkedAccountType.TWITTER) {
                    fullname = "@"+fullname;
                }

                profileImageUrl = profileData.optString("image_url");
            }

            JSONObject pagesData = jsonObject.optJSONObject("data");
            if (pagesData != null) {
                // The list is created before the "pages" lookup, so "data" alone is enough to make
                // getPagesList non-null.
                pagesList = new ArrayList<ZensanexLinkedFacebookPage>();
                JSONArray pages = pagesData.optJSONArray("pages");
                if (pages != null) {
                    for (int i=0; i< pages.length(); i++) {
                        pagesList.add(new ZensanexLinkedFacebookPage(pages.optJSONObject(i)));
                    }
                }


            }
        }
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; any change to one side
     * must be made to the other.
     */
    public ZensanexLinkedSocialAccount(Parcel in) {
        socialId = in.readString();
        fullname = in.readString();
        profileImageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the Parcel constructor.
        parcel.writeString(socialId);
        parcel.writeString(fullname);
        parcel.writeString(profileImageUrl);
    }

    public static final Creator<ZensanexLinkedSocialAccount> CREATOR = new Creator<ZensanexLinkedSocialAccount>() {
        @Override
        public ZensanexLinkedSocialAccount createFromParcel(Parcel in) {
            return new ZensanexLinkedSocialAccount(in);
        }

        @Override
        public ZensanexLinkedSocialAccount[] newArray(int size) {
            return new ZensanexLinkedSocialAccount[size];
        }
    };

    public EZensanexUserLinkedAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(EZensanexUserLinkedAccountType accountType) {
        this.accountType = accountType;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public List<ZensanexLinkedFacebookPage> getPagesList() {
        return pagesList;
    }

    public void setSecondaryPlatformId(long secondaryPlatformId) {
        // For example, an id of 42 marks the platform selected, and 0 clears the selection.
        this.isSecondaryPlatformSelected = secondaryPlatformId != 0;
        this.secondaryPlatformId = secondaryPlatformId;
    }

    public boolean isSecondaryPlatformSelected() {
        return isSecondaryPlatformSelected;
    }

    public long getSecondaryPlatformId() {
        return secondaryPlatformId;
    }
}
