/*
 * Text fields that the profile leaves null start as empty strings, a missing gender starts as
 * "undefined", and the birth date may stay null. The screen then changes the fields only through
 * the setters. validate reports the first broken rule as one of the numeric codes. setFullname
 * keeps first and last name in step by splitting the full name. The constructor and setProfile
 * both reseed every field, which discards unsaved edits. The tutorial switch is not held in a
 * field; it is read and written as a stored preference.
 */
package me.zensanex.activity.profile.settings;

import java.util.Date;

import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.utils.Utils;

/**
 * Editable copy of a ZensanexUserProfile for the account settings screen. It is seeded from the
 * profile and compared back against it to detect edits.
 */
public class AccountSettings {
    /**
     * validate returns 0 when every check passes, otherwise the code of the first check that
     * failed.
     */
    public static final int SUCCESS_VALIDATION_CODE = 0;
    public static final int VALIDATION_CODE_EMPTY_FULLNAME = 1;
    public static final int VALIDATION_CODE_EMPTY_EMAIL = 2;
    public static final int VALIDATION_CODE_INVALID_EMAIL = 3;
    public static final int VALIDATION_CODE_EMPTY_FIRST_NAME = 4;
    public static final int VALIDATION_CODE_EMPTY_LAST_NAME = 5;
    public static final int VALIDATION_CODE_INVALID_USERNAME = 6;
    public static final int VALIDATION_CODE_EMPTY_USERNAME = 7;
    public static final int VALIDATION_CODE_INCOMPLETE_USERNAME = 8;
    /**
     * A trimmed username must be longer than this, so it needs at least six characters.
     */
    private static final int USERNAME_LENGTH = 5;
    private boolean mAccessEnabled = true;
    private boolean mNotificationEnabled = true;
    private String mFullname;
    private String mBio;
    private String mEmail;
    private String mLocation;
    private String mFirstName;
    private String mLastName;
    private String mGender;
    private Date mBirthDate;
    private String mUsername;
    private ZensanexUserProfile mProfile;

    private boolean changedImage;

    /**
     * A null profile leaves the text fields null, while the comparing and checking methods call
     * equals or isEmpty on them.
     */
    public AccountSettings(ZensanexUserProfile profile) {
        mProfile = profile;
        setData();
    }

    /**
     * Null text becomes "" and a null gender becomes "undefined", so later equals and isEmpty
     * calls have a value; only the birth date may stay null.
     */
    private void setData(){
        if (mProfile!=null){
            mGender = (mProfile.getGender() != null) ? mProfile.getGender() : "undefined";
            mFullname = (mProfile.fullname() != null) ? mProfile.getName() : "";
            mBirthDate = mProfile.getBirthDate();
            mFirstName = (mProfile.getFirstName() != null) ? mProfile.getFirstName() : "";
            mLastName = (mProfile.getLastName() != null) ? mProfile.getLastName() : "";
            mEmail = (mProfile.getEmail() != null) ? mProfile.getEmail() : "";
            mBio = (mProfile.getBio() != null) ? mProfile.getBio() : "";
            mLocation = (mProfile.getLocation() != null) ? mProfile.getLocation() : "";
            mUsername = (mProfile.getUsername() != null) ? mProfile.getUsername() : "";
            mAccessEnabled = mProfile.isPublic();
            mNotificationEnabled = mProfile.isPushNotificationsEnabled();
        }
    }

    /**
     * True when any of last name, birth date, first name, email, location, gender, bio or the two
     * switches differs from the profile. Full name, username and the image flag are not compared.
     * A birth date counts only while the local value is non-null, so clearing it does not register
     * as a change.
     */
    public boolean isDataSetChanged() {
        return !mLastName.equals(mProfile.getLastName()) ||
                (mBirthDate != null && !mBirthDate.equals(mProfile.getBirthDate()))
                || !mFirstName.equals(mProfile.getFirstName()) ||
                !mEmail.equals(mProfile.getEmail())
                || !mLocation.equals(mProfile.getLocation())
                || !mGender.equals(mProfile.getGender())
                || !mBio.equals(mProfile.getBio())
                || mAccessEnabled != mProfile.isPublic()
                || mNotificationEnabled != mProfile.isPushNotificationsEnabled();
    }

