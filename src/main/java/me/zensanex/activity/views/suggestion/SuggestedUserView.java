/*
 * Row view for a user suggestion: the constructor inflates the suggestion layout into this
 * LinearLayout and finds the name text, the username text and the avatar image, and bindData then
 * fills them from a UserInterface. bindData relies on the constructor having found those views.
 */
package me.zensanex.activity.views.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.UserInterface;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;

public class SuggestedUserView extends LinearLayout {

  UserInterface mUserProfile;
  TextView username;
  RoundedProgressWebImageView avatar;
  TextView hiddenName;

  public SuggestedUserView(Context context) {
    super(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    if (inflater != null) {
      inflater.inflate(R.layout.suggested_username_layout, this);
      username = (TextView) findViewById(R.id.name);
      hiddenName = (TextView) findViewById(R.id.username);
      avatar = (RoundedProgressWebImageView) findViewById(R.id.avatarImage);
      username.setTypeface(Fonts.helveticaNeue);
    }
  }

  public void bindData(UserInterface user) {
    mUserProfile = user;
    // A null user only replaces the stored profile; the views keep their previous contents.
    if (user != null) {
      // Falls back to the username when both name parts are empty; otherwise a null part becomes
      // an empty string, so a first name "X" with no last name shows as "X " with a trailing
      // space.
      if (Utils.isEmpty(user.getFirstName()) && Utils.isEmpty(user.getLastName())) {
        username.setText(user.getUsername());
      } else {
        username.setText((user.getFirstName() == null ? "" : user.getFirstName()) + " "
            + (user.getLastName() == null ? "" : user.getLastName()));
      }
      avatar.setIsAvatar(true);
      avatar.setDefaultResource(R.drawable.avatar_default_grey_small);
      avatar.setUrl(user.getProfileImage());
      // The username always goes into hiddenName, whichever name is displayed.
      hiddenName.setText(user.getUsername());
    }
  }
}
