/*
 * Lists the three kinds of sign-up form screen.
 */
package me.zensanex.activity.login;

public enum SignUpFormType {
	SIGN_UP_FORM,
	COMPLETE_PROFILE_FORM,
	WELCOME_FROM;
}
