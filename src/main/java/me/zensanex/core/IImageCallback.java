/*
 * Callback that receives a list Adapter when its work completes.
 */
package me.zensanex.core;

import android.widget.Adapter;

public interface IImageCallback {
    void onComplete(Adapter adapter);
}
