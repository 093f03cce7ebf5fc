/*
 * Wraps native UVC camera calls in one object that starts a USB camera, remembers whether it
 * started, and lets later capture, info and stop calls proceed only while that flag is true. There
 * are two ways to start. initOldUvcCamera opens the device through USBMonitor and passes its file
 * descriptor to native code. initUvcCamera counts the cameras, applies the stored stream mode,
 * picks a bus and address, then starts the stream. The bus and address come either from the first
 * camera's native name or from a handler string. Both paths set runStatus and pass the native
 * status code to dealWithInitStatus, which logs stream info on success or shows a toast every
 * three seconds until runStatus turns true.
 */
package cn.calmebex.scalesingle.jni

import android.hardware.usb.UsbDevice
import cn.calmebex.yoyolib.camera.USBMonitor
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.RxTimer
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyodata.sp.SharedRecordUtil

object UvcCameraUtils {
    /**----------------相机错误状态 start------------*/
    /**
     * 成功
     */
    private const val UVC_SUCCESS = 0

    /**
     * Input/output error
     */
    private const val UVC_ERROR_IO = -1

    /**
     * Invalid parameter
     */
    private const val UVC_ERROR_INVALID_PARAM = -2

    /**
     * Access denied
     */
    private const val UVC_ERROR_ACCESS = -3

    /**
     * No such device(it may have been disconnected)
     */
    private const val UVC_ERROR_NO_DEVICE = -4

    /**
     * Entity not found
     */
    private const val UVC_ERROR_NOT_FOUND = -5

    /**
     * Resource busy
     */
    private const val UVC_ERROR_BUSY = -6

    /**
     * Operation timed out
     */
    private const val UVC_ERROR_TIMEOUT = -7

    /**
     * Overflow
     */
    private const val UVC_ERROR_OVERFLOW = -8

    /**
     * Pipe error
     */
    private const val UVC_ERROR_PIPE = -9

    /**
     * System call interrupted
     */
    private const val UVC_ERROR_INTERRUPTED = -10

    /**
     * Insufficient memory
     */
    private const val UVC_ERROR_NO_MEM = -11

    /**
     * Operation not supported or unimplemented on the platform
     */
    private const val UVC_ERROR_NOT_SUPPORTED = -12

    /**
     * Invalid device
     */
    private const val UVC_ERROR_INVALID_DEVICE = -50

    /**
     * Invalid mode
     */
    private const val UVC_ERROR_INVALID_MODE = -51

    /**
     * Callback exists
     */
    private const val UVC_ERROR_CALLBACK_EXISTS = -52

    /**
     * Unknown error
     */
    private const val UVC_ERROR_OTHER = -99
    /**----------------相机错误状态  end------------*/

    /**
     * 相机状态:true 成功 ;false 失败
     */
    private var runStatus = false


    /*** 提示*/
    private var rxTimerTips = RxTimer()

    /*** 加载失败重试*/
    private var loadCameraTimer = RxTimer()

    /**
     * 相机连接尝试次数
     */
    private var count = 0

    /**
     * 相机数量
     */
    private var cameraNumber = 0

    /**
     * 相机名称
     */
    private var cameraName = ""

    /**
     * Holds the handler string given to the most recent initUvcCamera call.
     */
    private var mUsbHandler = ""


    /**
     * Skips camera counting and mode setup, and falls back to the name "Usb Camera" when the
     * device reports no product name.
     */
    fun initOldUvcCamera(usbMonitor: USBMonitor, usbDevice: UsbDevice) {
        val openDevice = usbMonitor.openDevice(usbDevice)
        val status = CameraUtils.RunUvcFd(openDevice.fileDescriptor)
        cameraName = usbDevice.productName ?: "Usb Camera"
        runStatus = status == UVC_SUCCESS
        dealWithInitStatus(status)
    }


