package com.startapp.a.a.a

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import java.lang.Double as JavaDouble
import java.lang.Integer as JavaInteger
import java.lang.Byte as JavaByte
import java.lang.Character as JavaCharacter
import java.lang.Long as JavaLong
import java.lang.Void as JavaVoid
import java.lang.Boolean as JavaBoolean
import java.lang.Float as JavaFloat
import java.lang.Short as JavaShort
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import kotlin.jvm.internal.ClassReference
import kotlin.math.abs
import kotlin.reflect.KClass

/**
 * For each input string, sets hashCount positions in a b_2 of hashCount * blockSize. The same
 * string always yields the same positions.
 */
class a_2(private val hashCount: Int, private val blockSize: Int) {

    /**
     * Creates a [b_2] of size [hashCount] * [blockSize] and, for every string, hands it [hashCount]
     * positions derived from two chained hashes of the string's bytes.
     */
    fun a(strings: List<String>): b_2 {
        val sketchBuilder = b_2(hashCount * blockSize)

        strings.forEach {
            // The hash reads the string's UTF-8 bytes by absolute index. It starts at position 0
            // and covers remaining(), which is the full byte length, without moving the buffer.
            val bytes = ByteBuffer.wrap(it.toByteArray())
            val size = sketchBuilder.a()
            val positions = LongArray(hashCount)
            // Index i uses only the block [i*m, i*m + m - 1], because abs of a remainder is below
            // m. If a() returns less than hashCount, m is 0 and % throws ArithmeticException.
            val m = size / hashCount

            val firstHash = bytes.murmurHash64A(bytes.position(), bytes.remaining(), 0L)
            // The second hash is seeded with the first. Only the low 32 bits of firstHash reach the
            // seed.
            val secondHash = bytes.murmurHash64A(bytes.position(), bytes.remaining(), firstHash)
            var i = 0
            while (i < hashCount) {
                // Example: m=100, i=2, firstHash=7, secondHash=5 gives 200 + |(10 + 7) % 100|
                // = 217. The Long product may wrap, but the remainder keeps the offset inside the
                // block.
                positions[i] = i.toLong() * m + abs((i * secondHash + firstHash) % m)
                i++
            }

            positions.forEach { sketchBuilder.a(it) }
        }

        return sketchBuilder
    }

