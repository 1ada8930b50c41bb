/*
 * Queries device hardware and connectivity through the given context: HDR support, physical screen
 * size, per-core maximum CPU frequency and active network type. Each query catches its own
 * failures and returns an empty or zero value instead of throwing.
 */
package com.alralia.alralia.helpers

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import java.io.File
import kotlin.math.pow
import kotlin.math.sqrt

class DeviceInfoUtils(private val context: Context) {

    @Suppress("DEPRECATION")
    fun hasHdrSupport(): Boolean {
        return try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val hdrTypes = wm.defaultDisplay.hdrCapabilities.supportedHdrTypes

            // A null type array throws here and, like any other error, is reported as no HDR
            // support.
            hdrTypes!!.isNotEmpty()
        } catch (ex: Exception) {
            false
        }
    }

    fun getScreenDiagonalInInches() : Float {
        val size = getScreenSizeInInches()
        return try {
            // Example: 2.7 by 6.0 inches gives sqrt(7.29 + 36) ≈ 6.58.
            sqrt(size.x.toDouble().pow(2).toFloat() + size.y.toDouble().pow(2).toFloat())
        } catch (ex: Exception) {
            0.0f
        }
    }

    fun getScreenSizeInInches(): PointF {
        try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()

            val width: Int
            val height: Int

            // From Android R, the pixel size comes from the current window bounds and the density
            // from the display's real metrics; earlier versions take both from the default
            // display's metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = wm.currentWindowMetrics
                val bounds: Rect = windowMetrics.bounds
                width = bounds.width()
                height = bounds.height()

                context.display?.getRealMetrics(metrics)
            } else {
                @Suppress("DEPRECATION")
                wm.defaultDisplay.getMetrics(metrics)
                width = metrics.widthPixels
                height = metrics.heightPixels
            }

            // Inches are pixels divided by dots per inch, for example 1080 px / 400 xdpi = 2.7.
            val x = width / metrics.xdpi
            val y = height / metrics.ydpi

            return PointF(x, y)
        }
        catch (ex: Exception) {
            return PointF()
        }
    }

    fun getCpuCoresInfo(): List<Int> {
        val cores = mutableListOf<Int>()
        var coreIndex = 0
        // Probes cpu0, cpu1 and onward, and stops at the first core with no max-frequency file;
        // values are in kHz.
        while (true) {
            val path = "/sys/devices/system/cpu/cpu$coreIndex/cpufreq/cpuinfo_max_freq"
            val file = File(path)
            if (!file.exists()) break

            try {
                // Unreadable or non-numeric entries are skipped, so list positions need not match
                // core numbers.
                val freqKHz = file.readText().trim().toIntOrNull()
                if (freqKHz != null) {
                    cores.add(freqKHz)
                }
            } catch (e: Exception) {
                //ignore
            }

            coreIndex++
        }
        return cores
    }

    fun getNetworkType(): String {
        var result = ""
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork ?: return ""
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return ""

            // Wi-Fi wins when both transports are present; no network, other transports or errors
            // give an empty string.
            result = when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                else -> ""
            }
        } catch (ex: Exception) {
            result = ""
        }

        return result
    }
}
