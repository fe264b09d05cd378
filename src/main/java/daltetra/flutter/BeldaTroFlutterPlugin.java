/*
 * Connects a Flutter app to the BeldaTroDalteTra SDK. onMethodCall picks a branch from the string
 * in call.a and starts SDK work for init, login, AI entry, payment and device updates, usually
 * answering result with null at once. SDK outcomes arrive later through listener callbacks, which
 * hand maps to methodChannel under names such as onInitResult, onLoginResult, onControlCmd and
 * onConsumeRequest. onAttachedToEngine must run first, because it stores appContext, sets up the
 * SDK context and creates every channel field the send methods use. The activity attach callbacks
 * keep activity current so enterAI can prefer it.
 */
package daltetra.flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cm.f_2;
import cm.k_2;
import cm.l_2;

import com.google.gson.Gson;
import com.beldatro.ailib.BeldaTroDalteTra;
import com.beldatro.ailib.BeldaTroSdkContext;
import com.beldatro.ailib.callback.BeldaTroSDKInitListener;
import com.beldatro.ailib.callback.BeldaTroSDKPaymentListener;
import com.beldatro.ailib.callback.BeldaTroToyListener;
import com.beldatro.ailib.constants.DeviceStatus;
import com.beldatro.ailib.constants.LogLevel;
import com.beldatro.ailib.entities.ChatConsumeRecords;
import com.beldatro.ailib.entities.ChatTokenConsumeData;
import com.beldatro.ailib.entities.ConsumeData;
import com.beldatro.ailib.entities.DeviceInfo;
import com.beldatro.ailib.entities.InitConfigParams;
import com.beldatro.ailib.entities.UnsolicitedData;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tl.a_2;

public class BeldaTroFlutterPlugin implements a_2, l_2.c_2, ul.a_2 {

    /**
     * Set on activity attach and on reattach, cleared on full detach, and kept across a
     * configuration-change detach; while it is null, enterAI and getContext fall back to
     * appContext.
     */
    public Activity activity;
    /**
     * Taken from the engine binding in onAttachedToEngine; initSdk and initSdkContext stop early
     * and report failure while it is null.
     */
    public Context appContext;
    public l_2 methodChannel;
    public f_2.b_2 controlCommandSink;
    public f_2.b_2 paymentSink;

    public f_2 controlCommandChannel;
    public f_2 paymentChannel;

    /**
     * One listener instance is passed to every init call, so init and login results, successes and
     * failures alike, all reach Flutter through the two send methods below.
     */
    public final BeldaTroSDKInitListener initListener =
            new BeldaTroSDKInitListener() {
                @Override
                public void onInitFailed(String code, String message) {
                    // The code and message become one text, e.g. code 401 with message bad id
                    // gives a failure text ending in code = 401 / message = bad id.
                    BeldaTroFlutterPlugin.this.sendInitResultToFlutter(false, "初始化失败："+ "code = " + code + " / message = " + message);
                }

                @Override
                public void onInitSuccess() {
                    BeldaTroFlutterPlugin.this.sendInitResultToFlutter(true,"初始化成功");
                    // The toy and payment listeners are set only from here, so SDK toy and payment
                    // events reach Flutter only after an init has succeeded; a later successful
                    // init calls both setters again.
                    BeldaTroFlutterPlugin.this.registerToyListener();
                    BeldaTroFlutterPlugin.this.registerPaymentListener();
                }

                @Override
                public void onLoginFailed(String code, String message) {
                    BeldaTroFlutterPlugin.this.sendLoginResultToFlutter(false, "登录失败："+ "code = " + code + " / message = " + message);
                }

                @Override
                public void onLoginSuccess() {
                    BeldaTroFlutterPlugin.this.sendLoginResultToFlutter(true,"登录成功");
                }
            };

