/*
 * A base class with empty handlers for double tap, confirmed single tap, down and long click, so
 * subclasses override only the events they use.
 */
package me.zensanex.activity.views;

import android.view.MotionEvent;
import android.view.View;

public class GestureListener {
	public void onDoubleTap(View view, MotionEvent event) {};
	public void onSingleTapConfirmed(View view, MotionEvent event) {};
	public void onDown(View view, MotionEvent event) {};
	public void onLongClick(View view, MotionEvent event) {};
}
