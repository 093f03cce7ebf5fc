/*
 * Stand-in base: the small loopback HTTP server the stand-ins in this folder share (okhttp3 MockWebServer
 * with a Dispatcher), the {code, msg, data} envelope the SDK reads and a plain multipart/form-data reader.
 * Replaces nothing itself.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.util.logging.Level
import java.util.logging.Logger

abstract class StandInServer : Dispatcher() {
    private var server: MockWebServer? = null

    /** Starts on loopback; port 0 takes a free port. */
    fun start(port: Int = 0): StandInServer {
        server = MockWebServer().also { it.dispatcher = this; it.start(InetAddress.getByName("127.0.0.1"), port) }
        return this
    }

    fun stop() {
        server?.shutdown()
        server = null
    }

    val port: Int get() = server!!.port

    /** http://127.0.0.1:port + path (path starts with "/"). */
    fun url(path: String = "/") = "http://127.0.0.1:$port$path"

    final override fun dispatch(request: RecordedRequest): MockResponse = try {
        handle(request, request.path.substringBefore('?'), query(request.path))
    } catch (e: Exception) {
        e.printStackTrace()
        envelope(500, e.toString(), null)
    }

    abstract fun handle(request: RecordedRequest, path: String, query: Map<String, String>): MockResponse

    companion object {
        val gson = Gson()
        private val quiet = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }

        fun envelope(code: Int, msg: String, data: Any?): MockResponse =
            json(JsonObject().apply {
                addProperty("code", code)
                addProperty("msg", msg)
                add("data", if (data is JsonElement) data else gson.toJsonTree(data) ?: JsonNull.INSTANCE)
            })

        fun ok(data: Any?) = envelope(200, "success", data)

        fun json(body: JsonElement, status: Int = 200): MockResponse = MockResponse().setResponseCode(status)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

        fun bodyJson(request: RecordedRequest): JsonElement =
            request.body.clone().readUtf8().let { if (it.isBlank()) JsonNull.INSTANCE else JsonParser().parse(it) }

        fun query(path: String?): Map<String, String> = path.orEmpty().substringAfter('?', "").split('&')
            .filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

        class Part(val name: String, val fileName: String?, val bytes: ByteArray) {
            val text get() = String(bytes, Charsets.UTF_8)
        }

        /** Reads a multipart/form-data body into its parts. */
        fun multipart(request: RecordedRequest): List<Part> {
            val boundary = request.getHeader("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
            require(boundary.isNotEmpty()) { "not multipart" }
            val raw = String(request.body.clone().readByteArray(), Charsets.ISO_8859_1)
            return raw.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val disposition = head.lines().first { it.startsWith("Content-Disposition", true) }
                Part(Regex(" name=\"([^\"]*)\"").find(disposition)!!.groupValues[1],
                    Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                    content.toByteArray(Charsets.ISO_8859_1))
            }
        }
    }
}
