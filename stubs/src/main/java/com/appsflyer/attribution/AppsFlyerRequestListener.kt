// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (attribution service that can't be had
// here): the answer to AppsFlyerLib.start.
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()

    fun onError(errorCode: Int, errorMessage: String)
}
