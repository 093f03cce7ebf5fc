/*
 * Stand-in for the maker's cloud server (YoyoSdkApi's /api/v2/... endpoints) and for Qiniu's form-upload host
 * (the SDK points Qiniu's Configuration at this server with a FixedZone). It cannot be had, so this one works
 * from what it is given: it keeps the shop info, lists and serves the files it holds under root/versions and
 * root/maps, stores what the device posts, serves the keyword/icon match table from its data file, issues
 * upload tokens and stores form uploads made under them in root/<bucket>/<key>.
 * Activation is a licence server's job: createActive always refuses and device/info always answers
 * "not active". It never issues an activation.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32

class CloudServer(
    val root: File,
    private val matchTable: File = File(System.getProperty("standin.cloud.matchTable", "stubs/data/keyword_match_table.json")),
    shopCode: String = System.getProperty("standin.cloud.shopCode", "S0001"),
) : StandInServer() {

    /** Lifetime of the upload tokens issued from now on. */
    @Volatile var tokenTtlMs = 3_600_000L
    private val tokens = ConcurrentHashMap<String, Long>() // token -> deadline (ms)
    private val shop = JsonObject().apply { addProperty("shop_code", shopCode) }
    private val received = ConcurrentHashMap<String, MutableList<JsonElement>>()

    /** Bodies posted to [path] so far, oldest first. */
    fun received(path: String): List<JsonElement> = received[path].orEmpty()

    /** Makes every token issued so far unknown: uploads under them are refused as expired. */
    fun expireTokens() = tokens.clear()

    /** Stores a file the server holds (e.g. "versions/1/3.2.0/libx.so", "maps/KEY/map.zip") and gives its URL. */
    fun hold(relPath: String, bytes: ByteArray): String {
        File(root, relPath).apply { parentFile.mkdirs() }.writeBytes(bytes)
        return url("/files/$relPath")
    }

    fun held(relPath: String): File = File(root, relPath)

    override fun handle(request: RecordedRequest, path: String, query: Map<String, String>): MockResponse {
        val method = request.method
        return when {
            method == "POST" && path == "/" -> formUpload(request)
            method == "GET" && path.startsWith("/files/") -> serve(path.removePrefix("/files/"))
            path == "/api/v2/device/createActive" -> {
                store(path, request)
                envelope(403, "激活失败：激活码无效或不可用", null)
            }
            path == "/api/v2/device/info" -> {
                store(path, request)
                ok(JsonObject().apply { addProperty("active_status", 1) })
            }
            path == "/api/v2/shop/info" && method == "GET" -> ok(shop)
            path == "/api/v2/shop/info" && method == "PUT" -> {
                val body = store(path, request).asJsonObject
                listOf("shop_name", "shop_contact", "shop_contact_phone").forEach { k -> body.get(k)?.let { shop.add(k, it) } }
                ok(shop)
            }
            path == "/api/v2/app/version/latest" -> ok(latestVersions())
            path == "/api/v2/keyword/match/table" -> ok(JsonParser().parse(matchTable.readText()))
            path == "/api/v2/vendor/map/file" -> {
                val file = File(root, "maps/" + query["vendor_key"].orEmpty()).listFiles()?.filter { it.isFile }?.minByOrNull { it.name }
                if (file == null) envelope(404, "没有地图文件", null)
                else ok(JsonObject().apply { addProperty("map_file_url", url("/files/maps/${file.parentFile.name}/${file.name}")) })
            }
            path == "/api/v2/device/identifyImageUpToken" -> ok(issueToken("images"))
            path == "/api/v2/device/file/token" -> ok(issueToken("files"))
            path == "/api/v2/shop/learn/file/upload" -> {
                val body = bodyJson(request).asJsonObject
                val key = body.get("learnFileKey")?.asString.orEmpty()
                val file = listOf("files", "images").map { File(root, "$it/${key.trimStart('/')}") }.firstOrNull { it.isFile }
                when {
                    file == null -> envelope(404, "文件不存在: $key", null)
                    md5(file.readBytes()) != body.get("fileMd5")?.asString -> envelope(400, "文件MD5不一致: $key", null)
                    else -> stored(path, body)
                }
            }
            method == "POST" && path in STORED -> stored(path, bodyJson(request))
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun store(path: String, request: RecordedRequest): JsonElement =
        bodyJson(request).also { received.computeIfAbsent(path) { CopyOnWriteArrayList() }.add(it) }

    private fun stored(path: String, body: JsonElement): MockResponse {
        val list = received.computeIfAbsent(path) { CopyOnWriteArrayList() }.apply { add(body) }
        return ok(JsonObject().apply { addProperty("stored", list.size) })
    }

    private fun serve(relPath: String): MockResponse {
        val file = File(root, relPath)
        if (!file.isFile || !file.canonicalPath.startsWith(root.canonicalPath)) return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(file.readBytes()))
    }

    /** Per app_type folder under root/versions, its highest version_code folder and the file in it. */
    private fun latestVersions(): JsonArray = JsonArray().apply {
        File(root, "versions").listFiles()?.filter { it.isDirectory }?.sortedBy { it.name }?.forEach { type ->
            val latest = type.listFiles()?.filter { it.isDirectory }?.maxWithOrNull(compareBy<File, String>(VERSION_ORDER) { it.name }) ?: return@forEach
            val file = latest.listFiles()?.filter { it.isFile }?.minByOrNull { it.name } ?: return@forEach
            add(JsonObject().apply {
                addProperty("version_describe", file.name)
                addProperty("version_code", latest.name)
                addProperty("app_type", type.name.toInt())
                addProperty("cloud_url", url("/files/versions/${type.name}/${latest.name}/${file.name}"))
                addProperty("md5", md5(file.readBytes()))
                addProperty("version_id", "${type.name}-${latest.name}")
            })
        }
    }

    /** A Qiniu-form upload token (AK:sign:urlsafe-base64 policy with scope and deadline), known only to this server. */
    private fun issueToken(bucket: String): JsonObject {
        val deadline = System.currentTimeMillis() + tokenTtlMs
        val policy = JsonObject().apply { addProperty("scope", bucket); addProperty("deadline", deadline / 1000) }
        val b64 = Base64.getUrlEncoder()
        val token = "standin:" + b64.encodeToString(UUID.randomUUID().toString().toByteArray()) + ":" +
            b64.encodeToString(policy.toString().toByteArray())
        tokens[token] = deadline
        return JsonObject().apply { addProperty("token", token); addProperty("uploadDomain", url("/")) }
    }

    /** Qiniu form upload: fields token, key, crc32 and file; answers {hash, key} or {error} with Qiniu's statuses. */
    private fun formUpload(request: RecordedRequest): MockResponse {
        val parts = multipart(request).associateBy { it.name }
        val token = parts["token"]?.text.orEmpty()
        val deadline = tokens[token]
        if (deadline == null || deadline < System.currentTimeMillis()) return qiniu(401, error("expired token"))
        val data = parts["file"]?.bytes ?: return qiniu(400, error("file is empty"))
        val crc = parts["crc32"]?.text
        if (crc != null && crc != CRC32().apply { update(data) }.value.toString()) return qiniu(406, error("crc32 not match"))
        val hash = etag(data)
        val key = parts["key"]?.text ?: hash
        val bucket = String(Base64.getUrlDecoder().decode(token.split(':')[2])).let { JsonParser().parse(it).asJsonObject["scope"].asString }
        File(root, "$bucket/${key.trimStart('/')}").apply { parentFile.mkdirs() }.writeBytes(data)
        return qiniu(200, JsonObject().apply { addProperty("hash", hash); addProperty("key", key) })
    }

    private fun error(msg: String) = JsonObject().apply { addProperty("error", msg) }

    private fun qiniu(status: Int, body: JsonObject) =
        json(body, status).setHeader("X-Reqid", UUID.randomUUID().toString().replace("-", ""))

    companion object {
        private val STORED = setOf("/api/v2/device/version", "/api/v2/device/log", "/api/v2/data/matching/logs",
            "/api/v2/sku/skusave", "/api/v2/shop/learn/file/report")

        /** Dotted numbers compared part by part ("3.10.0" > "3.9.1"). */
        private val VERSION_ORDER = Comparator<String> { a, b ->
            val x = a.split('.', '_', '-').map { it.toLongOrNull() ?: 0 }
            val y = b.split('.', '_', '-').map { it.toLongOrNull() ?: 0 }
            (0 until maxOf(x.size, y.size)).map { (x.getOrNull(it) ?: 0).compareTo(y.getOrNull(it) ?: 0) }.firstOrNull { it != 0 } ?: 0
        }

        fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        /** Qiniu's etag: 0x16 + sha1 for one 4 MB block, else 0x96 + sha1 of the blocks' sha1s; URL-safe Base64. */
        fun etag(data: ByteArray): String {
            val sha1 = { b: ByteArray -> MessageDigest.getInstance("SHA-1").digest(b) }
            val blocks = (0 until maxOf(1, (data.size + BLOCK - 1) / BLOCK)).map { sha1(data.copyOfRange(it * BLOCK, minOf(data.size, (it + 1) * BLOCK))) }
            val tagged = if (blocks.size == 1) byteArrayOf(0x16) + blocks[0] else byteArrayOf(0x96.toByte()) + sha1(blocks.reduce { a, b -> a + b })
            return Base64.getUrlEncoder().encodeToString(tagged)
        }

        private const val BLOCK = 4 * 1024 * 1024
    }
}
