package cn.calmebex.yoyolib.utils

object CharUtil {

    /**
     * The UTF-8 bytes of str as uppercase hex, e.g. "AB" gives "4142"; null gives "".
     */
    @JvmStatic
    fun str2HexStr(str: String?): String {
        val sb = StringBuilder()
        for (b in (str ?: return "").toByteArray(Charsets.UTF_8)) {
            sb.append(String.format("%02X", b.toInt() and 0xFF))
        }
        return sb.toString()
    }
}
