/*
 * Context helpers for hiding the keyboard, reading assets, measuring usable window size, copying
 * raw resources to files, opening the Play Store, checking foreground state and loading a drawable
 * as a bitmap. Each public function stands alone. The private getStatusBarHeight serves only the
 * pre-API-30 branch of screenSize. The private openGooglePlayUri is shared by the two Play Store
 * openers.
 */
@file:JvmName("ContextExtKt")

package com.alralia.alralia.extensions

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.content.res.AppCompatResources
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Focus is cleared after hiding, so the view no longer holds input focus.
 */
fun Context.hideKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
    view.clearFocus()
}

/**
 * Reads the asset in one read sized by available() and decodes it with the platform default
 * charset; an IOException, such as a missing file, gives null.
 */
fun Context.readFileFromAssets(fileName: String): String? {
    return try {
        assets.open(fileName).use { inputStream ->
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            String(buffer)
        }
    } catch (e: IOException) {
        null
    }
}

/**
 * On API 30 and later, the inset sizes for the navigation bar and display cutout are subtracted
 * from the window bounds. For example, bounds of 1080x2400 with a 132-pixel bottom navigation bar
 * give 1080x2268. On older versions, the display metrics are used with the status bar height
 * removed.
 */
val Context.screenSize: Size
    get() {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() or
                    WindowInsets.Type.displayCutout(),
            )
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom

            Size(
                windowMetrics.bounds.width() - insetsWidth,
                windowMetrics.bounds.height() - insetsHeight,
            )
        } else {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay?.getMetrics(dm)
            // Calculate height without notification bar
            val height = dm.heightPixels - getStatusBarHeight()
            val width = dm.widthPixels

            Size(width, height)
        }
    }

@SuppressLint("InternalInsetResource", "DiscouragedApi")
private fun Context.getStatusBarHeight(): Int {
    // The system dimension is looked up by name; an id of 0 means it was not found, so the height
    // counts as 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

/**
 * Copies in 1024-byte chunks, replacing any existing file at the path. Returns true on success, or
 * false after printing the stack trace on an IOException.
 */
fun Context.copyRawFileToInternalStorage(rawResourceId: Int, destinationPath: String): Boolean {
    try {
        val inputStream: InputStream = this.resources.openRawResource(rawResourceId)
        inputStream.use {
            FileOutputStream(destinationPath).use { outputStream ->
                val buffer = ByteArray(1024)
                var length: Int
                // read returns -1 at end of stream, so the loop stops there.
                while (inputStream.read(buffer).also { length = it } > 0) {
                    outputStream.write(buffer, 0, length)
                }
            }
        }
        return true
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return false
}

fun Context.copyRawFileToFile(rawResId: Int, destinationPath: String): Boolean {
    return try {
        val inputStream: InputStream = this.resources.openRawResource(rawResId)
        // use() closes both streams whether the copy succeeds or fails. Any exception gives
        // false.
        inputStream.use { FileOutputStream(destinationPath).use { inputStream.copyTo(it) } }
        true
    } catch (e: Exception) {
        false
    }
}

fun Context.openGooglePlayAppDetails() {
    val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
    openGooglePlayUri(uri)
}

fun Context.openGooglePlayStartScreen() {
    val uri: Uri = Uri.parse("https://play.google.com/store")
    openGooglePlayUri(uri)
}

/**
 * Targets the Play Store package first. If that start throws, for example because the store is
 * missing, it retries without a package so any app handling the URL can open it. A second failure
 * is not caught.
 */
private fun Context.openGooglePlayUri(uri: Uri) {
    try {
        val goMarketIntent = Intent(Intent.ACTION_VIEW).apply {
            data = uri
            setPackage("com.android.vending")
        }
        startActivity(goMarketIntent)
    } catch (e: Exception) {
        val otherMarketIntent = Intent(Intent.ACTION_VIEW).apply {
            data = uri
        }
        startActivity(otherMarketIntent)
    }
}

/**
 * Returns true when any running process with this app's uid reports foreground importance.
 */
fun Context.isAppForeground(): Boolean {
    val activityManager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val appProcesses: List<ActivityManager.RunningAppProcessInfo> = activityManager.runningAppProcesses
    for (appProcess: ActivityManager.RunningAppProcessInfo in appProcesses) {
        if (appProcess.uid == applicationInfo.uid &&
            appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        ) {
            return true
        }
    }
    return false
}

fun Context.getBitmap(drawableId: Int): Bitmap =
    AppCompatResources.getDrawable(this, drawableId).bitmap!!
