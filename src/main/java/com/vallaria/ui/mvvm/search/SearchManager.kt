/*
 * Keeps an in-memory search index of YoYoItemInfo items, bucketed by single characters "0"–"9" and
 * "a"–"z", and answers keyword searches from it. initSource must run first: it fills baseMap with
 * each bucket's items keyed by plu, then stores a sorted copy of each bucket in sourceMap.
 * searchKey reads only sourceMap, picking the bucket by the key's first character and then
 * filtering and re-sorting with one of two comparators. The comparators hold the current key as
 * mutable state, so initKey has to be called right before each sort. The removal methods find
 * items in baseMap by plu and drop them from the sourceMap lists.
 */
package com.vallaria.ui.mvvm.search

import android.text.TextUtils
import android.util.Log
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.Pinyin.PinYin4j
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.toSafeLong
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

class SearchManager private constructor() {
    /**
     * Each list holds the items of one bucket, already sorted when initSource built it. searchKey
     * returns it as is for one-character keys.
     */
    private val sourceMap = ConcurrentHashMap<String, List<YoYoItemInfo>>()//长度必须为1的KEY(sku ( 排好序的  ))
    /**
     * Within a bucket, the TreeMap keys items by plu. A repeated plu keeps only the last item put,
     * and iteration runs in plu string order.
     */
    private val baseMap = ConcurrentHashMap<String, TreeMap<String, YoYoItemInfo>>()//长度必须为1的KEY(sku -> YoYoItemInfo)

    /**
     * Ranks items by where the key appears in plu. Nulls come first, then items with a plu before
     * items without one.
     */
    private val sortWithNumComparator = object : Comparator<YoYoItemInfo> {
        private var key = String.empty()
        // Stores the key in this shared instance and returns the same object, so the last initKey
        // call decides how every later sort behaves.
        fun initKey(key: String): Comparator<YoYoItemInfo> {
            this.key = key
            return this
        }

        override fun compare(source: YoYoItemInfo?, target: YoYoItemInfo?): Int {
            if (source == null && target == null) {
                return 0
            }
            if (source == null && target != null) {
                return -1
            }
            if (source != null && target == null) {
                return 1
            }
            if (source?.plu.isNullOrEmpty() && target?.plu.isNullOrEmpty()) {
                return 0
            }
            if ((source?.plu?.length ?: 0) > 0 && target?.plu.isNullOrEmpty()) {
                return -1
            }
            if (source?.plu.isNullOrEmpty() && (target?.plu?.length ?: 0) > 0) {
                return 1
            }
            try {
                val sourceCode = source?.plu ?: ""
                val targetCode = target?.plu ?: ""
                val indexOfSource = sourceCode.indexOf(key)
                val indexOfTarget = targetCode.indexOf(key)
                // Both codes contain the key, so the earlier match wins. At equal positions the
                // shorter code wins, and equal lengths fall back to string order. With key "12":
                // "123" (index 0) beats "5120" (index 1), and "120" beats "1234" (same index,
                // length 3 < 4).
                return if (indexOfSource != -1 && indexOfTarget != -1) {
                    if (indexOfSource == indexOfTarget) {
                        if (sourceCode.length == targetCode.length) sourceCode.compareTo(targetCode) else {
                            sourceCode.length.compareTo(targetCode.length)
                        }
                    } else {
                        indexOfSource.compareTo(indexOfTarget)
                    }
                } else if (indexOfSource == -1 && indexOfTarget != -1) 1 else {
                    if (indexOfSource != -1 && indexOfTarget == -1) -1 else {
                        // Neither code contains the key, so the values from toSafeLong(0L) are
                        // compared. If that throws, plain string order is used instead.
                        if (indexOfSource == -1 && indexOfTarget == -1) {
                            try {
                                sourceCode.toSafeLong(0L).compareTo(targetCode.toSafeLong(0L))
                            } catch (e: Exception) {
                                SLogUtils.e(Log.getStackTraceString(e))
                                sourceCode.compareTo(targetCode)
                            }
                        } else indexOfSource.compareTo(indexOfTarget)
                    }
                }
            } catch (e: Exception) {
                // Any exception in the comparison is logged, and the pair is treated as equal by
                // the return 0 below.
                SLogUtils.e(Log.getStackTraceString(e))
            }
            return 0
        }
    }

