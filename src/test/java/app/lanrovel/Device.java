package app.lanrovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import camera.Camera;
import com.android.vending.billing.IInAppBillingService;
import printer.Printer;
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
    private boolean mediaStoreReady;
    private Activity pendingResultCaller;

    /** The static fields of the app's own classes, and the values that a new process starts with. */
    private static Map<java.lang.reflect.Field, Object> processDefaults;

    /**
     * Starts the app's process afresh: the static fields of its classes (app.lanrovel, v4.app.lanrovel,
     * ai.fritz in target/classes) go back to what a new process has, as taken before the app first
     * ran in this test JVM; a collection or Bundle that a field starts with is emptied again.
     */
    private static void newProcess() {
        try {
            if (processDefaults == null) {
                processDefaults = new java.util.HashMap<>();
                Path root = Paths.get(MainMenu.class.getResource("MainMenu.class").toURI()).getParent().getParent().getParent();
                List<Path> classFiles;
                try (Stream<Path> files = Files.walk(root)) {
                    classFiles = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
                }
                for (Path file : classFiles) {
                    String name = root.relativize(file).toString().replace(".class", "").replace(java.io.File.separatorChar, '.');
                    if (name.startsWith("app.lanrovel.") || name.startsWith("v4.app.lanrovel.") || name.startsWith("ai.fritz.")) {
                        keepDefaults(name);
                    }
                }
            }
            for (Map.Entry<java.lang.reflect.Field, Object> field : processDefaults.entrySet()) {
                Object value = field.getValue();
                if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (value instanceof android.os.Bundle) {
                    ((android.os.Bundle) value).clear();
                }
                field.getKey().set(null, value);
            }
        } catch (IllegalAccessException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void keepDefaults(String className) throws IllegalAccessException {
        try {
            for (java.lang.reflect.Field field : Class.forName(className, false, Device.class.getClassLoader()).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    processDefaults.put(field, field.get(null));
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // a class that this build leaves out
        }
    }

    public Device(StubServer server) {
        newProcess();
        // The device has been on a while: its clocks are well past boot.
        ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).idleFor(Duration.ofMinutes(10));
        CameraLink.reset();
        this.server = server;
        System.setProperty("lanrovel.server", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d4e8b706");
        useStore(new IInAppBillingService.Unpaid());
    }

    /** The Play Store billing service that the app binds to: unpaid unless a test hands in its own. */
    public void useStore(IInAppBillingService.Stub store) {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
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

    /** The welcome tutorial counts as seen: its preference as the tutorial's last page leaves it. */
    public void welcomeSeen() {
        app.getSharedPreferences("start_welcome00", Context.MODE_PRIVATE).edit()
                .putString("start_welcome_XML00", "1").commit();
    }

    /** Launches the app and signs in on the sign-in screen, with the welcome tutorial already seen. */
    public Device launchSignedIn(String email, String password) {
        welcomeSeen();
        launch();
        type("insert_email", email);
        type("insert_password", password);
        tap("signin_Btn");
        return this;
    }

    /**
     * Starts the app again as a new process would be: the Activities end, the app's static state
     * starts afresh, while preferences, files and the server's state stay; then StartApp is launched
     * as the launcher does.
     */
    public Device restart() {
        return restart(new Intent(app, StartApp.class));
    }

    /**
     * Starts the app with a link, as the system does when the user opens one: a new process, and
     * the Activity whose intent filter takes the link (by the manifest) gets it.
     */
    public Device openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        android.content.pm.ResolveInfo opener = app.getPackageManager().resolveActivity(intent, 0);
        if (opener == null) {
            throw new IllegalArgumentException("No screen of the app opens " + url);
        }
        return restart(intent.setClassName(app, opener.activityInfo.name));
    }

    private Device restart(Intent launch) {
        idle();
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            if (!entry.stopped) {
                entry.controller.pause().stop();
            }
            entry.controller.destroy();
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Intents the old process sent and nobody handled
        }
        pendingResult = null;
        pendingResultCaller = null;
        ShadowDialog.reset();
        ShadowToast.reset();
        newProcess();
        return launch(launch);
    }

    /**
     * Signs a user in on another phone (its own device id, the model "Tablet X"), as that phone's app
     * does: the server's sign-in call. Returns the server's answer.
     */
    public String signInOnAnotherPhone(String email, String password) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/v2/auth/login/app").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(new org.json.JSONObject(Map.of("loginId", email, "password", password, "mac", "a71c0e9f2b6d4835",
                    "appVersion", "1.0", "osVersion", "34", "deviceName", "Tablet+X")).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Pairs a printer with this device: a bonded Bluetooth device that the printer stand-in answers for. */
    public Printer pairPrinter(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return new Printer(address);
    }

    /**
     * Gives the device a front camera (the camera stand-in films through it) and the OpenGL ES 2
     * that the preview views ask for.
     */
    public Camera installCamera() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        return new Camera(64, 48);
    }

    /** The camera films this many frames into the app, which handles each; false if the app is not filming. */
    public boolean film(Camera camera, int frames) {
        boolean filming = true;
        for (int i = 0; i < frames && filming; i++) {
            filming = CameraLink.film(camera);
            idle();
        }
        return filming;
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

    /**
     * True while another thread runs the app's own code (AsyncTasks, upload threads, handlers) or loads
     * an image, while an AsyncTask waits to run, or while a Looper thread (the print sender) has a
     * message due that it has not handled yet.
     */
    private static boolean backgroundBusy() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            return true;
        }
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                return true;
            }
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("app.lanrovel.") || name.startsWith("v4.app.lanrovel.") || name.startsWith("ai.fritz.")
                        || name.equals("com.bumptech.glide.load.engine.DecodeJob") || name.startsWith("com.google.android.exoplayer2.")) {
                    return true;
                }
            }
        }
        return false;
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

    /**
     * Finds a view by its id name, in the open dialog first, then on the top Activity. "#N" names
     * a numeric id (rows that a screen renumbers); a suffix "@k" takes the k-th such view (from 0)
     * in layout order instead of the first.
     */
    public View find(String idName) {
        int slash = idName.indexOf('/');
        if (idName.indexOf('[') > 0 && slash > 0) {
            return inRow(idName.substring(0, slash), idName.substring(slash + 1));
        }
        if (idName.indexOf('[') > 0 && idName.endsWith("]")) {
            int open = idName.indexOf('[');
            return ((ViewGroup) find(idName.substring(0, open))).getChildAt(Integer.parseInt(idName.substring(open + 1, idName.length() - 1)));
        }
        int at = idName.lastIndexOf('@');
        int index = at < 0 ? 0 : Integer.parseInt(idName.substring(at + 1));
        String name = at < 0 ? idName : idName.substring(0, at);
        int id = name.startsWith("#") ? Integer.parseInt(name.substring(1)) : idOf(name);
        List<View> found = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), id, found);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), id, found);
        }
        if (found.size() <= index) {
            throw new IllegalArgumentException("No view " + idName + " on " + describeTop());
        }
        return found.get(index);
    }

    /**
     * A view of a row that a screen renumbered: "LIST[i]/ID" is the view that has id ID in the
     * layout of the i-th row of the list LIST (found by its place in a fresh row of that kind).
     */
    private View inRow(String list, String idName) {
        int open = list.indexOf('[');
        ViewGroup rows = (ViewGroup) find(list.substring(0, open));
        View row = rows.getChildAt(Integer.parseInt(list.substring(open + 1, list.length() - 1)));
        try {
            View template = row.getClass().getConstructor(Context.class).newInstance(app);
            List<Integer> path = new ArrayList<>();
            if (!pathTo(template, idOf(idName), path)) {
                throw new IllegalArgumentException("No " + idName + " in a " + row.getClass().getSimpleName());
            }
            View view = row;
            for (int index : path) {
                view = ((ViewGroup) view).getChildAt(index);
            }
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean pathTo(View view, int id, List<Integer> path) {
        if (view.getId() == id) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                path.add(i);
                if (pathTo(((ViewGroup) view).getChildAt(i), id, path)) {
                    return true;
                }
                path.remove(path.size() - 1);
            }
        }
        return false;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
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
        tap(find(idName));
    }

    public void tap(View view) {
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

    /**
     * Drags across a view from (x1, y1) to (x2, y2), in the view's own pixels at the start. The
     * touches go to the view's window, as a finger's do, so a view that moves under the finger
     * sees it where it is. Each move event carries the point before it as history, as a touch
     * screen batches its samples.
     */
    public void drag(String idName, float x1, float y1, float x2, float y2) {
        View view = find(idName);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x1 += at[0];
        x2 += at[0];
        y1 += at[1];
        y2 += at[1];
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            float hx = x1 + (x2 - x1) * (i - 0.5f) / steps;
            float hy = y1 + (y2 - y1) * (i - 0.5f) / steps;
            MotionEvent move = MotionEvent.obtain(time, time + i * 16 - 8, MotionEvent.ACTION_MOVE, hx, hy, 0);
            move.addBatch(time + i * 16, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 1f, 1f, 0);
            root.dispatchTouchEvent(move);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + steps * 16 + 16, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** Drags a scrolling view upwards, one screenful at a time, until done holds (at most 40 times). */
    public void scrollUntil(String idName, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            View view = find(idName);
            drag(idName, view.getWidth() / 2f, view.getHeight() - 5, view.getWidth() / 2f, 5);
        }
    }

    /** Whether the server was asked for this path within about two seconds (a screen may load in the background). */
    public boolean waitForRequest(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (server.requests.stream().anyMatch(r -> r.contains(path))) {
                return true;
            }
            idle();
            Thread.sleep(20);
        }
        return false;
    }

    /** Taps a view, expecting the app to end its process (System.exit): the exit status, or null if it did not. */
    @SuppressWarnings("removal")
    public Integer tapExpectingExit(String idName) {
        SecurityManager before = System.getSecurityManager();
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            tap(idName);
        } catch (SecurityException exited) {
            // the process ended
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    public void type(String idName, String text) {
        View view = find(idName);
        view.requestFocusFromTouch();
        if (view.getContext() instanceof Activity) {
            shadowOf((Activity) view.getContext()).setCurrentFocus(view);
        }
        ((EditText) view).setText(text);
        idle();
    }

    /** Picks an item of a spinner or a list on the screen, by its position or its text. */
    public void pick(String idName, String item) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        int position = position(list, item);
        if (list instanceof ListView) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else {
            list.setSelection(position);
        }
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

    /** Answers a gallery pick with this file, as the device's media store would hand it out. */
    public void answerPickedFile(String path) {
        if (!mediaStoreReady) {
            Robolectric.setupContentProvider(MediaStoreFiles.class, "media");
            mediaStoreReady = true;
        }
        MediaStoreFiles.paths.add(path);
        Uri uri = Uri.parse("content://media/external/images/media/" + MediaStoreFiles.paths.size());
        answer(Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The device's media store, as far as a picked image's file path goes. */
    public static class MediaStoreFiles extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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