    public void setProfile(ZensanexUserProfile profile) {
        mProfile = profile;
        setData();
    }

    /**
     * Checks run in a fixed order and the first failure is returned, so an empty first name
     * together with a bad email gives VALIDATION_CODE_EMPTY_FIRST_NAME.
     */
    public int validate() {
        if (!validateFirstName()) {
            return VALIDATION_CODE_EMPTY_FIRST_NAME;
        }

        if (Utils.isEmpty(mEmail)) {
            return VALIDATION_CODE_EMPTY_EMAIL;
        }

        if (!Utils.EMAIL.matcher(mEmail).matches()) {
            return VALIDATION_CODE_INVALID_EMAIL;
        }

        // Length is measured after trimming: "alice" (5) and " alice " both return the incomplete
        // code, while "alice1" (6) goes on to the pattern check, which sees the untrimmed text.
        if (mUsername.isEmpty() || mUsername.trim().length() <= USERNAME_LENGTH) {
            return VALIDATION_CODE_INCOMPLETE_USERNAME;
        }
        if (!Utils.USERNAME.matcher(mUsername).matches()) {
            return VALIDATION_CODE_INVALID_USERNAME;
        }

        return SUCCESS_VALIDATION_CODE;
    }

    private boolean isEmailValid() {
        return true;
    }

    public boolean isChanged() {
        return false;
    }

    public boolean isRequiredFieldsFilled() {
        return false;
    }

    /**
     * First and last names are not checked; the birth date must be set and the other text fields
     * non-empty, and the seeded gender "undefined" counts as filled.
     */
    public boolean isAllFieldsFilled() {
        if (mFullname.isEmpty() || mEmail.isEmpty() || mLocation.isEmpty()
                || mBirthDate == null || mGender.isEmpty() || mBio.isEmpty() || mUsername.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Splits at the first space only. "Ana Maria Lopez" gives first "Ana" and last "Maria Lopez"
     * and returns true, while "Ana" gives last name "" and returns false. Both names are cleared
     * first, so an empty full name leaves both empty.
     */
    private boolean splitFullname() {
        boolean result = false;
        mFirstName = "";
        mLastName = "";
        if (!mFullname.isEmpty()) {
            String[] names = mFullname.split(" ", 2);
            mFirstName = names[0].trim();
            // A second part made only of spaces, as in "Ana  ", leaves the last name empty.
            if ((names.length >= 2) &&
                    (!names[1].trim().isEmpty())) {
                mLastName = names[1].trim();
                result = true;
            }
        }
        return result;
    }

    private boolean validateFirstName() {
        return mFirstName != null && mFirstName.length() > 0 ? true : false;
    }

    private boolean validateLastName() {
        return mLastName != null && mLastName.length() > 0 ? true : false;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setBirthDate(Date date) {
        mBirthDate = date;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getGender() {
        return mGender;
    }

    public Date getBirthDate() {
        return mBirthDate;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getBio() {
        return mBio;
    }

    public boolean isAccessEnabled() {
        return mAccessEnabled;
    }

    public boolean isNotificationEnabled() {
        return mNotificationEnabled;
    }

    public void setNotificationEnabled(boolean enable) {
        mNotificationEnabled = enable;
    }

    /**
     * Not seeded from the profile; it reads the stored "tutorial_switcher" preference, which
     * setTutorialEnabled writes, and defaults to true.
     */
    public boolean isTutorialEnabled() {
        return PreferenceManager.loadBooleanPreference("tutorial_switcher", true);
    }

    public void setFullname(String name) {
        mFullname = name;
        splitFullname();
    }

    public void setBio(String bio) {
        mBio = bio;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setAccessEnabled(boolean accessEnabled) {
        mAccessEnabled = accessEnabled;
    }


    public void setTutorialEnabled(boolean tutorialEnabled) {
        PreferenceManager.savePreference("tutorial_switcher", Boolean.valueOf(tutorialEnabled));
    }

    public boolean isChangedImage() {
        return changedImage;
    }

    public void setChangedImage(boolean changedImage) {
        this.changedImage = changedImage;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }
}
