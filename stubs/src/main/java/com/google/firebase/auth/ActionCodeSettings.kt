// Stand-in for Firebase Auth's ActionCodeSettings (sign-in service that can't be had here): the
// settings of an email sign-in link; the local FirebaseAuth builds the link on url.
package com.google.firebase.auth

/**
 * These fields are internal here, so app code cannot read them back, whereas the Firebase class
 * exposes public getters such as getUrl() and canHandleCodeInApp().
 */
class ActionCodeSettings private constructor(
    internal val url: String,
    internal val dynamicLinkDomain: String?,
    internal val canHandleCodeInApp: Boolean,
    internal val androidPackageName: String?,
    internal val androidInstallApp: Boolean,
    internal val androidMinimumVersion: String?,
) {
    class Builder internal constructor() {
        private var url: String? = null
        private var dynamicLinkDomain: String? = null
        private var handleCodeInApp = false
        private var androidPackageName: String? = null
        private var installIfNotAvailable = false
        private var minimumVersion: String? = null

        fun setUrl(url: String) = apply { this.url = url }

        fun setDynamicLinkDomain(dynamicLinkDomain: String) = apply { this.dynamicLinkDomain = dynamicLinkDomain }

        fun setHandleCodeInApp(status: Boolean) = apply { handleCodeInApp = status }

        fun setAndroidPackageName(packageName: String, installIfNotAvailable: Boolean, minimumVersion: String?) = apply {
            androidPackageName = packageName
            this.installIfNotAvailable = installIfNotAvailable
            this.minimumVersion = minimumVersion
        }

        fun build() = ActionCodeSettings(
            requireNotNull(url) { "Cannot build ActionCodeSettings without a continue URL" },
            dynamicLinkDomain, handleCodeInApp, androidPackageName, installIfNotAvailable, minimumVersion
        )
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
