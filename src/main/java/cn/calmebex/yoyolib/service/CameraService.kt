/*
 * Runs a background service that finds USB cameras, picks one and starts it through
 * UvcCameraUtils, while handing YoYoAidlImpl to bound clients. onCreate registers for EventBus
 * events and a USBMonitor, sets a permission-result listener, then calls requestPermission, which
 * filters the device list on a worker thread and either starts the chosen camera at once or asks
 * for permission, leaving the listener to start it. The chosen device name is saved under
 * "cameraHandler" so later runs prefer the same camera. A restart-camera event schedules
 * destroyCamera after 3000 ms, which stops the camera, releases native resources and kills the
 * process; uncaught exceptions also kill the process.
 */
package cn.calmebex.yoyolib.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Process

import cn.calmebex.scalesingle.jni.JniUtil
import cn.calmebex.scalesingle.jni.UvcCameraUtils
import cn.calmebex.yoyolib.camera.USBMonitor
import cn.calmebex.yoyolib.core.aidl.IYoyoService
import cn.calmebex.yoyolib.core.aidl.YoYoAidlImpl

import com.blankj.utilcode.util.GsonUtils
import com.norroro.engine.LiteInstanceCommon
import com.vallaria.yoyobase.App
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyodata.event.EventMessage
import com.vallaria.yoyodata.sp.SharedRecordUtilV2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * des:管理相机连接的后台服务
 */
class CameraService : Service(), Thread.UncaughtExceptionHandler {
    private var mainHandler: Handler? = null
    /**
     * Read once when the service is constructed; an empty value means no camera has been chosen
     * yet, and requestPermission then stores the first device it picks.
     */
    private var cameraHandler =
        SharedRecordUtilV2.getInstance().getDbInfo("cameraHandler", String.empty())

    /**
     * Every binder returned by onBind hands out this same instance.
     */
    private val yoYoAidlImpl = YoYoAidlImpl()

