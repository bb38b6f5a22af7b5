package app.lanrovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

/**
 * Plays the device for the app under Robolectric: it starts each Activity that the app starts,
 * returns to the one below when one finishes, answers permission requests, waits for the app's
 * background work, and taps, types and reads the screen as a user would.
 */
public class Device {

    /** One Activity on the back stack, with the request code its caller waits for (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    public final StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Set<String> deniedPermissions = new HashSet<>();
    private final Set<Object> answeredRequests = new HashSet<>();
    /** Intents that left the app, oldest first. */
    public final List<Intent> leftApp = new ArrayList<>();
    /** An Intent of another app that waits for a result, and who asked for it. */
    private ShadowActivity.IntentForResult pendingResult;
    private Activity pendingResultCaller;

    public Device(StubServer server) {
        this.server = server;
        System.setProperty("lanrovel.server", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d4e8b706");
    }

    /** Starts the server on a free port and a device that uses it. */
    public static Device withServer() throws IOException {
        return new Device(StubServer.start(0));
    }

    /** Launches StartApp as the launcher does and waits until the app waits for the user. */
    public Device launch() {
        return launch(new Intent(app, StartApp.class));
    }

    public Device launch(Intent intent) {
        open(intent, null, -1);
        idle();
        return this;
    }

    /** Answers the next permission requests for this permission with "deny". */
    public void deny(String permission) {
        deniedPermissions.add(permission);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the app until nothing is left to do now: main looper, background tasks, timers. */
    public void idle() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30_000;
        long advanced = 0;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            looper.idle();
            if (step()) {
                quiet = 0;
                continue;
            }
            if (backgroundBusy()) {
                quiet = 0;
                sleep(5);
                continue;
            }
            Duration next = looper.getNextScheduledTaskTime();
            long wait = next.toMillis() - SystemClock.uptimeMillis();
            if (next.toMillis() > 0 && wait <= 5_000 && advanced < 60_000) {
                looper.idleFor(Duration.ofMillis(Math.max(wait, 1)));
                advanced += Math.max(wait, 1);
                quiet = 0;
                continue;
            }
            quiet++;
            sleep(5);
        }
    }

