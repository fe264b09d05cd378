/*
 * Lazily built singleton around a Retrofit upload endpoint: calls run on RxJava's io scheduler and
 * results arrive on the Android main thread, with the server's plain-text reply handed back as a
 * String. The base URL comes from a system property, read once when the first instance is built.
 */
package com.beldatro.ailib.network;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 网络请求：上传音频文件，服务器回答保存后的文件路径
 */
public class RequestClient {

    /** 服务器地址的设置项（系统属性），启动时读取 */
    public static final String SERVER_URL_PROPERTY = "beldatro.server.url";

    private static RequestClient instance;

    private final ApiService apiService;
    /**
     * Each task is posted through a Handler on the main looper, so observers run on the UI thread
     * even though the request ran on io.
     */
    private final Scheduler mainThread = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    /**
     * Multipart POST to "upload" relative to the base URL; the scalars converter turns the reply
     * body into the String.
     */
    interface ApiService {
        @Multipart
        @POST("upload")
        Observable<String> uploadFile(@Part MultipartBody.Part file);
    }

    private RequestClient() {
        // Retrofit rejects a base URL that does not end in a slash, so the property value must
        // keep one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_URL_PROPERTY, "http://localhost:8080/"))
                .client(new OkHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized so two threads cannot each build a client on first use.
     */
    public static synchronized RequestClient getInstance() {
        if (instance == null) {
            instance = new RequestClient();
        }
        return instance;
    }

    public Observable<String> uploadFile(MultipartBody.Part filePart) {
        // onNext and onError reach callers such as ProgressSubscriberWrapper on the main thread.
        return apiService.uploadFile(filePart).observeOn(mainThread);
    }
}
