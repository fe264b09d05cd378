/*
 * An Activity that is its own LifecycleOwner through a small Lifecycle reporting only ON_CREATE
 * and ON_DESTROY. It also maps getSupportFragmentManager to the platform FragmentManager, checks
 * whether a package is installed and shows a one-button install dialog. Observers hear ON_CREATE
 * after the platform onCreate and ON_DESTROY before the platform teardown.
 */
package com.beldatro.ailib;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 界面基类：对话框所用的FragmentManager、生命周期、微信检测
 */
public class BaseActivity extends Activity implements LifecycleOwner {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final ActivityLifecycle lifecycle = new ActivityLifecycle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handle(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onDestroy() {
        lifecycle.handle(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Named like the support library method, but it returns the platform FragmentManager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    /**
     * The package counts as installed when the package manager can return its info. A
     * NameNotFoundException means it is not installed.
     */
    public boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void showInstallWXDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_install_wechat);
        // The single button only dismisses the dialog.
        dialog.findViewById(R.id.positive_btn).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private class ActivityLifecycle extends Lifecycle {

        /**
         * Copy-on-write, so an observer can add or remove observers while handle is iterating.
         */
        private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
        private State state = State.INITIALIZED;

        void handle(Event event) {
            // The state becomes the event's target, so ON_DESTROY gives DESTROYED. Only
            // LifecycleEventObserver instances are told, and observers added later get no replay.
            state = event.getTargetState();
            for (LifecycleObserver observer : observers) {
                if (observer instanceof LifecycleEventObserver) {
                    ((LifecycleEventObserver) observer).onStateChanged(BaseActivity.this, event);
                }
            }
        }

        @Override
        public void addObserver(@NonNull LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(@NonNull LifecycleObserver observer) {
            observers.remove(observer);
        }

        @NonNull
        @Override
        public State getCurrentState() {
            return state;
        }
    }
}
