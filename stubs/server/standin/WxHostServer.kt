/*
 * Stand-in for the host app's /wx/... web server (the scale's own goods service that the websocket relay
 * forwards to). It keeps a small goods list (objects keyed by sku_code, loaded from the JSON array it is
 * given) and answers the /wx routes from it in the {code, msg, data} envelope.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class WxHostServer(goods: JsonArray = JsonParser().parse(
    File(System.getProperty("standin.wx.goods", "stubs/data/wx_goods.json")).readText()).asJsonArray) : StandInServer() {

    private val goods = LinkedHashMap<String, JsonObject>().apply { goods.forEach { put(it.asJsonObject["sku_code"].asString, it.asJsonObject.deepCopy()) } }
    private val priceHistory = HashMap<String, JsonArray>()
    /** Bodies posted to /wx/push/notify. */
    val notifications = CopyOnWriteArrayList<JsonElement>()
    /** What /wx/device/ms/unbound reports. */
    @Volatile var unbound = false

    fun goods(skuCode: String): JsonObject? = synchronized(this) { goods[skuCode]?.deepCopy() }

    override fun handle(request: RecordedRequest, path: String, query: Map<String, String>): MockResponse = synchronized(this) {
        val body = if (request.method == "POST") bodyJson(request) else JsonNull.INSTANCE
        val args = if (body.isJsonObject) body.asJsonObject else JsonObject().apply { query.forEach { (k, v) -> addProperty(k, v) } }
        val code = args.get("sku_code")?.takeIf { !it.isJsonNull }?.asString
        val item = code?.let { goods[it] }
        fun set(vararg keys: String): MockResponse {
            item ?: return envelope(404, "商品不存在: $code", null)
            keys.filter { args.has(it) }.forEach { item.add(it, args[it]) }
            return ok(item)
        }
        when (path) {
            "/wx/goods/list" -> {
                val keyword = args.get("keyword")?.asString.orEmpty()
                val list = goods.values.filter { keyword.isEmpty() || it["sku_name"]?.asString.orEmpty().contains(keyword) }
                ok(JsonObject().apply { add("list", JsonArray().apply { list.forEach { add(it) } }); addProperty("total", list.size) })
            }
            "/wx/goods/info" -> item?.let { ok(it) } ?: envelope(404, "商品不存在: $code", null)
            "/wx/goods/on" -> set("is_on")
            "/wx/goods/lock" -> set("is_lock")
            "/wx/goods/edit/status" -> set("is_on", "is_lock")
            "/wx/goods/icon/choose" -> set("icon")
            "/wx/goods/edit/price" -> {
                if (item != null && args.has("price")) priceHistory.getOrPut(code!!) { JsonArray() }.add(JsonObject().apply {
                    add("old_price", item["price"]); add("price", args["price"]); addProperty("time", System.currentTimeMillis())
                })
                set("price", "price_unit")
            }
            "/wx/goods/history/price" -> item?.let { ok(priceHistory[code] ?: JsonArray()) } ?: envelope(404, "商品不存在: $code", null)
            "/wx/goods/delete" -> goods.remove(code)?.let { ok(it) } ?: envelope(404, "商品不存在: $code", null)
            "/wx/device/ms/unbound" -> ok(JsonObject().apply { addProperty("unbound", unbound) })
            "/wx/device/initialize" -> {
                val count = goods.size
                goods.clear(); priceHistory.clear()
                ok(JsonObject().apply { addProperty("cleared", count) })
            }
            "/wx/push/notify" -> {
                notifications.add(body)
                ok(JsonObject().apply { addProperty("result", true) })
            }
            else -> MockResponse().setResponseCode(404)
        }
    }
}
