/*
 * Methods the page's JavaScript can call on the screen's bridge object. Most post an EventBus
 * event for subscribers to act on. pickAudio launches a system picker whose result returns to the
 * activity's onActivityResult under PICK_AUDIO_REQUEST_CODE. The payment and toy calls parse their
 * JSON on the calling thread, then hand the work to the UI thread, because JavaScript interface
 * methods are not called on it. They rely on BeldaTroDalteTra.init having created the managers.
 */
package com.beldatro.ailib;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.beldatro.ailib.entities.ChatConsumeRecords;
import com.beldatro.ailib.entities.ConsumeData;
import com.beldatro.ailib.entities.events.ClearCloneFilesEvent;
import com.beldatro.ailib.entities.events.CloseH5PageEvent;
import com.beldatro.ailib.entities.events.DeleteAudioEvent;
import com.beldatro.ailib.entities.events.OnSaveResourceEvent;
import com.beldatro.ailib.entities.events.PauseAudioEvent;
import com.beldatro.ailib.entities.events.PlayAudioEvent;
import com.beldatro.ailib.entities.events.ToyControlEvent;
import com.beldatro.ailib.entities.events.UploadAudioFilesEvent;
import com.beldatro.ailib.entities.events.WebViewGoBackEvent;
import com.beldatro.ailib.entities.events.WebViewReadyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页通过 window.Android 调用的方法
 */
public class AIMainAndroidJS {

    /**
     * Request code under which the picker's result returns to the activity.
     */
    public static final int PICK_AUDIO_REQUEST_CODE = 75075;

    private final Activity activity;
    private final Gson gson = new Gson();

    public AIMainAndroidJS(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void webViewReady() {
        EventBus.getDefault().post(new WebViewReadyEvent());
    }

    @JavascriptInterface
    public void goBack() {
        EventBus.getDefault().post(new WebViewGoBackEvent());
    }

    @JavascriptInterface
    public void closePage() {
        EventBus.getDefault().post(new CloseH5PageEvent());
    }

    @JavascriptInterface
    public void clearCloneFiles() {
        EventBus.getDefault().post(new ClearCloneFilesEvent());
    }

    @JavascriptInterface
    public void pickAudio() {
        // Asks for openable files of any audio type and allows several to be selected at once.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Posted to the UI thread because this call arrives on the web view's JavaScript thread.
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, PICK_AUDIO_REQUEST_CODE));
    }

    @JavascriptInterface
    public void playAudio(String filename) {
        EventBus.getDefault().post(new PlayAudioEvent(filename));
    }

    @JavascriptInterface
    public void pauseAudio() {
        EventBus.getDefault().post(new PauseAudioEvent());
    }

    @JavascriptInterface
    public void deleteAudio(String filename) {
        EventBus.getDefault().post(new DeleteAudioEvent(filename));
    }

    @JavascriptInterface
    public void uploadAudioFiles() {
        EventBus.getDefault().post(new UploadAudioFilesEvent());
    }

    @JavascriptInterface
    public void saveResource(String url) {
        EventBus.getDefault().post(new OnSaveResourceEvent(url));
    }

    @JavascriptInterface
    public void toyControl(String cmd) {
        EventBus.getDefault().post(new ToyControlEvent(cmd));
    }

    @JavascriptInterface
    public void requestConsume(String json) {
        // Only the manager call moves to the UI thread; the JSON is parsed on the calling thread
        // first.
        ConsumeData data = gson.fromJson(json, ConsumeData.class);
        activity.runOnUiThread(() -> BeldaTroDalteTra.getInstance().getPaymentManager().requestConsume(data));
    }

    @JavascriptInterface
    public void doRecharge(String json) {
        ConsumeData data = gson.fromJson(json, ConsumeData.class);
        activity.runOnUiThread(() -> BeldaTroDalteTra.getInstance().getPaymentManager().doRecharge(data));
    }

    @JavascriptInterface
    public void onUnPayChatRecords(String json) {
        ChatConsumeRecords records = gson.fromJson(json, ChatConsumeRecords.class);
        activity.runOnUiThread(() -> BeldaTroDalteTra.getInstance().getPaymentManager().onUnPayChatRecords(records));
    }

    @JavascriptInterface
    public void requestConnectDevice() {
        // Depends on init having created the toy manager.
        activity.runOnUiThread(() -> BeldaTroDalteTra.getInstance().getToyManager().getControlListener().requestConnectDevice());
    }
}