    /**
     * 初始化 new 相机
     * usbHandler : 相机指定 usbIdentification ;为空初始化默认相机
     */
    fun initUvcCamera(usbHandler: String = "", usbName: String = ""): Int {
        mUsbHandler = usbHandler
        // cameraNumber is also what retryInitUvcCamera polls to decide whether to keep retrying.
        cameraNumber = CameraUtils.GetUvcNumber()
        SLogUtils.e("UvcNum 相机数量 === $cameraNumber")
        val uvcVersion = CameraUtils.Version()
        SLogUtils.e("UvcVersion 版本号 === $uvcVersion")

        // Returns before touching runStatus or showing any tip, so an earlier runStatus value
        // stays as it was.
        if (cameraNumber <= 0) {
            SLogUtils.e("不存在摄像头")
            return UVC_ERROR_NO_DEVICE
        }
        // Runs before device selection and before runUvcCamera, so the stream limit is set before
        // the stream starts.
        initCameraMode()
        // The value -1 marks "not parsed"; SetUvcDevice is called only when both bus and addr were
        // replaced.
        var bus: Short = -1
        var addr: Short = -1
        var index = -1
        if (usbHandler.isEmpty()) {
            SLogUtils.e("uvc 打开默认相机")
            //!!!!!!!! 下方处理方法并不能有效的处理多个相机,只能先 默认连接第一个,如有特殊需求,请修改相机id 和相机弹窗载入的相机名称进行处理
            index = Math.min(index + 1, cameraNumber - 1)
            SLogUtils.e("index == $index ")
            val uvcName = CameraUtils.GetUvcName(index) ?: ""
            SLogUtils.e("UvcName  === $uvcName")
            // With more than three space-separated parts, the name runs from the second space to
            // just past the last space, spaces included: for "A B C D" this is substring(3, 6) = "
            // C ".
            val nameList = uvcName.split(" ").toMutableList()
            if (nameList.size > 3) {
                cameraName = try {
                    uvcName.substring(
                        uvcName.indexOf(
                            " ",
                            uvcName.indexOf(" ") + 1
                        ),
                        uvcName.lastIndexOf(" ") + 1
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If the substring call throws, the third token is used as the name instead.
                    nameList[2]
                }
                // The first token is split on "/" into bus and address, so "1/5" gives bus 1 and
                // addr 5; if addr fails to parse, bus may be set alone, and SetUvcDevice is still
                // skipped.
                val deviceParams = nameList[0].split("/")
                SLogUtils.e("deviceParams === $deviceParams")
                try {
                    if (deviceParams.size > 1) {
                        bus = deviceParams[0].toShort()
                        addr = deviceParams[1].toShort()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            SLogUtils.e("uvc 打开指定相机")
            cameraName = usbName.ifEmpty { "Usb Camera" }
            // The last two "/" segments are taken as bus and address, which needs at least three
            // segments: "/dev/bus/usb/001/005" gives bus 1 and addr 5.
            val deviceParams = usbHandler.split("/")
            if (deviceParams.size > 2) {
                try {
                    bus = deviceParams[deviceParams.size - 2].toShort()
                    addr = deviceParams[deviceParams.size - 1].toShort()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        SLogUtils.e("UvcName  === $cameraName ; bus  == $bus ； addr  == $addr")
        if (bus.toInt() != -1 && addr.toInt() != -1) {
            CameraUtils.SetUvcDevice(bus, addr)
        }
        val status = runUvcCamera()
        // The flag is set before dealWithInitStatus, because the repeating tip it may start checks
        // runStatus to stop itself.
        this.runStatus = status == UVC_SUCCESS
        dealWithInitStatus(status)
        return status
    }

    /*** 重新链接摄像头*/
    private fun retryInitUvcCamera() {
        // Every five seconds this calls initUvcCamera with its defaults while no camera has been
        // counted, and cancels once cameraNumber is positive; the retry always opens the default
        // camera, not a previously given handler.
        loadCameraTimer.interval(5000) {
            if (cameraNumber <= 0) {
                initUvcCamera()
            } else {
                loadCameraTimer.cancel()
            }
        }
    }

    /**
     * 相机模式管理
     * 配置只针对 启动时加载一次,更换模式需要重启
     */
    private fun initCameraMode() {
        //范围控制
        val modelPosition = SharedRecordUtil.getInstance().getDbInt("cameraMode", 0).run {
            // Clamps the stored index into the table's bounds: a stored 7 with three modes becomes
            // 2, and -1 becomes 0.
            Math.min(Math.max(0, this), CameraUtils.camera_mode.size - 1)
        }
        val cameraParams = CameraUtils.camera_mode[modelPosition]
        SLogUtils.e(
            "UvcMode 相机模式 === $modelPosition   ,,,,  ${CameraUtils.camera_mode.size} " +
                    ",当前加载相机参数 === ${cameraParams.asList()}"
        )
        // The first three values of the chosen mode row are passed as the stream limit arguments.
        CameraUtils.SetStreamMaxLimit(cameraParams[0], cameraParams[1], cameraParams[2])
    }

    private fun runUvcCamera(): Int {
        return CameraUtils.RunUvc().apply {
            SLogUtils.i("UvcCamera 启动状态  === $this  ")
        }
    }

    private fun dealWithInitStatus(status: Int) {
        // Only access-denied and busy get their own tip text; success fetches stream info, and
        // every other code is shown with its number.
        when (status) {

            UVC_ERROR_ACCESS -> showTips("usb 权限拒绝,请授权后重试")

            UVC_ERROR_BUSY -> showTips("相机资源被其他APP占用")

            UVC_SUCCESS -> {
                val uvcInfo = CameraUtils.GetStreamInfo()
                SLogUtils.i("UvcInfo 相机信息  ===版本号:  ${CameraUtils.Version()} ===分辨率:  $uvcInfo")
            }

            else -> showTips("相机加载失败,状态码($status),请联系示例公司")

        }

    }

    /**
     * 采样示例
     * */
    fun shotUvc() = when (runStatus) {
        // While not running, the method returns null without calling native code.
        true -> {
            CameraUtils.ShotUvc()
        }
        else -> null
    }

    /*** 相机信息 名字:分辨率*/
    fun cameraInfo() = when (runStatus) {
        // Result is "name:info" while running and "name:" otherwise.
        true -> "$cameraName:${CameraUtils.GetStreamInfo()}"
        else -> "$cameraName:"
    }


    /**
     * Does nothing unless a start succeeded, so repeated calls are harmless.
     */
    fun stopUvcCamera() {
        if (runStatus) {
            SLogUtils.i("停止使用相机")
            CameraUtils.StopUvc()
            runStatus = false
        }
    }

    /*** 版本号*/
    fun version() = CameraUtils.Version() ?: String.empty()

    /*** 相机运行状态*/
    fun cameraRunStatus() = runStatus

    private fun showTips(msg: String) {
        // Cancelling first means only the latest message repeats.
        rxTimerTips.cancel()
        // Every three seconds this toasts and logs the message until runStatus becomes true, then
        // the timer cancels itself.
        rxTimerTips.interval(3000) {
            when (runStatus) {
                true -> rxTimerTips.cancel()
                else -> {
                    msg.shortToast()
                    SLogUtils.e(msg)
                }
            }
        }
    }


}
