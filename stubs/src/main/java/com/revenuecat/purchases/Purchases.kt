// Stand-in for RevenueCat's Purchases SDK entry (billing through Google Play, which can't be had
// here): answers UNPAID. No entitlement is active, the store offers nothing and a purchase does not
// go through (it fails with a not-allowed error). Only a test's own call, testSetOfferings or
// testSetCustomerInfo, can put offerings or a paid customer in place; no run path calls them.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.util.Log
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.models.StoreTransaction

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    private val knownUserIds = mutableSetOf<String>()
    private val attributes = mutableMapOf<String, String>()

    /** No store is reachable, so the storefront country is unknown. */
    val storefrontCountryCode: String?
        get() = null

    fun logIn(newAppUserID: String, callback: LogInCallback) {
        val created = synchronized(this) { knownUserIds.add(newAppUserID) }
        callback.onReceived(customerInfo, created)
    }

    @Synchronized
    fun setAttributes(attributes: Map<String, String>) {
        this.attributes.putAll(attributes)
    }

    internal fun purchase(purchaseParams: PurchaseParams): PurchaseResult {
        val paid = testCustomerInfo
        if (paid == null) {
            if (logLevel <= LogLevel.WARN) Log.w("Purchases", "Purchase of ${purchaseParams.aPackage.identifier} refused")
            throw PurchasesTransactionException(PurchasesError("Purchases are not allowed here: no store"), false)
        }
        val orderId = "GPA.standin-" + synchronized(this) { ++orderCount }
        return PurchaseResult(StoreTransaction(orderId, listOf(purchaseParams.aPackage.product.id)), paid)
    }

    private var orderCount = 0

    companion object {
        @Volatile
        private var instance: Purchases? = null
        @Volatile
        private var testOfferings: Offerings? = null
        @Volatile
        private var testCustomerInfo: CustomerInfo? = null

        @JvmStatic
        var logLevel: LogLevel = LogLevel.INFO

        @JvmStatic
        val isConfigured: Boolean
            get() = instance != null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance."
            )

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }

        internal val offerings: Offerings
            get() = testOfferings ?: Offerings(emptyMap())

        internal val customerInfo: CustomerInfo
            get() = testCustomerInfo ?: CustomerInfo(EntitlementInfos(emptyMap()))

        /** For tests only: the offerings the store shows (null: none, as in every run). */
        fun testSetOfferings(offerings: Offerings?) {
            testOfferings = offerings
        }

        /**
         * For tests only: a paid customer. Log-in reports it and purchases go through, ending with
         * it. Null puts back the unpaid customer whose purchases fail, as in every run.
         */
        fun testSetCustomerInfo(customerInfo: CustomerInfo?) {
            testCustomerInfo = customerInfo
        }
    }
}

enum class LogLevel { INFO, WARN, ERROR }

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context.applicationContext ?: context, apiKey)
    }
}

class PurchaseParams private constructor(val activity: Activity, val aPackage: Package) {
    class Builder(private val activity: Activity, private val packageToPurchase: Package) {
        fun build() = PurchaseParams(activity, packageToPurchase)
    }
}

class PurchaseResult(val storeTransaction: StoreTransaction, val customerInfo: CustomerInfo)

class PurchasesError(val message: String) {
    override fun toString() = "PurchasesError(message=$message)"
}

class PurchasesTransactionException(val error: PurchasesError, val userCancelled: Boolean) : Exception(error.message)

suspend fun Purchases.awaitOfferings(): Offerings = Purchases.offerings

suspend fun Purchases.awaitPurchase(purchaseParams: PurchaseParams): PurchaseResult = purchase(purchaseParams)
