/*
 * Runs a step script against the real plug-in and AI screen inside Robolectric. step parses each
 * line and hands it to a helper that pokes a shadow or calls an activity or bridge method. settle
 * then runs the main looper, and report appends to log everything new: messages sent back, scripts
 * evaluated in the page, toasts, dialogs, started activities and changed state. The *Seen counters
 * and the state map are shared bookmarks that keep each report from logging the same thing twice.
 * screen and permissionActivity stay null until report has seen their start intents, so steps that
 * use them must come after one that opens them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.beldatro.ailib.BeldaTroAIMainActivity;
import com.beldatro.ailib.R;
import com.beldatro.ailib.entities.SelectedAudioFile;
import com.beldatro.ailib.network.RequestClient;
import com.beldatro.ailib.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cm.c_2;
import daltetra.flutter.BeldaTroFlutterPlugin;
import fileserver.FileServer;
import tl.a_2;

/**
 * Plays the Flutter engine, the device and the web page around the real plug-in and AI screen,
 * one input line at a time, inside Robolectric; logs what comes back.
 */
public class Session {

    /**
     * The three permissions granted at start, switched by 'device permissions' and answered by
     * 'permission'. Their order is the order of the results passed to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Everything that came back, in order. */
    public final List<String> log = new ArrayList<>();
    /**
     * Handed to the plug-in at engine attach. dart steps call invoke on it, and report logs the
     * entries of its sent list.
     */
    public final c_2 messenger = new c_2();
    /**
     * Its url replaces {server} in step lines and is published under
     * RequestClient.SERVER_URL_PROPERTY before the plug-in is attached.
     */
    public final FileServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final BeldaTroFlutterPlugin plugin = new BeldaTroFlutterPlugin();
    /**
     * Set by report when it sees the main screen's start intent; a new start replaces it.
     */
    private ActivityController<BeldaTroAIMainActivity> screenController;
    private BeldaTroAIMainActivity screen;
    private PermissionActivity permissionActivity;
    /**
     * Counts of entries already logged from each source. report resumes from them, and settle uses
     * evaluatedSeen and toastSeen to spot output that is not yet reported.
     */
    private int dartSeen;
    private int toastSeen;
    private int dialogSeen;
    private int evaluatedSeen;
    /**
     * Latches so that 'screen closed' is logged once per opened screen.
     */
    private boolean screenClosed;
    /**
     * Last page URL logged, so loading the same URL again is not logged.
     */
    private String loadedUrl;
    /** The device's and the server's state as last logged. */
    private final Map<String, String> state = new HashMap<>();

    /** The web page's side of evaluateJavascript: each call is logged. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow, so Session reads it through the class.
         * The constructor clears it so a session never sees an earlier one's scripts.
         */
        static final List<String> evaluated = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating to the default shadow behavior.
            evaluated.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** The device's files, as a document provider serves them: name, size, bytes. */
    public static class DeviceFiles extends ContentProvider {
        static final String AUTHORITY = "example.files";
        /**
         * Maps a display name, which is the URI's decoded last segment, to the temp file written
         * by 'device file'; static and cleared per session.
         */
        static final Map<String, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Lookup is by the decoded name, so my%20song.mp3 from fileUri finds the entry "my
            // song.mp3".
            File file = files.get(uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE});
            // Exactly one row whatever the projection asks for: the name, the file's length in
            // bytes and a null MIME type.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file.length(), null});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only whatever mode is requested.
            return ParcelFileDescriptor.open(files.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No type is reported, and the write operations below change nothing.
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
    }

    public Session() throws IOException {
        server = new FileServer();
        // Published before the plug-in is attached, so the client can read this server's URL.
        System.setProperty(RequestClient.SERVER_URL_PROPERTY, server.url());
        // Both lists are static and outlive a session, so each session empties them first.
        PageWebView.evaluated.clear();
        DeviceFiles.files.clear();
        // Routes content URIs with the example.files authority to DeviceFiles.
        Robolectric.setupContentProvider(DeviceFiles.class, DeviceFiles.AUTHORITY);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A plain activity, set up through to resumed, is the host the plug-in attaches to.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Engine attach precedes activity attach, following the Flutter plug-in attach order.
        plugin.onAttachedToEngine(new a_2.b_2(app, messenger));
        plugin.onAttachedToActivity(new ul.c_2(host));
        // This first report only seeds the state map, because changed logs a key only once it has
        // an earlier value.
        report();
    }

