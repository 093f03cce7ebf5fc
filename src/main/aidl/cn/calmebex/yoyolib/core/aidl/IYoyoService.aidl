package cn.calmebex.yoyolib.core.aidl;

import cn.calmebex.yoyolib.core.aidl.IYoYoAidlInterface;

// What CameraService's binder hands out.
interface IYoyoService {
    IYoYoAidlInterface getYoYoAidlService();
}