    override fun onBind(intent: Intent): IBinder? {
        return object : IYoyoService.Stub() {
            override fun getYoYoAidlService() = yoYoAidlImpl
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Makes this service the handler for uncaught exceptions on every thread of the process,
        // so a crash anywhere ends in uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


        // dcl is a property initialised at construction, so it already exists here even though it
        // is declared further down.
        mUSBMonitor = USBMonitor(App, dcl)
        mUSBMonitor?.register()


        // Receives the permission result for a device; on success it starts the camera exactly as
        // initUvcCamera does when permission is already held, using the older path below API 25
        // (N_MR1).
        mUSBMonitor?.setUsbDeviceListener { usbDevice, isSuccuss ->
            SLogUtils.i(GsonUtils.toJson(usbDevice) + " ===" + usbDevice.deviceName + "  ===== " + isSuccuss)
            if (isSuccuss) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    UvcCameraUtils.initOldUvcCamera(mUSBMonitor!!, usbDevice)
                } else {
                    UvcCameraUtils.initUvcCamera(
                        usbDevice.deviceName,
                        usbDevice.productName ?: String.empty()
                    )
                }
            } else {
                SLogUtils.e("USB相机授权失败")
            }
        }
        // The listener must be set before this call, because devices without permission are only
        // started from that listener.
        requestPermission()

    }

    private fun requestPermission() {
        ThreadManager.getExecutorService().execute {

            //过滤符合的Camera
            val usbDeviceList: List<UsbDevice>? = mUSBMonitor?.deviceList?.filter {
                // Keeps devices with class USB_CLASS_MISC and subclass 2; sorting by deviceName
                // keeps the order, and so the fallback at index 0, the same from run to run.
                it.deviceClass == UsbConstants.USB_CLASS_MISC && it.deviceSubclass == 2
            }?.sortedBy {
                it.deviceName
            }

            SLogUtils.e("usb总数量:${mUSBMonitor?.deviceList?.size}===usb相机数量====${usbDeviceList?.size}")
            if (!usbDeviceList.isNullOrEmpty()) {
                val nameList: ArrayList<String> = arrayListOf()
                for (usbDevice in usbDeviceList) {
                    nameList.add(usbDevice.deviceName)
                }
                SLogUtils.i("nameList===" + GsonUtils.getGson().toJson(nameList))
                // Saves the names of all matching cameras as a JSON string array.
                SharedRecordUtilV2.getInstance().saveDbInfo(
                    "usbDeviceNameList",
                    GsonUtils.getGson().toJson(nameList)
                )
                val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
                var isInit = false
                // If no name is saved, the first sorted device is taken and its name saved;
                // otherwise the device with the saved name is used. Example: saved "B" with
                // devices [A, B] picks B; saved "C" with [A, B] matches nothing and falls through
                // to the check below.
                for (usbDevice in usbDeviceList) {
                    if (cameraHandler.isEmpty()) {
                        isInit = true
                        cameraHandler = usbDevice.deviceName
                        SharedRecordUtilV2.getInstance()
                            .saveDbInfo("cameraHandler", usbDevice.deviceName)
                        initUvcCamera(
                            usbManager,
                            usbDevice
                        )
                        break
                    } else if (cameraHandler == usbDevice.deviceName) {
                        isInit = true
                        initUvcCamera(
                            usbManager,
                            usbDevice
                        )
                        break
                    }
                }
                // Fallback when the saved name matches no present device; cameraHandler is left
                // unchanged, so that camera is preferred again once it is present.
                if (!isInit) {
                    initUvcCamera(
                        usbManager,
                        usbDeviceList[0]
                    )
                }
            }
        }
    }

    /**
     * Without permission it only asks USBMonitor, and the camera starts later in the onCreate
     * listener; with permission it starts immediately.
     */
    private fun initUvcCamera(usbManager: UsbManager, usbDevice: UsbDevice) {
        if (!usbManager.hasPermission(usbDevice)) {
            mUSBMonitor?.requestPermission(usbDevice)
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                UvcCameraUtils.initOldUvcCamera(mUSBMonitor!!, usbDevice)
            } else {
                UvcCameraUtils.initUvcCamera(
                    usbDevice.deviceName,
                    usbDevice.productName ?: String.empty()
                )
            }
        }
    }

    /**
     * These callbacks only log; camera startup is driven by the permission listener instead.
     */
    private val dcl = object : USBMonitor.OnDeviceConnectListener {
        override fun onAttach(device: UsbDevice) {
            SLogUtils.i("Usb->onAttach->" + device.deviceClass);
        }

        override fun onConnect(
            device: UsbDevice,
            ctrlBlock: USBMonitor.UsbControlBlock,
            createNew: Boolean
        ) {
            SLogUtils.i("Usb->onConnect->" + device.deviceClass);
        }

        override fun onDisconnect(device: UsbDevice, ctrlBlock: USBMonitor.UsbControlBlock) {
            SLogUtils.i("Usb->onDisconnect->" + device.deviceClass);
        }

        override fun onDettach(device: UsbDevice?) {
            SLogUtils.i("Usb->onDetach->" + device?.deviceClass);
        }

        override fun onCancel(device: UsbDevice) {
            SLogUtils.i("Usb->onCancel->" + device.deviceClass);
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the service, which is where the
     * delayed runnable runs.
     */
    val handler: Handler = Handler()

    private val runnable = Runnable {
        SLogUtils.i("收到重启相机")
        destroyCamera()
    }
    private var mUSBMonitor: USBMonitor? = null
    override fun onDestroy() {
        super.onDestroy()
        SLogUtils.i("onDestroy")
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
            // Removing pending callbacks before teardown keeps a queued runnable from calling
            // destroyCamera a second time.
            handler.removeCallbacks(runnable)
            handler.removeCallbacksAndMessages(null)
            mainHandler?.removeCallbacksAndMessages(null)
            if (mUSBMonitor != null) {
                mUSBMonitor!!.destroy()
                mUSBMonitor = null
            }

            destroyCamera()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun destroyCamera() {
        // Runs on a worker thread; the process is killed only after the camera is stopped, the
        // engine released and the native libraries uninitialised.
        ThreadManager.getExecutorService().execute {
            UvcCameraUtils.stopUvcCamera()
            stopSelf()
            LiteInstanceCommon.instance.releaseLiteEngine()
            JniUtil.unInitSo()
            Process.killProcess(Process.myPid())
            SLogUtils.i("反初始化相机和识别so")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleConnectTip(message: EventMessage) {
        // The message type is an Int, so it is compared with the enum ordinal.
        if (message.type == EventMessage.EventMessageType.EM_RESTART_CAMERA.ordinal) {
            SLogUtils.i("收到重启事件,即将开始重启相机")
            // Each matching event posts another runnable; onDestroy removes every pending one.
            handler.postDelayed(runnable, 3000)
        }
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        SLogUtils.e("出现闪退 :" + e?.message)
        // The process is killed directly, without passing the exception on to any earlier default
        // handler.
        Process.killProcess(Process.myPid())
    }
}
