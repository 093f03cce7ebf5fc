package com.vallaria.net.webserver

import android.content.Context
import cn.calmebex.yoyolib.libs.YoYoUtils
import com.vallaria.yoyobase.log.SLogUtils
import com.yanzhenjie.andserver.AndServer
import com.yanzhenjie.andserver.Server
import com.yanzhenjie.andserver.annotation.AppInfo
import java.util.concurrent.TimeUnit

/**
 * The scale's own web server (AndServer) on the configured port. @AppInfo names the package of the
 * registers AndServer's processor generates; the asset "cn.calmebex.yoyolib.andserver" lets AndServer find them.
 */
@AppInfo("cn.calmebex.yoyolib")
class ServerManager(context: Context) {

    private val server: Server = AndServer.webServer(context)
        .port(YoYoUtils.getYoyoSdkConfig().webServerPort)
        .timeout(10, TimeUnit.SECONDS)
        .listener(object : Server.ServerListener {
            override fun onStarted() {
                SLogUtils.i("web server started")
            }

            override fun onStopped() {
                SLogUtils.i("web server stopped")
            }

            override fun onException(e: Exception) {
                SLogUtils.e("web server error: ${e.message}")
            }
        })
        .build()

    fun startServer() {
        server.startup()
    }

    fun stopServer() {
        server.shutdown()
    }
}
