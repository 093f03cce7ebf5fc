/*
 * Starts the stand-ins of this folder on loopback (replaces nothing itself): the cloud (CloudServer, also the
 * Qiniu upload host), the cloud's websocket end (CloudWebSocketServer), the host's /wx server (WxHostServer)
 * and a main scale (MainScaleServer).
 *
 * Command line: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServers
 *   [-Dexec.args=<cloud port>] and -Dstandin.* properties (see below); runs until killed.
 * Port 0 takes a free port.
 */
package standin

import java.io.File
import java.nio.file.Files

class StandInServers(
    val cloud: CloudServer = CloudServer(prop("standin.cloud.dir")?.let(::File) ?: Files.createTempDirectory("standin-cloud").toFile()),
    val ws: CloudWebSocketServer = CloudWebSocketServer(),
    val wx: WxHostServer = WxHostServer(),
    val mainScale: MainScaleServer = MainScaleServer(prop("standin.mainscale.mapDir")?.let(::File) ?: File(cloud.root, "mainscale-maps").apply { mkdirs() }),
) {
    fun start(cloudPort: Int = 0, wsPort: Int = 0, wxPort: Int = 0, mainScalePort: Int = 0) = apply {
        cloud.start(cloudPort); ws.start(wsPort); wx.start(wxPort); mainScale.start(mainScalePort)
    }

    fun stop() {
        listOf(cloud, ws, wx, mainScale).forEach { it.stop() }
    }

    override fun toString() = """
        cloud (base URL, Qiniu upload host) ${cloud.url()}   data dir ${cloud.root}
        cloud websocket (ws_url)            ${ws.wsUrl()}   ${if (System.getProperty("standin.ws.aiKey").isNullOrEmpty()) "no -Dstandin.ws.aiKey: every connect is refused" else ""}
        host /wx server                     ${wx.url()}
        main scale                          ${mainScale.url("/api/shop/asyncMainScaleMap")}   map dir ${mainScale.mapDir}
    """.trimIndent()

    companion object {
        private fun prop(name: String): String? = System.getProperty(name)?.takeIf { it.isNotEmpty() }
        private fun port(name: String, default: Int) = prop(name)?.toInt() ?: default

        @JvmStatic
        fun main(args: Array<String>) {
            val servers = StandInServers().start(
                args.firstOrNull()?.toInt() ?: port("standin.cloud.port", 18080),
                port("standin.ws.port", 18081), port("standin.wx.port", 18082), port("standin.mainscale.port", 18083))
            Runtime.getRuntime().addShutdownHook(Thread { servers.stop() })
            println(servers)
            Thread.currentThread().join()
        }
    }
}
