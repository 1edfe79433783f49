/*
 * Stand-in for the Aviary SDK AviaryIntent: the editor's content service is not rebuilt, so the
 * init intent names no service there is and starting it does nothing.
 */
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

public class AviaryIntent {
    public static Intent createCdsInitIntent(Context context, String apiKeySecret, String billingPublicKey) {
        return new Intent("com.aviary.android.feather.CDS_INIT").setPackage(context.getPackageName());
    }
}