    /**
     * Sends three SDK payment events to Flutter: recharge and consume requests each become one
     * outgoing call, and a batch of unpaid chat records is split so Flutter gets one
     * onChatTokenConfirmConsumeRequest per record.
     */
    public final void registerPaymentListener() {

        BeldaTroDalteTra.getInstance().getPaymentManager().setPaymentListener(new BeldaTroSDKPaymentListener() {
            @Override
            public void doRecharge(ConsumeData consumeData) {
                BeldaTroFlutterPlugin.this.sendRechargeRequest(consumeData);
            }

            @Override
            public void onUnPayChatRecords(ChatConsumeRecords chatConsumeRecords) {
                Log.d(TAG, "接收到未支付的消费记录 == " + chatConsumeRecords);
                // An empty record list sends nothing; a null list would throw NullPointerException
                // in the for-each loop.
                List<ChatTokenConsumeData> consumeList = chatConsumeRecords.getUnPayChatConsumeRecords();
                for (ChatTokenConsumeData consumeData: consumeList) {
                    BeldaTroFlutterPlugin.this.sendChatTokenConfirmRequestData(consumeData);
                }
            }

            @Override
            public void requestConsume(ConsumeData consumeData) {
                BeldaTroFlutterPlugin.this.sendConsumeRequest(consumeData);
            }

        });
    }

    /**
     * Passes each toy control command on as onControlCmd; a device-connect request goes to Flutter
     * as requestConnectDevice with an empty argument map.
     */
    public final void registerToyListener() {
        BeldaTroDalteTra.getInstance().getToyManager().setControlListener(new BeldaTroToyListener() {
            @Override
            public void onToyControlCommand(String command) {
                Log.e(TAG, "触发了控制命令 == " + command);
                BeldaTroFlutterPlugin.this.sendControlCmd(command);
            }

            @Override
            public void requestConnectDevice() {
                Log.e(TAG, "请求连接设备！");
                Map<String, String> args = new HashMap<>();
                BeldaTroFlutterPlugin.this.methodChannel.c("requestConnectDevice", args);
            }
        });
    }
    public final static String TAG = "c";
    public Gson gson = new Gson();

    // 当前调用的结果回调
    public l_2.d_2 pendingResult;

    /**
     * These hold the latest values read by the init and login branches of onMethodCall; each new
     * call overwrites them.
     */
    public String appId;
    public String userId;
    public String userSign;
    
    /**
     * 初始化SevenBlockSdkContext
     * 
     * @return 初始化是否成功
     */
    public final boolean initSdkContext() {
        // 如果应用Context可用，初始化SDK
        if (!hasAppContext()) {
            System.err.println("Android Context 不可用，无法初始化 BeldaTroSdkContext");
            return false;
        }
        
        // An exception from initContext is caught and logged, so the caller gets false instead;
        // initSdk then sends onInitResult with success false.
        try {
            // onAttachedToEngine already ran initContext on this same appContext; this call
            // repeats it before each SDK init.
            BeldaTroSdkContext.getInstance().initContext(this.appContext);
            System.out.println("BeldaTroSdkContext 确认已初始化");
            return true;
        } catch (Exception e) {
            System.err.println("确保 BeldaTroSdkContext 初始化时出错: " + e.getMessage());
            DebugLog.logError("确保SevenBlockSdkContext初始化", e);
            return false;
        }
    }
    
    /**
     * 根据Activity可用性启动AI界面
     */
    public final void enterAI() {

        // 优先使用Activity Context启动AI界面
        if (hasActivity()) {
            System.out.println("使用Activity Context启动AI界面");
            // Gets the activity when one is attached, otherwise appContext, which is still null if
            // onAttachedToEngine has not run.
            BeldaTroDalteTra.getInstance().enterAI(activity);
        } else {
            System.out.println("Activity Context不可用，使用Application Context启动AI界面");
            BeldaTroDalteTra.getInstance().enterAI(appContext);
        }
        

    }
    
    /**
     * 获取当前可用的Context
     * 
     * @return 优先返回Activity Context，其次返回Application Context
     */
    public final Context getContext() {
        // Same order as enterAI: activity first, then appContext, and null if neither is set.
        if (activity != null) {
            return activity;
        }
        return appContext;
    }

    /**
     * 检查Activity Context是否可用
     * 
     * @return Activity Context是否可用
     */
    public final boolean hasActivity() {
        return activity != null;
    }

    /**
     * 检查Application Context是否可用
     * 
     * @return Application Context是否可用
     */
    public final boolean hasAppContext() {
        return appContext != null;
    }

     public final void sendChatTokenConfirmRequestData(ChatTokenConsumeData consumeData) {
        Map<String, Object> args = new HashMap<>();
        // Same keys as sendConsumeRequest plus clientUserId; values are stored exactly as the
        // getters return them, and HashMap keeps null values too.
        args.put("consumeId", consumeData.getServerConsumeId()); // 消费id
        args.put("consumeType", consumeData.getConsumeType()); // 消费类型
        args.put("clientUserId", consumeData.getClientUserId());
         args.put("serverCoin", consumeData.getServerCoin());
         args.put("clientCoin", consumeData.getClientCoin());
         args.put("createTime", consumeData.getCreateTime());
        this.methodChannel.c("onChatTokenConfirmConsumeRequest", args);
    }

