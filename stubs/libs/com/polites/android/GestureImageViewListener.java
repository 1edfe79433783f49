// Stand-in for GestureImageView's com.polites.android.GestureImageViewListener: told of touches,
// of the image's scale and of the position of the image's centre in the view.
package com.polites.android;

public interface GestureImageViewListener {

    void onTouch(float x, float y);

    void onScale(float scale);

    void onPosition(float x, float y);
}
