// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (attribution service that can't be
// had here): the attribution callbacks; the local AppsFlyerLib has no attribution data to give.
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>)

    fun onConversionDataFail(errorMessage: String)

    fun onAppOpenAttribution(conversionData: MutableMap<String, String>)

    fun onAttributionFailure(errorMessage: String)
}
