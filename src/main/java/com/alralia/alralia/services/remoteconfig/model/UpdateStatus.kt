/*
 * Turns a minimal and a newest dotted version string into comparable integers at construction,
 * using the encoder in the companion object. Both integers are computed once and stored, and the
 * raw strings are not kept as properties.
 */
package com.alralia.alralia.services.remoteconfig.model

import android.annotation.SuppressLint
import androidx.annotation.Keep

@SuppressLint("UnsafeOptInUsageError")
@Keep
class UpdateStatus(
    minimalVersionStr: String,
    newestVersionStr: String
) {

    val minimalVersion: Int = getAppVersionFromString(minimalVersionStr)
    val newestVersion: Int = getAppVersionFromString(newestVersionStr)

    companion object {
        // Encodes "major.minor.patch" as major * 10000 + minor * 100 + patch; unparsable parts count as 0.
        fun getAppVersionFromString(version: String): Int {
            val versions = version.split(".")

            // For example "1.2.3" gives 10000 + 200 + 3 = 10203, "2.x" gives 20000, and any parts
            // after the third are ignored.
            return (if (versions.isNotEmpty()) {
                (versions[0].toIntOrNull() ?: 0) * 10000
            } else {
                0
            }) + (if (versions.size > 1) {
                (versions[1].toIntOrNull() ?: 0) * 100
            } else {
                0
            }) + (if (versions.size > 2) {
                (versions[2].toIntOrNull() ?: 0)
            } else {
                0
            })
        }
    }
}