    /** Runs one input line and logs what came back. */
    public void step(String line) throws Exception {
        // For example, 'web navigate {server}/a' targets this session's own server.
        line = line.trim().replace("{server}", server.url());
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // Splits into at most three parts: command, sub-command and the unsplit rest. 'device file
        // a.mp3 3 200' gives the rest 'a.mp3 3 200'.
        String[] words = line.split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        // Set only by page steps that wait for a network answer; when it is null, settle returns
        // after one idle round.
        String token = null;
        switch (words[0]) {
            case "dart":
                // Calls the plug-in's aisdkflutter channel with c_2.args(rest) as arguments and
                // logs the value returned.
                log.add("result " + words[1] + ": " + messenger.invoke("aisdkflutter", words[1], c_2.args(rest)));
                break;
            case "device":
                device(words[1], rest);
                break;
            case "permission":
                permission(words[1]);
                break;
            case "page":
                token = page(words[1], rest);
                break;
            case "web":
                web(words[1], rest);
                break;
            case "picker":
            case "chooser":
                // Takes the whole line after the command, because with the limit of 3 'picker
                // a.mp3 b.mp3 c.mp3' would split into words[1] a.mp3 and rest 'b.mp3 c.mp3'.
                pick(words[0], line.substring(words[0].length()).trim());
                break;
            case "key":
                // Back press on the open screen.
                screen.onBackPressed();
                break;
            case "screen":
                // Takes the screen through the rest of its lifecycle to destroyed.
                screenController.pause().stop().destroy();
                break;
            case "dialog":
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The word is an R.id field name resolved by reflection, and that view is clicked
                // in the most recent dialog. An unknown name throws NoSuchFieldException.
                dialog.findViewById(R.id.class.getField(words[1]).getInt(null)).performClick();
                break;
            case "wait":
                // Advances the main looper's clock by the given seconds: 'wait 1.5' idles for 1500
                // ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                break;
            case "server":
                server.stop();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        // Every step settles and reports, so output from callbacks the step queued is logged under
        // that step.
        settle(token);
        report();
    }

    private void device(String what, String value) throws IOException {
        switch (what) {
            case "wechat":
                // Installs or removes the package that isWeChatInstalled looks up; any value other
                // than on removes it.
                if (value.equals("on")) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = "com.tencent.mm";
                    shadowOf(app.getPackageManager()).installPackage(info);
                } else {
                    shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
                }
                break;
            case "permissions":
                if (value.equals("on")) {
                    shadowOf(app).grantPermissions(PERMISSIONS);
                } else {
                    // Any value other than on denies all three.
                    shadowOf(app).denyPermissions(PERMISSIONS);
                }
                break;
            case "file": {
                // device file <name> <seconds> <kilobytes>
                String[] parts = value.split(" ");
                File file = File.createTempFile("device", null);
                // The file is zero bytes of the given kilobytes: 200 gives 204800 bytes, and 0.5
                // gives 512.
                Files.write(file.toPath(), new byte[(int) (Double.parseDouble(parts[2]) * 1024)]);
                DeviceFiles.files.put(parts[0], file);
                Uri uri = fileUri(parts[0]);
                // Seconds become milliseconds, so 3 gives 3000. The value is registered for both
                // metadata reads and media player prepare, with no preparation delay, so both
                // report the same duration for the URI.
                int millis = (int) (Double.parseDouble(parts[1]) * 1000);
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown device state: " + what);
        }
    }

    /**
     * cancel clicks the negative button. Any other answer clicks the positive one, and only
     * 'allow' grants first, so 'deny' reports whatever grant state is current.
     */
    private void permission(String answer) {
        if (answer.equals("cancel")) {
            permissionActivity.findViewById(R.id.negative_btn).performClick();
            return;
        }
        permissionActivity.findViewById(R.id.positive_btn).performClick();
        if (answer.equals("allow")) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // Results come from the current grant state in PERMISSIONS order and are delivered with
        // request code 1.
        int[] results = new int[PERMISSIONS.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(PERMISSIONS[i]);
        }
        permissionActivity.onRequestPermissionsResult(1, PERMISSIONS, results);
    }

    /** The page calls a method of its "Android" object; returns what to wait for when the answer comes over the network. */
    private String page(String method, String argument) throws Exception {
        // The object the screen registered under the name Android, found through the web view
        // shadow.
        Object bridge = shadowOf(webView()).getJavascriptInterface("Android");
        // Takes the first public method with that name, inherited ones included. Zero-argument
        // methods are called without the argument.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                if (m.getParameterCount() == 0) {
                    m.invoke(bridge);
                } else {
                    m.invoke(bridge, argument);
                }
                // uploadAudioFiles and saveResource are answered over the network. The name of the
                // page callback whose script carries the answer is returned for settle to wait on.
                return method.equals("uploadAudioFiles") ? "onAudioOssPathsResult" : method.equals("saveResource") ? "onSaveResourceResult" : null;
            }
        }
        throw new IllegalArgumentException("no such bridge method: " + method);
    }

    private void web(String what, String url) {
        WebView webView = webView();
        switch (what) {
            case "load":
                // Replays onPageFinished for the last loaded URL.
                shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
                break;
            case "navigate":
                // Logs whether the screen's WebViewClient keeps the URL from loading in the web
                // view.
                log.add("navigation overridden: " + shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
                break;
            case "fileInput":
                // Calls the screen's chrome client with a fixed single-file, any-type request. The
                // callback logs the URIs it receives, or 'nothing' for null.
                boolean shown = shadowOf(webView).getWebChromeClient().onShowFileChooser(webView,
                        uris -> log.add("file input got: " + (uris == null ? "nothing" : java.util.Arrays.toString(uris))),
                        new WebChromeClient.FileChooserParams() {
                            @Override
                            public Intent createIntent() {
                                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                            }

                            @Override
                            public int getMode() {
                                return MODE_OPEN;
                            }

                            @Override
                            public String[] getAcceptTypes() {
                                return new String[]{"*/*"};
                            }

                            @Override
                            public boolean isCaptureEnabled() {
                                return false;
                            }

                            @Override
                            public CharSequence getTitle() {
                                return null;
                            }

                            @Override
                            public String getFilenameHint() {
                                return null;
                            }
                        });
                log.add("file chooser shown: " + shown);
                break;
            case "permission":
                // Requests audio capture from the given URL as origin, and logs the screen's
                // answer through grant or deny.
                shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                    @Override
                    public Uri getOrigin() {
                        return Uri.parse(url);
                    }

                    @Override
                    public String[] getResources() {
                        return new String[]{RESOURCE_AUDIO_CAPTURE};
                    }

                    @Override
                    public void grant(String[] resources) {
                        log.add("page permission from " + url + ": granted " + String.join(" ", resources));
                    }

                    @Override
                    public void deny() {
                        log.add("page permission from " + url + ": denied");
                    }
                });
                break;
            default:
                throw new IllegalArgumentException("unknown web step: " + what);
        }
    }

    /** The audio picker (or the page's file chooser) answers with these files, or is cancelled. */
    private void pick(String which, String names) {
        // The picker code equals AIMainAndroidJS.PICK_AUDIO_REQUEST_CODE.
        int requestCode = which.equals("picker") ? 75075 : 10000;
        if (names.equals("cancel")) {
            // A cancel comes back with no data intent.
            screen.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent();
        String[] list = names.split(" ");
        // One file comes back as the intent's data. Several come as clip data: the first is a raw
        // URI item labelled with its name, and the rest are appended in order.
        if (list.length == 1) {
            data.setData(fileUri(list[0]));
        } else {
            ClipData clip = ClipData.newRawUri(list[0], fileUri(list[0]));
            for (int i = 1; i < list.length; i++) {
                clip.addItem(new ClipData.Item(fileUri(list[i])));
            }
            data.setClipData(clip);
        }
        screen.onActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    private static Uri fileUri(String name) {
        return Uri.parse("content://" + DeviceFiles.AUTHORITY + "/" + Uri.encode(name));
    }

    public WebView webView() {
        // Needs an opened screen, since screen is null until one starts.
        return screen.findViewById(R.id.web_view);
    }

    /** Lets the main looper run; for a network step, until its answer (or a toast) arrives. */
    private void settle(String token) throws InterruptedException {
        // Waits up to ten seconds of real time, then returns without error; the following report
        // shows whatever did arrive.
        long end = System.currentTimeMillis() + 10_000;
        do {
            // Each round advances simulated time by 600 ms so posted delays elapse. It then looks
            // for the token in scripts not yet reported, or for an unreported toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            if (token == null || PageWebView.evaluated.stream().skip(evaluatedSeen).anyMatch(s -> s.contains(token))
                    || ShadowToast.shownToastCount() > toastSeen) {
                return;
            }
            // A short real sleep lets background network threads make progress before the next
            // round.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void report() {
        // Each loop starts at its counter and moves it past what it logs, so each entry appears
        // once and in arrival order.
        for (; dartSeen < messenger.sent.size(); dartSeen++) {
            log.add("dart <- " + messenger.sent.get(dartSeen));
        }
        for (; evaluatedSeen < PageWebView.evaluated.size(); evaluatedSeen++) {
            log.add("page <- " + PageWebView.evaluated.get(evaluatedSeen));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastSeen < toasts.size(); toastSeen++) {
            // The toast text is read from the shadow's private text field.
            log.add("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastSeen)), "text"));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogSeen < dialogs.size(); dialogSeen++) {
            // A dialog with an R.id.tv_title TextView logs that text; any other dialog logs
            // 'shown'.
            View title = dialogs.get(dialogSeen).findViewById(R.id.tv_title);
            log.add("dialog: " + (title instanceof TextView ? ((TextView) title).getText() : "shown"));
        }
        Intent intent;
        // Taking an intent from the queue consumes it, so each start is logged once.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String component = intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
            log.add("activity started: " + (component != null ? component : intent.getAction() + " " + intent.getDataString() + " " + intent.getType()));
            if (BeldaTroAIMainActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                // Builds and sets up the main screen with the started intent, then recurses to log
                // what its creation produced and to drain the rest of the queue. The outer call
                // returns because the inner one already ran the remaining checks.
                screenController = Robolectric.buildActivity(BeldaTroAIMainActivity.class, intent).setup();
                screen = screenController.get();
                screenClosed = false;
                report();
                return;
            }
            if (PermissionActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                // Kept for permission steps; a later start replaces it.
                permissionActivity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
            }
        }
        // Logged once when the screen starts finishing; the flag resets when a new screen opens.
        if (screen != null && screen.isFinishing() && !screenClosed) {
            screenClosed = true;
            log.add("screen closed");
        }
        String url = screen == null ? null : shadowOf(webView()).getLastLoadedUrl();
        if (url != null && !url.equals(loadedUrl)) {
            loadedUrl = url;
            log.add("page loaded: " + url);
        }
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume is the only state logged with its earlier value, as in 'music volume: 5 -> 0'.
        changed("music volume", String.valueOf(audio.getStreamVolume(AudioManager.STREAM_MUSIC)), true);
        if (screen != null) {
            // Private fields of the screen are read by reflection, so renaming them there breaks
            // this.
            SelectedAudioFile playing = ReflectionHelpers.getField(screen, "playingAudioFile");
            changed("audio playing", playing == null ? "none" : playing.getFileName(), false);
            List<String> picked = new ArrayList<>();
            for (Object file : (List<?>) ReflectionHelpers.getField(screen, "selectedFiles")) {
                picked.add(((SelectedAudioFile) file).getFileName());
            }
            changed("picked files", picked.toString(), false);
        }
        // TreeMap orders entries by name, so the same contents always log the same text.
        Map<String, Long> held = new TreeMap<>();
        server.files.forEach((path, bytes) -> held.put(path, (long) bytes.length));
        changed("server holds", sizes(held), false);
        Map<String, Long> saved = new TreeMap<>();
        // listFiles returns null when the directory can't be listed, and that case is treated as
        // empty.
        File[] downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        for (File file : downloads == null ? new File[0] : downloads) {
            saved.put(file.getName(), file.length());
        }
        changed("saved in Downloads", sizes(saved), false);
    }

    /**
     * Joins entries as 'a.mp3 (3 bytes), b.mp3 (10 bytes)', or returns 'nothing' for an empty map.
     */
    private static String sizes(Map<String, Long> lengths) {
        StringBuilder out = new StringBuilder();
        lengths.forEach((path, length) -> out.append(out.length() == 0 ? "" : ", ").append(path).append(" (").append(length).append(" bytes)"));
        return out.length() == 0 ? "nothing" : out.toString();
    }

    /** Logs a piece of state when it differs from what was last logged (with the value before, if asked). */
    private void changed(String what, String value, boolean withBefore) {
        // A key's first value only records a baseline. Later values are logged only when they
        // differ from the stored one.
        String before = state.put(what, value);
        if (before != null && !before.equals(value)) {
            log.add(what + ": " + (withBefore ? before + " -> " : "") + value);
        }
    }
}
