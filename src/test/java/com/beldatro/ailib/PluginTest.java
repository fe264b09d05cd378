/*
 * Drives a prepared screen through scripted Dart and page calls and checks the session log and
 * messenger for the traffic between Dart, the SDK and the page.
 */
package com.beldatro.ailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import example.Session;

/** Guide jobs 1, 2, 3, 5, 6, 7 and 9: Dart and the page talking through the plug-in and the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Session.PageWebView.class)
public class PluginTest {

    private Session session;

    /**
     * Runs after every test, so each test must assign session before its steps.
     */
    @After
    public void closeScreen() throws Exception {
        session.step("screen close");
    }

    @Test
    public void dartCallsReachTheSdkAndThePage() throws Exception {
        session = Steps.readyScreen();
        // The unknown method foo must answer notImplemented, while the handled ones answer
        // success.
        Steps.run(session, "dart getPlatformVersion", "dart foo",
                "dart onUnsolicitedDataUpdate {\"data\":1.5,\"type\":2}", "dart paymentResult");

        assertTrue(session.log.contains("dart <- onInitResult {success=true, message=初始化成功}"));
        assertTrue(session.log.contains("dart <- onLoginResult {success=true, message=登录成功}"));
        // The expected string fixes the key order appId, userId, userSign.
        assertEquals("{\"appId\":\"demo\",\"userId\":\"user-1\",\"userSign\":\"sign-1\"}",
                new Gson().toJson(BeldaTroDalteTra.getInstance().getLoginInfo()));
        assertTrue(session.log.contains("result setDeviceInfo: success null"));
        assertTrue(session.log.contains("page <- javascript:setDeviceInfo('{\"btName\":\"Toy-01\",\"advertising\":true,\"motorTypes\":[1,2]}')"));
        assertTrue(session.log.contains("result getPlatformVersion: success Android 15"));
        assertTrue(session.log.contains("result foo: notImplemented"));
        // The Dart key type reaches the page as unsolicitedType, the UnsolicitedData field name.
        assertTrue(session.log.contains("page <- javascript:onUnsolicitedDataUpdate('{\"data\":1.5,\"unsolicitedType\":2}')"));
        // paymentResult reaches the page with an empty quoted argument.
        assertTrue(session.log.contains("page <- javascript:paymentResult('')"));
        // Every handled Dart call must also report success with a null value.
        for (String method : new String[]{"init", "login", "enterAI", "onUnsolicitedDataUpdate", "paymentResult"}) {
            assertTrue(method, session.log.contains("result " + method + ": success null"));
        }
    }

    @Test
    public void pageRequestsReachDart() throws Exception {
        session = Steps.readyScreen();
        // Each page request must arrive at Dart as a named message; the recharge with only an id
        // shows as an empty map, and the unpaid list produces one confirm message per record.
        Steps.run(session,
                "page requestConsume {\"serverConsumeId\":\"c-1\",\"consumeType\":1,\"serverCoin\":10,\"clientCoin\":8,\"createTime\":5}",
                "page doRecharge {\"serverConsumeId\":\"c-2\"}",
                "page onUnPayChatRecords {\"unPayChatConsumeRecords\":[{\"serverConsumeId\":\"c-3\",\"clientUserId\":\"u\"},{\"serverConsumeId\":\"c-4\"}]}",
                "page requestConnectDevice");

        // Keys are renamed on the way, serverConsumeId becoming consumeId.
        assertTrue(session.messenger.sent.contains("onConsumeRequest {consumeId=c-1, clientCoin=8, createTime=5, serverCoin=10, consumeType=1}"));
        assertTrue(session.messenger.sent.contains("onRechargeRequest {}"));
        assertEquals(2, session.messenger.sent.stream().filter(m -> m.startsWith("onChatTokenConfirmConsumeRequest")).count());
        assertTrue(session.messenger.sent.contains("requestConnectDevice {}"));
    }
}
