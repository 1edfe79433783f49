/*
 * Defines the read-only view of a user profile that other code relies on, with celebrity details,
 * social ids, roles as an enum set, and two mutable follow flags plus a relationship value.
 */
package me.zensanex.api;

import java.util.EnumSet;

import me.zensanex.api.userProfile.UserRole;

public interface UserInterface {
	public boolean isCelebrity();
	public String getId();
	public String getUsername();
	public String getFacebookId();
	public String getTwitterId();
	public String getFirstName();
	public String getLastName();
	public String getFullName();
	public String getProfileImage();
	public String getCelebrityColor();
	public int getRelationship();
	public void setRelationship(int relationship);
	public EnumSet<UserRole.ERoleType> getRoles();
	public boolean isFollow();
	public void setFollow(boolean status);
	public boolean isFollowed();
	public void setFollowed(boolean status);
}
