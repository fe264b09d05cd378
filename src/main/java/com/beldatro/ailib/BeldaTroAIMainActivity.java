/*
 * Hosts a web page in a WebView and connects it to native features. The toy manager and its device
 * info are checked first, then audio and record permissions are requested, and only on grant is
 * the WebView configured and loaded. After the first page finishes, login and device data are
 * pushed into the page with evaluateJavascript. Page actions arrive as EventBus events handled on
 * the main thread: picking, playing, deleting and uploading in sequence up to four short audio
 * files, volume control, payment confirmation, saving resources and navigation. Results go back to
 * the page by calling named JavaScript functions. The picked file list, the upload index and the
 * collected upload paths are state shared by the pick, upload and clear paths.
 */
package com.beldatro.ailib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldatro.ailib.constants.ToyControlCommand;
import com.beldatro.ailib.dialogs.ConfirmExitDialog;
import com.beldatro.ailib.dialogs.ConfirmPaymentDialog;
import com.beldatro.ailib.entities.AudioFileParams;
import com.beldatro.ailib.entities.DeviceInfo;
import com.beldatro.ailib.entities.LoginInfo;
import com.beldatro.ailib.entities.SelectedAudioFile;
import com.beldatro.ailib.entities.events.ClearCloneFilesEvent;
import com.beldatro.ailib.entities.events.CloseH5PageEvent;
import com.beldatro.ailib.entities.events.DeleteAudioEvent;
import com.beldatro.ailib.entities.events.OnSaveResourceEvent;
import com.beldatro.ailib.entities.events.PauseAudioEvent;
import com.beldatro.ailib.entities.events.PaymentResultEvent;
import com.beldatro.ailib.entities.events.PlayAudioEvent;
import com.beldatro.ailib.entities.events.QueryCoinPackageOrderEvent;
import com.beldatro.ailib.entities.events.ToyControlEvent;
import com.beldatro.ailib.entities.events.UnsolicitedDataEvent;
import com.beldatro.ailib.entities.events.UploadAudioFilesEvent;
import com.beldatro.ailib.entities.events.WebViewGoBackEvent;
import com.beldatro.ailib.entities.events.WebViewReadyEvent;
import com.beldatro.ailib.entities.request.AudioFileOSSPathsParams;
import com.beldatro.ailib.entities.request.AudioPlayCompleteParams;
import com.beldatro.ailib.manager.ToyManager;
import com.beldatro.ailib.network.RequestClient;
import com.beldatro.ailib.permission.PermissionCallback;
import com.beldatro.ailib.permission.PermissionRequester;
import com.beldatro.ailib.presenter.HttpFailedReason;
import com.beldatro.ailib.presenter.IHttpResponseCallback;
import com.beldatro.ailib.presenter.ProgressSubscriberWrapper;
import com.beldatro.ailib.utils.CommUtils;
import com.beldatro.ailib.utils.JSUtils;
import com.beldatro.ailib.utils.ResourceSaver;

