package com.vallaria.ui.mvvm.search

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.DictionaryUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The keypad search rules over DictionaryUtil's items (pinyin made as the SDK makes it). */
@RunWith(RobolectricTestRunner::class)
class SearchManagerTest {

    @Test
    fun initialsFullPinyinDigitsAndChineseName() {
        val dictionary = DictionaryUtil.getInstance()
        listOf("1001" to "番茄", "1002" to "生菜", "12" to "西瓜", "3012" to "苹果", "5005" to "大米").forEach { (plu, name) ->
            dictionary.updateItem(true, YoYoItemInfo().apply { this.plu = plu; itemName = name })
        }
        dictionary.initKeyPool()
        fun search(key: String) = dictionary.getWxItemsBySearch(key).map { it.plu }

        // digits: earliest match first, then the shorter plu, then text order
        assertEquals(listOf("12", "1001", "1002", "3012"), search("1"))
        assertEquals(listOf("12", "3012"), search("12"))
        assertEquals(listOf("1001"), search("1001"))
        // initials and full pinyin; one letter: earliest match, then pinyin text order
        assertEquals(listOf("12"), search("xg"))
        assertEquals(listOf("1002"), search("shengc"))
        assertEquals(listOf("3012", "12", "1002"), search("g"))
        // a character of two readings (大: da, dai) is found by either
        assertEquals(listOf("5005", "5005"), search("dami") + search("daimi"))
        // Chinese characters search the names; other characters find nothing
        assertEquals(listOf("1001"), search("茄"))
        assertEquals(emptyList<String>(), search("X"))
        assertEquals(emptyList<String>(), search(""))
    }
}
