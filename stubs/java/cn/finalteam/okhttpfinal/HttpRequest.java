/*
 * Stand-in for cn.finalteam:okhttpfinal:2.0.7 (JCenter only, served by no registry here):
 * HttpRequest.download, handing on to OkHttp 3.14.9 with OkHttpFinal's client. Written from the callers.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    /**
     * GETs url into target in the background, then calls back on the main thread: onDone once
     * the whole body is written, onFailure on a network error, a non-2xx answer or a write error.
     */
    public static void download(String url, File target, FileDownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).build();
        OkHttpFinal.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean done = false;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        File dir = target.getParentFile();
                        if (dir != null) dir.mkdirs();
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(target)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                        }
                        done = true;
                    }
                } catch (IOException ignored) {
                } finally {
                    response.close();
                }
                main.post(done ? callback::onDone : callback::onFailure);
            }
        });
    }
}