import android.graphics.Insets;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class BeldaTroAIMainActivity extends BaseActivity {

    private static final String TAG = "BeldaTroAIMainActivity";

    /**
     * Intent extra key for the page URL to load. When it is missing or empty, onCreate falls back
     * to the default address.
     */
    public static final String TARGET_LINK = "TARGET_LINK";

    private Gson gson = new Gson();

    /**
     * Assigned only in setupWebView, which runs after the permission grant, so it stays null until
     * then.
     */
    private WebView webView;
    /**
     * Also read by onPermissionRequest, where its scheme and authority decide which web origins
     * get resource grants.
     */
    private String targetLink = "";

    /**
     * Created during activity construction, so it posts to the main looper. Both delayed runnables
     * below run through it.
     */
    private Handler handler = new Handler();

    private TextView tvErrorInfo;

    /**
     * Pushes token and device data into the page. It is posted after the first page finish and
     * again on every WebViewReadyEvent, so setupData can run more than once.
     */
    private Runnable delayRunnable =  () -> {
        setupData();
    };

    /**
     * Posted 2 s after a payment URL is handed to another app, so the confirmation dialog appears
     * once the user comes back.
     */
    private Runnable delayShowDialogRunnable = () -> showConfirmDialog();

    /**
     * Set on the first onPageFinished so that later navigations inside the WebView do not schedule
     * setupData again.
     */
    private boolean hasSetData = false;

    private MediaPlayer mediaPlayer;

    /**
     * Upload results appended in upload order, one per successful upload. Cleared when a new batch
     * starts or on ClearCloneFilesEvent, and left untouched by onUploadCompleted.
     */
    private List<String> ossFilePaths = new ArrayList<>();
    /**
     * Iterators over a CopyOnWriteArrayList work on a snapshot, so onDeleteAudioFileEvent can
     * remove an element inside its for-each loop without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SelectedAudioFile> selectedFiles = new CopyOnWriteArrayList<>();
    /**
     * Index into selectedFiles of the file being uploaded. It is -1 when no batch is in flight and
     * is reset there by onUploadCompleted.
     */
    private int currentUploadFileIndex = -1;
    private static final int MAX_UPLOAD_FILES = 4; // 最大上传数量
    private static final int MAX_AUDIO_DURATION = 30; // 最大音频时长(秒)
    private static final int MAX_AUDIO_MB_SIZE = 2; // 最大文件大小(MB)
    /**
     * Set only once the MediaPlayer has prepared and started, so it is still null while
     * prepareAsync is pending.
     */
    private SelectedAudioFile playingAudioFile;
    /**
     * Request code for choosers opened by the page's file inputs. It is kept apart from
     * AIMainAndroidJS.PICK_AUDIO_REQUEST_CODE, which is used for native audio picks.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    private String mReferrer = "https://webapp.example/";
    /**
     * Pending multi-Uri callback from onShowFileChooser. Every path that finishes with it calls
     * onReceiveValue, with results or null, and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Pending single-Uri callback from the legacy openFileChooser overloads. It is answered in
     * onActivityResult, or with null in release.
     */
    private ValueCallback<Uri> mUploadMessage;
    private AudioManager audioManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_main);

        targetLink = getIntent().getStringExtra(TARGET_LINK);

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if(TextUtils.isEmpty(targetLink)) {
            targetLink = "https://webapp.example/";
        }

        tvErrorInfo = findViewById(R.id.tv_error_info);

        View rootView = findViewById(R.id.root_container);
        // This is the WebView itself, looked up early so the insets listener can pad it.
        View webViewContainer = findViewById(R.id.web_view);

        // Sets the bottom padding of both the WebView and the error text to the navigation bar
        // height so content is not drawn under the bar. Left, top and right padding are kept.
        // Returning the insets unconsumed lets child views still receive them.
        rootView.setOnApplyWindowInsetsListener((v, windowInsets) -> {

            // 获取底部导航栏的inset信息
            Insets navigationBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            if(webViewContainer != null) {
                webViewContainer.setPadding(webViewContainer.getPaddingLeft(), webViewContainer.getPaddingTop(), webViewContainer.getPaddingRight(), navigationBarInsets.bottom);
            }
            if(tvErrorInfo != null) {
                tvErrorInfo.setPadding(tvErrorInfo.getPaddingLeft(), tvErrorInfo.getPaddingTop(), tvErrorInfo.getPaddingRight(), navigationBarInsets.bottom);
            }

            return windowInsets;
        });

        // 初始化音频管理器
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // When the SDK check fails, this returns without requesting permissions, so the WebView is
        // never loaded and the error text stays visible.
        checkSDKInit();

        // Runs even when checkSDKInit stopped early. It is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * The error text is shown first and hidden only by onPageFinished. A missing toy manager or
     * missing device info sets a message and stops before the permission request.
     */
    private void checkSDKInit() {
        tvErrorInfo.setVisibility(View.VISIBLE);
        ToyManager manager = BeldaTroDalteTra.getInstance().getToyManager();
        if(manager == null) {
            tvErrorInfo.setText("尚未初始化成功");
            Toast.makeText(this, "尚未初始化成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if(manager.getDeviceInfo() == null) {
            tvErrorInfo.setText("请先设置设备信息");
            Toast.makeText(this, "设备信息为null", Toast.LENGTH_SHORT).show();
            return;
        }
        requestAudioPermission();
    }

    /**
     * Reads OpenableColumns.SIZE through the content resolver and returns megabytes rounded to two
     * decimals. Example: 2,200,000 bytes / 1,048,576 = 2.098, times 100 rounds to 210, so the
     * result is 2.1. A failed query or a missing column yields 0.
     */
    private float fileSize(Uri uri) {
        long bytes = 0;
        try  {
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex != -1) {
                    bytes = cursor.getLong(sizeIndex);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // The exception is only printed, and bytes stays 0, so an unreadable size counts as 0
            // MB and passes the size limit.
            e.printStackTrace();
        }
        float sizeInMb = bytes / (1024f * 1024f);
        // Multiplying by 100, rounding, then dividing by 100 keeps two decimal places. For
        // example, 1.5 MB stays 1.5.
        return (float) (Math.round(sizeInMb * 100.0) / 100.0);
    }

    /**
     * Multi-select results come in ClipData and a single pick comes in getData. At most
     * MAX_UPLOAD_FILES items are read per pick, and handleSelectedFile also refuses once four are
     * held. With three already picked and three more chosen, one is added and two get the limit
     * message.
     */
    private void handleAudioPickData(Intent data) {
        if(data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                int count = clipData.getItemCount();
                for (int i = 0; i < count && i < MAX_UPLOAD_FILES; i++) {
                    Uri fileUri = clipData.getItemAt(i).getUri();
                    handleSelectedFile(fileUri);
                }
            } else if(data.getData() != null) {
                handleSelectedFile(data.getData());
            }
        }
    }

    /**
     * Runs the checks in order: list capacity, duplicate path, file name, format, duration of 30 s
     * or less, size of 2 MB or less. Each rejection shows a toast and returns without changing
     * selectedFiles. A file that passes every check is appended and reported to the page.
     */
    private void handleSelectedFile(Uri uri) {
        if(selectedFiles.size() == MAX_UPLOAD_FILES) {
            String tips = getString(R.string.max_select_audio_files_tips, MAX_UPLOAD_FILES);
            showMsg(tips);
            return;
        }
        // 遍历已选择的文件列表，检查Uri是否重复
        for (SelectedAudioFile selectedFile : selectedFiles) {
            // Duplicates are matched on uri.getPath(), the same value that is stored as filePath
            // further down.
            if (selectedFile.getFilePath().equals(uri.getPath())) {
                // 如果发现重复，提示用户并结束方法执行
                showMsg(getString(R.string.not_select_duplicate_files));
                return;
            }
        }

        String filename = "";
        // Takes the display name from the provider. The last path segment is used only when the
        // cursor is null or empty; a cursor without a DISPLAY_NAME column leaves the name empty.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex != -1) {
                filename = cursor.getString(nameIndex);
            }
        }else {
            filename = uri.getLastPathSegment();
        }
        if (cursor != null) {
            cursor.close();
        }


        // 支持的音频文件格式
        String fileExtension = "";
        if (filename != null) {
            // The extension is the text after the last dot, lower-cased, so "voice.M4A" gives
            // "m4a". The dotIndex > 0 test means a name like ".mp3" has no extension.
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex > 0) {
                fileExtension = filename.substring(dotIndex + 1).toLowerCase();
            }
        }

        // A file is accepted by its name extension or, when the name has no dot at all, by the
        // provider's MIME type mapped to an extension.
        boolean isSupportFormat = fileExtension.equalsIgnoreCase("mp3")
                || fileExtension.equalsIgnoreCase("m4a")
                || fileExtension.equalsIgnoreCase("aac")
                || fileExtension.equalsIgnoreCase("amr")
                || readFileFormatByCursor(uri);

        if(!isSupportFormat) {
            showMsg(getString(R.string.clone_audio_file_format_tips));
            return;
        }

        try {
            // setDataSource failures and a non-numeric duration both end in the catch block below,
            // which shows the format error toast.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();

            // The duration is in milliseconds. A file without duration metadata becomes 0 and
            // passes the limit check.
            int duration = Integer.parseInt(durationStr == null? "0":durationStr);
            //秒 * 1000 = 毫秒
            if(duration > MAX_AUDIO_DURATION * 1000) {
                showMsg(getString(R.string.clone_audio_file_duration_error_tips, MAX_AUDIO_DURATION));
                return;
            }

            float fileMbSize = fileSize(uri);
            if(fileMbSize > MAX_AUDIO_MB_SIZE) {
                // 显示错误提示信息
                String tips = getString(R.string.clone_audio_file_size_error_tips, MAX_AUDIO_MB_SIZE);
                showMsg(tips);
                return;
            }

            // Keeps the Uri for playback and upload. The display name is the key that play and
            // delete events match against.
            SelectedAudioFile audioFile = new SelectedAudioFile();
            audioFile.setFileName(filename);

            audioFile.setFilePath(uri.getPath());
            audioFile.setUri(uri);

            audioFile.setDuration(CommUtils.formatTimeMMSS(duration));
            // Stored for display as text, for example "1.5MB".
            audioFile.setSize(fileMbSize+"MB");

            // The page receives only the display name, set as both filePath and filename, and
            // refers to the file by that name in later play and delete events.
            AudioFileParams audioFileParams = new AudioFileParams();
            audioFileParams.setFilePath(filename);

            audioFileParams.setFilename(audioFileParams.getFilePath());

            //添加到上传列表
            selectedFiles.add(audioFile);

            //通知js可上传音频列表
            setupChooseAudioFile(audioFileParams);

        }catch (Exception ex) {
            showMsg(getString(R.string.file_format_error));
        }
    }

    /**
     * Called from the MediaPlayer completion listener. The listener clears playingAudioFile only
     * after this call, so the name is still available to report. The JSON is wrapped in single
     * quotes and passed as a string argument.
     */
    private void notifyH5AudioPlayCompete() {
        if(playingAudioFile == null) {
            return;
        }
        AudioPlayCompleteParams params = new AudioPlayCompleteParams(playingAudioFile.getFileName());

        String json = gson.toJson(params);
        String jsMethodRoute = "javascript:onAudioPlayCompleted('"+json+"')";

        webView.evaluateJavascript(jsMethodRoute, null);
    }

    /**
     * Sends every collected upload path to the page in one call, then clears selectedFiles.
     * ossFilePaths keeps its contents until the next batch starts or a clear event arrives.
     */
    private void onUploadCompleted() {
        currentUploadFileIndex = -1;

        AudioFileOSSPathsParams params = new AudioFileOSSPathsParams(ossFilePaths);

        String json = gson.toJson(params);
        String jsMethodRoute = "javascript:onAudioOssPathsResult('" + json + "')";

        webView.evaluateJavascript(jsMethodRoute, null);

        selectedFiles.clear();
    }

    /**
     * A fallback used only when the file name has no dot and the provider supplies a MIME type.
     * For example, a file named "recording" with type "audio/mpeg" maps through MimeTypeMap to
     * "mp3" and is accepted. A name containing a dot always returns false here, because the
     * extension check has already judged it.
     */
    private boolean readFileFormatByCursor(Uri uri) {
        String filename = "";
        String mimeType = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);

            if (nameIndex != -1) {
                filename = cursor.getString(nameIndex);
            }
            if (mimeTypeIndex != -1) {
                mimeType = cursor.getString(mimeTypeIndex);
            }
        } else {
            filename = uri.getLastPathSegment();
        }
        if (cursor != null) {
            cursor.close();
        }

        if(filename != null && !filename.contains(".") && mimeType != null) {
            String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if(fileExtension == null) {
                return false;
            }
            return fileExtension.equalsIgnoreCase("mp3")
                    || fileExtension.equalsIgnoreCase("m4a")
                    || fileExtension.equalsIgnoreCase("aac")
                    || fileExtension.equalsIgnoreCase("amr");
        }
        return false;
    }

    /**
     * The permission set depends on the Android version. From API 33 READ_MEDIA_AUDIO is
     * requested, and below that READ_EXTERNAL_STORAGE, each together with RECORD_AUDIO.
     * setupWebView runs only from onGranted, so without the grant the page is never loaded.
     */
    private void requestAudioPermission() {
        // 不同Android版本处理音频权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13及以上，使用新的细粒度媒体权限
            PermissionRequester.newInstance(android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.RECORD_AUDIO)
                    .settingsTip("请求录音、音频文件权限")
                    .description("您授权录音和音频文件权限后，才能正常与AI对话")
                    .title("权限申请")
                    .callback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            setupWebView();
                        }
                    }).request();

        } else {
            // Android 12及以下，使用传统存储权限
            PermissionRequester.newInstance(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO)
                    .settingsTip("请求录音、音频文件权限")
                    .description("您授权录音和音频文件权限后，才能正常与AI对话")
                    .title("权限申请")
                    .callback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            setupWebView();
                        }
                    }).request();

        }
    }

    /**
     * Called once for each accepted file. The JSON is passed to onPickAudioResult as a
     * single-quoted string argument.
     */
    private void setupChooseAudioFile(AudioFileParams params) {
        String json = gson.toJson(params);
        String jsMethodRoute = "javascript:onPickAudioResult('" + json + "')";
        webView.evaluateJavascript(jsMethodRoute, null);
    }

    /**
     * Order used: login token first, then device info, then device status.
     */
    private void setupData() {
        setToken();

        setupDeviceInfo();

        setDeviceStatus();
    }

    private void setDeviceStatus() {
    }

    /**
     * Reads the device info again at call time. If it is null, only a toast is shown and nothing
     * is sent to the page.
     */
    private void setupDeviceInfo() {
        DeviceInfo deviceInfo = BeldaTroDalteTra.getInstance().getToyManager().getDeviceInfo();

        if(deviceInfo == null) {
            Toast.makeText(this, "设备信息为null", Toast.LENGTH_SHORT).show();
            return;
        }
        String json = gson.toJson(deviceInfo);

        String jsMethodRoute = JSUtils.buildJSMethod("setDeviceInfo", json);

        webView.evaluateJavascript(jsMethodRoute, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Serializes the current login info to JSON and calls the page's setToken function through
     * JSUtils.buildJSMethod. The result value is ignored.
     */
    public void setToken() {
        LoginInfo loginInfo = BeldaTroDalteTra.getInstance().getLoginInfo();

        String json = gson.toJson(loginInfo);

        String jsMethodRoute = JSUtils.buildJSMethod("setToken", json);

        webView.evaluateJavascript(jsMethodRoute, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });

    }

    /**
     * Enables JavaScript and DOM storage. Media may start without a user gesture so the page can
     * play audio on its own. Mixed content runs in compatibility mode, and file URLs cannot read
     * other file URLs. Page scripts reach native code through the object named Android, backed by
     * AIMainAndroidJS.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);

        //设置 WebView 代理
        String userAgent = "Mozilla/5.0 (Linux; Android 10; ...) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/91.0.4472.120 Mobile Safari/537.36";

        webSettings.setUserAgentString(userAgent);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setAllowFileAccessFromFileURLs(false);

        webSettings.setOffscreenPreRaster(true);

        //通过重写底层的 onShowFileChooser 方法来接收用户选择的文件
        webView.setWebChromeClient(new SDKWebChromeClient());

        webView.addJavascriptInterface(new AIMainAndroidJS(this), "Android");

        webView.loadUrl(this.targetLink);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Any finished page hides the startup error text, not only the first one.
                tvErrorInfo.setVisibility(View.GONE);
                if(hasSetData) {
                    return;
                }
                hasSetData = true;
                // The 500 ms delay runs setupData after the page's own scripts have had time to
                // start. It happens only for the first finished page.
                handler.postDelayed(delayRunnable, 500);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default implementation forwards to the String overload below, so requests
                // that arrive through this overload also reach the payment check.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("AAAAA", "当前加载的链接 == " +url);
                // A payment scheme URL is handed to the system with ACTION_VIEW when
                // isWeChatInstalled reports true. Returning true keeps the WebView from loading
                // it, and the confirmation dialog is scheduled for 2 s later. Otherwise
                // showInstallWXDialog is shown and the URL falls through to default handling.
                if(url.startsWith("weixin://wap/pay?")) {
                    if(isWeChatInstalled(BeldaTroAIMainActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                        //弹窗确认
                        handler.postDelayed(delayShowDialogRunnable, 2000);
                        return true;
                    }else{
                        showInstallWXDialog();
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    /**
     * Runs 2 s after it is posted, so it first checks that the activity is not destroyed or
     * finishing before it touches the fragment manager.
     */
    private void showConfirmDialog() {

        if(isDestroyed() || isFinishing()) {
            return;
        }

        ConfirmPaymentDialog payDialog = ConfirmPaymentDialog.newInstance();
        payDialog.show(getSupportFragmentManager(), "pay dialog");
    }

    /**
     * Answers any pending chooser callback with null so the page's file input is not left waiting.
     * Used for a null result intent and in onDestroy.
     */
    public void release() {
        if(mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        if(mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 音频文件选择结果
        if (requestCode == AIMainAndroidJS.PICK_AUDIO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    handleAudioPickData(intent);
                }
            }
            return;
        }

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                // An OK result without an intent is treated as a cancel, and any pending callback
                // gets null.
                if (null == intent) {
                    release();
                    return;
                }
                if (mFilePathCallback != null) {
                    String dataString = intent.getDataString();
                    Uri[] results = null;
                    // A single pick comes back as the data string. Multiple picks come back as
                    // ClipData, one Uri per item. If neither is present, results stays null, which
                    // the page reads as a cancel.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(intent.getDataString())};
                    } else {
                        if (intent.getClipData() != null) {
                            final int numSelectedFiles = intent.getClipData().getItemCount();
                            results = new Uri[numSelectedFiles];
                            for (int i = 0; i < numSelectedFiles; i++) {
                                results[i] = intent.getClipData().getItemAt(i).getUri();
                            }
                        }
                    }
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    Uri result = intent.getData();
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else { // RESULT_CANCELED or error
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }
    }

    /**
     * Moves back through the WebView's history first. When there is none, a confirmation dialog is
     * shown, and only confirming calls the default back handling that leaves the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "网页是否可以返回上一页");
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            ConfirmExitDialog dialog = ConfirmExitDialog.newInstance();
            dialog.setOnConfirmExitListener(() -> BeldaTroAIMainActivity.super.onBackPressed());
            dialog.show(getSupportFragmentManager(), "confirm exit dialog");
        }
    }

    public class SDKWebChromeClient extends WebChromeClient {
        private SDKWebChromeClient() {
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            Uri page = Uri.parse(targetLink);
            if (page.getHost() != null && TextUtils.equals(page.getScheme(), request.getOrigin().getScheme())
                    && TextUtils.equals(page.getAuthority(), request.getOrigin().getAuthority())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A previous pending callback is answered with null before being replaced, so a second
            // chooser does not leave the first one waiting.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                // Returning false after clearing the field tells the WebView this client did not
                // take the callback.
                mFilePathCallback = null;
                Toast.makeText(BeldaTroAIMainActivity.this, "无法打开文件选择器", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * These three openFileChooser overloads are not overrides of WebChromeClient's public
         * methods. Each stores a single-Uri callback and opens an any-type ACTION_GET_CONTENT
         * chooser, which is answered in onActivityResult under FILE_CHOOSER_RESULT_CODE.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    /**
     * Any current playback is released first. Preparation is asynchronous: playingAudioFile is set
     * when preparation finishes and playback starts, and cleared after the page is told that
     * playback completed. Only an IOException from setDataSource is caught here, and it shows a
     * toast.
     */
    private void startPlaying(SelectedAudioFile audioFile) {
        stopPlaying();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, audioFile.getUri());

            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                playingAudioFile = audioFile;
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                notifyH5AudioPlayCompete();
                playingAudioFile = null;
            });

            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            showMsg("异常");
        }
    }

    /**
     * Releasing the player does not fire the completion listener, so a pause or stop sends no
     * onAudioPlayCompleted to the page.
     */
    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingAudioFile = null;
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drives the upload chain one file at a time. Example with three files: uploadFiles starts
     * index 0; after the 1st success the paths hold [p0] and 0 < 2, so index becomes 1 and file 1
     * uploads. After the 2nd success index becomes 2, and after the 3rd, 2 >= 2 triggers
     * onUploadCompleted with [p0, p1, p2]. A failure only shows a toast and the chain stops there.
     */
    IHttpResponseCallback<String> fileUploadCallback = new IHttpResponseCallback<String>() {
        @Override
        public void onHttpRequestFailed(@NonNull HttpFailedReason reasonType, @Nullable Throwable msg) {
            CommUtils.showApiExceptionToast(msg);
        }

        @Override
        public void onHttpRequestSuccess(String result) {

            ossFilePaths.add(result);
            int fileCount = selectedFiles.size();

            // The comparison uses the current list size, so files added or deleted during a batch
            // change where the chain ends.
            if(currentUploadFileIndex >= fileCount-1) {
                onUploadCompleted();
            }else{
                try{
                    // 更新当前上传的文件索引
                    currentUploadFileIndex++;
                    uploadFile(selectedFiles.get(currentUploadFileIndex));
                }catch (Exception ex) {
                    showMsg(ex.toString());
                }
            }
        }
    };

    /**
     * A file-scheme Uri is uploaded straight from its path. Any other Uri is first copied in 4 KB
     * chunks into the cache directory, under the last component of its display name, so a later
     * file with the same name overwrites that copy. A read failure shows a toast and ends this
     * upload, and the chain with it.
     */
    private void uploadFile(SelectedAudioFile audioFile) {

        Uri fileUri = audioFile.getUri();

        File tempFile = null;
        if ("file".equals(fileUri.getScheme()) && fileUri.getPath() != null) {
            tempFile = new File(fileUri.getPath());
        } else {
            // 为 URI 文件创建临时文件
            tempFile = new File(getCacheDir(), new File(audioFile.getFileName()).getName());

            // 将 URI 文件内容写入临时文件
            try (InputStream inputStream = getContentResolver().openInputStream(fileUri)) {
                if (inputStream != null) {
                    try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                    }
                }
            } catch (IOException e) {
                showMsg(getString(R.string.file_read_error));
                return;
            }
        }

        // 为文件创建请求体
        RequestBody requestFile = RequestBody.create(MediaType.parse("audio/*"), tempFile);

        // 使用 createFormData 方法，将文件名一起传递给服务器
        MultipartBody.Part filePart  = MultipartBody.Part.createFormData("file", audioFile.getFileName(), requestFile);

        // The wrapper is given fileUploadCallback, so each upload's result goes to the callback
        // that starts the next file, and the activity lifecycle is passed in with it.
        ProgressSubscriberWrapper<String> subscriber = new ProgressSubscriberWrapper<>(this, false, fileUploadCallback, getLifecycle());

        RequestClient.getInstance().uploadFile(filePart).subscribe(subscriber);
    }

    /**
     * Clears earlier paths and starts the chain at index 0. With an empty list, get(0) throws
     * IndexOutOfBoundsException, which is caught and shown as a toast, so nothing is uploaded.
     */
    private void uploadFiles() {
        currentUploadFileIndex = 0;
        try{
            ossFilePaths.clear();
            uploadFile(selectedFiles.get(currentUploadFileIndex));
        }catch (Exception ex) {
            showMsg(ex.toString());
        }
    }

    /**
     * Removes the first file whose display name matches. If that file is the one playing, playback
     * is stopped too. An unknown name changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAudioFileEvent(DeleteAudioEvent event) {
        for(SelectedAudioFile audioFile : selectedFiles){
            if(audioFile.getFileName().equals(event.getFilename())) {
                selectedFiles.remove(audioFile);

                if(playingAudioFile != null && playingAudioFile.getFileName().equals(event.getFilename())) {
                    stopPlaying();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryCoinPackageOrderEvent(QueryCoinPackageOrderEvent event) {
        String json = "{}";

        // Always sends an empty JSON object to onQueryRechargeOrderId; the event's contents are
        // not read.
        String jsMethodRoute = "javascript:onQueryRechargeOrderId('" + json + "')";
        webView.evaluateJavascript(jsMethodRoute, null);
    }

    /**
     * Plays the first file whose display name matches. Names not in the list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayAudioFileEvent(PlayAudioEvent event) {
        for(SelectedAudioFile audioFile : selectedFiles){
            if(audioFile.getFileName().equals(event.getFilename())) {
                startPlaying(audioFile);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseAudioFileEvent(PauseAudioEvent event) {
        stopPlaying();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadAudioFilesEvent(UploadAudioFilesEvent event) {
        uploadFiles();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveResourceEvent(OnSaveResourceEvent event) {
        // Returns early when there is no event or the WebView has not been created yet.
        if(event == null || webView == null) {
            return;
        }
        ResourceSaver.save(BeldaTroAIMainActivity.this, event.getUrl(), isSaveSuccess -> {
            // The result is passed to onSaveResourceResult as an object literal, for example
            // {"result":true}, not as a quoted string like the other page callbacks.
            String msg = "{\"result\":"+(isSaveSuccess?"true":"false")+"}";
            Log.e("AAAAA", "资源保存成功！");
            webView.evaluateJavascript("javascript:onSaveResourceResult("+msg+")", null);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentResultEvent(PaymentResultEvent event) {
        String paymentResult = "";
        // Calls the page's paymentResult with an empty string; the event's contents are not read.
        webView.evaluateJavascript("javascript:paymentResult('"+paymentResult+"')", null);
    }

    /**
     * Changes the music stream volume by a fifth of its maximum, using integer division, and
     * clamps to the range 0 to max. Example: max 15 gives a step of 3, so 13 goes up to 15 and 2
     * goes down to 0. With a maximum below 5 the step is 0 and the volume does not change.
     * FLAG_SHOW_UI shows the system volume panel.
     */
    private void volumeControl(ToyControlCommand cmd) {
        if (audioManager == null) {
            Log.e(TAG, "AudioManager not initialized");
            return;
        }

       //STREAM_MUSIC
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int step = maxVolume / 5;  // 每次调节步长
        switch(cmd) {
            case VOLUME_UP:
                int newVolumeUp =  Math.min(currentVolume + step, maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeUp, AudioManager.FLAG_SHOW_UI);
                Log.d(TAG, "音量增加");
                break;
            case VOLUME_DOWN:
                int newVolumeDown = Math.max(currentVolume - step, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeDown, AudioManager.FLAG_SHOW_UI);
                Log.d(TAG, "音量减小");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToyControlCmd(ToyControlEvent event) {
        String cmdStr = event.getToyCmd();
        // Unknown codes give null here. They skip local handling but are still passed on below.
        ToyControlCommand cmd = ToyControlCommand.getCommandByCode(cmdStr);
        if(cmd != null) {
            if (cmd == ToyControlCommand.VOLUME_DOWN || cmd == ToyControlCommand.VOLUME_UP) {
                volumeControl(cmd);
            }
            Log.e(TAG, "匹配到控制指令 = " + cmd.getTitle());
        }

        // Every command, including volume commands already handled above, is forwarded as its raw
        // string to the toy manager's control listener.
        BeldaTroDalteTra.getInstance().getToyManager().getControlListener().onToyControlCommand(cmdStr);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewReady(WebViewReadyEvent event) {
        // Posts setupData without checking hasSetData, so the page can receive token and device
        // info a second time.
        handler.postDelayed(delayRunnable, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewGoBackEvent(WebViewGoBackEvent event) {
        Log.d(TAG, "网页是否可以返回上一页");
        // Moves back only if the WebView has history. It never closes the activity, unlike
        // onBackPressed.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnsolicitedDataEvent(UnsolicitedDataEvent event) {
        // The event data is serialized to JSON and passed to onUnsolicitedDataUpdate as a
        // single-quoted string.
        String json = gson.toJson(event.getData());
        String jsMethodRoute = "javascript:onUnsolicitedDataUpdate('" + json + "')";
        webView.evaluateJavascript(jsMethodRoute, null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearCloneFilesEvent(ClearCloneFilesEvent event) {
        //清理克隆文件
        ossFilePaths.clear();
        // Clears both the picked files and the upload results. currentUploadFileIndex and any
        // playback are left as they are.
        selectedFiles.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseH5PageEvent(CloseH5PageEvent event) {
        //关闭h5页面
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending runnables are removed before the fields are nulled, so no delayed setupData or
        // payment dialog runs after destruction.
        handler.removeCallbacks(delayRunnable);
        handler.removeCallbacks(delayShowDialogRunnable);
        handler = null;
        delayRunnable = null;

        if(webView != null) {
            webView.destroy();
        }
        delayShowDialogRunnable = null;

        // Releases the MediaPlayer before unregistering from EventBus. The pending chooser
        // callbacks are answered last, through release.
        stopPlaying();

        EventBus.getDefault().unregister(this);

        release();
    }

}
