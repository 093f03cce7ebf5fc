package cn.calmebex.yoyolib.match.icon

import android.content.Context
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import com.vallaria.ui.bean.ItemSkuBean
import com.vallaria.ui.bean.ItemSkuIconBean
import com.vallaria.ui.bean.dto.IconMatchDto
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyodata.bean.IconMatchInfo

/**
 * The icon/keyword table (GET /api/v2/keyword/match/table, or the asset icon_match_data_v2.json):
 * `black` keywords lock an item whose name contains one, `replace` strings are removed from a
 * name before it is matched, `match` rows give a name (nick_name) its yoyo_code and image_url.
 */
object IconMatchUtils {

    @Volatile
    private var black: List<String> = emptyList()

    @Volatile
    private var replace: List<String> = emptyList()

    /** nick_name -> its rows, in table order. */
    @Volatile
    private var nickNameMap: Map<String, List<IconMatchInfo>> = emptyMap()

    fun updateMatchData(dto: IconMatchDto) {
        black = dto.black.orEmpty().filter { it.isNotEmpty() }
        replace = dto.replace.orEmpty().filter { it.isNotEmpty() }
        nickNameMap = dto.match.orEmpty().filter { !it.nick_name.isNullOrEmpty() }.groupBy { it.nick_name!! }
    }

    /**
     * The asset's text, or "" when it can't be read.
     */
    fun readJson(assetName: String, context: Context): String {
        return try {
            context.assets.open(assetName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            logE("读取 $assetName 失败: ${e.message}")
            ""
        }
    }

    fun isInitIcon(): Boolean = nickNameMap.isNotEmpty()

    /**
     * True when the name contains a black keyword (the rule ScaleDataManager applies on transfer).
     */
    fun getLockStatus(nickName: String): Boolean = black.any { nickName.contains(it) }

    /**
     * The image paths (image_url) of the rows whose nick_name is this name.
     */
    fun getNickNameInfoMap(nickName: String): List<String> =
        nickNameMap[clean(nickName)].orEmpty().mapNotNull { it.image_url?.takeIf { url -> url.isNotEmpty() } }

    /**
     * One ItemSkuBean (sku_code = plu) per item whose name has a row; null when the table is not
     * loaded or no item matches.
     */
    fun matchYoYoIconInfo(itemInfoList: List<YoYoItemInfo>?): ItemSkuIconBean? {
        if (itemInfoList.isNullOrEmpty() || !isInitIcon()) return null
        val skuItems = itemInfoList.mapNotNull { item ->
            findInfo(item.itemName ?: "")?.let {
                ItemSkuBean().apply {
                    sku_code = item.plu
                    yoyo_code = it.yoyo_code
                    image_url = it.image_url
                    nick_name = it.nick_name
                }
            }
        }
        if (skuItems.isEmpty()) return null
        return ItemSkuIconBean().apply {
            this.skuItems = skuItems
            this.yoyoItems = ArrayList()
        }
    }

    /**
     * The row of the cleaned name itself, else of the longest nick_name the name contains
     * ("红富士苹果" takes the row of "苹果").
     */
    private fun findInfo(itemName: String): IconMatchInfo? {
        val name = clean(itemName)
        if (name.isEmpty()) return null
        val map = nickNameMap
        val key = if (map.containsKey(name)) name else map.keys.filter { name.contains(it) }.maxByOrNull { it.length }
        return key?.let { map[it]?.firstOrNull() }
    }

    private fun clean(name: String): String = replace.fold(name.trim()) { acc, r -> acc.replace(r, "") }
}
