/*
 * Builds a trivia or prediction post from JSON, saves it through ORMLite as a row keyed by postId,
 * and carries it across Parcels. The JSON constructor first deletes the stored options for this
 * post id, then creates and saves new option rows and records which index is correct. It then
 * refines the "prediction" type into four variants, based on the countdown date and whether any
 * option is correct. Options live in optionsList; after a database load, getList copies them once
 * from the eager foreign collection. The user's answer comes from the attached bites object and is
 * compared with correctAnswerIndex.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexStreamPostTrivia extends DBTable implements Parcelable {

    public static final String PREDICTION = "prediction";

    public static final String PREDICTION_POLL = "prediction_poll";

    public static final String PREDICTION_QUICK = "prediction_quick";

    public static final String PREDICTION_QUICK_POLL = "prediction_quick_poll";

    public static final String PREDICT = "predict";

    public static final String COUNTDOWN = "countdown";

    /**
     * This differs from the -1 the JSON constructor sets when no option is correct, so a trivia
     * with no correct option and no bites is not counted as correctly answered.
     */
    public static final int NO_USER_ANSWER = -2;

    public static final Parcelable.Creator<ZensanexStreamPostTrivia> CREATOR = new Parcelable.Creator<ZensanexStreamPostTrivia>() {
        public ZensanexStreamPostTrivia createFromParcel(Parcel in) {
            return new ZensanexStreamPostTrivia(in);
        }

        public ZensanexStreamPostTrivia[] newArray(int size) {
            return new ZensanexStreamPostTrivia[size];
        }
    };
    @DatabaseField(id = true)
    private String postId;
    @DatabaseField(dataType = DataType.DATE)
    private Date countdownDate;
    @DatabaseField
    private String type;
    @DatabaseField
    private long countdown;
    @DatabaseField
    private String countdownType;
    @DatabaseField
    private Date timeStarted;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ZensanexStreamPostBites bites;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ZensanexStreamPostTriviaOption> optionsDbCollection;
    /**
     * This is not a column; it is filled by the JSON or Parcel constructor, by setList, or lazily
     * in getList from optionsDbCollection.
     */
    private List<ZensanexStreamPostTriviaOption> optionsList = new ArrayList<>();
    @DatabaseField
    private int correctAnswerIndex;
    @DatabaseField(foreign = true)
    private ZensanexStreamPost streamPost;
    /**
     * This is stored in the database but not written to the Parcel, so a parcelled copy reads
     * false.
     */
    @DatabaseField
    boolean isViewed;

    /**
     * ORMLite needs this empty constructor to build objects for rows it loads.
     */
    public ZensanexStreamPostTrivia() {

    }

    public ZensanexStreamPostTrivia(Parcel in) {
        countdown = in.readLong();
        long countdownDateLong = in.readLong();
        // writeToParcel writes 0 for a null date, so any non-positive value is read back as null.
        countdownDate = countdownDateLong > 0 ? new Date(countdownDateLong) : null;
        countdownType = in.readString();
        long timeStartedLong = in.readLong();
        timeStarted = timeStartedLong > 0 ? new Date(timeStartedLong) : null;
        type = in.readString();
        postId = in.readString();
        // The read order must mirror writeToParcel exactly; streamPost, isViewed and the database
        // collection are not carried.
        bites = in.readParcelable(ZensanexStreamPostBites.class.getClassLoader());
        optionsList = new ArrayList<>();
        correctAnswerIndex = in.readInt();
        in.readList(optionsList, ZensanexStreamPostTriviaOption.class.getClassLoader());
    }

    public ZensanexStreamPostTrivia(JSONObject jsonObject, String id, String sType, ZensanexStreamPost streamPost) {
        this.streamPost = streamPost;
        this.postId = id;
        this.countdown = jsonObject.optLong(COUNTDOWN);
        String date = Utils.optString(jsonObject, "countdown_date");
        if (!Utils.isEmpty(date)) {
            try {
                countdownDate = Utils.TRIVIA_DATE_FORMAT.parse(date);
            } catch (ParseException ex) {
                // On a parse failure the date becomes the current time, so a "prediction" then
                // resolves to a timed type rather than a quick one.
                countdownDate = new Date();
                ex.printStackTrace();
            }
        }
        this.countdownType = Utils.optString(jsonObject, "countdown_type");
        // This stays null until setTimeStarted is called.
        timeStarted = null;

        boolean correctAnswerFound = false;

        JSONArray jsonArray = jsonObject.optJSONArray("options");
        // The index stays -1 when no option is correct; if several are correct, the loop
        // overwrites it and the last one wins.
        correctAnswerIndex = -1;
        if (jsonArray != null) {
            int size = jsonArray.length();
            // Removes previously stored options whose "trivia" column equals this postId, so that
            // re-parsing a post replaces its options instead of adding to them. It must run before
            // the loop, because each option saves itself on construction.
            DBFetcher.deleteAllSync(ZensanexStreamPostTriviaOption.class, new String[]{"trivia"}, new String[]{postId});
            for (int i = 0; i < size; i++) {
                // Each option saves itself pointing at this trivia, which is possible because
                // postId, the value a foreign column stores, was set above.
                ZensanexStreamPostTriviaOption zensanexStreamPostTriviaOption = new ZensanexStreamPostTriviaOption(jsonArray.optJSONObject(i), this);
                correctAnswerFound |= zensanexStreamPostTriviaOption.isCorrect();
                optionsList.add(zensanexStreamPostTriviaOption);
                if (zensanexStreamPostTriviaOption.isCorrect()) {
                    correctAnswerIndex = i;
                }
            }
        }

        JSONObject biteObject = jsonObject.optJSONObject("bites");
        if (biteObject != null)
            bites = new ZensanexStreamPostBites(biteObject);

        type = sType;
        // sType must not be null. For example, "prediction" with a countdown_date and no correct
        // option becomes "prediction_poll", and "prediction" with no date and a correct option
        // becomes "prediction_quick"; any other sType is kept unchanged.
        if (sType.equals(PREDICTION)) {
            if (countdownDate != null) {
                type = correctAnswerFound ? PREDICTION : PREDICTION_POLL;
            } else {
                type = correctAnswerFound ? PREDICTION_QUICK : PREDICTION_QUICK_POLL;
            }
        }

        // The row is saved only after every field, including the refined type, has been set.
        this.createOrUpdate();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(countdown);
        // Null dates are written as 0, which the Parcel constructor turns back into null.
        out.writeLong(countdownDate != null ? countdownDate.getTime() : 0);
        out.writeString(countdownType);
        out.writeLong(timeStarted != null ? timeStarted.getTime() : 0);
        out.writeString(type);
        out.writeString(postId);
        out.writeParcelable(bites, flags);
        out.writeInt(correctAnswerIndex);
        out.writeList(optionsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCorrectAnswer(int index) {
        // The bounds are checked before get, so with 3 options, index 3 or -1 returns false
        // instead of throwing.
        return index >= 0 & index < getList().size() && getList().get(index).isCorrect();
    }

    public boolean isPoll() {
        // This matches only the exact string "poll"; the "prediction_poll" type does not count
        // here.
        return type.equals("poll");
    }

    public boolean isQuick() {
        return type.equals(PREDICTION_QUICK) || type.equals(PREDICTION_QUICK_POLL);
    }

    public long getCountdown() {
        return countdown;
    }

    public Date getCountdownDate() {
        return countdownDate;
    }

    public String getCountdownType() {
        return countdownType;
    }

    public void setTimeStarted(Date timeStarted) {
        this.timeStarted = timeStarted;
    }

    public Date getTimeStarted() {
        return timeStarted;
    }

    public String getPostId() {
        return postId;
    }

    public List<ZensanexStreamPostTriviaOption> getList() {
        // The copy from the database collection happens only while the in-memory list is empty, so
        // an empty list passed to setList is replaced by the stored options on the next call.
        if (optionsList.size() == 0 && optionsDbCollection != null)
            optionsList = new ArrayList<>(optionsDbCollection);
        return optionsList;
    }

    public ZensanexStreamPostBites getBites() {
        return bites;
    }

    public void setBites(ZensanexStreamPostBites bites) {
        this.bites = bites;
    }

    public String getType() {
        return type;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public void setCountdownType(String countdownType) {
        this.countdownType = countdownType;
    }

    public void setList(List<ZensanexStreamPostTriviaOption> list) {
        this.optionsList = list;
    }

    public void setCountdownDate(Date countdownDate) {
        this.countdownDate = countdownDate;
    }

    public JSONObject getJSONObject() {
        JSONObject triviaObject = new JSONObject();
        try {
            triviaObject.put(COUNTDOWN, countdown);
            // A null date is written as the string "null"; other dates use FULL_DATE_FORMAT, not
            // the TRIVIA_DATE_FORMAT used when parsing.
            triviaObject.put(COUNTDOWN + "_date", countdownDate == null ? "null" : Utils.FULL_DATE_FORMAT.format(countdownDate));
            triviaObject.put(COUNTDOWN + "_type", countdownType);
            JSONArray options = new JSONArray();
            for (ZensanexStreamPostTriviaOption option : getList()) {
                options.put(option.getJSONObject());
            }
            triviaObject.put("options", options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return triviaObject;
    }

    public int getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    public int getUserAnswerIndex() {
        // With no bites attached, this returns NO_USER_ANSWER, which never equals a valid option
        // index.
        return bites != null ? bites.getAnswerIndex() : NO_USER_ANSWER;
    }

    public boolean isCorrectAnswered() {
        return getCorrectAnswerIndex() == getUserAnswerIndex();
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCorrectAnswerIndex(int correctAnswerIndex) {
        this.correctAnswerIndex = correctAnswerIndex;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setStreamPost(ZensanexStreamPost streamPost) {
        this.streamPost = streamPost;
    }

}