    private static boolean backgroundBusy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Handles started and finished Activities and permission requests; true if anything was done. */
    private boolean step() {
        boolean acted = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            acted = true;
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            ShadowActivity.IntentForResult forResult = null;
            Activity callerActivity = null;
            for (int i = stack.size() - 1; i >= 0 && forResult == null; i--) {
                ShadowActivity shadow = shadowOf(stack.get(i).controller.get());
                ShadowActivity.IntentForResult peek = shadow.peekNextStartedActivityForResult();
                if (peek != null && peek.intent.filterEquals(started)) {
                    forResult = shadow.getNextStartedActivityForResult();
                    caller = stack.get(i);
                    callerActivity = caller.controller.get();
                }
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                continue; // the system's permission dialog, answered below
            }
            if (isOwnActivity(started)) {
                open(started, caller, forResult == null ? -1 : forResult.requestCode);
            } else {
                leftApp.add(started);
                if (forResult != null) {
                    pendingResult = forResult;
                    pendingResultCaller = callerActivity;
                }
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                acted = true;
                close(i);
            }
        }
        Activity top = top();
        if (top != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && answeredRequests.add(request)) {
                acted = true;
                answerPermissions(top, request);
            }
        }
        return acted;
    }

    private boolean isOwnActivity(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(app.getPackageName());
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No such Activity: " + intent.getComponent(), e);
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        controller.windowFocusChanged(true);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        boolean wasTop = index == stack.size();
        entry.controller.pause().stop().destroy();
        if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
            ShadowActivity shadow = shadowOf(entry.controller.get());
            shadowOf(entry.caller.controller.get())
                    .callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (wasTop && top != null && top.stopped && !top.controller.get().isFinishing()) {
            top.stopped = false;
            top.controller.restart().resume();
            top.controller.windowFocusChanged(true);
        }
    }

    private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request) {
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            boolean denied = deniedPermissions.contains(permission)
                    || deniedPermissions.contains(permission.substring(permission.lastIndexOf('.') + 1));
            if (denied) {
                shadowOf(app).denyPermissions(permission);
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app).grantPermissions(permission);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    // ---- what the user does ----

    /** The dialog on top of the screen, if one is showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Finds a view by its id name, in the open dialog first, then on the top Activity. */
    public View find(String idName) {
        int id = idOf(idName);
        Dialog dialog = dialog();
        View view = null;
        if (dialog != null && dialog.getWindow() != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null && top() != null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("No view " + idName + " on " + describeTop());
        }
        return view;
    }

    private static int idOf(String idName) {
        for (Class<?> ids : new Class<?>[]{R.id.class, android.R.id.class}) {
            try {
                return ids.getField(idName).getInt(null);
            } catch (ReflectiveOperationException ignored) {
                // try the next set of ids
            }
        }
        switch (idName) {
            case "positive": return android.R.id.button1;
            case "negative": return android.R.id.button2;
            case "neutral": return android.R.id.button3;
            default: throw new IllegalArgumentException("Unknown id name " + idName);
        }
    }

    /** Taps the middle of a view (touch down, touch up), then waits for the app. */
    public void tap(String idName) {
        View view = find(idName);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = view.dispatchTouchEvent(down);
        handled |= view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        if (!handled) {
            view.performClick();
        }
        idle();
    }

    /** Drags across a view from (x1, y1) to (x2, y2), in the view's own pixels. */
    public void drag(String idName, float x1, float y1, float x2, float y2) {
        View view = find(idName);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            float x = x1 + (x2 - x1) * i / 10f;
            float y = y1 + (y2 - y1) * i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    public void type(String idName, String text) {
        View view = find(idName);
        view.requestFocus();
        ((EditText) view).setText(text);
        idle();
    }

    /** Picks an item of a spinner, by its position or its text. */
    public void pick(String idName, String item) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        list.setSelection(position(list, item));
        idle();
    }

    private static int position(AdapterView<?> list, String item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(item)) {
                return i;
            }
        }
        return Integer.parseInt(item);
    }

    /** Picks an item of the open list dialog, by its position or its text. */
    public void pick(String item) {
        Dialog dialog = dialog();
        if (!(dialog instanceof AlertDialog) || ((AlertDialog) dialog).getListView() == null) {
            throw new IllegalStateException("No list dialog is open");
        }
        ListView list = ((AlertDialog) dialog).getListView();
        int position = position(list, item);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Presses the back key: on the open dialog if there is one, else on the top Activity. */
    public void back() {
        Dialog dialog = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
        idle();
    }

    /** Answers the Intent of another app that waits for a result. */
    public void answer(int resultCode, Intent data) {
        if (pendingResult == null) {
            throw new IllegalStateException("No Intent waits for a result");
        }
        shadowOf(pendingResultCaller).receiveResult(pendingResult.intent, resultCode, data);
        pendingResult = null;
        pendingResultCaller = null;
        idle();
    }

    // ---- what the user sees ----

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the open dialog: title, message, list items, buttons, and its own text views. */
    public String dialogText() {
        Dialog dialog = dialog();
        if (dialog == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), text, "");
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            ListView list = ((AlertDialog) dialog).getListView();
            for (int i = 0; i < list.getCount(); i++) {
                text.append("  item ").append(i).append(": ").append(list.getItemAtPosition(i)).append('\n');
            }
        }
        return text.toString();
    }

    private String describeTop() {
        return top() == null ? "no screen" : top().getClass().getSimpleName();
    }

    /** Everything the user sees now, as text. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        text.append("screen: ").append(describeTop()).append('\n');
        if (top() != null) {
            collectTexts(top().getWindow().getDecorView(), text, "  ");
        }
        String dialog = dialogText();
        if (dialog != null) {
            text.append("dialog:\n").append(dialog);
        }
        if (toast() != null) {
            text.append("last toast: ").append(toast()).append('\n');
        }
        for (Intent intent : leftApp) {
            text.append("left the app: ").append(intent.toUri(0)).append('\n');
        }
        return text.toString();
    }

    private void collectTexts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if ((shown == null || shown.length() == 0) && view instanceof EditText) {
                shown = "(" + ((EditText) view).getHint() + ")";
            }
            if (shown != null && shown.length() > 0) {
                out.append(indent).append(idName(view)).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out, indent);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }

    /** Saves a picture of the top Activity's window, with the open dialog's drawn over it. */
    public void savePng(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
