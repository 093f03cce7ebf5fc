/*
 * Holds a single shared index of item info keyed by PLU and passes it to SearchManager for text
 * search. addAll stores items on a background thread, optionally fills in pinyin from the item
 * name, and then hands the whole map to SearchManager. Keyword searches go through SearchManager
 * and can be capped by searchSize. PLU lookups and removals read the map directly.
 */
package cn.calmebex.yoyolib.utils

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.Pinyin.PinYin4j
import com.vallaria.ui.mvvm.search.SearchManager
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import java.util.concurrent.ConcurrentHashMap

class DictionaryUtil private constructor() {
    companion object {
        @Volatile
        private var instance: DictionaryUtil? = null

        @kotlin.jvm.JvmStatic
        fun getInstance(): DictionaryUtil {
            // Double-checked locking on the volatile field ensures that only one instance is
            // created, even when several threads call this at once.
            return instance ?: synchronized(this) {
                instance ?: DictionaryUtil().also { instance = it }
            }
        }
    }

    /**
     * Writes come from the executor thread while reads may come from other threads, hence the
     * concurrent map. A later item with the same PLU replaces the earlier one.
     */
    private val map: MutableMap<String, YoYoItemInfo> = ConcurrentHashMap()
    private var searchSize = -1 // 搜索数量，默认无限制
    private val pinYin4j = PinYin4j()

    fun setSearchSize(size: Int) {
        this.searchSize = size
    }

    fun getAllItemInfo(): Map<String, YoYoItemInfo> {
        return map
    }

    fun addAll(isChinese2Pinyin: Boolean, list: List<YoYoItemInfo>?) {
        ThreadManager.getExecutorService().execute {
            logI("开始添加数据...")
            // A null or empty list adds nothing, but initKeyPool still runs with the current map.
            list?.takeIf { it.isNotEmpty() }?.forEach {
                updateItem(isChinese2Pinyin,it)
            }
            initKeyPool()
            logI("添加数据结束...")
        }
    }

    fun updateItem(isChinese2Pinyin: Boolean,info: YoYoItemInfo?){
        info?.let {
            val itemPlu: String = info.plu
            map[itemPlu] = info

            // Pinyin is added only when conversion is requested, the item has no pinyin yet and
            // its name is non-empty. The object already in the map is changed in place.
            if (isChinese2Pinyin && info.pinyin.getOrEmpty().isEmpty() && info.itemName.length > 0) {
                info.pinyin = pinYin4j.getPinyinSplitWithDot(info.itemName, ";")
            }
        }

    }

    fun initKeyPool() {
        SearchManager.instance.initSource(map)
    }

    fun getItemsBySearch(key: String): List<YoYoItemInfo> {
        val infoList: List<YoYoItemInfo> = SearchManager.instance.searchKey(key)
        if (searchSize > 0) {
            // With 50 results and searchSize 20, the first 20 are returned. With 5 results, all 5
            // are returned. Any size of 0 or less returns everything.
            return infoList.subList(0, Math.min(infoList.size, searchSize))
        }
        return infoList
    }

    fun getWxItemsBySearch(key: String): List<YoYoItemInfo> {
        return SearchManager.instance.getWxItemsBySearch(key)
    }

    fun findItemInfoByPlu(plu: String): YoYoItemInfo? {
        return if (map.isEmpty()) null else {
            map[plu]
        }
    }

    fun removeData(plu: String) {
        map.remove(plu)
    }

    fun removeData(list: List<YoYoItemInfo>) {
        // The items are removed from SearchManager and from the map. Calling removeData(plu) on
        // its own touches only the map.
        SearchManager.instance.removeYoYoItemInfoList(list)
        for (itemInfo in list) {
            val itemPlu = itemInfo.plu
            removeData(itemPlu)
        }
    }

    fun getTransDataSize(): Int {
        return map.size
    }

    fun clean() {
        // Only the map is cleared, and SearchManager is not called here.
        map.clear()
    }
}
