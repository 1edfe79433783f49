/*
 * Empty interface: PostMenuDialog stores an instance and hands it to its menu view's
 * setClickListener.
 */
package me.zensanex.activity.popup;

public interface PopupItemListener {
}
