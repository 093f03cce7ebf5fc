package cn.calmebex.yoyolib.libs.callback;

/**
 * Connection state of the recognition service (CameraService).
 */
public interface IYoYoAIDLListener {
    void onServiceConnect();

    void onServiceDisconnect();
}
