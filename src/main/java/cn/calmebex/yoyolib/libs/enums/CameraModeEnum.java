package cn.calmebex.yoyolib.libs.enums;

/**
 * 相机模式: the code is the row of CameraUtils.camera_mode (stream limits) the camera starts with
 * on the next service start; a row the camera does not have falls back to the nearest one.
 */
public enum CameraModeEnum {
    Mode0(0),
    Mode1(1),
    Mode2(2);

    private int code;

    private CameraModeEnum(int _nCode) {
        this.code = _nCode;
    }

    public int getCode() {
        return code;
    }
}
