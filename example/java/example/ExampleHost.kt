/*
 * Example host: a scale app that starts the SDK, run under Robolectric (no device here). It does the
 * host's part and no more: the stand-in USB camera is put on the bus, CameraService's binder is handed to
 * the bind call the way Android would, then YoYoUtils.init runs and every reply and event is printed.
 * Started by the README's command; it starts the stand-in cloud on loopback first.
 */
package example

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Looper
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.bean.request.InitRequest
import cn.calmebex.yoyolib.libs.bean.response.MatchingReply
import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener
import cn.calmebex.yoyolib.libs.callback.IYoyoSdkInitListener
import cn.calmebex.yoyolib.service.CameraService
import com.vallaria.ui.constants.YoyoSdkConfig
import com.vallaria.yoyodata.bean.response.Reply
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CloudServer
import java.io.File
import java.nio.file.Files
import kotlin.system.exitProcess

class ExampleHostActivity : Activity() {
    val events = mutableListOf<String>()

    private fun print(line: String) {
        events += line
        println("[host] $line")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        plugInCamera(this)
        bindCameraService(this)
        val config = YoyoSdkConfig().apply {
            rootPath = File(filesDir, "yoyo").path + File.separator
            webServerPort = Integer.getInteger("example.webServerPort", 8000)
        }
        val request = InitRequest().apply { code = "EXAMPLE"; key = "example-key" }
        val reply = YoYoUtils.init(this, request, object : IYoYoAiListener {
            override fun onEventAIMatching(reply: Reply<MatchingReply>?) = print("onEventAIMatching $reply")
            override fun onEventInit(reply: Reply<*>?) = print("onEventInit $reply")
            override fun onEventActive(reply: Reply<*>?) = print("onEventActive $reply")
        }, config, IYoyoSdkInitListener { print("onResInitSuccess") })
        print("init -> $reply")
    }

    companion object {
        /** The USB camera (video class 239 / subclass 2) the stand-in camera library serves. */
        fun plugInCamera(context: Context) {
            val name = "/dev/bus/usb/001/002"
            val device = UsbDevice.Builder(name, 0x0c45, 0x6366, 239, 2, 1, "Host", "USB Camera", "1.00",
                arrayOf(), null, false, false, false, false, true).build(object : IUsbSerialReader.Stub() {
                    override fun getSerial(packageName: String?) = name
                })
            shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        }

        /** Android starts the bound service in its process and hands its binder to the connection. */
        fun bindCameraService(context: Context) {
            val intent = Intent(context, CameraService::class.java)
            val binder = Robolectric.buildService(CameraService::class.java, intent).create().get().onBind(intent)
            shadowOf(context.applicationContext as android.app.Application)
                .setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(context, CameraService::class.java), binder)
        }
    }
}

/** Runs the host activity in Robolectric's sandbox for a few seconds and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + java.lang.Long.getLong("example.seconds", 8) * 1000
        while (System.currentTimeMillis() < end && activity.events.none { it.startsWith("onEventActive") }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun main() {
    val cloud = CloudServer(Files.createTempDirectory("standin-cloud").toFile())
    cloud.start()
    System.setProperty("yoyo.cloud.url", cloud.url("").trimEnd('/'))
    System.setProperty("yoyo.camera.dir", System.getProperty("yoyo.camera.dir", "src/test/resources/camera"))
    println("[host] stand-in cloud at ${cloud.url("")}")
    val result = JUnitCore.runClasses(ExampleHostRun::class.java)
    result.failures.forEach { println("[host] failed: ${it.trace}") }
    cloud.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
