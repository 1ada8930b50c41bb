/*
 * Tests gift codes against ApiServer. generateGiftCode creates a code for a store order id and a
 * number of months, activate() enters a code on GiftActivationActivity, and
 * GiftPurchaseListActivity lists the user's purchased codes. Outcomes are read from the title of
 * the latest AlertDialog recorded by ShadowDialog. That record is shared across the whole test, so
 * the loop in the second test dismisses and resets it after each try.
 */
package com.alralia.alralia.modules.giftactivation

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.giftactivation.activity.GiftActivationActivity
import com.alralia.alralia.modules.giftpurchase.networking.GiftPurchaseNetworking
import com.alralia.alralia.modules.giftpurchaselist.activity.GiftPurchaseListActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationParams
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Gift codes: the purchased ones listed and shared (GiftPurchaseListActivity), and activating one. */
class GiftActivationActivityTest : AppTest() {

    /** A gift code as the app asks for one after a store purchase (the store's order id given here). */
    private fun giftCode(orderId: String, months: Int): String = runBlocking {
        // runBlocking runs the suspend call to the end before returning; the !! fails the test if
        // no code comes back.
        GiftPurchaseNetworking(NetworkApi.service).generateGiftCode(orderId, GiftCodeGenerationParams(months, null))!!.code
    }

    /** Opens activation as SettingsRouter.openGiftActivationScreen does and applies [code]. */
    private fun activate(code: String): GiftActivationActivity {
        val screen = Robolectric.buildActivity(GiftActivationActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GiftActivationActivity::class.java)).setup().get()
        screen.findViewById<EditText>(R.id.codeInput).setText(code)
        screen.findViewById<Button>(R.id.applyButton).performClick()
        return screen
    }

    /**
     * The safe cast gives null when no dialog exists or it is not an AlertDialog, so a missing
     * dialog never throws here.
     */
    private fun dialogTitle(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun aGiftCodeActivatesPremiumAndOpensTheApp() {
        val uid = signIn()
        val code = giftCode("GPA.gift-1", 3)
        // The code is sent lowercased with spaces around it, so this test passes only if
        // activation trims it and ignores case.
        val screen = activate(" ${code.lowercase()} ")

        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals(screen.getString(R.string.screen_gift_activation_successful_title), dialogTitle())
        // A subscribed_until in milliseconds later than now means premium is active.
        assertTrue(ApiServer.state(uid)!!.get("subscribed_until").asLong > System.currentTimeMillis())
        // The apply button is back to its normal label once the request has ended.
        assertEquals(screen.getString(R.string.common_apply), screen.findViewById<Button>(R.id.applyButton).text.toString())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The success dialog's positive button starts an ACTION_MAIN intent.
        waitUntil { shadowOf(screen).nextStartedActivity?.action == Intent.ACTION_MAIN }
    }

    @Test
    fun aWrongOrUsedCodeIsRefusedAndABlankOneIsNotSent() {
        signIn()
        val blank = activate("   ")
        waitUntil { true }
        // A code of only spaces must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
        blank.finish()

        // Unknown, then right, then the same code again (already used).
        val code = giftCode("GPA.gift-2", 12)
        val failed = R.string.screen_gift_activation_failed_title
        // The tries run in order: the unknown code fails, the new code succeeds, and the same code
        // then fails. The order matters because the second try uses up the code.
        for ((tried, title) in listOf("NOSUCHCODE" to failed, code to R.string.screen_gift_activation_successful_title, code to failed)) {
            val screen = activate(tried)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(screen.getString(title), dialogTitle())
            ShadowDialog.getLatestDialog().dismiss()
            // Resetting clears the latest-dialog record, so the next wait does not match the
            // dialog just dismissed.
            ShadowDialog.reset()
        }
    }

    @Test
    fun purchasedGiftsShowTheirCodesAndShareTheOnesNotActivated() {
        signIn()
        val shared = giftCode("GPA.gift-3", 12)
        val used = giftCode("GPA.gift-4", 3)
        // Activating the 3-month code makes it the activated row; the 12-month code stays
        // unactivated.
        activate(used)
        waitUntil { ShadowDialog.getLatestDialog() != null }

        val list = Robolectric.buildActivity(GiftPurchaseListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GiftPurchaseListActivity::class.java)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.giftPurchaseRecyclerView)
        // The purchased codes load asynchronously; both must be present before layout.
        waitUntil { (rows.adapter?.itemCount ?: 0) == 2 }
        // The layout pass creates both rows as children 0 and 1. The asserts expect the
        // unactivated code first.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 4000)
        val first = rows.getChildAt(0)
        val second = rows.getChildAt(1)
        assertEquals(shared, first.findViewById<TextView>(R.id.activationCodeText).text.toString())
        assertEquals(list.getString(R.string.screen_purchased_gifts_not_activated), first.findViewById<TextView>(R.id.activatedText).text.toString())
        assertEquals(list.getString(R.string.screen_purchased_gifts_activated), second.findViewById<TextView>(R.id.activatedText).text.toString())
        // An activated code cannot be shared, so its share button is hidden.
        assertEquals(View.GONE, second.findViewById<View>(R.id.shareButton).visibility)

        first.findViewById<View>(R.id.shareButton).performClick()
        val chooser = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share wraps a send intent in a chooser. The inner intent carries text ending with the
        // code and a stream Uri.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Code: $shared"))
        assertTrue(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM) != null)
    }
}
