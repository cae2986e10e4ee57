/*
 * Builds the OkHttp pieces for wallpaper requests: a 10 MiB response cache in the app's cache
 * directory, an interceptor that rewrites each response as cacheable for 2 seconds, one that lets
 * requests use cached data up to 30 days stale while AdConfig.isOnline is false, and a logger that
 * sends to Timber. Each interceptor is a singleton object, so the accessor functions return the
 * same instance on every call.
 */
package wallpaper.net

import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.prefs.AdConfig
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Network logic
 */

object NetworkModule {

    /*
     * Response Cache
     */

    fun createCache() = try {
        // 1024.toLong() binds before the multiplications, so the size is computed as a Long: 10 *
        // 1024 * 1024 = 10485760 bytes.
        Cache(
            File(MyApplication.getInstance().cacheDir, "wallpaper-cache"),
            10 * 1024 * 1024.toLong()
        )
    } catch (e: Exception) {
        // Failure is only logged; callers get null and must cope with no cache.
        Timber.e(e, "Could not create Cache!")
        null
    }



    object CacheControlInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())

            val cacheControl = CacheControl.Builder()
                .maxAge(2, TimeUnit.SECONDS)
                .build()

            // header() replaces any Cache-Control the server sent, so every response is cacheable
            // for 2 seconds whatever the server said.
            return originalResponse.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .build()
        }
    }

    object ForceCacheInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // The flag is read on each request, so going offline takes effect on the next call.
            if (!AdConfig.isOnline) {
                val cacheControl = CacheControl.Builder()
                    .maxStale(30, TimeUnit.DAYS)
                    .build()
                request = request.newBuilder().cacheControl(cacheControl).build()
            }
            return chain.proceed(request)
        }
    }

    object LoggingListener : HttpLoggingInterceptor.Logger {
        override fun log(message: String?) {
            Timber.d(message)
        }
    }

    fun httpLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor(LoggingListener).apply {
            // At Level.NONE the interceptor logs nothing, so LoggingListener receives no messages.
            setLevel(HttpLoggingInterceptor.Level.NONE)
        }
    }

    fun cacheControlInterceptor(): Interceptor = CacheControlInterceptor
    fun forceCacheInterceptor(): Interceptor = ForceCacheInterceptor
}
