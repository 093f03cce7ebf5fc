package cn.calmebex.yoyolib.libs.callback;

/**
 * Told when init() has set up the SDK's resources.
 */
public interface IYoyoSdkInitListener {
    void onResInitSuccess();
}
