package com.vallaria.yoyonet.http.client

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit client of one server. Given an empty base URL it talks to the cloud at [cloudUrl].
 * [updateUrl] moves every service it has created to another server: each request's scheme, host
 * and port are rewritten to the current base URL when it is sent.
 *
 * [isLocal]: the target is the scale's own LAN server (the websocket forwarder), never the cloud,
 * so an empty URL is not replaced by the cloud setting.
 */
class YoyoSdkHttpClient @JvmOverloads constructor(baseUrl: String, private val isLocal: Boolean = false) {

    companion object {
        /** System property that sets the cloud base URL. */
        const val CLOUD_URL_PROPERTY = "yoyo.cloud.url"

        /** The cloud base URL when [CLOUD_URL_PROPERTY] is not set: the stand-in cloud on this machine. */
        const val DEFAULT_CLOUD_URL = "http://127.0.0.1:18080"

        /** The cloud base URL in force now. */
        @JvmStatic
        fun cloudUrl(): String = System.getProperty(CLOUD_URL_PROPERTY).takeUnless { it.isNullOrEmpty() }
            ?: DEFAULT_CLOUD_URL
    }

    @Volatile
    private var base: HttpUrl = toHttpUrl(baseUrl)

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(base)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request()
                    val target = base
                    val url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    /** Sends every later request, of every service of this client, to [url]. */
    fun updateUrl(url: String) {
        base = toHttpUrl(url)
    }

    private fun toHttpUrl(url: String): HttpUrl {
        val full = if (url.isEmpty() && !isLocal) cloudUrl() else url
        return HttpUrl.get(if (full.endsWith("/")) full else "$full/")
    }
}
