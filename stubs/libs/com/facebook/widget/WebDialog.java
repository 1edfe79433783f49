/*
 * Stand-in for the Facebook Android SDK 3.x WebDialog (feed dialog). Facebook cannot be reached,
 * so show() displays nothing and reports a FacebookException to the listener on the main thread.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    private WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void show() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, new FacebookException("Facebook cannot be reached"));
                }
            });
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private OnCompleteListener listener;

        /**
         * The session and parameters are ignored here; the SDK's feed dialog is built from them.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        /**
         * Unused here; the SDK adds the id to the dialog's parameters.
         */
        public FeedDialogBuilder setFrom(String id) {
            return this;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, listener);
        }
    }
}
