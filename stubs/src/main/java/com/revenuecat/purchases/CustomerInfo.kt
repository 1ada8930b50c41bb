// Stand-in for RevenueCat's CustomerInfo and entitlements (billing that can't be had here): what
// the customer is entitled to; the Purchases stand-in gives one with no entitlement unless a test
// sets another.
package com.revenuecat.purchases

class CustomerInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo>
        get() = all.filterValues { it.isActive }
}

class EntitlementInfo(val identifier: String, val isActive: Boolean)
