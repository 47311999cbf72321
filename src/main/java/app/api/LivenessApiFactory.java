/*
 * Builds a Retrofit service for the liveness endpoints. It combines a lenient Gson converter, an
 * RxJava2 call adapter so interface methods can return Observables or Singles, and an OkHttp
 * client pinned to three certificate hashes for the API host, with 300-second connect, write and
 * read timeouts. Each call to create builds a new Gson, OkHttp client and Retrofit instance;
 * nothing is cached between calls.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public interface LivenessApiFactory {

    /**
     * All three pins are registered for the same host, and OkHttp accepts a connection when any
     * certificate in the served chain matches any one of them. Keeping a backup pin lets the
     * server change keys without breaking installed clients.
     */
    String pinHashBackup = "sha256/F4Q2rmPPnZPRkn2L+0Rd4qDnjZA8vcZRVc0OCHWRrpY=";
    String pinHash = "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=";
    String pinHash2 = "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=";


    static LivenessApi create() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.verify.example", pinHashBackup)
                .add("api.verify.example", pinHash)
                .add("api.verify.example", pinHash2)
                .build();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();

        Retrofit.Builder builder = new Retrofit.Builder();
        // A JVM system property can override the base URL, with the public host as the default.
        // Retrofit needs the URL to end in a slash so relative endpoint paths resolve under it.
        builder.baseUrl(System.getProperty("gallaza.api.baseUrl", "https://api.verify.example/"));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson));

        builder.client(httpClient);

        return builder.build().create(LivenessApi.class);
    }

}
