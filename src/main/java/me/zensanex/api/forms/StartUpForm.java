/*
 * Extends the generic form with start-up screen settings: a background image and color, and
 * profile picture options, all read from optional JSON sections. The picture the user picks is
 * held as a Uri, and setting it marks the form as edited. toJSONObject builds the request body
 * differently from Form, as its doc comment says, and skips a field it cannot write instead of
 * failing as a whole.
 */
package me.zensanex.api.forms;

import android.net.Uri;

import java.util.Date;

import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpForm extends Form {
	protected String backgroundColor;
	protected ZensanexUploadedImage backgroundImage;
	protected boolean profilePictureEnabled;
	protected boolean profilePictureRequired;
	protected String profilePictureLabel;
	protected Uri profilePictureValue;
	/**
	 * Set only by setProfilePictureValue or setIsEdited; nothing here clears it otherwise.
	 */
	protected boolean isEdited;

	public StartUpForm(JSONObject jsonObject){
		super(jsonObject);
		// Sections missing from the JSON leave these fields null or false.
		if (jsonObject.has("background")){
			JSONObject background = jsonObject.optJSONObject("background");
			backgroundImage = new ZensanexUploadedImage(background.optJSONObject("image"));
			backgroundColor = background.optString("color");
		}
		if (jsonObject.has("profile_picture")){
			JSONObject profilePicture = jsonObject.optJSONObject("profile_picture");
			profilePictureEnabled = profilePicture.optBoolean("enabled");
			profilePictureRequired = profilePicture.optBoolean("required");
			profilePictureLabel = profilePicture.optString("label");
		}
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public ZensanexUploadedImage getBackgroundImage() {
		return backgroundImage;
	}

	public boolean isProfilePictureEnabled() {
		return profilePictureEnabled;
	}

	public boolean isProfilePictureRequired() {
		return profilePictureRequired;
	}

	public String getProfilePictureLabel() {
		return profilePictureLabel;
	}

	public Uri getProfilePictureValue() {
		return profilePictureValue;
	}

	public void setProfilePictureValue(Uri profilePictureValue) {
		this.profilePictureValue = profilePictureValue;
		isEdited = true;
	}

	/**
	 * Unlike Form, every field is sent whatever its visibility; a select sends the chosen option's
	 * value, as Form does. Date picker values are epoch milliseconds as a string and are sent
	 * formatted with Utils.BIRTH_DATE_FORMAT.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		for (Field field : fields) {
			try {
				if (field.getType() == Field.FIELD_TYPE.DATE_PICKER) {
					long dateMillis = Long.valueOf(field.getValue());
					Date date = new Date(dateMillis);
					jsonObject.put(field.getName(), Utils.BIRTH_DATE_FORMAT.format(date));
				} else if (field.getType() == Field.FIELD_TYPE.SELECT) {
					SelectFieldValue selected = ((SelectField) field).getSelectedValue();
					// With no choice a null is put, which in org.json leaves the key out rather
					// than sending an empty value.
					jsonObject.put(field.getName(), selected != null ? selected.getValue() : null);
				} else {
					jsonObject.put(field.getName(), field.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				// A date picker without a value is skipped, and the remaining fields are still written.
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public void setIsEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}
}