    /**
     * Ranks by where the key appears in pinyin. Unlike the plu comparator, items with empty pinyin
     * sort before items that have one.
     */
    private val sortWithPinyinComparator = object : Comparator<YoYoItemInfo> {
        private var key = String.empty()

        fun initKey(key: String): Comparator<YoYoItemInfo> {
            this.key = key
            return this
        }

        override fun compare(source: YoYoItemInfo?, target: YoYoItemInfo?): Int {
            if (source == null && target == null) {
                return 0
            }
            if (source == null && target != null) {
                return -1
            }
            if (source != null && target == null) {
                return 1
            }
            if (source?.pinyin.isNullOrEmpty() && target?.pinyin.isNullOrEmpty()) {
                return 0
            }
            if (source?.pinyin.isNullOrEmpty() && (target?.pinyin?.length ?: 0) > 0) {
                return -1
            }
            if ((source?.pinyin?.length ?: 0) > 0 && target?.pinyin.isNullOrEmpty()) {
                return 1
            }
            try {
                val sourcePinyin = source?.pinyin ?: ""
                val targetPinyin = target?.pinyin ?: ""
                val indexOfSource = sourcePinyin.indexOf(key)
                val indexOfTarget = targetPinyin.indexOf(key)
                // At the same match position, ties are broken by string order of the pinyin.
                // Otherwise the earlier match position comes first.
                return if (indexOfSource != -1 && indexOfTarget != -1) {
                    if (indexOfSource == indexOfTarget) {
                        if (sourcePinyin == targetPinyin) 0 else sourcePinyin.compareTo(targetPinyin)
                    } else {
                        indexOfSource.compareTo(indexOfTarget)
                    }
                } else if (indexOfSource == -1 && indexOfTarget == -1) {
                    // When neither pinyin contains the key, the order comes from the sign of the
                    // difference between the two toSafeLong(0L) plu values.
                    val compareTo = source?.plu.toSafeLong(0L) - target?.plu.toSafeLong(0L)
                    when {
                        compareTo == 0L -> 0
                        compareTo < 0L -> -1
                        else -> 1
                    }
                } else if (indexOfSource == -1 && indexOfTarget != -1) 1 else if (indexOfSource != -1 && indexOfTarget == -1) -1 else {
                    sourcePinyin.length.compareTo(targetPinyin.length)
                }
            } catch (e: Exception) {
                SLogUtils.e(Log.getStackTraceString(e))
            }
            return 0
        }
    }

    /**
     * The holder object creates the single instance on first access to instance.
     */
    private object SearchManagerHolder {
        val holder = SearchManager()
    }

    companion object {
        val instance = SearchManagerHolder.holder
    }

