/*
 * Stand-in for cn.finalteam:okhttpfinal:2.0.7 (JCenter only, served by no registry here):
 * FileDownloadCallback, the callback of HttpRequest.download. Written from the callers.
 */
package cn.finalteam.okhttpfinal;

/** Told on the main thread when a download has been written to its file or has failed. */
public class FileDownloadCallback {
    public void onDone() {
    }

    public void onFailure() {
    }
}
