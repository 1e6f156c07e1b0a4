/*
 * Stand-in for the Novate HTTP library (com.tamic.novate, not served by any registry): the members the
 * app calls, handing on to Retrofit, OkHttp and RxJava 1.
 */
package com.tamic.novate;

import android.content.Context;

import com.tamic.novate.config.ConfigLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class Novate {

    private final Retrofit retrofit;

    private Novate(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /** The Retrofit proxy of an API interface (RxJava 1 observables, raw or Gson bodies). */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /** Runs the call on the io scheduler and delivers to the subscriber on the main thread. */
    public <T> Subscription call(Observable<T> observable, BaseSubscriber<T> subscriber) {
        return schedulersIo(observable).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /** Subscribes on the io scheduler; the caller picks where to observe. */
    public <T> Observable<T> schedulersIo(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io());
    }

    public static final class Builder {
        private String baseUrl;
        private final OkHttpClient.Builder okhttp = new OkHttpClient.Builder();
        private final Map<String, Object> headers = new HashMap<>();

        public Builder(Context context) {
            ConfigLoader.init(context);
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /** The app passes false: no cookie jar. */
        public Builder addCookie(boolean cookie) {
            return this;
        }

        /** The app turns the response cache off; no cache is kept. */
        public Builder addCache(boolean cache) {
            return this;
        }

        /** The app passes false: the platform's trust store applies. */
        public Builder skipSSLSocketFactory(boolean skip) {
            return this;
        }

        public Builder readTimeout(int timeout, TimeUnit unit) {
            okhttp.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(int timeout, TimeUnit unit) {
            okhttp.writeTimeout(timeout, unit);
            return this;
        }

        public Builder connectTimeout(int timeout, TimeUnit unit) {
            okhttp.connectTimeout(timeout, unit);
            return this;
        }

        /** Headers sent with every request; values are copied now. */
        public Builder addHeader(Map<String, Object> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            okhttp.addInterceptor(interceptor);
            return this;
        }

        public Novate build() {
            Map<String, String> h = new HashMap<>();
            for (Map.Entry<String, Object> e : headers.entrySet()) {
                if (e.getValue() != null) {
                    h.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            okhttp.interceptors().add(0, new BaseHeaderInterceptor(h));
            String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okhttp.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            return new Novate(retrofit);
        }
    }
}
