/*
 * Represents one challenge as both an ORMLite table row and a Parcelable. The JSON constructor
 * parses dates, rule, check-ins, counts and badge requirements, then saves the row with
 * createOrUpdate. Check-in times and badge names live in memory as lists, but only their
 * tab-joined strings are database columns. For that reason getCheckIns and getBadgesNameString
 * rebuild the lists from those strings when the lists are empty, as they are after ORMLite loads a
 * row. The check-in, badge and coin checks compare those lists and the cost against the current
 * day and the user's holdings.
 */
package me.zensanex.api.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexChallenge extends DBTable implements Parcelable {

    @DatabaseField
    private Date finish_date;
    @DatabaseField
    private Date start_date;
    @DatabaseField
    private String ruleId;
    @DatabaseField
    private String ruleUrl;
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private int usersCount;
    @DatabaseField
    private int challengeCost;
    @DatabaseField
    private int winnersCount;
    @DatabaseField
    private String challengeDescription;
    /**
     * Generated by ORMLite when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private boolean isEntered;
    @DatabaseField
    private boolean isCheckins;
    /**
     * Tab-joined millisecond values of checkIns, stored because the list itself is not a column.
     */
    @DatabaseField
    private String checkInsSerializedString;
    /**
     * Tab-joined required badge names: the stored form of badgesNameList.
     */
    @DatabaseField
    private String badgesNamesSerializedString;
    private List<Long> checkIns;
    private static final String TAG = ZensanexChallenge.class.getSimpleName();
    private List<String> badgesNameList = new ArrayList<String>();
    /**
     * With a tab as separator, a badge name containing a tab would come back as two entries on
     * restore.
     */
    private static final String SEPARATOR = "\t";

    /**
     * ORMLite builds loaded rows through this constructor; the lists stay empty until the getters
     * restore them from the serialized strings.
     */
    public ZensanexChallenge() {
        this.finish_date = new Date(0);
        this.checkIns = new ArrayList<Long>();
    }

    public ZensanexChallenge(JSONObject jsonObject) {
        try {
            // Both dates are read to the minute in UTC. A missing or malformed value ("" from
            // optString) throws ParseException and leaves the field null, and the check that
            // follows replaces null with the epoch, so later code never sees a null date from this
            // path.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            finish_date = sdf.parse(jsonObject.optString("finish_date"));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        if (finish_date == null) {
            finish_date = new Date(0);
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            start_date = sdf.parse(jsonObject.optString("start_date"));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        if (start_date == null) {
            start_date = new Date(0);
        }
        if (jsonObject.has("rule")) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("rule");
            ruleId = Utils.optString(jsonObject2, "guid");
            ruleUrl = Utils.optString(jsonObject2, "url");
        }
        isRead = jsonObject.optBoolean("is_read");
        challengeDescription = Utils.optString(jsonObject, "dsc");
        this.checkIns = new ArrayList<Long>();
        // Records only that the key exists, even when its array is empty.
        isCheckins = jsonObject.has("checkins");
        if (isCheckins) {
            JSONArray ar = jsonObject.optJSONArray("checkins");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ar.length(); i++) {
                // Each entry is scaled from days to epoch milliseconds by 86,400,000; for example,
                // 2 becomes 172,800,000.
                long checkin = ar.optLong(i) * 24 * 60 * 60 * 1000;
                checkIns.add(checkin);
                sb.append(checkin);
                if (i != ar.length() - 1) {
                    sb.append(SEPARATOR);
                }
                // Rewritten after every element, so it ends as the full joined string; an empty
                // array leaves it null.
                this.checkInsSerializedString = sb.toString();
            }
        }
        usersCount = jsonObject.optInt("users_cnt");
        winnersCount = jsonObject.optInt("winners_cnt");
        isEntered = jsonObject.optBoolean("is_entered");
        // Without "require", the cost stays 0 and no badges are needed.
        if (jsonObject.has("require")) {
            JSONObject jsonObject3 = jsonObject.optJSONObject("require");
            challengeCost = jsonObject3.optInt("coins");
            if (jsonObject3.has("badges")) {
                JSONArray ar = jsonObject3.optJSONArray("badges");
                badgesNameList.clear();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ar.length(); i++) {
                    try {
                        // A JSONException from get is printed and the loop moves on to the next
                        // entry.
                        String name = (String) ar.get(i);
                        badgesNameList.add(name);
                        sb.append(name);
                        if (i != ar.length() - 1) {
                            sb.append(SEPARATOR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                this.badgesNamesSerializedString = sb.toString();
            }
        }
        // Called last so that the saved row holds every value parsed above.
        createOrUpdate();
    }

    /**
     * Turns each check-in into a day offset from start_date through Utils.getDayFromDate, in
     * check-in order. Going through getCheckIns first restores the list when the row came from the
     * database.
     */
    public List<Integer> getCheckinsDays() {
        List<Integer> result = new ArrayList<Integer>();
        for (Long checkIn : getCheckIns()) {
            result.add(Utils.getDayFromDate(checkIn - this.start_date.getTime()));
        }
        return result;
    }

    /**
     * Changes only the in-memory count; nothing here saves the row.
     */
    public void incUserCount() {
        ++usersCount;
    }

    public Date getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(Date finish_date) {
        this.finish_date = finish_date;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }


    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    public int getWinnersCount() {
        return winnersCount;
    }

    public void setWinnersCount(int winnersCount) {
        this.winnersCount = winnersCount;
    }

    public String getChallengeDescription() {
        return challengeDescription;
    }

    public int getChallengeCost() {
        return challengeCost;
    }

    public boolean isEntered() {
        return isEntered;
    }

    public void setEntered(boolean isEntered) {
        this.isEntered = isEntered;
    }

    public List<String> getBadgesNamesList() {
        return badgesNameList;
    }

    /**
     * The user's badge set is the chosen badge, if any, plus the hub's unlocked and status badges.
     * getBadgesNameString is called only so that badgesNameList is restored from its stored string
     * first. containsAll then needs every required name to be present, and no required badges
     * gives true. Example: required ["a","b"] against held ["b","a","c"] gives true.
     */
    public boolean hasRequiredBadges(ZensanexHub zensanexHUBData, ZensanexUserProfileBadge chosenBadge) {
        List<String> badgesNames = new ArrayList<String>();
        if (chosenBadge != null) {
            badgesNames.add(chosenBadge.getId());
        }
        badgesNames.addAll(zensanexHUBData.getUnLockedBadgesIds());
        badgesNames.addAll(zensanexHUBData.getStatusBadgesIds());
        getBadgesNameString();
        return badgesNames.containsAll(badgesNameList);
    }

    /**
     * The comparison is inclusive: a balance of 50 meets a cost of 50.
     */
    public boolean hasEnoughCoins(long balanceCoins) {
        return balanceCoins >= this.challengeCost;
    }

    /**
     * When the list is empty but the stored string is not, the list is replaced by a fixed-size
     * Arrays.asList view, so adding to getBadgesNamesList after that throws. The result joins
     * names with ", "; for example, ["gold","silver"] gives "gold, silver".
     */
    public StringBuilder getBadgesNameString() {
        if ((this.badgesNameList == null
                || this.badgesNameList.size() == 0)
                && !Utils.isEmpty(this.badgesNamesSerializedString)) {
            this.badgesNameList = Arrays.asList(this.badgesNamesSerializedString.split(SEPARATOR));
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (String s : this.badgesNameList) {
            if (!isFirst) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(s);
            isFirst = false;
        }
        return stringBuilder;
    }

    public void setBadgesNameList(List<String> badgesNameList) {
        this.badgesNameList = badgesNameList;
    }

    /**
     * Compares the current time's day offset from start_date with each check-in's offset and
     * returns true on the first match. A null start_date, which a parcel can produce, gives false.
     */
    public boolean isCheckinned() {
        if (start_date != null) {
            int dayNow = Utils.getDayFromDate(Utils.convertToTimeStampDate(new Date()).getTime() - this.start_date.getTime());
            for (Long checkIn : getCheckIns()) {
                if (Utils.getDayFromDate(checkIn - this.start_date.getTime()) == dayNow) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Goes through getCheckIns so stored check-ins are restored before the new one is appended.
     * checkInsSerializedString is not updated and the row is not saved here.
     */
    public void setCheckinnedNow() {
        Date dateNow = Utils.convertToTimeStampDate(new Date());
        getCheckIns().add(dateNow.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null date is written as -1 and read back as null. The Parcel constructor reads every value
     * in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(finish_date != null ? finish_date.getTime() : -1);
        dest.writeLong(start_date != null ? start_date.getTime() : -1);
        dest.writeString(this.ruleId);
        dest.writeString(this.ruleUrl);
        dest.writeByte((byte) (isEntered ? 1 : 0));
        dest.writeString(this.challengeDescription);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(this.usersCount);
        dest.writeInt(this.challengeCost);
        dest.writeInt(this.winnersCount);
        dest.writeList(getCheckIns());
        dest.writeList(this.badgesNameList);
        dest.writeByte((byte) (isCheckins ? 1 : 0));
    }

    public static Parcelable.Creator<ZensanexChallenge> CREATOR = new Parcelable.Creator<ZensanexChallenge>() {
        public ZensanexChallenge createFromParcel(Parcel source) {
            return new ZensanexChallenge(source);
        }

        public ZensanexChallenge[] newArray(int size) {
            return new ZensanexChallenge[size];
        }
    };

    /**
     * Must mirror writeToParcel value by value; the lists are refilled through readList with the
     * class loaders of their element types.
     */
    private ZensanexChallenge(Parcel in) {
        this.badgesNameList = new ArrayList<String>();
        long tmpFinish_date = in.readLong();
        this.finish_date = tmpFinish_date == -1 ? null : new Date(tmpFinish_date);
        long tmpStart_date = in.readLong();
        this.start_date = tmpStart_date != -1 ? new Date(tmpStart_date) : null;
        this.ruleId = in.readString();
        this.ruleUrl = in.readString();
        this.isEntered = in.readByte() != 0;
        this.challengeDescription = in.readString();
        this.isRead = in.readByte() != 0;
        this.usersCount = in.readInt();
        this.challengeCost = in.readInt();
        this.winnersCount = in.readInt();
        this.checkIns = new ArrayList<Long>();
        in.readList(this.checkIns, Long.class.getClassLoader());
        this.badgesNameList = new ArrayList<String>();
        in.readList(this.badgesNameList, String.class.getClassLoader());
        this.isCheckins = in.readByte() != 0;
    }

    /**
     * Rebuilds the list from the stored string only when the list is null or empty and the string
     * is non-empty. Each piece must parse as a long, or Long.valueOf throws. The live list is
     * returned, so callers that add to it change this challenge.
     */
    public List<Long> getCheckIns() {
        if (checkInsSerializedString != null) {
            if (((this.checkIns == null || this.checkIns.size() == 0)
                    && !Utils.isEmpty(this.checkInsSerializedString))) {
                if (this.checkIns == null) {
                    this.checkIns = new ArrayList<Long>();
                }
                String[] checkInsString = checkInsSerializedString.split(SEPARATOR);
                for (String longData : checkInsString) {
                    checkIns.add(Long.valueOf(longData));
                }
            }
        }
        return this.checkIns;
    }

    public boolean isCheckins() {
        return isCheckins;
    }

    public void setChallengeCost(int challengeCost) {
        this.challengeCost = challengeCost;
    }

    public void setChallengeDescription(String challengeDescription) {
        this.challengeDescription = challengeDescription;
    }

}
