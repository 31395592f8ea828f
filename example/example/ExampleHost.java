// The host's part, as the uni-app/Weex runtime does it on a phone, with Robolectric as the phone:
// mvn -q test -Dtest=ExampleHost -Dmodule=YGVEModule -Dmethod=callNativeVideoCompress -Djson='{...}'
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.common.UniModule;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Drives a module the way the hybrid app runtime would on a phone, with Robolectric as the device.
 * open() makes a host page, a Media provider and the module, and call() invokes a module method
 * reflectively with a proxy callback that records messages. show(), answer(), tap() and back()
 * play the system's and the user's part for started screens and permission prompts. The class is
 * itself a JUnit test whose run() reads system properties, and the module tests build an instance
 * to use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Copy-on-write, so waitForLast can read it from the test thread while another thread may be
     * appending a message.
     */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /**
     * For each screen made by show(), the action that delivers its result to the activity that
     * started it; back() removes and runs it, so each result is handed back at most once.
     */
    private final Map<Activity, Runnable> returns = new HashMap<>();
    /**
     * The host Activity from the last open(); activity results and permission answers reach the
     * module through it.
     */
    public Page page;
    /**
     * Registered under MediaStore.AUTHORITY by open(); tests add() files to it so content Uris
     * from pickers resolve to file paths.
     */
    public Media media;
    /**
     * Held as Object because open() casts it to UniModule for ImageEditor and to WXModule
     * otherwise, and Page dispatches on the same test.
     */
    public Object module;

    /** -Dmodule, -Dmethod and -Djson name the call; -Dsample=FILE first makes a short video there. */
    @Test
    public void run() throws Exception {
        // With -Dsample, ffmpeg first writes a 3-second lavfi test picture with a sine sound track
        // to that path, so a -Djson that names it has an input.
        if (System.getProperty("sample") != null) {
            ffmpeg("-f", "lavfi", "-i", "testsrc=d=3", "-f", "lavfi", "-i", "sine=d=3", System.getProperty("sample"));
        }
        // A missing -Djson becomes "{}"; a missing -Dmodule opens YGVEModule through open()'s else
        // branch, and a missing -Dmethod matches no method, so nothing is called.
        open(System.getProperty("module")).call(System.getProperty("method"), System.getProperty("json", "{}"));
        // Allows whatever the module asked for on the page; answer() does nothing when nothing was
        // asked.
        answer(page, true);
        boolean opened = false;
        // Shows, in turn, each screen the page started for a result and allows its permission
        // request; opened records that at least one came up. Screens started by those screens are
        // not followed.
        for (Activity screen; (screen = show(page)) != null; opened = true) {
            answer(screen, true);
        }
        // With no screen and no toast, the call is taken to be a background job, and the run waits
        // up to two minutes for a message whose code is not 100.
        if (!opened && ShadowToast.getLatestToast() == null) {
            waitForLast();
        }
        // When no toast was shown, getTextOfLatestToast gives null, so "toast: null" is printed.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Opens a host page and creates the module ("ImageEditor" or "YGVEModule") on it. */
    public ExampleHost open(String name) throws Exception {
        // Dropping earlier messages lets messages hold only the replies to the module opened here.
        messages.clear();
        // setupActivity takes the page through create, start and resume; host is set right after,
        // before any result or permission answer reaches Page.
        page = Robolectric.setupActivity(Page.class);
        page.host = this;
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        WXSDKInstance instance = new WXSDKInstance(page);
        // Only the exact name "ImageEditor" selects that module; any other name, null included,
        // gives YGVEModule.
        if ("ImageEditor".equals(name)) {
            module = new com.ba.image_editor.ImageEditor();
            ((UniModule) module).mUniSDKInstance = instance;
        } else {
            module = new com.brideria.unvemodule.YGVEModule();
            ((WXModule) module).mWXSDKInstance = instance;
        }
        return this;
    }

    /** Calls a module method with JSON, as the JS bridge does; every message is printed, none after invoke releases the callback. */
    public void call(String method, String json) throws Exception {
        // Calls every public method with that name, inherited ones included. Each must take at
        // least one parameter, the last being the callback interface that a dynamic proxy
        // implements.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                Class<?> type = m.getParameterTypes()[m.getParameterCount() - 1];
                // A one-element array so the lambda can change the flag; each method found gets
                // its own.
                boolean[] released = {false};
                Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, invoked, args) -> {
                    // Any method whose name starts with invoke records its first argument, but
                    // only the exact name invoke sets released, after which nothing more is
                    // recorded; other invoke names leave the callback open for further messages.
                    if (invoked.getName().startsWith("invoke") && !released[0]) {
                        released[0] = invoked.getName().equals("invoke");
                        System.out.println(JSON.toJSONString(args[0]));
                        // The first argument must be a fastjson JSONObject; every other call on
                        // the proxy does nothing and returns null.
                        messages.add((JSONObject) args[0]);
                    }
                    return null;
                });
                // Two-parameter methods get the parsed JSON and then the callback; any other count
                // gets the callback alone.
                m.invoke(module, m.getParameterCount() == 2 ? new Object[]{JSON.parseObject(json), callback} : new Object[]{callback});
            }
        }
        // Runs what the method posted to the main thread before call returns, so started screens
        // and toasts are visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pops what `from` started last and prints it; null when it started nothing. */
    public ShadowActivity.IntentForResult next(Activity from) {
        // getNextStartedActivityForResult removes the entry it returns, so each started screen is
        // seen once.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next != null) {
            Intent intent = next.intent;
            // Implicit intents such as the system content picker have no component, so their
            // action is printed in place of a class name.
            System.out.println("screen: " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                    + " request " + next.requestCode);
        }
        return next;
    }

    /** Shows the next of the app's screens that `from` started, as the system does; back() returns its result. */
    public Activity show(Activity from) throws Exception {
        ShadowActivity.IntentForResult next;
        // Skips implicit intents, which no app class here can handle, until an explicit one comes
        // up; skipped entries are gone, and next() gives them only when called first.
        do {
            next = next(from);
        } while (next != null && next.intent.getComponent() == null);
        if (next == null) {
            return null;
        }
        ShadowActivity.IntentForResult started = next;
        // The started class must be on the classpath, and asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the screen through create, start, resume and visible, with the starting
        // intent as its getIntent().
        Activity screen = Robolectric.buildActivity(type, next.intent).setup().get();
        // The result code and intent are read when back() runs, not now, so whatever the screen
        // passes to setResult in between is delivered; receiveResult calls from's onActivityResult
        // with the request code it was started under.
        returns.put(screen, () -> shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
        return screen;
    }

    /** Hands a finished screen's result to the screen that started it. */
    public void back(Activity screen) {
        // The screen must come from show() and be handed back only once; otherwise remove gives
        // null.
        returns.remove(screen).run();
        // Runs what the starter posts from onActivityResult before back returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers a screen's permission request as a user tapping Allow or Deny; nothing when none was made. */
    public void answer(Activity screen, boolean allow) {
        // This is the latest request the screen made, answered or not, so a second answer()
        // repeats the same request.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        if (allow) {
            // Allow also grants the permissions app-wide, so later permission checks see them;
            // deny leaves the granted set as it was.
            shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Every requested permission gets the same answer; mixed answers need a direct
        // onRequestPermissionsResult call, as ImageEditorTest makes.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Calls the screen's own handler, which for Page forwards to a UniModule.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first view of the screen that shows `text`, or the first tappable one when text is null. */
    public static void tap(Activity screen, String text) {
        // Breadth-first walk in which views is both queue and visited list, growing as groups add
        // their children, so the loop re-reads its size each turn.
        List<View> views = new ArrayList<>(List.of(screen.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            } else if (view.isClickable() && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No match: the message names the text sought, or null when any tappable view would have
        // done.
        throw new AssertionError("nothing to tap: " + text);
    }

    /** Waits for a long-running job's last message (not progress) and returns it; null when none came. */
    public JSONObject waitForLast() throws InterruptedException {
        // Code 100 marks a progress message, so the wait ends when the latest message has any
        // other code; on timeout it gives null.
        return waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).getIntValue("code") != 100)
                ? messages.get(messages.size() - 1) : null;
    }

    /** Lets the main thread run until done, or two minutes pass. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper every 50 ms so callbacks posted from worker threads, such as
        // runOnUiThread, get to run; the deadline is 120000 ms, two minutes.
        for (long end = System.currentTimeMillis() + 120_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition met on the last turn still counts.
        return done.getAsBoolean();
    }

    /** Runs the ffmpeg program that org.bytedeco:ffmpeg ships and returns what it printed. */
    public static String ffmpeg(String... args) throws Exception {
        // Loader.load extracts the bundled ffmpeg executable and returns its path; -y overwrites
        // outputs without asking and -hide_banner drops the build banner.
        List<String> command = new ArrayList<>(List.of(Loader.load(ffmpeg.class), "-y", "-hide_banner"));
        command.addAll(Arrays.asList(args));
        // Stderr is merged into stdout, so the text holds ffmpeg's log, where "ffmpeg -i file"
        // prints the Duration and stream lines the tests parse.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps ffmpeg from blocking on a full pipe; the exit
        // code is not checked.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    /** A plain host page: it hands results and permission answers to the module, as the runtime does. */
    public static class Page extends Activity {
        /**
         * Set by open() right after the page is made; both overrides read host.module.
         */
        ExampleHost host;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every activity result the page receives goes to the module, whatever its request
            // code.
            if (host.module instanceof UniModule) {
                ((UniModule) host.module).onActivityResult(requestCode, resultCode, data);
            } else {
                ((WXModule) host.module).onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Permission answers reach the module only when it is a UniModule; a WXModule gets
            // none from the page.
            if (host.module instanceof UniModule) {
                ((UniModule) host.module).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /** The device's MediaStore: the files that add() put there, with their data column. */
    public static class Media extends ContentProvider {
        /**
         * Gives each row's column order, id then path then MIME type; query maps projected names
         * to these indexes.
         */
        private static final List<String> COLUMNS = List.of(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE);
        private final List<String[]> files = new ArrayList<>();

        public Uri add(File file, String mimeType) {
            // Ids count from 1 by list size: the first file gets id "1", and for video/mp4 the Uri
            // ends in video/media/1. The counter is shared across all three collections.
            files.add(new String[]{String.valueOf(files.size() + 1), file.getPath(), mimeType});
            // The collection follows the MIME prefix: video, audio, and images for anything else.
            Uri collection = mimeType.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : mimeType.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(collection, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows carry only the projected columns, in the caller's order, and each must be one
            // of COLUMNS.
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            for (String[] file : files) {
                // A Uri ending in "media" is a whole collection: a row matches when the path holds
                // "/" plus its type's first part, so "video/mp4" matches external/video/media.
                // Otherwise the last segment is an id matched exactly, whatever the collection.
                if (id.equals("media") ? uri.getPath().contains("/" + file[2].split("/")[0]) : id.equals(file[0])) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = file[COLUMNS.indexOf(projection[i])];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Nothing to load; true marks the provider as ready.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes through a ContentResolver change nothing; files enter only through add().
         */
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
}
