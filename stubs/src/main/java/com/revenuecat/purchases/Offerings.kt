// Stand-in for RevenueCat's Offerings, Offering, Package and PackageType (billing that can't be had
// here): the products the store shows; the Purchases stand-in shows none unless a test sets some.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Offerings(val all: Map<String, Offering>)

class Offering(val identifier: String, val availablePackages: List<Package>)

class Package(
    val identifier: String,
    val packageType: PackageType,
    val product: StoreProduct,
    val presentedOfferingContext: PresentedOfferingContext,
)

class PresentedOfferingContext(val offeringIdentifier: String)

enum class PackageType { MONTHLY, THREE_MONTH, ANNUAL }
