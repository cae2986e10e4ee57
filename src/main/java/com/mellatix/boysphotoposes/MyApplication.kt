package com.mellatix.boysphotoposes

import android.app.Application
import android.content.Context
import com.facebook.ads.AudienceNetworkAds
import com.mellatix.boysphotoposes.prefs.AdConfig
import d.g.a.r
import g.x
import i.m
import java.util.concurrent.TimeUnit
import wallpaper.net.NetworkModule

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
        // Must come before the Retrofit build, which reads this value back through getShareLink.
        AdConfig.setShareLink(stringFromJNI())

        // Builds the shared clients only once per process.
        if (retrofit == null) {
            // Create an OkHttpClient builder
            val httpClient = x().v()


            httpClient.a(NetworkModule.httpLoggingInterceptor())
            httpClient.a(NetworkModule.forceCacheInterceptor())
            httpClient.b(NetworkModule.cacheControlInterceptor())
            httpClient.d(NetworkModule.createCache())
            // Each of these three settings is 60 seconds.
            httpClient.e(60, TimeUnit.SECONDS)
            httpClient.f(60, TimeUnit.SECONDS)
            httpClient.g(60, TimeUnit.SECONDS)

            // Build the OkHttpClient instance
            val okHttpClient = httpClient.c()

            // Image loading shares the same OkHttpClient
            val downloader = d.e.a.a_2(okHttpClient)
            r.i(
                r.b_2(instance)
                    .b(downloader)
                    .a()
            )
            // Create the Retrofit client with the configured OkHttpClient

            retrofit = m.b_2()
                .b(AdConfig.getShareLink())
                .f(okHttpClient)
                .a(i.p.a.a_2.d())
                .d()
        }
    }

    /**
     * Android calls this before onCreate, so the instance used while building the image loader
     * below is already set.
     */
    protected override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MyApplication.instance = this
    }

    private external fun stringFromJNI(): String

    companion object {
        /**
         * Stays null until onCreate has run.
         */
        private var retrofit: m? = null
        private lateinit var instance: MyApplication

        fun getInstance(): MyApplication {
            return MyApplication.Companion.instance
        }

        fun getRetrofit(): m? {
            return MyApplication.Companion.retrofit
        }

        /**
         * Runs when the class is initialised, before any instance exists, so the native library is
         * loaded before stringFromJNI is called in onCreate.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }
}
