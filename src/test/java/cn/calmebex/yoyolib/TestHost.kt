package cn.calmebex.yoyolib

import android.content.ComponentName
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import cn.calmebex.yoyolib.service.CameraService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's part under Robolectric: a USB camera on the bus that serves the test JPEGs, and
 * CameraService bound the way Android would (its onBind binder handed to bindService).
 */
object TestHost {
    val app get() = RuntimeEnvironment.getApplication()

    /** Plugs in a UVC camera (class 239 / subclass 2) with permission granted. */
    fun plugCamera(name: String = "/dev/bus/usb/001/002", product: String = "USB Camera"): UsbDevice {
        System.setProperty("yoyo.camera.dir", File(TestHost::class.java.getResource("/camera")!!.toURI()).path)
        val device = UsbDevice.Builder(name, 0x0c45, 0x6366, 239, 2, 1, "Host", product, "1.00",
            arrayOf(), null, false, false, false, false, true).build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = name
            })
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        return device
    }

    /** Starts CameraService and makes bindService for it hand out its binder. */
    fun startCameraService(): CameraService {
        val intent = Intent(app, CameraService::class.java)
        val service = Robolectric.buildService(CameraService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, CameraService::class.java), service.onBind(intent))
        return service
    }

    /** Idles the main looper until [done] holds or [ms] pass; returns [done]'s last answer. */
    fun await(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }
}
