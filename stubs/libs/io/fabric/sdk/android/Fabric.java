/*
 * Stand-in for Fabric: there is no Fabric service, so starting the kits does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
