package cn.calmebex.yoyolib.utils

import cn.calmebex.yoyolib.utils.Pinyin.PinYin4j
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PinYin4jTest {

    @Test
    fun pinyinHoldsInitialsAndFullReadingsWithoutCommas() {
        val pinyin = PinYin4j().getPinyinSplitWithDot("重庆,小面 A1", ";")
        val parts = pinyin.split(";")
        // both readings of 重, initials before full pinyin; the ',' and ' ' are dropped
        assertEquals(listOf("zqxma1", "cqxma1", "zhongqingxiaomiana1", "chongqingxiaomiana1"), parts)
        assertTrue(!pinyin.contains(","))
        assertEquals("", PinYin4j().getPinyinSplitWithDot("!?", ";"))
    }

    @Test
    fun cleanOtherCharKeepsChineseOnly() {
        assertEquals("苹果", PinYin4j.cleanOtherChar("a苹1果!"))
        assertEquals("", PinYin4j.cleanOtherChar("pg12"))
        assertEquals("4142E88BB9", CharUtil.str2HexStr("AB苹"))
    }
}
