// Stand-in for the AppsFlyer SDK's AppsFlyerLib (install attribution service that can't be had
// here): start reports success to the request listener; nothing goes on the network and no
// conversion data ever reaches the conversion listener.
package com.appsflyer

import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerLib private constructor() {
    fun init(key: String, conversionDataListener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib = this

    fun start(context: Context, key: String?, listener: AppsFlyerRequestListener?) {
        listener?.onSuccess()
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
