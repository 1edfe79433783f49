package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.livotov.zxscan.ScannerView;
import standin.StandInServer;

/**
 * The device's part for the start and the tests: launches the app's activities as Android would,
 * follows the activities it starts, taps, types and goes back, answers camera and gallery requests,
 * delivers pushes, and prints what the screen shows. Intents for other apps are printed, not followed.
 */
public class Device {

    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<String> log = new ArrayList<String>();
    private ShadowActivity.IntentForResult pending;
    private Activity pendingFrom;
    private CharSequence lastToast;
    /** Activities of the app started for a result: who asked, and the request, to hand the result back. */
    private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<Activity, ShadowActivity.IntentForResult>();

    public Device(StandInServer server) {
        this.server = server;
        System.setProperty(StandInServer.PROPERTY, server.base());
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top, or null. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the manifest's launcher activity, with a link (data URI) or without. */
    public Device launch(String link) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        start(intent);
        return settle();
    }

    /** Closes every screen of the app and starts it again from the launcher (what it stored stays). */
    public Device restart() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
            if (!old.get().isDestroyed()) {
                old.pause().stop().destroy();
            }
        }
        return launch(null);
    }

    /** Lets the app and the server work until both are quiet (10 s at most). */
    public Device settle() {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = -1;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // the main Looper's clock runs with real time, so delayed work runs as on a device
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            boolean moved = follow();
            // work the app posted for the next moment (e.g. a screen shown 100 ms later) is waited for too
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean soon = next > 0 && next - SystemClock.uptimeMillis() < 1000;
            boolean quiet = !moved && !soon && server.isQuiet(300) && shadowOf(Looper.getMainLooper()).isIdle();
            if (!quiet) {
                quietSince = -1;
            } else if (quietSince < 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                break;
            }
            sleep(20);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            log.add("toast: " + toast);
        }
        return this;
    }

    /** Starts the activities the app asked for and drops finished ones; true when anything changed. */
    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            moved = true;
            ComponentName component = next.getComponent();
            if (component == null) {
                component = next.resolveActivity(app().getPackageManager());
            }
            if (component != null && component.getPackageName().equals(app().getPackageName())) {
                Activity from = activity();
                ShadowActivity.IntentForResult forResult = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
                start(next);
                if (forResult != null) {
                    callers.put(activity(), from);
                    requests.put(activity(), forResult);
                }
            } else {
                log.add("intent to another app: " + describe(next));
                Activity top = activity();
                if (top != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
                    if (forResult != null) {
                        pending = forResult;
                        pendingFrom = top;
                        log.add("waiting for a result (request " + forResult.requestCode + ")");
                    }
                }
            }
        }
        while (!stack.isEmpty() && (activity().isFinishing() || activity().isDestroyed())) {
            moved = true;
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            if (!done.get().isDestroyed()) {
                done.pause().stop().destroy();
            }
            Activity caller = callers.remove(done.get());
            if (caller != null && !caller.isDestroyed()) {
                shadowOf(caller).receiveResult(requests.remove(done.get()).intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        return moved;
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
                    if (!old.get().isDestroyed()) {
                        old.pause().stop().destroy();
                    }
                }
            } else if (!stack.isEmpty() && !activity().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            } else if (!stack.isEmpty() && !activity().isDestroyed()) {
                // one that finished as it started this one goes now, its window too (a focused field would blink on)
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            log.add("no activity " + intent.getComponent());
        }
    }

    // ---- finding views

    /** The views of the screen: the dialogs that show, the newest on top, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null && !roots.contains(dialog.getWindow().getDecorView())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        if (activity() != null) {
            roots.add(activity().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * A shown view by its id name, its text, its hint or its description; or, for views with none
     * of these, by class and place on the screen ("CheckBox:0" is the first check box); null when
     * there is none.
     */
    public View find(String target) {
        Matcher nth = Pattern.compile("([A-Z]\\w*):(\\d+)").matcher(target);
        if (nth.matches()) {
            List<View> all = new ArrayList<View>();
            for (View root : roots()) {
                ofClass(root, nth.group(1), all);
            }
            int index = Integer.parseInt(nth.group(2));
            return index < all.size() ? all.get(index) : null;
        }
        for (View root : roots()) {
            View found = find(root, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (target.equals(idName(view)) || matchesText(view, target) || target.equals("#" + view.getId())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean matchesText(View view, String target) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (target.equalsIgnoreCase(text.getText().toString().trim())
                    || (text.getText().length() == 0 && text.getHint() != null && target.equalsIgnoreCase(text.getHint().toString().trim()))) {
                return true;
            }
        }
        return view.getContentDescription() != null && target.equalsIgnoreCase(view.getContentDescription().toString());
    }

    private View need(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing shown is called " + target);
        }
        return view;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- acting

    /** Taps a view; a list row is picked through its list, a link inside a text through its span. */
    public Device tap(String target) {
        View view = find(target);
        if (view == null) {
            if (tapLink(target)) {
                return settle();
            }
            throw new IllegalArgumentException("nothing shown is called " + target);
        }
        View clickable = view;
        while (clickable != null && !clickable.isClickable() && !(clickable.getParent() instanceof AdapterView)
                && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (!(clickable == null ? view : clickable).isEnabled()) {
            log.add(target + " is not enabled");
            return settle();
        }
        if (clickable != null && !clickable.isClickable() && clickable.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            fingerOn(clickable == null ? view : clickable, view);
        }
        return settle();
    }

    /** A finger down and up on the middle of the named view, given to the view that takes it: its touch listener, then its own handling. */
    private static void fingerOn(View taker, View named) {
        int[] at = new int[2];
        int[] from = new int[2];
        named.getLocationInWindow(at);
        taker.getLocationInWindow(from);
        float x = at[0] - from[0] + named.getWidth() / 2f;
        float y = at[1] - from[1] + named.getHeight() / 2f;
        press(taker, x, y);
    }

    /** A finger down and up at x, y of the view. */
    private static void press(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private boolean tapLink(String target) {
        for (View root : roots()) {
            for (TextView text : texts(root, new ArrayList<TextView>())) {
                if (text.getText() instanceof Spanned) {
                    Spanned spanned = (Spanned) text.getText();
                    for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                        String words = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
                        if (words.trim().equalsIgnoreCase(target)) {
                            touch(text, span, spanned.getSpanStart(span), spanned.getSpanEnd(span));
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A finger on the middle of a link in a laid-out text: its touch listener, then the text's own handling. Where the
     * layout cannot be hit (legacy graphics, the tests' default; the start draws natively) the span is clicked directly.
     */
    private static void touch(TextView text, ClickableSpan span, int start, int end) {
        Layout layout = text.getLayout();
        int line = layout != null ? layout.getLineForOffset((start + end) / 2) : 0;
        float x = layout != null ? layout.getPrimaryHorizontal((start + end) / 2) + 1 : 0;
        int hit = layout != null ? layout.getOffsetForHorizontal(line, x) : -1;
        if (hit < start || hit >= end) {
            span.onClick(text);
            return;
        }
        x += text.getTotalPaddingLeft() - text.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop() - text.getScrollY();
        press(text, x, y);
    }

    private static void ofClass(View view, String name, List<View> into) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getClass().getSimpleName().equals(name)) {
                into.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                ofClass(((ViewGroup) view).getChildAt(i), name, into);
            }
        }
    }

    private static List<TextView> texts(View view, List<TextView> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    public Device longPress(String target) {
        View view = need(target);
        while (!view.isLongClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView && !view.isLongClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
            } else {
                // a list row without a long-press listener shows the list's context menu
                view.showContextMenu();
            }
        } else {
            view.performLongClick();
        }
        return settle();
    }

    /** Slides a seek bar (an unlock slider) to its end and lifts the finger. */
    public Device slide(String target) {
        View view = need(target);
        if (!(view instanceof SeekBar)) {
            throw new IllegalArgumentException(target + " is not a slider");
        }
        ((SeekBar) view).setProgress(((SeekBar) view).getMax());
        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, view.getWidth(), view.getHeight() / 2f, 0));
        return settle();
    }

    /** Pulls a view down with a finger from its top to its bottom (a list's pull-to-refresh). */
    public Device pull(String target) {
        View view = need(target);
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, step * view.getHeight() / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, view.getHeight(), 0));
        settle();
        // the refresh spinner's animation has run, but Robolectric does not tell the spinner that it
        // ended, as drawing does on a device; the layout hands the pull to its refresh listener then
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    java.lang.reflect.Method ended = View.class.getDeclaredMethod("onAnimationEnd");
                    ended.setAccessible(true);
                    ended.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return settle();
    }

    /** Types into a field (replacing its text), as a keyboard would. */
    public Device type(String target, String text) {
        View view = need(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException(target + " is not a text field");
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        ((EditText) view).setSelection(((EditText) view).length());
        return settle();
    }

    /** Types at the cursor key by key, as the keyboard's keys do (text watchers see each character). */
    public Device keys(String target, String text) {
        View view = need(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException(target + " is not a text field");
        }
        EditText field = (EditText) view;
        field.requestFocus();
        for (char key : text.toCharArray()) {
            field.getText().insert(Math.max(0, field.getSelectionEnd()), String.valueOf(key));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return settle();
    }

    /** Sets the date picker that shows (yyyy-MM-dd) and confirms it. */
    public Device date(String date) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof DatePickerDialog) || !dialog.isShowing()) {
            throw new IllegalStateException("no date picker shows");
        }
        String[] parts = date.split("-");
        ((DatePickerDialog) dialog).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return settle();
    }

    /** Picks the item at a position in a list or a spinner. */
    public Device pick(String target, int position) {
        View view = need(target);
        if (view instanceof AbsSpinner) {
            ((AbsSpinner) view).setSelection(position);
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            throw new IllegalArgumentException(target + " is not a list");
        }
        return settle();
    }

    /** Scrolls a list so that the given position shows (the list's scroll listener is told). */
    public Device scroll(String target, int position) {
        View view = need(target);
        if (!(view instanceof AdapterView)) {
            throw new IllegalArgumentException(target + " is not a list");
        }
        ((AdapterView<?>) view).setSelection(position);
        return settle();
    }

    /** The Back key: the dialog on top takes it where one shows, else the activity. */
    public Device back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return settle();
            }
        }
        if (activity() != null) {
            activity().onBackPressed();
        }
        return settle();
    }

    /** Lets device time pass, so that work the app delayed runs, then settles. */
    public Device later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        return settle();
    }

    /** Delivers a push: the GCM extras, as Google Play services hands them to the app's receiver. */
    public Device push(Bundle extras) {
        // Android's FLAG_UPDATE_CURRENT replaces the extras of the pending intent that the last notification holds, where
        // Robolectric adds the new ones to the old: they are put aside while the app may update it, and come back if it did not
        Intent held = lastNotification == null || lastNotification.contentIntent == null ? null : shadowOf(lastNotification.contentIntent).getSavedIntent();
        Bundle old = held == null ? null : held.getExtras();
        if (held != null) {
            held.replaceExtras((Bundle) null);
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()).putExtras(extras);
        app().sendOrderedBroadcast(intent, null);
        settle();
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            // Android runs the service the receiver started; here it runs at once
            try {
                Class<?> type = Class.forName(service.getComponent() == null ? "" : service.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), service).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                // a service of another app, or one this device does not run
            }
        }
        if (held != null && held.getExtras() == null) {
            held.replaceExtras(old);
        }
        android.app.Notification shown = latestNotification();
        if (shown != null && shown != lastNotification) {
            lastNotification = shown;
            log.add("notification: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        return settle();
    }

    private android.app.Notification lastNotification;

    private android.app.Notification latestNotification() {
        List<android.app.Notification> all = shadowOf((android.app.NotificationManager) app()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Leaves the app with the Home button: the shown activity is paused and stopped, and comes back on the next start. */
    public Device home() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        return settle();
    }

    /** Taps the system notification shown last (what a person does in the notification shade). */
    public Device openNotification() throws Exception {
        android.app.Notification shown = latestNotification();
        if (shown == null) {
            throw new IllegalStateException("no notification is shown");
        }
        shown.contentIntent.send();
        return settle();
    }

    /** The device's contacts: one "name;phone" a line of the file, served by a contacts provider. */
    public Device contacts(File file) throws IOException {
        Contacts.rows = java.nio.file.Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8);
        Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        return this;
    }

    /** Robolectric's stand-in for the contacts provider: the phone numbers of the contacts file. */
    public static class Contacts extends android.content.ContentProvider {
        static List<String> rows = new ArrayList<String>();

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"contact_id", "display_name", "data1"});
            for (int i = 0; i < rows.size(); i++) {
                String[] parts = rows.get(i).split(";", 2);
                if (parts.length == 2) {
                    cursor.addRow(new Object[]{i + 1, parts[0].trim(), parts[1].trim()});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the waiting camera or gallery request with a picture or video file (a camera also writes it where the app asked). */
    public Device answer(File file) throws IOException {
        if (pending == null) {
            throw new IllegalStateException("no camera or gallery request is waiting");
        }
        Uri output = pending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null && "file".equals(output.getScheme())) {
            new File(output.getPath()).getParentFile().mkdirs();
            Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (file.getName().endsWith(".mp4")) {
            decode(file, file.getPath(), output == null ? file.getPath() : output.getPath());
        }
        Intent data = new Intent().setData(Uri.fromFile(file));
        shadowOf(pendingFrom).receiveResult(pending.intent, Activity.RESULT_OK, data);
        pending = null;
        return settle();
    }

    /**
     * What the device's decoder reads of a video for the paths it is known by: its length from the
     * MP4/3GP header's mvhd box; with no decoder here, its frames read as one plain picture.
     */
    private static void decode(File file, String... paths) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(bytes);
        int at = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("mvhd");
        String duration = null;
        if (at >= 0 && at + 36 <= bytes.length) {
            boolean wide = bytes[at + 4] == 1;
            long scale = header.getInt(at + (wide ? 24 : 16)) & 0xffffffffL;
            long length = wide ? header.getLong(at + 28) : header.getInt(at + 20) & 0xffffffffL;
            duration = scale == 0 ? null : String.valueOf(length * 1000 / scale);
        }
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (String path : paths) {
            for (long time = -1; time <= 1; time++) {
                ShadowMediaMetadataRetriever.addFrame(path, time, frame);
            }
            if (duration != null) {
                ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            }
        }
    }

    /**
     * Under Robolectric a WebView loads nothing; this does its part for the shown one. With an
     * address (a link followed in its page), its WebViewClient is asked first, as Android asks it;
     * if the client lets it load, the page is fetched with the web view's cookies, a redirect is
     * followed the same way, and the page's text and links are logged. Without one, the web view's
     * current page is fetched.
     */
    public Device web(String url) throws IOException {
        WebView view = findWebView(roots());
        if (view == null) {
            throw new IllegalArgumentException("no web view is shown");
        }
        if (url == null) {
            url = shadowOf(view).getLastLoadedUrl();
        } else if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            return settle();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        int status = connection.getResponseCode();
        if (status / 100 == 3) {
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return web(location);
        }
        view.loadUrl(url);
        InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
        Scanner scanner = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
        String page = scanner != null && scanner.hasNext() ? scanner.next() : "";
        connection.disconnect();
        log.add("web page " + url + " (" + status + "): " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(page);
        while (link.find()) {
            log.add("web link \"" + link.group(2) + "\" -> " + link.group(1));
        }
        return settle();
    }

    private static WebView findWebView(List<View> views) {
        for (View view : views) {
            if (view instanceof WebView && view.isShown()) {
                return (WebView) view;
            }
            if (view instanceof ViewGroup) {
                List<View> children = new ArrayList<View>();
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    children.add(((ViewGroup) view).getChildAt(i));
                }
                WebView found = findWebView(children);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Holds a QR code before the shown scanner's camera, which reports it when it is scanning. */
    public Device scan(String code) {
        for (View root : roots()) {
            View scanner = scanner(root);
            if (scanner != null) {
                log.add(((ScannerView) scanner).deliverScan(code) ? "scanned " + code : "the scanner is not scanning");
                return settle();
            }
        }
        throw new IllegalStateException("no scanner is shown");
    }

    private static View scanner(View view) {
        if (view instanceof ScannerView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scanner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- the device's network and media store

    /** Turns the network off or on and sends the system's connectivity broadcast (the server stays up). */
    public Device network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(on ? info : null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        return settle();
    }

    private final MatrixCursor media = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "date_added"});

    /** Adds a picture or video file to the device's media store (what the gallery lists), newest last. */
    public Device media(File file) throws IOException {
        if (media.getCount() == 0) {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
                @Override
                public boolean onCreate() {
                    return true;
                }

                @Override
                public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                    // rows of the asked kind (images or video), newest first; thumbnails are none
                    String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
                    MatrixCursor rows = new MatrixCursor(projection);
                    for (int i = media.getCount() - 1; i >= 0 && !uri.getPath().contains("thumbnails"); i--) {
                        media.moveToPosition(i);
                        String type = media.getString(2);
                        if (type.startsWith(kind.equals("images") ? "image/" : "video/")
                                && (args == null || args.length == 0 || args[0].equals(type))) {
                            MatrixCursor.RowBuilder row = rows.newRow();
                            for (String column : projection) {
                                row.add(media.getString(media.getColumnIndex(column)));
                            }
                        }
                    }
                    return rows;
                }

                @Override
                public String getType(Uri uri) {
                    return null;
                }

                @Override
                public Uri insert(Uri uri, ContentValues values) {
                    return null;
                }

                @Override
                public int delete(Uri uri, String selection, String[] args) {
                    return 0;
                }

                @Override
                public int update(Uri uri, ContentValues values, String selection, String[] args) {
                    return 0;
                }
            });
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".3gp") ? "video/3gpp"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        media.addRow(new Object[]{media.getCount() + 1, file.getAbsolutePath(), type, System.currentTimeMillis() / 1000});
        if (type.startsWith("video/")) {
            decode(file, file.getAbsolutePath());
        }
        return settle();
    }

    // ---- showing

    /** What happened since the last call (toasts, intents to other apps). */
    public List<String> events() {
        List<String> events = new ArrayList<String>(log);
        log.clear();
        return events;
    }

    /** The screen as a view tree: class, id name, text, shown or hidden, enabled or not. */
    public String tree() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            out.append(activity() == null || root != activity().getWindow().getDecorView() ? "[dialog]\n" : "[" + activity().getClass().getSimpleName() + "]\n");
            tree(root, 0, out);
        }
        return out.toString();
    }

    private void tree(View view, int depth, StringBuilder out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String id = idName(view);
        String text = null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() != null ? "hint:" + textView.getHint() : null;
        }
        boolean leaf = !(view instanceof ViewGroup) || view instanceof AdapterView;
        if (id != null || text != null || leaf || view instanceof AdapterView) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null) {
                out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            }
            if (view.getVisibility() != View.VISIBLE) {
                out.append(" (hidden)");
            }
            if (!view.isEnabled()) {
                out.append(" (disabled)");
            }
            out.append('\n');
            depth++;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), depth, out);
            }
        }
    }

    /** Saves the screen as a PNG (the dialog on top, if one shows), as it shows once running view animations have ended. */
    public File screenshot(File file) throws IOException {
        View root = roots().get(0);
        long now = drawnNow(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // a first frame binds pending layout animations to their views, which then run their course as the rest
        root.draw(new Canvas(bitmap));
        bitmap.eraseColor(0);
        endAnimations(root, now);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * A view animation reads the drawing time that a device's frames move on (a window's drawn here has none): it is
     * set to now, the time that ran the animations here; returns it.
     */
    private static long drawnNow(View root) {
        long now = SystemClock.uptimeMillis();
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            java.lang.reflect.Field time = info.getType().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info.get(root), now);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return now;
    }

    /** Running view animations are taken to have run their course by now. */
    private static void endAnimations(View view, long now) {
        Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded()) {
            animation.setStartTime(now - animation.computeDurationHint());
            // the frame that finds an animation ended still draws the one before: that frame is had here
            animation.getTransformation(now, new Transformation());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i), now);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return text.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
