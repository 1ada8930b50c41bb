package com.alralia.alralia

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.alralia.services.user.User
import com.alralia.standins.ApiServer
import com.alralia.standins.StandInServers
import com.google.gson.JsonObject
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PresentedOfferingContext
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Base of the app's tests: Robolectric (the host) with the stand-in servers up and the app pointed at
 * them, and the waiting that background work needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandInServers.start()
        }
    }

    /**
     * Signs in a new user as the app's start does (User.authorize, through the sign-in stand-in), so that no
     * test sees another's server state; returns the uid.
     */
    fun signIn(): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        User().authorize()
        FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** The store shows the app's products (a test's own call); with [fetch], the app fetches its paywall info as the main screen does. */
    fun storeShowsProducts(fetch: Boolean = false) {
        val packages = listOf("android-20-dec-2023" to PackageType.MONTHLY, "android-20-dec-2023" to PackageType.THREE_MONTH,
            "android-20-dec-2023" to PackageType.ANNUAL, "android-25-dec-2023-special" to PackageType.ANNUAL,
            "android-28-mar-2024-best" to PackageType.ANNUAL, "winback_offer" to PackageType.THREE_MONTH)
            .map { (offering, type) -> Package("$offering-$type", type,
                StoreProduct("$offering.$type", Price("", 9_990_000, "USD"), null), PresentedOfferingContext(offering)) }
        Purchases.testSetOfferings(Offerings(packages.groupBy { it.presentedOfferingContext.offeringIdentifier }
            .mapValues { Offering(it.key, it.value) }))
        if (fetch) runBlocking { PaywallService(NetworkApi.service).fetchCurrentPaywallInfo() }
    }

    /** Robolectric gives each test its own files dir; FileProvider keeps the roots of the first in a static cache. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** Billing as it starts: the store shows nothing and nothing is bought. */
    @After
    fun storeShowsNothingAgain() {
        Purchases.testSetOfferings(null)
        Purchases.testSetCustomerInfo(null)
    }

    /** Runs the main looper until [done] holds; the app's coroutines and requests run meanwhile. */
    fun waitUntil(timeoutMillis: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** As [waitUntil], with the clock running, so that the app's delayed posts come too. */
    fun waitFor(timeoutMillis: Long = 30_000, done: () -> Boolean) = waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done()
    }

    /** Reports [message] through the screen's issue button and gives the report the API stand-in keeps for [uid]. */
    fun reportIssue(activity: FragmentActivity, uid: String, message: String): JsonObject {
        activity.findViewById<View>(R.id.issueButton).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("FeedbackFragment")?.view != null }
        val report = activity.supportFragmentManager.findFragmentByTag("FeedbackFragment")!!.requireView()
        report.findViewById<EditText>(R.id.messageInput).setText(message)
        report.findViewById<View>(R.id.sendButton).performClick()
        waitUntil { ApiServer.state(uid).getAsJsonArray("issues")?.size() == 1 }
        return ApiServer.state(uid).getAsJsonArray("issues")[0].asJsonObject.getAsJsonObject("body")
    }

    /** Lays the list out on a 720 x 4000 px screen (binding its rows to the latest data) and gives the row at [position]. */
    fun RecyclerView.itemAt(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Draws [view] into target/screens/[name].png and returns the file. */
    fun screenshot(view: View, name: String): File {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