    companion object {

        /**
         * MurmurHash64A-style hash of [length] bytes read from [offset].
         */
        private fun ByteBuffer.murmurHash64A(offset: Int, length: Int, seed: Long): Long {
            val m = -4132994306676758123L
            val r = 47
            // Infix calls run left to right, so this is (seed and 0xFFFFFFFF) xor (length * m).
            var h = seed and 0xFFFFFFFFL xor (length * m)
            val length8 = length / 8
            for (i in 0 until length8) {
                val i8 = i * 8
                // Builds a little-endian word from 8 bytes. Masking with 0xFF keeps negative bytes
                // from sign-extending into higher bits.
                var k = (this[offset + i8].toLong() and 0xFF) +
                        ((this[offset + i8 + 1].toLong() and 0xFF) shl 8) +
                        ((this[offset + i8 + 2].toLong() and 0xFF) shl 16) +
                        ((this[offset + i8 + 3].toLong() and 0xFF) shl 24) +
                        ((this[offset + i8 + 4].toLong() and 0xFF) shl 32) +
                        ((this[offset + i8 + 5].toLong() and 0xFF) shl 40) +
                        ((this[offset + i8 + 6].toLong() and 0xFF) shl 48) +
                        ((this[offset + i8 + 7].toLong() and 0xFF) shl 56)
                k *= m
                k = k xor (k ushr r)
                k *= m
                h = h xor k
                h *= m
            }

            val length8start = length8 * 8

            // the cascading ifs fall through over the trailing bytes, which are used sign-extended
            if (length and 7 >= 7)
                h = h xor (this[offset + length8start + 6].toLong() shl 48)
            if (length and 7 >= 6)
                h = h xor (this[offset + length8start + 5].toLong() shl 40)
            if (length and 7 >= 5)
                h = h xor (this[offset + length8start + 4].toLong() shl 32)
            if (length and 7 >= 4)
                h = h xor (this[offset + length8start + 3].toLong() shl 24)
            if (length and 7 >= 3)
                h = h xor (this[offset + length8start + 2].toLong() shl 16)
            if (length and 7 >= 2)
                h = h xor (this[offset + length8start + 1].toLong() shl 8)
            if (length and 7 >= 1) {
                h = h xor this[offset + length8start].toLong()
                h *= m
            }
            // Final mixing, so that the last bytes affect every output bit.
            h = h xor (h ushr r)
            h *= m
            h = h xor (h ushr r)
            return h
        }

        @JvmStatic
        fun a(string: ByteArray?): String? =
                if (string == null) {
                    null
                } else {
                    String(string, Charsets.UTF_8)
                }

        @JvmStatic
        fun uploadTo(data: ByteArrayOutputStream, url: String): Boolean {
            var urlConnection: HttpURLConnection? = null
            // Any exception, such as a malformed URL, an I/O failure or a non-HTTP connection,
            // makes this return false. The connection is still disconnected.
            return try {
                val url = URL(url)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection!!.apply {
                    doOutput = true
                    requestMethod = "PUT"
                    setRequestProperty("Content-Type", "image/jpeg")
                }

                data.writeTo(urlConnection.outputStream)
                urlConnection.outputStream.flush()
                val responseCode = urlConnection.responseCode
                // Only 2xx responses count as success. Redirects and errors return false.
                responseCode in 200..299
            } catch (e: Exception) {
                false
            } finally {
                urlConnection?.disconnect()
            }
        }

        @JvmStatic
        fun isPermissionGranted(context: Context, permission: String): Boolean =
                com.startapp.common.a.c_2.a(context, permission)

        /**
         * Helper method for screen capture.
         */
        @JvmStatic
        fun takeScreenshot(webView: WebView): Bitmap {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WebView.enableSlowWholeDocumentDraw()
            }

            val displayMetrics = DisplayMetrics()
            (webView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            webView.measure(width, height)
            webView.layout(0, 0, width, height)
            webView.isDrawingCacheEnabled = true
            webView.buildDrawingCache(true)
            // Blocks the calling thread for 500 ms before the drawing cache is copied.
            Thread.sleep(500)
            val bitmap = Bitmap.createBitmap(webView.drawingCache)
            // The bitmap copy has been taken, so the cache can be turned off here.
            webView.isDrawingCacheEnabled = false
            return bitmap
        }

        @JvmStatic
        fun <A, B> a(a: A, b: B): Pair<A, B> = Pair(a, b)

        private fun Int.b(base: Int) = 0

        @JvmStatic
        fun Int.a(base: Int): Int {
            // Values at or above base return base.
            if (this >= base) return base
            return base - (base.b(1) - this.b(1)).b(1)
        }

        /**
         * Reads the whole remaining content of the reader into a string.
         */
        @JvmStatic
        fun Reader.readText(): String {
            val buffer = StringWriter()
            copyTo(buffer)
            return buffer.toString()
        }

        private fun Reader.copyTo(out: Writer): Long {
            var charsCopied = 0L
            val buffer = CharArray(DEFAULT_BUFFER_SIZE)
            var chars = read(buffer)
            // read returns -1 at end of stream. Each read takes at most DEFAULT_BUFFER_SIZE chars.
            while (chars >= 0) {
                out.write(buffer, 0, chars)
                charsCopied += chars
                chars = read(buffer)
            }
            return charsCopied
        }

        /**
         * Returns the boxed Java class for primitive types, otherwise the class itself.
         */
        @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        @JvmStatic
        fun <T : Any> KClass<T>.javaObjectType(): Class<T> {
            // Throws ClassCastException for any KClass that is not a ClassReference.
            val jClass = (this as ClassReference).jClass
            if (!jClass.isPrimitive) {
                return jClass as Class<T>
            }
            // Maps primitive names to their wrappers. For example, Int::class becomes
            // java.lang.Integer and Unit's void becomes java.lang.Void.
            val boxed: Class<*> = when (jClass.name) {
                "double" -> JavaDouble::class.java
                "int" -> JavaInteger::class.java
                "byte" -> JavaByte::class.java
                "char" -> JavaCharacter::class.java
                "long" -> JavaLong::class.java
                "void" -> JavaVoid::class.java
                "boolean" -> JavaBoolean::class.java
                "float" -> JavaFloat::class.java
                "short" -> JavaShort::class.java
                else -> jClass
            }
            return boxed as Class<T>
        }
    }
}
