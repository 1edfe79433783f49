/*
 * Data holder for one person who can be added or invited. Its type code is what UserItemView
 * switches on to choose the avatar source and the action button. The constructors fill different
 * sets of fields: an image URL with a string id, a contact image Uri with a numeric id turned into
 * a string, or a contact photo id with no id at all. Fields a constructor skips stay null, zero or
 * false, and every field can be changed later through its setter.
 */
package me.zensanex.activity.findFriends.list;

import android.net.Uri;

/**
 * Social User entity
 */
public class SocialUser {
    private String imgUrl;
    private Uri imgUri;
    private String userName;
    private String id;
    private String phoneNumber;
    private String email;
    /**
     * Contact row id that UserItemView uses to look up the contact's photo. It stays zero unless
     * the name/phone/email/idForPic constructor or setIdForPic sets it.
     */
    private int idForPic;
    private int type;
    /**
     * Set by FindFriendsListAdapter.updateUserAsInvited. Bound rows then show the pending button
     * instead of Add or Invite.
     */
    private boolean invited;
    private Uri contactUri;

    /**
     * Codes for type. The field accepts any int, and any code not handled by name falls into
     * UserItemView's Invite branch and gets "" from getTitleType.
     */
    public final static int ZENSANEX = 0;
    public final static int FACEBOOK = 1;
    public final static int TWITTER = 2;
    public final static int GMAIL = 3;
    public final static int DIRECT_SMS = 4;
    public final static int DIRECT_EMAIL = 5;

    public SocialUser() {}

    public SocialUser(String imgUrl, String userName, String id, int type) {
        this.imgUrl = imgUrl;
        this.userName = userName;
        this.type = type;
        this.id = id;
    }

    /**
     * The long id is stored as its decimal string, for example 42L becomes "42", so getId returns
     * a string for every source.
     */
    public SocialUser(Uri imgUri, String userName, String phoneNumber, String email, long id, int type) {
        this.imgUri = imgUri;
        this.userName = userName;
        this.type = type;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.id = String.valueOf(id);
    }

    /**
     * Leaves id and both image fields unset. The avatar for such a user comes from idForPic
     * instead.
     */
    public SocialUser(String userName, String phoneNumber, String email, int idForPic, int type) {
        this.userName = userName;
        this.type = type;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.idForPic = idForPic;
    }

    public SocialUser(Uri imgUri, String userName, String phoneNumber, long id, int type) {
        this.imgUri = imgUri;
        this.userName = userName;
        this.type = type;
        this.phoneNumber = phoneNumber;
        this.id = String.valueOf(id);
    }

    /**
     * Only FACEBOOK, GMAIL and TWITTER have titles. ZENSANEX, DIRECT_SMS, DIRECT_EMAIL and unknown
     * codes give "".
     */
    public String getTitleType() {
        String titleType;
        switch (type) {
            case SocialUser.FACEBOOK:
                titleType = "Facebook";
                break;
            case SocialUser.GMAIL:
                titleType = "Google+";
                break;
            case SocialUser.TWITTER:
                titleType = "Twitter";
                break;
            default:
                titleType = "";
                break;
        }
        return titleType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;
    }

    public int getIdForPic() {
        return idForPic;
    }

    public void setIdForPic(int idForPic) {
        this.idForPic = idForPic;
    }
}
