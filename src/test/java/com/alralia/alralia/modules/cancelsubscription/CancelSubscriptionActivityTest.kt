package com.alralia.alralia.modules.cancelsubscription

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.cancelsubscription.activity.CancelSubscriptionActivity
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CancelSubscriptionActivityTest : AppTest() {

    /** Opens the screen as SettingsRouter.openCancelSubscriptionActivity does. */
    private fun open(): CancelSubscriptionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CancelSubscriptionActivity::class.java)
        return Robolectric.buildActivity(CancelSubscriptionActivity::class.java, intent).setup().get()
    }

    /**
     * Lays the list out at 1080 x 6000 px so all seven rows are attached; without a layout the
     * list has no children and getChildAt returns null.
     */
    private fun reasons(activity: CancelSubscriptionActivity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.reasonsRecyclerView).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 6000)
        }

    /** Taps reason [i] and waits for the list to show the new selection. */
    private fun tap(activity: CancelSubscriptionActivity, i: Int) {
        // Child i is the row at adapter position i only while the list is unscrolled, which the
        // fresh layout above ensures.
        reasons(activity).getChildAt(i).performClick()
        Thread.sleep(200)
        // The condition holds at once, so this runs the main looper exactly one pass.
        waitUntil { true }
    }

    @Test
    fun cancellingSendsTheReasonsThenOpensTheStore() {
        val uid = signIn()
        ApiServer.setSubscribed(uid, true)
        val screen = open()
        val continueButton = screen.findViewById<Button>(R.id.continueButton)
        assertEquals(7, reasons(screen).adapter!!.itemCount)

        // Position 4 is the reason the server receives as TOO_EXPENSIVE, as the check on the sent
        // body below shows.
        tap(screen, 4) // TOO_EXPENSIVE
        screen.findViewById<EditText>(R.id.reasonTextInput).setText("Costs too much for me")
        continueButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.findViewById<View>(R.id.instructionsContainer).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.instructionsContainer).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.reasonsContainer).visibility)
        assertEquals(screen.getString(R.string.screen_settings_cancel_subscription_open_google_play), continueButton.text.toString())
        // The feedback request finishes apart from the view change, so it gets its own wait.
        waitUntil { ApiServer.state(uid)?.getAsJsonArray("feedback")?.size() == 1 }
        val sent = ApiServer.state(uid)!!.getAsJsonArray("feedback")[0].asJsonObject
        assertEquals("subscription_cancellation", sent.get("kind").asString)
        assertEquals("[\"TOO_EXPENSIVE\"]", sent.getAsJsonObject("body").get("reasons").toString())
        assertEquals("Costs too much for me", sent.getAsJsonObject("body").get("text").asString)
        assertTrue(ApiServer.state(uid)!!.get("cancellation_pending").asBoolean)

        // The same button, relabelled, now leaves for the store; the shadow hands back the intent
        // without starting anything.
        continueButton.performClick()
        val store = shadowOf(screen).nextStartedActivity
        assertEquals("https://play.google.com/store", store.dataString)
    }

    @Test
    fun continueNeedsAReasonOrTextAndCancelInTheAlertStays() {
        signIn()
        val screen = open()
        val continueButton = screen.findViewById<Button>(R.id.continueButton)
        val text = screen.findViewById<EditText>(R.id.reasonTextInput)

        assertFalse(continueButton.isEnabled)
        // Text that is only spaces does not count, so the button stays disabled.
        text.setText("   ")
        assertFalse(continueButton.isEnabled)
        tap(screen, 0)
        assertTrue(continueButton.isEnabled)
        tap(screen, 0) // tapped again: unselected
        assertFalse(continueButton.isEnabled)
        text.setText("x")
        assertTrue(continueButton.isEnabled)

        continueButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // One looper pass lets the dialog's dismissal take effect before the screen is checked.
        waitUntil { true }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.instructionsContainer).visibility)
        screen.findViewById<View>(R.id.backButton).performClick()
        assertTrue(screen.isFinishing)
    }
}
