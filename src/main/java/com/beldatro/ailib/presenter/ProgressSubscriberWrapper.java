/*
 * Adapts one RxJava request to an IHttpResponseCallback while tied to a Lifecycle: it registers
 * itself on construction, shows an optional non-cancelable progress dialog on subscribe, and on
 * completion, error or ON_DESTROY dismisses the dialog and unregisters. Callbacks are skipped once
 * the lifecycle is DESTROYED, and destruction also disposes the subscription.
 */
package com.beldatro.ailib.presenter;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.beldatro.ailib.R;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 观察一次请求：结果交给回调，失败时区分原因；界面销毁后不再回调；可显示加载框
 */
public class ProgressSubscriberWrapper<T> implements Observer<T>, LifecycleEventObserver {

    private final Context context;
    private final boolean showProgress;
    private final IHttpResponseCallback<T> callback;
    private final Lifecycle lifecycle;
    private Disposable disposable;
    private Dialog progressDialog;

    public ProgressSubscriberWrapper(Context context, boolean showProgress, IHttpResponseCallback<T> callback, Lifecycle lifecycle) {
        this.context = context;
        this.showProgress = showProgress;
        this.callback = callback;
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
        if (showProgress) {
            // The passed Context has to be able to show a window, such as an Activity, for the
            // dialog to appear.
            progressDialog = new Dialog(context, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        // onNext leaves the dialog up; it is dismissed only by onComplete, onError or destruction.
        if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            callback.onHttpRequestSuccess(t);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Cleanup runs before the callback and also when the callback is skipped, so the dialog is
        // gone after any error.
        finish();
        if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            callback.onHttpRequestFailed(HttpFailedReason.of(e), e);
        }
    }

    @Override
    public void onComplete() {
        finish();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // After disposal neither onComplete nor onError follows, so finish() has to run here
            // to dismiss the dialog and unregister.
            disposable.dispose();
            finish();
        }
    }

    private void finish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Removing the observer stops further lifecycle events from reaching this object.
        lifecycle.removeObserver(this);
    }
}
