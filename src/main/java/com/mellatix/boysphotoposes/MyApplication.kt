/*
 * Sets up process-wide services once: it initializes the Audience Network SDK, stores a base URL
 * read from native code in AdConfig, then builds one OkHttpClient that both the Picasso singleton
 * and a Retrofit client in the companion object use. attachBaseContext runs before onCreate, so
 * instance is already set when Picasso is built. The companion init loads the native library
 * before stringFromJNI is called. Screens get the client through getRetrofit, which returns null
 * until onCreate has built it.
 */
package com.mellatix.boysphotoposes

import android.app.Application
import android.content.Context
import com.facebook.ads.AudienceNetworkAds
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import wallpaper.net.NetworkModule

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
        // Must come before the Retrofit build, which reads this value back through apiBaseUrl.
        AdConfig.apiBaseUrl = stringFromJNI()

        // The companion field outlives this check, so a client built once is reused rather than
        // replaced.
        if (retrofit == null) {
            // Create an OkHttpClient builder
            val httpClient = OkHttpClient().newBuilder()


            httpClient.addInterceptor(NetworkModule.httpLoggingInterceptor())
            httpClient.addInterceptor(NetworkModule.forceCacheInterceptor())
            // As a network interceptor it sees only responses that come over the wire, not ones
            // OkHttp serves from its cache.
            httpClient.addNetworkInterceptor(NetworkModule.cacheControlInterceptor())
            httpClient.cache(NetworkModule.createCache())
            // Connect, read and write may each take up to 60 seconds before the call fails.
            httpClient.connectTimeout(60, TimeUnit.SECONDS)
            httpClient.readTimeout(60, TimeUnit.SECONDS)
            httpClient.writeTimeout(60, TimeUnit.SECONDS)

            // Build the OkHttpClient instance
            val okHttpClient = httpClient.build()

            // Image loading shares the same OkHttpClient
            val downloader = OkHttp3Downloader(okHttpClient)
            Picasso.setSingletonInstance(
                Picasso.Builder(instance)
                    .downloader(downloader)
                    .build()
            )
            // Create the Retrofit client with the configured OkHttpClient

            retrofit = Retrofit.Builder()
                .baseUrl(AdConfig.apiBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }

    protected override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MyApplication.instance = this
    }

    private external fun stringFromJNI(): String

    companion object {
        @get:JvmName("retrofit") var retrofit: Retrofit? = null
        @get:JvmName("instance") lateinit var instance: MyApplication

        fun getInstance(): MyApplication {
            return MyApplication.Companion.instance
        }

        fun getRetrofit(): Retrofit? {
            return MyApplication.Companion.retrofit
        }

        init {
            System.loadLibrary("native-lib")
        }
    }
}
