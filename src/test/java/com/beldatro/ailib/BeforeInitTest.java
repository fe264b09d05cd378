/*
 * Robolectric tests for behaviour before the SDK is ready: a string resource resolves, and
 * scripted Dart, key and screen steps are checked against the session log.
 */
package com.beldatro.ailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Session;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Session.PageWebView.class)
public class BeforeInitTest {

    @Test
    public void resourcesResolveByTheirRJavaIds() {
        // Formats the resource with 4, checking that the placeholder is filled.
        assertEquals("最多选择4个音频文件", RuntimeEnvironment.getApplication().getString(R.string.max_select_audio_files_tips, 4));
    }

    @Test
    public void emptyAppIdFailsAndTheScreenNeedsInitAndDeviceInfo() throws Exception {
        Session session = new Session();
        // Entering the screen and pressing back before init, then init with an empty appId, then
        // login: the log must show the not-initialised toast, the exit dialog, init failure code
        // 1002 and login failure code 2001.
        Steps.run(session, "dart enterAI", "key back", "dart init {\"appId\":\"\"}", "dart login {\"userId\":\"u\",\"userSign\":\"s\"}");

        assertTrue(session.log.contains("toast: 尚未初始化成功"));
        assertTrue(session.log.contains("dialog: 确定要退出吗？"));
        assertTrue(session.log.contains("dart <- onInitResult {success=false, message=初始化失败：code = 1002 / message = appId is empty}"));
        assertTrue(session.log.contains("dart <- onLoginResult {success=false, message=登录失败：code = 2001 / message = sdk not initialized}"));

        // After a valid init, an empty userId gives login failure code 2002, and entering the
        // screen without device info raises the null-device-info toast.
        Steps.run(session, "screen close", "dart init {\"appId\":\"demo\"}", "dart login {\"userId\":\"\",\"userSign\":\"s\"}", "dart enterAI");
        assertTrue(session.log.contains("dart <- onLoginResult {success=false, message=登录失败：code = 2002 / message = userId or userSign is empty}"));
        assertTrue(session.log.contains("toast: 设备信息为null"));
    }
}
