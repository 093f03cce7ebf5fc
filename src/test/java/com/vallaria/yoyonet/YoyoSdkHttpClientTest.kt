package com.vallaria.yoyonet

import com.sun.net.httpserver.HttpServer
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.http.HttpResult
import com.vallaria.yoyonet.http.ObjectHttpResponse
import com.vallaria.yoyonet.http.base.BaseHttpRepository
import com.vallaria.yoyonet.http.client.YoyoSdkHttpClient
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET
import java.net.InetSocketAddress

/**
 * The cloud client finds the cloud through the yoyo.cloud.url setting, updateUrl moves a service
 * already made, and a refused answer reaches the caller as its code and message.
 */
@RunWith(RobolectricTestRunner::class)
class YoyoSdkHttpClientTest {

    interface Api {
        @GET("/api/v2/ping")
        suspend fun ping(): ObjectHttpResponse<String>
    }

    private fun server(name: String, code: Int) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/v2/ping") { ex ->
            val body = """{"code":$code,"msg":"$name","data":"$name"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    @Test
    fun emptyUrlMeansTheCloudSettingAndUpdateUrlMovesTheService() = runBlocking {
        val cloud = server("cloud", 200)
        val lan = server("lan", 401)
        try {
            System.setProperty(YoyoSdkHttpClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:${cloud.address.port}")
            val client = YoyoSdkHttpClient("")
            val api = client.createService(Api::class.java)
            assertEquals("cloud", api.ping().httpBody)

            client.updateUrl("http://127.0.0.1:${lan.address.port}/")
            val result = object : BaseHttpRepository() {}.networkBoundResource(call = { api.ping() }, mapper = { it.httpBody }).first()
            var info: ErrorInfo? = null
            (result as HttpResult.Failure).exception.dealWithThrowable { info = it }
            assertEquals(ErrorInfo("lan", 401), info)
        } finally {
            System.clearProperty(YoyoSdkHttpClient.CLOUD_URL_PROPERTY)
            cloud.stop(0)
            lan.stop(0)
        }
    }
}