    /**
     * Rebuilds both indexes from scratch on each call. Items with null pinyin are skipped
     * entirely. For example, plu "1203" with pinyin "pingguo" lands in buckets 0, 1, 2, 3, p, i,
     * n, g, u and o.
     */
    fun initSource(map: Map<String, YoYoItemInfo>) {
        val start = Date().time
        initBaseMap()
        if (sourceMap.isNotEmpty()) {
            sourceMap.clear()
        }
        baseMap.entries.forEach {
            map.entries.forEach { en ->
                val yoYoItemInfo = en.value
                if (yoYoItemInfo.pinyin != null) {
                    if (yoYoItemInfo.plu.contains(it.key) || yoYoItemInfo.pinyin.contains(it.key)) {
                        it.value[yoYoItemInfo.plu] = yoYoItemInfo
                    }
                }
            }

            val sourceList = mutableListOf<YoYoItemInfo>()
            it.value.entries.forEach { base ->
                sourceList += base.value
            }
            try {
                // A digit bucket is sorted by plu match. A letter bucket is sorted by pinyin
                // match, with that bucket's character as the key.
                if (it.key[0] in '0'..'9') {
                    sourceList.sortWith(sortWithNumComparator.initKey(it.key))
                } else {
                    sourceList.sortWith(sortWithPinyinComparator.initKey(it.key))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            sourceMap[it.key] = sourceList
        }
        SLogUtils.i("获取key 耗时===  " + (Date().time - start) + " ")
    }

    /**
     * Loop values 0–9 create buckets "0"–"9", and values 1–26 create "a"–"z". Value 0 only adds a
     * digit bucket and 26 only adds a letter, so there are 36 buckets in total.
     */
    private fun initBaseMap() {
        if (baseMap.isNotEmpty()) {
            baseMap.clear()
        }
        for (i in 0..26) {
            if (i in 0..9) {
                baseMap[i.toString()] = TreeMap()
            }
            if (i in 1..26) {
                baseMap[(('a' + i - 1)).toString()] = TreeMap()
            }
        }
    }

    /**
     * 检索
     */
    fun searchKey(key: String): List<YoYoItemInfo> {
        val start = Date().time
        // A first character with no bucket, such as an uppercase letter, yields an empty list. An
        // empty key is not guarded here, so callers must pass at least one character.
        val source = sourceMap[key[0].toString()] ?: return emptyList()
        val items = mutableListOf<YoYoItemInfo>()
        try {
            if (Pattern.compile("[0-9]*").matcher(key).matches()) {
                if (key.length == 1) {
                    return source
                }
                // Filtering only the first character's bucket is enough: any plu containing the
                // key also contains key[0], and initSource put every such item in that bucket.
                // With key "12", bucket "1" is filtered to the plus containing "12" and then
                // re-sorted by the new key.
                items += source.filter {
                    it.plu.contains(key)
                }
                if (key.length > 1) {
                    items.sortWith(sortWithNumComparator.initKey(key))
                }
            } else {
                if (key.length == 1) {
                    return source
                }
                // Any key that is not all digits goes through pinyin matching, even if it mixes
                // letters and digits.
                items += source.filter {
                    it.pinyin.contains(key)
                }
                if (key.length > 1) {
                    items.sortWith(sortWithPinyinComparator.initKey(key))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            SLogUtils.e("获取KEY 消耗时间 $key === ${Date().time - start}")
        }
        return items
    }

    /**
     * 搜索符合的条码
     */
    fun getWxItemsBySearch(key: String): List<YoYoItemInfo> {
        try {
            if (key.isNotEmpty()) {
                // An empty key falls through to emptyList. All-digit keys, or keys that
                // cleanOtherChar reduces to an empty string, use the index. Every other key uses
                // the item-name scan.
                return if (Pattern.compile("[0-9]*").matcher(key).matches() || TextUtils.isEmpty(PinYin4j.cleanOtherChar(key))) {
                    searchKey(key)
                } else {
                    SLogUtils.e("开始搜索中文 === $key")
                    getItemsByKeyChar(key)
                }
            }
        } catch (e: Exception) {
            SLogUtils.e(Log.getStackTraceString(e))
        }
        return emptyList()
    }

    /**
     * 获取中文key匹配的商品
     */
    private fun getItemsByKeyChar(key: String): List<YoYoItemInfo> {
        val result = mutableListOf<YoYoItemInfo>()
        if (key.isEmpty()) {
            return result
        }
        // Scans every item from DictionaryUtil on each call, not the index, and keeps those whose
        // itemName contains the key as a substring.
        DictionaryUtil.getInstance().getAllItemInfo().filterValues {
            it.itemName.contains(key)
        }.forEach {
            result.add(it.value)
        }
        return result
    }

    private fun removeItemInfoList(itemInfoList: List<String>) {
        if (itemInfoList.isEmpty()) {
            return
        }
        val itemList = mutableListOf<YoYoItemInfo>()
        // An item sits in several buckets, so itemList can hold the same item more than once. Only
        // sourceMap is changed: baseMap keeps its entries.
        baseMap.forEach { base ->
            itemInfoList.forEach {
                base.value[it]?.let { item ->
                    itemList += item
                }
            }
        }
        // Each bucket list is copied, then the first element equal to each collected item is
        // removed, and the copy replaces the old list. Replacing values while iterating is allowed
        // because the map is a ConcurrentHashMap.
        sourceMap.forEach {
            val list = it.value.toMutableList()
            itemList.forEach { info ->
                list.remove(info)
            }
            sourceMap[it.key] = list
        }
        SLogUtils.e("删除 baseMap, sourceMap 数据结束")
    }

    /**
     * A null or empty list does nothing. Otherwise the items' plu values select what
     * removeItemInfoList drops.
     */
    fun removeYoYoItemInfoList(itemInfoList: List<YoYoItemInfo>?) {
        if (itemInfoList.isNullOrEmpty()) {
            return
        }
        val list = mutableListOf<String>()
        itemInfoList.forEach {
            list += it.plu
        }
        removeItemInfoList(list)
        SLogUtils.e("删除 baseMap, sourceMap 数据结束")
    }

}
