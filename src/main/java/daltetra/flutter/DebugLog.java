/*
 * Static logging helpers that all write under one tag. logSystemEnvironment logs build details,
 * then runs the device-node check and the system-property check. logError, logMethodCall and
 * logThreadInfo each write single diagnostic lines for the plugin. getSystemProperty reads
 * /system/build.prop first and falls back to reflection on android.os.SystemProperties, returning
 * null when both fail.
 */
package daltetra.flutter;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 调试工具类，用于检查设备节点和系统环境
 */
public class DebugLog {
    
    public static final String TAG = "AisdkflutterDebug";
    
    /**
     * 检查关键设备节点是否存在
     */
    public static void logDeviceNodes() {
        Log.d(TAG, "=== 设备节点检查 ===");
        
        // Each path is only checked for existence and, if it is a directory, for its entry count;
        // no file contents are read.
        String[] deviceNodes = {
            "/dev/input",
            "/dev/tty", 
            "/dev/pts",
            "/sys/class/bluetooth",
            "/sys/class/input",
            "/proc/bus/input/devices"
        };
        
        for (String node : deviceNodes) {
            File file = new File(node);
            if (file.exists()) {
                Log.d(TAG, "✓ " + node + " 存在");
                if (file.isDirectory()) {
                    try {
                        // list() returns null when a directory cannot be listed, and then the
                        // count line is skipped.
                        String[] files = file.list();
                        if (files != null) {
                            Log.d(TAG, "  包含 " + files.length + " 个文件/目录");
                        }
                    } catch (SecurityException e) {
                        Log.w(TAG, "  无法读取目录内容: " + e.getMessage());
                    }
                }
            } else {
                Log.w(TAG, "✗ " + node + " 不存在");
            }
        }
    }
    
    /**
     * 检查Android系统环境
     */
    public static void logSystemEnvironment() {
        Log.d(TAG, "=== 系统环境检查 ===");
        Log.d(TAG, "Android版本: " + Build.VERSION.RELEASE);
        Log.d(TAG, "API级别: " + Build.VERSION.SDK_INT);
        Log.d(TAG, "设备型号: " + Build.MODEL);
        Log.d(TAG, "制造商: " + Build.MANUFACTURER);
        
        // 检查设备节点
        logDeviceNodes();
        
        // 检查系统属性
        logSystemProperties();
    }
    
    /**
     * 检查系统属性
     */
    public static void logSystemProperties() {
        Log.d(TAG, "=== 系统属性检查 ===");
        
        String[] props = {
            "ro.bluetooth.hfp.ver",
            "ro.bluetooth.a2dp.ver",
            "bluetooth.enable_timeout_ms",
            "persist.bluetooth.btsnoopenable"
        };
        
        for (String prop : props) {
            String value = getSystemProperty(prop);
            // Null and empty values are both logged as not set.
            if (value != null && !value.isEmpty()) {
                Log.d(TAG, prop + " = " + value);
            } else {
                Log.d(TAG, prop + " = (未设置)");
            }
        }
    }
    
    /**
     * 获取系统属性值
     */
    public static String getSystemProperty(String key) {
        // The whole build.prop file is parsed on every lookup; a key found there is returned, and
        // otherwise the reflection path is tried.
        try (FileInputStream in = new FileInputStream("/system/build.prop")) {
            Properties props = new Properties();
            props.load(in);
            String value = props.getProperty(key);
            if (value != null) {
                return value;
            }
        } catch (IOException e) {
            // build.prop 不可读时同样改用反射
        }
        // 尝试使用反射方式获取系统属性
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so invoke takes null as its receiver; any failure, such as a missing
            // class or method or refused access, returns null.
            return (String) getMethod.invoke(null, key);
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * 记录错误信息
     */
    public static void logError(String context, Throwable error) {
        Log.e(TAG, "错误发生在: " + context, error);
        // Only the direct cause's message is added; deeper causes still show in the stack trace
        // that Log.e wrote above.
        if (error.getCause() != null) {
            Log.e(TAG, "根本原因: " + error.getCause().getMessage());
        }
    }
    
    /**
     * 记录方法调用信息
     */
    public static void logMethodCall(String methodName, Object... params) {
        StringBuilder sb = new StringBuilder();
        sb.append("调用方法: ").append(methodName);
        // Example: logMethodCall("initSdk", "abc") logs initSdk, then the parameter label and abc;
        // several params are joined with a comma and a space, null entries print as null, and with
        // no params only the name is written.
        if (params.length > 0) {
            sb.append(", 参数: ");
            for (int i = 0; i < params.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(params[i]);
            }
        }
        Log.d(TAG, sb.toString());
    }
    
    /**
     * 记录线程信息
     */
    public static void logThreadInfo() {
        Thread currentThread = Thread.currentThread();
        // The main-thread flag compares this thread's looper with the main looper, so a thread
        // with no looper reports false.
        Log.d(TAG, "当前线程: " + currentThread.getName() + 
              ", ID: " + currentThread.getId() + 
              ", 是否为主线程: " + (Looper.myLooper() == Looper.getMainLooper()));
    }
}
