/*
 * Represents one answer option of a trivia as an ORMLite row, with a generated id and a foreign
 * "trivia" column that links it to its parent. The JSON constructor saves the row immediately. The
 * Parcel form carries only the title, coins and the correct flag, so a parcelled option loses its
 * id and its parent link.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.core.database.DBTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexStreamPostTriviaOption extends DBTable implements Parcelable {

    public static final Parcelable.Creator<ZensanexStreamPostTriviaOption> CREATOR = new Parcelable.Creator<ZensanexStreamPostTriviaOption>() {
        public ZensanexStreamPostTriviaOption createFromParcel(Parcel in) {
            return new ZensanexStreamPostTriviaOption(in);
        }

        public ZensanexStreamPostTriviaOption[] newArray(int size) {
            return new ZensanexStreamPostTriviaOption[size];
        }
    };
    /**
     * The trivia's JSON constructor deletes old options by this column name, passing the post id,
     * so the two must stay equal.
     */
    public static final String FIELD_TRIVIA = "trivia";

    /**
     * The database assigns this id on insert; it stays null on objects built from a Parcel.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String title;
    @DatabaseField
    private long coins;
    @DatabaseField
    private boolean correct;
    @DatabaseField(columnName = FIELD_TRIVIA, foreign = true)
    private ZensanexStreamPostTrivia trivia;

    public ZensanexStreamPostTriviaOption() {

    }

    public ZensanexStreamPostTriviaOption(JSONObject jsonObject, ZensanexStreamPostTrivia trivia) {
        title = jsonObject.optString("title");
        coins = jsonObject.optLong("coins");
        // "is_correct" is accepted as a boolean or an integer, where only 1 counts as true. Any
        // other type, such as the string "true", leaves correct false.
        if (jsonObject.opt("is_correct") instanceof Boolean) {
            correct = jsonObject.optBoolean("is_correct");
        } else if (jsonObject.opt("is_correct") instanceof Integer) {
            correct = jsonObject.optInt("is_correct") == 1;
        }
        this.trivia = trivia;
        // The row is saved at once, after trivia has been assigned, so that the foreign column
        // gets the parent's id.
        this.createOrUpdate();
    }

    public ZensanexStreamPostTriviaOption(Parcel in) {
        this.title = in.readString();
        this.coins = in.readLong();
        // The flag travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        this.correct = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeLong(coins);
        out.writeByte((byte) (correct ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getCoins() {
        return coins;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("title", this.title);
            object.put("coins", this.coins);
            // This is written as a boolean, which the JSON constructor accepts back.
            object.put("is_correct", this.isCorrect());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
