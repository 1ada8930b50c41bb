/*
 * Picks a folder in the first external media directory, named after the app name without spaces,
 * and creates it; falls back to filesDir when that folder is unavailable.
 */
@file:JvmName("ActivityExtKt")

package com.alralia.alralia.extensions

import android.app.Activity
import com.alralia.alralia.R
import java.io.File

fun Activity.getOutputDirectory(): File {
    var mediaDir: File? = externalMediaDirs.firstOrNull()?.let {
        File(it, resources.getString(R.string.app_name).replace(" ", ""))
            .apply { mkdirs() }
    }

    return if (mediaDir != null && mediaDir.exists()) mediaDir else filesDir
}
