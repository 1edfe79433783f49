/*
 * A one-method callback that AdminPhotoFragment calls after each description edit.
 */
package me.zensanex.activity.adminold;

public interface ValidatePostListener {
    public void onValidateCheck();
}
