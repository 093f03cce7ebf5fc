package cn.calmebex.yoyolib

import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.bean.request.InitRequest
import cn.calmebex.yoyolib.libs.bean.response.MatchingReply
import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener
import cn.calmebex.yoyolib.utils.DownloadUtils
import cn.calmebex.yoyolib.utils.setAiKey
import com.vallaria.ui.constants.YoyoSdkConfig
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import standin.CloudServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK as a host starts it, against the stand-in cloud on loopback: [init] runs YoYoUtils.init
 * (the cloud answers "not active"), [startEngines] begins behind the activation check, from the
 * engines' start, with the engine key stored as the SDK stores it.
 */
object TestSdk {
    val cloud: CloudServer by lazy {
        // this device's own address (the LAN forward target) is kept on loopback
        System.setProperty("yoyo.local.ip", "127.0.0.1")
        CloudServer(Files.createTempDirectory("cloud").toFile()).also {
            it.start()
            System.setProperty("yoyo.cloud.url", it.url("").trimEnd('/'))
            System.setProperty("yoyo.icon.url", it.url("/files"))
        }
    }
    val root: File by lazy { Files.createTempDirectory("yoyo").toFile() }
    val active = CopyOnWriteArrayList<Reply<*>>()
    val inits = CopyOnWriteArrayList<Reply<*>>()
    val matches = CopyOnWriteArrayList<Reply<MatchingReply>>()
    val listener = object : IYoYoAiListener {
        override fun onEventAIMatching(reply: Reply<MatchingReply>) { matches += reply }
        override fun onEventInit(reply: Reply<*>) { inits += reply }
        override fun onEventActive(reply: Reply<*>) { active += reply }
    }

    fun config() = YoyoSdkConfig().apply {
        rootPath = root.path + File.separator
        webServerPort = ServerSocket(0).use { it.localPort }
    }

    /** The stand-in cloud, the camera plugged in and CameraService ready to bind. */
    fun host() {
        cloud
        TestHost.plugCamera()
        TestHost.startCameraService()
    }

    /** The host's part, then the SDK's init; waits for the activation answer. */
    fun init(): Reply<*> {
        host()
        val reply = YoYoUtils.init(TestHost.app, InitRequest().apply { code = "V001"; key = "K001" }, listener, config(), null)
        TestHost.await { active.isNotEmpty() && YoYoUtils.isIsServiceConnect() }
        return reply
    }

    /** The engines' start, behind the activation check; waits for onEventInit. */
    fun startEngines() {
        if (active.isEmpty()) init()
        setAiKey("test-ai-key")
        DownloadUtils.initSo()
        TestHost.await { inits.any { it.code == ReplyCode.Success } }
    }
}
