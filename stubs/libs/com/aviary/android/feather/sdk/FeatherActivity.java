/*
 * Stand-in for the Aviary SDK FeatherActivity (photo editor): the editor is not rebuilt; it hands
 * the picture it was given (the intent data) back unchanged as a completed edit (RESULT_OK with
 * the same data URI) and finishes.
 */
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        finish();
    }
}
