/*
 * Stand-in for cn.finalteam:okhttpfinal:2.0.7 (JCenter only, served by no registry here):
 * OkHttpFinal, the holder of the shared client, handing on to OkHttp 3.14.9. Written from the callers.
 */
package cn.finalteam.okhttpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Holds the OkHttp client that HttpRequest uses; init() builds it from a configuration. */
public class OkHttpFinal {
    private static final OkHttpFinal INSTANCE = new OkHttpFinal();
    private OkHttpClient okHttpClient;

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    synchronized OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
