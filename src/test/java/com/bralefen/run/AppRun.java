package com.bralefen.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.PushStandIn;

/**
 * One run of the app: the Application from the manifest has already run onCreate when {@link #run}
 * starts. Arguments (see README):
 * <pre>
 *   [--activity CLASS [key[:type]=value ...]] | [--link URI]   what to launch (default: the launcher)
 *   [--wait MS]                                          time after each step (3000), real and main-looper
 *   [--out DIR]                                          where screens go (target/start)
 *   [--data DIR]                                         backend answers (src/test/resources/backend)
 *   [--pref KEY[:TYPE]=VALUE ...]                        a value in the app's preferences before the launch
 *   then steps: --click ID | --click text=TEXT | --longclick ID | --longclick text=TEXT | --type ID=TEXT | --back
 *               | --push JSON | --h5 'METHOD JSON' | --h5 'NAME.METHOD JSON'
 *               | --qchat JSON (the chat server pushes a group message over the long link)
 *               | --activity CLASS (started from the screen on top)
 * </pre>
 * Each screen is written as NN-Activity.png and NN-Activity.txt (its view tree): a screen that is
 * left (it starts another or finishes) as it was then, and the screen on top after the launch and
 * after each step; every intent the app sends is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    static final String ARGS = "bralefen.start.args";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private File out = new File("target/start");
    private long waitMs = 3000;
    private int screens;
    private android.widget.Toast lastToast;
    private String lastScript;
    private final java.util.Set<Activity> dumped = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** A screen started for a result: the screen that asked for it and the intent it sent. */
    private final java.util.Map<Activity, Object[]> askedBy = new java.util.IdentityHashMap<>();

    static final String DEFAULT_DATA = "src/test/resources/backend";
    private static BackendStandIn backend;
    private static PushStandIn pushServer;
    /** The started services of the manifest, created once each as Android creates them. */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private final java.util.Set<android.app.Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /**
     * Starts the backend stand-in and the push stand-in before the application is created and points
     * the app's settings at them; the requests the app sends go to OUT/backend-requests.txt.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        String[] args = System.getProperty(ARGS, "").split("\u0001");
        File data = new File(DEFAULT_DATA);
        File outDir = new File("target/start");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--data")) data = new File(args[i + 1]);
            if (args[i].equals("--out")) outDir = new File(args[i + 1]);
        }
        if (!data.isDirectory()) throw new IllegalArgumentException("--data: no folder " + data);
        outDir.mkdirs();
        File record = new File(outDir, "backend-requests.txt");
        record.delete();
        backend = new BackendStandIn(data, record);
        System.out.println("backend: " + backend.startAndPointApp(0) + " answering from " + data + ", requests in " + record);
        pushServer = new PushStandIn();
        System.out.println("push server: " + pushServer.startAndPointApp(backend));
    }

    @AfterClass
    public static void stopBackend() throws IOException {
        if (backend != null) backend.stop();
        if (pushServer != null) pushServer.stop();
    }

    @Test
    public void run() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // The device's cameras, a back and a front one, as a phone has: they open and give no frames.
        for (int facing : new int[] {android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
        // A bound service of the manifest connects with its name and a binder, as on a device
        // (Robolectric hands null for both unless told).
        android.content.pm.ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (android.content.pm.ServiceInfo service : services == null ? new android.content.pm.ServiceInfo[0] : services) {
            android.content.ComponentName name = new android.content.ComponentName(app, service.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, new android.os.Binder());
        }
        // The app's runtime permissions are granted when it asks, as a user taps allow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Android creates the manifest's content providers (AndroidX Startup's among them) as the
        // process starts; Robolectric leaves them to the test.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // Created from the manifest's own entry, so that its flags (a FileProvider's
            // grantUriPermissions) hold as on a device.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty(ARGS, "").split("\u0001")));
        args.removeIf(String::isEmpty);
        Intent launch = null;
        List<String[]> steps = new ArrayList<>();
        android.content.SharedPreferences.Editor prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            switch (a) {
                case "--activity":
                    // after the steps began: a step that starts it from the screen on top (after a sign-in)
                    if (!steps.isEmpty()) { steps.add(new String[]{a, args.get(++i)}); break; }
                    launch = new Intent().setClassName(app, args.get(++i));
                    while (i + 1 < args.size() && !args.get(i + 1).startsWith("--")) {
                        String[] kv = args.get(++i).split("=", 2);
                        putExtra(launch, kv[0], kv.length > 1 ? kv[1] : "");
                    }
                    break;
                case "--link":
                    launch = redirect(new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(++i))));
                    break;
                case "--wait": waitMs = Long.parseLong(args.get(++i)); break;
                case "--out": out = new File(args.get(++i)); break;
                case "--data": i++; break;
                case "--pref": {
                    String[] kv = args.get(++i).split("=", 2), nt = kv[0].split(":", 2);
                    String type = nt.length > 1 ? nt[1] : "string", value = kv.length > 1 ? kv[1] : "";
                    if (type.equals("boolean")) prefs.putBoolean(nt[0], Boolean.parseBoolean(value));
                    else if (type.equals("int")) prefs.putInt(nt[0], Integer.parseInt(value));
                    else if (type.equals("long")) prefs.putLong(nt[0], Long.parseLong(value));
                    else prefs.putString(nt[0], value);
                    break;
                }
                case "--click": case "--longclick": case "--type": case "--push": case "--h5": case "--qchat": steps.add(new String[]{a, args.get(++i)}); break;
                case "--back": steps.add(new String[]{a}); break;
                default: throw new IllegalArgumentException("unknown argument " + a);
            }
        }
        prefs.commit();
        out.mkdirs();
        System.out.println("application: " + app.getClass().getName() + " (onCreate done)");
        if (launch == null) {
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) throw new IllegalStateException("the manifest has no launcher activity");
        }
        open(launch);
        settle();
        for (String[] step : steps) {
            System.out.println("step: " + String.join(" ", step));
            Activity top = top();
            if (top == null) throw new IllegalStateException("no activity on screen for " + step[0]);
            switch (step[0]) {
                case "--click": click(top, step[1]); break;
                case "--longclick": longClick(top, step[1]); break;
                case "--type": {
                    String[] kv = step[1].split("=", 2);
                    View v = find(top, kv[0]);
                    if (!(v instanceof EditText)) throw new IllegalArgumentException(kv[0] + " is not an EditText");
                    ((EditText) v).setText(kv.length > 1 ? kv[1] : "");
                    break;
                }
                case "--push": push(step[1]); break;
                case "--h5": h5(top, step[1]); break;
                case "--qchat": com.bralefen.standin.ShadowLongLinkManager.pushGroupMsg(step[1]); break;
                case "--activity": top.startActivity(new Intent().setClassName(app, step[1])); break;
                default: top.onBackPressed(); break;
            }
            settle();
        }
    }

    /**
     * The push stand-in sends the JSON: to the room that its "roomid" names, else to the signed-in
     * user. The app's push client takes it from there.
     */
    private static void push(String json) {
        System.out.println("  pushed to " + pushServer.push(json) + " client(s)");
    }

    /**
     * The room's plugin page calls the app as its script would ({@code window.h5plugin.postMessage(
     * method, callback, params)}): "METHOD JSON"; "NAME.METHOD JSON" calls another interface of the
     * page ({@code window.NAME.METHOD(JSON)}). Robolectric's WebView runs no script.
     */
    private static void h5(Activity a, String call) throws ReflectiveOperationException {
        String[] mp = call.split(" ", 2), nm = mp[0].split("\\.", 2);
        String json = mp.length > 1 ? mp[1] : "{}";
        View page = pluginPage(a);
        if (page == null) throw new IllegalArgumentException("no plugin page shown on " + a.getClass().getSimpleName());
        Object bridge = shadowOf((android.webkit.WebView) page).getJavascriptInterface(nm.length > 1 ? nm[0] : "h5plugin");
        if (bridge == null) throw new IllegalArgumentException("the plugin page has no interface " + nm[0]);
        Method post = nm.length > 1 ? bridge.getClass().getMethod(nm[1], String.class)
                : bridge.getClass().getMethod("postMessage", String.class, String.class, String.class);
        post.setAccessible(true);
        if (nm.length > 1) post.invoke(bridge, json); else post.invoke(bridge, mp[0], "", json);
    }

    /** The plugin page shown on a screen, or null. */
    private static View pluginPage(Activity a) {
        View page = null;
        for (View root : roots(a)) if (page == null) page = findPluginPage(root);
        return page;
    }

    private static View findPluginPage(View v) {
        if (!v.isShown()) return null;
        if (v.getClass().getName().equals("com.bralefen.views.H5PluginWebView")) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findPluginPage(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * An extra named {@code key:int}, {@code key:long} or {@code key:boolean} takes that type; {@code key:lives}
     * is a parcelable list of lives from a JSON array of the backend's feed entries; one named
     * {@code key:CLASS} (a Parcelable Kotlin class) is that class made from its first comma-separated
     * constructor arguments (the rest keep their defaults); any other is a string.
     */
    private static void putExtra(Intent intent, String name, String value) {
        String[] nt = name.split(":", 2);
        String type = nt.length > 1 ? nt[1] : "string";
        switch (type) {
            case "int": intent.putExtra(nt[0], Integer.parseInt(value)); break;
            case "long": intent.putExtra(nt[0], Long.parseLong(value)); break;
            case "boolean": intent.putExtra(nt[0], Boolean.parseBoolean(value)); break;
            case "string": intent.putExtra(nt[0], value); break;
            case "lives": intent.putParcelableArrayListExtra(nt[0], lives(value)); break;
            default:
                if (!type.contains(".")) throw new IllegalArgumentException("extra " + name + ": type is int, long, boolean, lives or a Parcelable class");
                intent.putExtra(nt[0], parcelable(type, value.split(",")));
        }
    }

    /** A Kotlin class made by its constructor with defaults: the given arguments first, the others left to their defaults. */
    private static android.os.Parcelable parcelable(String className, String[] values) {
        try {
            for (java.lang.reflect.Constructor<?> c : Class.forName(className).getConstructors()) {
                Class<?>[] types = c.getParameterTypes();
                // (a private constructor's accessor ends on the marker too, with no mask before it)
                if (types.length < 2 || types[types.length - 2] != int.class
                        || !types[types.length - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker")) continue;
                int n = types.length - 2;
                Object[] args = new Object[types.length];
                int mask = 0;
                for (int i = 0; i < n; i++) {
                    Class<?> t = types[i];
                    String v = i < values.length ? values[i] : null;
                    if (v == null) mask |= 1 << i;
                    args[i] = t == String.class ? v : t == Uri.class ? (v == null ? null : Uri.parse(v))
                            : t == long.class ? (v == null ? 0L : Long.parseLong(v)) : t == int.class ? (v == null ? 0 : Integer.parseInt(v))
                            : t == boolean.class ? (v != null && Boolean.parseBoolean(v)) : null;
                }
                args[n] = mask;
                return (android.os.Parcelable) c.newInstance(args);
            }
            throw new IllegalArgumentException(className + " has no constructor with defaults");
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    /** Each entry ({@code {"type":1,"author":{...},"feed":{...}}}, as {@code FEED/url} answers) read as the app reads it. */
    private static ArrayList<com.bralefen.bean.feed.LiveFeed> lives(String json) {
        ArrayList<com.bralefen.bean.feed.LiveFeed> out = new ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                out.add((com.bralefen.bean.feed.LiveFeed) com.bralefen.bean.feed.BaseFocusFeed.parseBaseFocusFeed(array.getJSONObject(i)));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("lives: " + e.getMessage());
        }
        return out;
    }

    /**
     * Clicks the view with this id name (or, if it takes no click, the first of its parents that does), or with
     * {@code text=TEXT} the shown view with that text: the click goes to the first of it and its parents that
     * takes one, as a tap does (a list row).
     */
    private void click(Activity a, String target) {
        if (!target.startsWith("text=")) {
            View v = find(a, target);
            for (View row = v; !v.isClickable() && row.getParent() instanceof View; ) {
                row = (View) row.getParent();
                if (row.isClickable()) v = row;
            }
            v.performClick();
            return;
        }
        String text = target.substring("text=".length());
        for (View root : roots(a)) if (composeClick(root, text)) return;
        View v = shownText(a, text);
        for (View row = v; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (row.hasOnClickListeners()) {
                row.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** The shown view with this text: one on the screen first, else one beside it (a pager's page). */
    private static View shownText(Activity a, String text) {
        View v = null;
        for (View root : roots(a)) if (v == null) v = findText(root, text, true);
        for (View root : roots(a)) if (v == null) v = findText(root, text, false);
        if (v == null) throw new IllegalArgumentException("no shown view with text " + text + " on " + a.getClass().getSimpleName());
        return v;
    }

    /**
     * A long press on the view that {@code --click} finds by the same target: it goes to the first of it and its
     * parents that takes one (a list row), as a held touch does.
     */
    private void longClick(Activity a, String target) {
        View v = target.startsWith("text=") ? shownText(a, target.substring("text=".length())) : find(a, target);
        for (View row = v; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            if (row.getParent() instanceof AdapterView && ((AdapterView<?>) row.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (row.isLongClickable()) {
                row.performLongClick();
                return;
            }
        }
        throw new IllegalArgumentException(target + " and its parents take no long click on " + a.getClass().getSimpleName());
    }

    /** Compose content: taps the node showing this text, or the first of its parents that takes a click. */
    private static boolean composeClick(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof androidx.compose.ui.platform.ViewRootForTest) {
            return composeClick(((androidx.compose.ui.platform.ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), text, null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (composeClick(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static boolean composeClick(androidx.compose.ui.semantics.SemanticsNode node, String text, Object onClick) {
        Object click = semantics(node, "OnClick");
        if (click != null) onClick = click;
        Object texts = semantics(node, "Text");
        if (texts == null) texts = semantics(node, "ContentDescription"); // an image: its description
        if (onClick != null && texts != null && texts.toString().equals("[" + text + "]")) {
            ((kotlin.jvm.functions.Function0<Boolean>) ((androidx.compose.ui.semantics.AccessibilityAction<?>) onClick).getAction()).invoke();
            return true;
        }
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) if (composeClick(child, text, onClick)) return true;
        return false;
    }

    private static Object semantics(androidx.compose.ui.semantics.SemanticsNode node, String name) {
        for (java.util.Map.Entry<? extends androidx.compose.ui.semantics.SemanticsPropertyKey<?>, ?> e : node.getConfig()) {
            if (e.getKey().getName().equals(name)) return e.getValue();
        }
        return null;
    }

    private static void composeTree(androidx.compose.ui.semantics.SemanticsNode node, int depth, PrintWriter pw) {
        Object texts = semantics(node, "Text");
        if (texts != null) pw.println("  ".repeat(depth) + "compose text=\"" + texts.toString().substring(1, texts.toString().length() - 1) + '"');
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) composeTree(child, depth, pw);
    }

    private static View findText(View v, String text, boolean onScreen) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Routes a bralefen:// link the way the app does, when that class is in the build. */
    private Intent redirect(Intent intent) {
        try {
            Method m = Class.forName("com.bralefen.snackbar.ActivityUtils").getMethod("redirectBralefenIntent", Intent.class);
            return (Intent) m.invoke(null, intent);
        } catch (ReflectiveOperationException e) {
            return intent;
        }
    }

    /**
     * Lets the wait pass in real time and on the main looper's clock together, a slice at a time, so
     * that what the app's own threads (the network's answers) post to the main looper runs in it.
     */
    private void waitAndIdle() throws InterruptedException {
        long end = System.nanoTime() + waitMs * 1_000_000L;
        for (long clockLeft = waitMs; ; ) {
            long slice = Math.min(50, clockLeft);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            clockLeft -= slice;
            long realLeft = (end - System.nanoTime()) / 1_000_000L;
            if (clockLeft <= 0 && realLeft <= 0) return;
            if (realLeft > 0) Thread.sleep(Math.min(slice > 0 ? slice : 50, realLeft));
        }
    }

    /** A started service of the manifest is created once and gets each start's intent, as on a device. */
    private void startService(Intent intent) {
        android.content.ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(app.getPackageName())) return;
        try {
            app.getPackageManager().getServiceInfo(name, 0);
            org.robolectric.android.controller.ServiceController<?> service = services.get(name.getClassName());
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(android.app.Service.class), intent).create();
                services.put(name.getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException notInManifest) {
            // a service the manifest doesn't hold is not started
        }
    }

    /** A notification is no part of a window: each posted one's title and text are printed once. */
    private void printNotifications() {
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            if (!notified.add(n)) continue;
            List<String> texts = new ArrayList<>();
            if (n.contentView != null) collectTexts(n.contentView.apply(app, null), texts);
            else texts.addAll(Arrays.asList(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)),
                    String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT))));
            System.out.println("notification: " + String.join(" / ", texts)
                    + (n.contentIntent == null ? "" : " -> " + describe(shadowOf(n.contentIntent).getSavedIntent())));
        }
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE) out.add(String.valueOf(((android.widget.TextView) v).getText()));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** Runs the main looper, then starts whatever activities the app asked for, until none is asked. */
    private void settle() throws IOException, InterruptedException {
        for (int round = 0; round < 20; round++) {
            for (Activity a : activities()) if (!a.isFinishing()) for (View root : roots(a)) giveSurfaces(root);
            waitAndIdle();
            drawFrame();
            ShadowApplication shadowApp = shadowOf(app);
            boolean started = false;
            for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
                System.out.println("intent (service): " + describe(i));
                startService(i);
            }
            printNotifications();
            for (Activity a : activities()) {
                List<Intent> forResult = new ArrayList<>();
                for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
                    if (r.requestCode >= 0) forResult.add(r.intent);
                }
                for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                    leave(a);
                    System.out.println("intent (activity from " + a.getClass().getSimpleName() + "): " + describe(i));
                    boolean opened = open(i);
                    started |= opened;
                    for (Intent r : forResult) {
                        if (opened && r.filterEquals(i)) askedBy.put(stack.peek().get(), new Object[] {a, r});
                    }
                }
            }
            for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; ) {
                System.out.println("intent (activity): " + describe(i));
                started |= open(i);
            }
            for (Intent i : shadowApp.getBroadcastIntents()) System.out.println("intent (broadcast): " + describe(i));
            shadowApp.clearBroadcastIntents();
            for (Activity a : activities()) if (a.isFinishing()) {
                leave(a);
                // The result goes back to the screen that asked for it, as Android hands it on.
                Object[] asked = askedBy.remove(a);
                if (asked != null && !((Activity) asked[0]).isFinishing()) {
                    shadowOf((Activity) asked[0]).receiveResult((Intent) asked[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    started = true;
                }
            }
            // A finished screen is destroyed, as Android destroys it (its fragments' view models are cleared).
            for (ActivityController<? extends Activity> c : stack) if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
            stack.removeIf(c -> c.get().isFinishing() || c.get().isDestroyed());
            if (!started) break;
        }
        // A toast is no part of a window's view tree: its text is printed once.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Activity top = top();
        // What the app last ran on the top screen's plugin page (its answer to the page) is printed once, as a toast is.
        View page = top == null ? null : pluginPage(top);
        String script = page == null ? null : shadowOf((android.webkit.WebView) page).getLastEvaluatedJavascript();
        if (script != null && script != lastScript) System.out.println("page script: " + (lastScript = script));
        if (top != null) {
            dumped.add(top);
            dump(top);
        }
        else System.out.println("no activity left on screen");
    }

    /** A screen that is left (it starts another or finishes) is written once, as it was before it was left. */
    private void leave(Activity a) throws IOException {
        if (dumped.add(a)) dump(a);
    }

    private List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) list.add(c.get());
        return list;
    }

    private Activity top() {
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) return c.get();
        }
        return null;
    }

    /** Starts an activity of this app; an intent for anything else is only printed. */
    @SuppressWarnings("unchecked")
    private boolean open(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null || ri.activityInfo == null) {
                System.out.println("  (no activity of the app handles it)");
                return false;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent.setComponent(cn);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("  (" + cn.getClassName() + " is not in the build)");
            return false;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        c.setup();
        System.out.println("screen: " + cls.getName());
        return true;
    }

    /**
     * The dialogs shown over the screen, the last shown first, then the screen's window: clicks look
     * there in that order. A dialog of no activity counts as over the screen on top.
     */
    private static List<View> roots(Activity a) {
        List<View> roots = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (d.getOwnerActivity() == a || d.getOwnerActivity() == null)) roots.add(0, d.getWindow().getDecorView());
        }
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    private Bitmap frame;

    /**
     * The top screen's windows draw a frame, as the display draws them while time passes (Robolectric
     * draws none): a view that moves its scroll in computeScroll, as each drawn frame asks, moves on.
     */
    private void drawFrame() {
        Activity a = top();
        if (a == null) return;
        for (View r : roots(a)) {
            if (r.getWidth() <= 0 || r.getHeight() <= 0) continue;
            if (frame == null || frame.getWidth() < r.getWidth() || frame.getHeight() < r.getHeight()) {
                frame = Bitmap.createBitmap(r.getWidth(), r.getHeight(), Bitmap.Config.ARGB_8888);
            }
            r.draw(new Canvas(frame));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final java.util.Set<View> surfaced = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * A shown TextureView's surface arrives, as a hardware-drawn window hands it to the view's listener
     * (Robolectric draws in software, so none comes): a camera preview's screen starts as on a device.
     */
    private void giveSurfaces(View v) {
        if (!v.isShown()) return;
        if (v instanceof android.view.TextureView && ((android.view.TextureView) v).getSurfaceTextureListener() != null && surfaced.add(v)) {
            ((android.view.TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), v.getWidth(), v.getHeight());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) giveSurfaces(((ViewGroup) v).getChildAt(i));
    }

    private View find(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = null;
        for (View root : roots(a)) if (v == null && id != 0) v = topmost(root, id, null);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " on " + a.getClass().getSimpleName());
        return v;
    }

    /** Of the views with this id, the shown one drawn last: the one a touch would reach (a fragment added over another). */
    private static View topmost(View v, int id, View found) {
        if (v.getId() == id && (found == null || v.isShown() || !found.isShown())) found = v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) found = topmost(g.getChildAt(i), id, found);
        }
        return found;
    }

    private void dump(Activity a) throws IOException {
        String name = String.format("%02d-%s", ++screens, a.getClass().getSimpleName());
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        List<View> layers = roots(a);
        java.util.Collections.reverse(layers);
        for (View r : layers) {
            canvas.save();
            int[] at = new int[2];
            r.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            r.draw(canvas);
            canvas.restore();
        }
        File png = new File(out, name + ".png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        File txt = new File(out, name + ".txt");
        try (PrintWriter pw = new PrintWriter(txt, StandardCharsets.UTF_8)) {
            for (View r : layers) tree(r, 0, pw);
        }
        System.out.println("  wrote " + png + " and " + txt);
    }

    private void tree(View v, int depth, PrintWriter pw) {
        StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        if (v instanceof android.webkit.WebView) sb.append(" url=\"").append(((android.webkit.WebView) v).getUrl()).append('"');
        sb.append(v.getVisibility() == View.VISIBLE ? " visible" : v.getVisibility() == View.INVISIBLE ? " invisible" : " gone");
        pw.println(sb);
        if (v instanceof androidx.compose.ui.platform.ViewRootForTest) {
            composeTree(((androidx.compose.ui.platform.ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), depth + 1, pw);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), depth + 1, pw);
        }
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(i.toString());
        Bundle extras = i.getExtras();
        if (extras != null) {
            for (String k : extras.keySet()) sb.append(' ').append(k).append('=').append(extras.get(k));
        }
        return sb.toString();
    }
}
