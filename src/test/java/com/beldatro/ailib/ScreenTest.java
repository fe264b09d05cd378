/*
 * Runs the AI screen under Robolectric by feeding text steps to a Session, with PageWebView
 * shadowing the web view. It then checks what the steps left behind: lines in session.log, and the
 * Dart messages in messenger.sent. Most tests start from Steps.readyScreen, where the page is
 * already loaded. The first test builds its own session so it can deny permissions. The @After
 * hook closes whichever session the test left in the field.
 */
package com.beldatro.ailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.webkit.WebSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Session;

/** Guide jobs 4, 8, 10, 11, 14, 15, 16 and 17: the AI screen and its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Session.PageWebView.class)
public class ScreenTest {

    /**
     * Set by every test before its first step and read again by closeScreen, so a test that
     * reassigns it leaves only its last session to be closed.
     */
    private Session session;

    @After
    public void closeScreen() throws Exception {
        session.step("screen close");
    }

    @Test
    public void screenAsksForPermissionsThenLoadsThePageAndSendsItsData() throws Exception {
        session = new Session();
        // Permissions are off and the user denies them, so the permission activity must start and
        // no page may load.
        Steps.run(session, "dart init {\"appId\":\"demo\"}", "device permissions off",
                "dart setDeviceInfo {\"deviceName\":\"Toy-01\",\"isLowEnergyBluetooth\":false,\"motorType\":[]}",
                "dart enterAI", "permission deny");
        assertTrue(session.log.contains("activity started: .permission.PermissionActivity"));
        assertFalse(session.log.stream().anyMatch(line -> line.startsWith("page loaded")));

        // The first screen is closed before entering again. The two page permission requests
        // differ only in scheme, so they show which origin gets microphone access.
        Steps.run(session, "screen close", "dart enterAI", "permission allow", "page webViewReady",
                "web permission https://webapp.example/", "web permission http://webapp.example/");
        assertTrue(session.log.contains("page loaded: https://webapp.example/"));
        assertTrue(session.log.contains("page permission from https://webapp.example/: granted android.webkit.resource.AUDIO_CAPTURE"));
        assertTrue(session.log.contains("page permission from http://webapp.example/: denied"));
        WebSettings settings = session.webView().getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        // The token and device info reach the page as javascript: URLs, matched by prefix because
        // their arguments vary.
        assertTrue(session.log.stream().anyMatch(line -> line.startsWith("page <- javascript:setToken(")));
        assertTrue(session.log.stream().anyMatch(line -> line.startsWith("page <- javascript:setDeviceInfo(")));
    }

    @Test
    public void toyCommandsChangeTheVolumeAndReachDart() throws Exception {
        session = Steps.readyScreen();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 leaves room to step both up and down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        Steps.run(session, "page toyControl up");
        // One "up" adds a fifth of the maximum, using integer division. With a maximum of 15 the
        // step is 3, so the volume goes from 5 to 8.
        assertEquals(5 + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Steps.run(session, "page toyControl down", "page toyControl down", "page toyControl vibrate");
        // Two downs from 5 + step give 5 - step, which also shows that "vibrate" leaves the volume
        // alone.
        assertEquals(5 - audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each toy command is also forwarded to Dart as onControlCmd with a cmd map.
        assertTrue(session.messenger.sent.contains("onControlCmd {cmd=up}"));
        assertTrue(session.messenger.sent.contains("onControlCmd {cmd=vibrate}"));
    }

    @Test
    public void pickedAudioIsCheckedAndPlayed() throws Exception {
        session = Steps.readyScreen();
        // Each "device file" gives a name, a length checked against 30 seconds and a size checked
        // against 2MB, as the toasts show. Of the picks, only a, b, c and d pass. e.mp3 would be a
        // fifth file, and a.mp3 plays for 12 and finishes within the wait of 13. b.m4a is 8 long,
        // so a wait of 4 cannot finish it.
        Steps.run(session, "device file a.mp3 12 300", "device file b.m4a 8 100", "device file c.amr 3 10",
                "device file d.aac 4 10", "device file e.mp3 5 10", "device file notes.txt 1 1",
                "device file long.mp3 31 10", "device file big.mp3 10 3000",
                "page pickAudio", "picker a.mp3 b.m4a", "picker notes.txt", "picker long.mp3", "picker big.mp3",
                "picker a.mp3", "picker c.amr d.aac", "picker e.mp3", "page playAudio a.mp3", "wait 13",
                "page playAudio c.amr", "page playAudio b.m4a", "wait 4");

        assertTrue(session.log.contains("activity started: android.intent.action.GET_CONTENT null audio/*"));
        assertTrue(session.log.contains("page <- javascript:onPickAudioResult('{\"filePath\":\"a.mp3\",\"filename\":\"a.mp3\"}')"));
        // Exactly four results arrive, one per accepted file; rejected and repeated picks send
        // none.
        assertEquals(4, session.log.stream().filter(line -> line.startsWith("page <- javascript:onPickAudioResult")).count());
        assertTrue(session.log.contains("toast: 仅支持mp3、m4a、aac、amr格式的音频文件"));
        assertTrue(session.log.contains("toast: 音频时长不能超过30秒"));
        assertTrue(session.log.contains("toast: 音频文件不能超过2MB"));
        assertTrue(session.log.contains("toast: 请勿重复选择文件"));
        assertTrue(session.log.contains("toast: 最多选择4个音频文件"));
        assertTrue(session.log.contains("page <- javascript:onAudioPlayCompleted('{\"fileName\":\"a.mp3\"}')"));
        assertFalse(session.log.contains("page <- javascript:onAudioPlayCompleted('{\"fileName\":\"b.m4a\"}')"));
    }

    @Test
    public void backKeyAndCloseFromThePage() throws Exception {
        session = Steps.readyScreen();
        // The back key asks for confirmation, and the negative button must keep the screen open.
        Steps.run(session, "page goBack", "key back", "dialog negative_btn");
        assertTrue(session.log.contains("dialog: 确定要退出吗？"));
        assertFalse(session.log.contains("screen closed"));

        Steps.run(session, "key back", "dialog positive_btn");
        assertTrue(session.log.contains("screen closed"));

        // A fresh session is needed because the first one closed; closePage from the page must
        // close the screen without a dialog.
        session = Steps.readyScreen();
        Steps.run(session, "page closePage");
        assertTrue(session.log.contains("screen closed"));
    }

    @Test
    public void weixinPayOpensWeChatThenAsksForTheResult() throws Exception {
        session = Steps.readyScreen();
        // With WeChat present, the pay link opens as a VIEW intent, and the confirm dialog must
        // not appear straight away.
        Steps.run(session, "device wechat on", "web navigate weixin://wap/pay?prepayid=1");
        assertTrue(session.log.contains("activity started: android.intent.action.VIEW weixin://wap/pay?prepayid=1 null"));
        assertFalse(session.log.contains("dialog: 请确认支付是否已完成"));

        // After a wait of 2, the confirm dialog shows, and tv_paid makes the page query the order.
        // With WeChat off, a second pay link gets the install prompt instead.
        Steps.run(session, "wait 2", "dialog tv_paid", "device wechat off", "web navigate weixin://wap/pay?prepayid=2");
        assertTrue(session.log.contains("dialog: 请确认支付是否已完成"));
        assertTrue(session.log.contains("page <- javascript:onQueryRechargeOrderId('{}')"));
        assertTrue(session.log.contains("dialog: 请先安装微信"));
    }

    @Test
    public void fileInputAnswersThePage() throws Exception {
        session = Steps.readyScreen();
        // A chosen file answers the page's file input with its content URI; cancelling answers
        // with nothing.
        Steps.run(session, "device file a.mp3 1 1", "web fileInput", "chooser a.mp3", "web fileInput", "chooser cancel");

        assertTrue(session.log.contains("file input got: [content://example.files/a.mp3]"));
        assertTrue(session.log.contains("file input got: nothing"));
    }
}