    public void sendConsumeRequest(ConsumeData consumeData) {

        Map<String, Object> args = new HashMap<>();
        args.put("consumeId", consumeData.getServerConsumeId()); // 消费id
        args.put("consumeType", consumeData.getConsumeType()); // 消费类型
        args.put("serverCoin", consumeData.getServerCoin());
        args.put("clientCoin", consumeData.getClientCoin());
        args.put("createTime", consumeData.getCreateTime());
        this.methodChannel.c("onConsumeRequest", args);
    }

    public void sendControlCmd(String cmd) {
        Map<String,Object> args = new HashMap<>();
        // The raw command string is wrapped in a map under the single key cmd.
        args.put("cmd",cmd);
        this.methodChannel.c("onControlCmd",args);
    }

    public void sendRechargeRequest(ConsumeData consumeData) {

        Map<String, Object> args = new HashMap<>();
        this.methodChannel.c("onRechargeRequest", args);
    }



    /**
     * Every branch replies to result once: null after starting the work, a version string for
     * getPlatformVersion, or notImplemented for an unknown name. The outcomes of init and login
     * come later as separate onInitResult and onLoginResult calls.
     */
    @Override
    public void onMethodCall(@NonNull k_2 call, @NonNull l_2.d_2 result) {
        // 记录方法调用信息
        DebugLog.logMethodCall("onMethodCall", call.a, call.b);
        // 记录当前线程信息
        DebugLog.logThreadInfo();
        
        // 保存结果回调
        this.pendingResult = result;

        switch (call.a) {
            case "init":
                // Argument values are cast directly; a missing appId becomes null and is passed on
                // to initSdk unchanged.
                this.appId = (String) call.a("appId");
                System.out.println("flutter调用函数: " + call.a + " , 参数 = " + this.appId);
                initSdk(this.appId, result);
                break;
            case "login":
                this.userId = (String) call.a("userId");
                this.userSign = (String) call.a("userSign");
                login(this.userId, this.userSign, result);
                break;
            case "enterAI":
                enterAI();
                result.success(null);
                break;
            case "paymentResult": {
                System.err.println("BeldaTroSdkContext 接收到支付结果的回调");
                BeldaTroDalteTra.getInstance().getPaymentManager().notifyRechargeResult(true,0,"充值结果");
                result.success(null);

                break;
            }
            case "onUnsolicitedDataUpdate": {
                // These are unboxing casts: data must arrive as a Double and type as an Integer. A
                // missing key throws NullPointerException, and another numeric type, such as an
                // integer for data, throws ClassCastException.
                double data = (double) call.a("data");
                int type = (int) call.a("type");
                UnsolicitedData unsolicitedData = new UnsolicitedData(data, type);
                System.out.println("flutter调用函数: " + call.a + " , 参数 data = " + unsolicitedData.getData() + " / type = " + unsolicitedData.getUnsolicitedType());
                BeldaTroDalteTra.getInstance().getToyManager().onUnsolicitedDataUpdate(unsolicitedData);
                result.success(null);
                break;
            }
            case "setDeviceStatus":
                String deviceStatus = (String) call.a("status");
                applyDeviceStatus(deviceStatus, result);
                break;
            case "setDeviceInfo":
                String deviceName = (String) call.a("deviceName");
                // The same unboxing rule applies here: isLowEnergyBluetooth must be present and
                // must be a Boolean.
                boolean isLowEnergyBluetooth = (boolean) call.a("isLowEnergyBluetooth");
                // The raw List is passed on as List<Integer> with no check of its elements.
                List motorType = (List) call.a("motorType");
                applyDeviceInfo(deviceName, isLowEnergyBluetooth, motorType, result);
                break;
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;

            default:
                result.notImplemented();
        }
    }

