package com.vallaria.yoyobase.utils

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

object NetWorkUtil {
    private val IPV4 = Regex("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")

    /** The MAC addresses ("aa:bb:cc:dd:ee:ff") of the network interfaces that have one, loopback left out. */
    @JvmStatic
    fun getAllNetInterface(): List<String> = interfaces().filter { !it.isLoopback }
        .mapNotNull { it.hardwareAddress?.takeIf { mac -> mac.isNotEmpty() } }
        .map { mac -> mac.joinToString(":") { "%02x".format(it) } }

    /**
     * This device's address: the setting `yoyo.local.ip` where given (e.g. 127.0.0.1, to keep a run on
     * loopback), else the first IPv4 address of an interface that is up, not loopback; "127.0.0.1" when there
     * is none.
     */
    @JvmStatic
    fun getIPAddress(): String = System.getProperty("yoyo.local.ip") ?: interfaces().filter { it.isUp && !it.isLoopback }
        .flatMap { Collections.list(it.inetAddresses) }
        .firstOrNull { it is Inet4Address }?.hostAddress ?: "127.0.0.1"

    /** Whether [ip] is a dotted IPv4 address. */
    @JvmStatic
    fun ipCheck(ip: String?): Boolean = ip != null && IPV4.matches(ip)

    private fun interfaces(): List<NetworkInterface> =
        runCatching { NetworkInterface.getNetworkInterfaces()?.let { Collections.list(it) } }.getOrNull().orEmpty()
}
