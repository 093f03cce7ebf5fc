package cn.calmebex.yoyolib.utils.Pinyin

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * Pinyin of item names for the keypad search (SearchManager matches it with contains(key)).
 * getPinyinSplitWithDot("苹果", ";") gives "pg;pingguo": every reading's initials, then every
 * reading in full, lowercase, joined by sep. Letters and digits are kept lowercased, any other
 * character (',' included, the data.txt column separator) is dropped.
 */
class PinYin4j {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    fun getPinyinSplitWithDot(text: String, sep: String): String {
        // Readings of one name multiply per polyphonic character; at most MAX_READINGS are kept.
        var full = listOf("")
        var initials = listOf("")
        for (c in text) {
            val readings = readingsOf(c)
            if (readings.isEmpty()) continue
            full = combine(full, readings)
            initials = combine(initials, readings.map { it.substring(0, 1) }.distinct())
        }
        return (initials + full).filter { it.isNotEmpty() }.distinct().joinToString(sep)
    }

    private fun readingsOf(c: Char): List<String> {
        if (c.code < 128) {
            return if (c.isLetterOrDigit()) listOf(c.lowercaseChar().toString()) else emptyList()
        }
        val array = try {
            PinyinHelper.toHanyuPinyinStringArray(c, format)
        } catch (e: Exception) {
            null
        }
        return array?.filter { it.isNotEmpty() }?.distinct() ?: emptyList()
    }

    private fun combine(heads: List<String>, tails: List<String>): List<String> {
        val out = LinkedHashSet<String>()
        for (h in heads) for (t in tails) {
            if (out.size >= MAX_READINGS) return out.toList()
            out.add(h + t)
        }
        return out.toList()
    }

    companion object {
        private const val MAX_READINGS = 16

        /**
         * Keeps only the Chinese characters: "苹果a1" gives "苹果", "pg12" gives "".
         */
        @JvmStatic
        fun cleanOtherChar(str: String): String = str.replace(Regex("[^\\u4E00-\\u9FA5]"), "")
    }
}