    /**
     * Stores a DeviceInfo on the toy manager and then sets the status to CONNECTED, so every
     * setDeviceInfo call from Flutter also marks the device connected.
     */
    public final void applyDeviceInfo(String name, boolean isLowEnergyBluetooth, List<Integer> motorTypes, l_2.d_2 result) {

        System.out.println("Device Name: " + name);
        System.out.println("Is Low Energy Bluetooth: " + isLowEnergyBluetooth);
        System.out.println("Motor Type: " + motorTypes);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBtName(name);
        // The low-energy flag is stored through setAdvertising.
        deviceInfo.setAdvertising(isLowEnergyBluetooth);
        deviceInfo.setMotorTypes(motorTypes);
        BeldaTroDalteTra.getInstance().getToyManager().setDeviceInfo(deviceInfo);
        BeldaTroDalteTra.getInstance().getToyManager().setDeviceStatus(DeviceStatus.CONNECTED);

        result.success(null);
    }
    /**
     * Only logs the given status and replies to result; in this class the SDK device status is set
     * only in applyDeviceInfo.
     */
    public final void applyDeviceStatus(String status, l_2.d_2 result) {

        System.out.println("Device Status: " + status);

        result.success(null);
    }
    /**
     * 初始化SDK
     * 
     * @param appId AppID
     * @param result Flutter结果回调
     */
    public final void initSdk(String appId, l_2.d_2 result) {
        // 记录方法调用信息
        DebugLog.logMethodCall("initSdk", appId);
        
        // 检查应用Context，不检查Activity
        if (!hasAppContext()) {
            // With no appContext, the failure is sent as onInitResult, posted to the main looper,
            // and result still gets null, so Dart learns the outcome only from onInitResult.
            Map<String, Object> args = new HashMap<>();
            args.put("success", false);
            args.put("errorMessage", "Android Context 不可用，无法初始化SDK");
            
            // 在主线程中发送结果
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    methodChannel.c("onInitResult", args);
                } catch (Exception e) {
                    System.err.println("发送Context错误结果到Flutter时出错: " + e.getMessage());
                }
            });
            
            result.success(null);
            return;
        }
        
        // 记录当前线程信息
        DebugLog.logThreadInfo();
        System.out.println("开始初始化SDK，appId: " + appId);
        
        // 确保SevenBlockSdkContext已初始化
        if (!initSdkContext()) {
            // Unlike the missing-context path above, this failure is sent on the calling thread,
            // without posting to the main looper.
            Map<String, Object> args = new HashMap<>();
            args.put("success", false);
            args.put("errorMessage", "BeldaTroSdkContext 初始化失败");
            
            try {
                methodChannel.c("onInitResult", args);
            } catch (Exception e) {
                System.err.println("发送SdkContext错误结果到Flutter时出错: " + e.getMessage());
            }
            
            result.success(null);
            return;
        }
        // Starts init at DEBUG log level; the outcome goes to initListener and then out as
        // onInitResult, after result has already been answered.
        InitConfigParams params = new InitConfigParams(appId, LogLevel.DEBUG);
        BeldaTroDalteTra.getInstance().init(params, this.initListener);
        result.success(null);
    }
    
    /**
     * Posts the send to the main looper. If that send throws, the catch block makes a second
     * onInitResult call with success false and the exception message.
     */
    public final void sendInitResultToFlutter(boolean success, String errorMessage) {

        // 构建初始化结果
        Map<String, Object> args = new HashMap<>();
        args.put("success", success);
        // This path uses the key message, while the early failures in initSdk use errorMessage, so
        // both keys can arrive under onInitResult.
        args.put("message", errorMessage);
        
        // 记录发送结果到Flutter
          System.out.println("SDK初始化结果，准备发送结果到Flutter: " + args);
        
        // 使用main looper来确保在主线程中发送消息
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // 在主线程中发送结果
                DebugLog.logThreadInfo();
                DebugLog.logMethodCall("channel.invokeMethod", "onInitResult", args);
                methodChannel.c("onInitResult", args);
                System.out.println("成功发送初始化结果到Flutter");
            } catch (Exception e) {
                System.err.println("发送初始化结果到Flutter时出错: " + e.getMessage());
                DebugLog.logError("发送初始化结果", e);
                Map<String, Object> args2 = new HashMap<>();
                args2.put("success", false);
                args2.put("message", "初始化异常 = " + e.getMessage());
                methodChannel.c("onInitResult", args2);
            }
        });
        
    }
    /**
     * Starts SDK login and answers result at once; the outcome comes later through initListener as
     * onLoginResult.
     */
    public final void login(String userId, String userSign, l_2.d_2 result) {
        System.out.println("开始登录，userId: " + userId);
        BeldaTroDalteTra.getInstance().login(userId, userSign);
        result.success(null);
    }
    /**
     * Unlike sendInitResultToFlutter, this sends on the calling thread without posting to the main
     * looper; if the send throws, it makes a second onLoginResult call with success false.
     */
    public final void sendLoginResultToFlutter(boolean success, String errorMessage) {

        // 构建登录结果
        Map<String, Object> args = new HashMap<>();
        args.put("success", success);
        args.put("message", errorMessage);

        // 记录发送结果到Flutter
        System.out.println("SDK登录结果，准备发送结果到Flutter: " + args);

        try {
            DebugLog.logThreadInfo();
            DebugLog.logMethodCall("channel.invokeMethod", "onInitResult", args);
            methodChannel.c("onLoginResult", args);
            System.out.println("成功发送登录结果到Flutter");
        } catch (Exception e) {
            System.err.println("发送登录结果到Flutter时出错: " + e.getMessage());
            DebugLog.logError("发送登录结果", e);
            Map<String, Object> args2 = new HashMap<>();
            args2.put("success", false);
            args2.put("message", "登录异常 = " + e.getMessage());
            methodChannel.c("onLoginResult", args2);
        }


    }

    @Override
    public void onAttachedToActivity(@NonNull ul.c_2 binding) {
        // 保存Activity引用
        this.activity = binding.getActivity();
        System.out.println("Plugin attached to activity: " + this.activity.getClass().getSimpleName());
    }

    @Override
    public void onAttachedToEngine(@NonNull a_2.b_2 binding) {
        // 记录插件附加事件
        DebugLog.logMethodCall("onAttachedToEngine");
        DebugLog.logSystemEnvironment();
        
        // appContext is taken from the binding first, because the SDK context setup below and the
        // later checks in initSdk need it.
        this.appContext = binding.a();
        
        // 立即初始化 BeldaTroSdkContext
        try {
            // A failure here is only logged; initSdkContext runs the same setup again when Flutter
            // calls init.
            BeldaTroSdkContext.getInstance().initContext(this.appContext);
            System.out.println("BeldaTroSdkContext 初始化成功");
        } catch (Exception e) {
            System.err.println("BeldaTroSdkContext 初始化失败: " + e.getMessage());
            DebugLog.logError("BeldaTroSdkContext初始化", e);
        }
        
        // 初始化MethodChannel（但不初始化SDK）
        methodChannel = new l_2(binding.b(), "aisdkflutter");
        methodChannel.f(this);

        this.controlCommandChannel = new f_2(binding.b(), "aisdkflutter/control_command");
        // The b override stores the events object in controlCommandSink, and the a override sets
        // that field back to null.
        this.controlCommandChannel.d(new f_2.d_2() {
            @Override
            public void a(Object arguments) {
                BeldaTroFlutterPlugin.this.controlCommandSink = null;
            }

            @Override
            public void b(Object arguments, f_2.b_2 events) {
                BeldaTroFlutterPlugin.this.controlCommandSink = events;
            }
        });

        this.paymentChannel = new f_2(binding.b(), "aisdkflutter/payment");
        // This works the same way as the control command handler, but for paymentSink.
        this.paymentChannel.d(new f_2.d_2() {
            @Override
            public void a(Object arguments) {
                BeldaTroFlutterPlugin.this.paymentSink = null;
            }

            @Override
            public void b(Object arguments, f_2.b_2 events) {
                BeldaTroFlutterPlugin.this.paymentSink = events;
            }
        });

    }

    /**
     * A full detach clears activity, so enterAI and getContext fall back to appContext.
     */
    @Override
    public void onDetachedFromActivity() {
        // 清除Activity引用
        this.activity = null;
        System.out.println("Plugin detached from activity");
    }

    /**
     * activity is kept across a configuration change; onReattachedToActivityForConfigChanges then
     * replaces it with the new one.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // 在配置变更时不要清除Activity引用
        System.out.println("Plugin detached from activity for config changes");
    }

    /**
     * Passes null to remove the three handlers set in onAttachedToEngine; the channel fields and
     * appContext stay assigned.
     */
    @Override
    public void onDetachedFromEngine(@NonNull a_2.b_2 binding) {
        // 清理资源
        methodChannel.f(null);
        controlCommandChannel.d(null);
        paymentChannel.d(null);

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ul.c_2 binding) {
        // 重新连接Activity
        this.activity = binding.getActivity();
        System.out.println("Plugin reattached to activity after config changes: " + this.activity.getClass().getSimpleName());
    }
}
