package com.alralia.alralia.modules.pronunciation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.ApiServer
import com.alralia.standins.SpeechServers
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.math.roundToInt

class PronunciationTest : AppTest() {

    /**
     * Returns only after the pager's adapter reports exactly 3 items, so callers can click and
     * index pages straight away; the permission is granted before setup so the screen starts with
     * recording allowed.
     */
    private fun open(): PronunciationActivity {
        // The intent PhrasePackListRouter.openPhrasePack builds; the microphone permission, as the user grants it.
        val intent = Intent(RuntimeEnvironment.getApplication(), PronunciationActivity::class.java)
            .putExtra("PACK_ID_EXTRA", 401).putExtra("ACTIVITY_SOURCE_EXTRA", Source.PHRASE_PACK_LIST)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(PronunciationActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.phrasePager)
        // An adapter that is not set yet counts as 0 items, so the wait keeps going instead of
        // failing on null.
        waitUntil { (pager.adapter?.itemCount ?: 0) == 3 }
        return activity
    }

    @Test
    fun aPhraseIsRecordedScoredAndSaved() {
        val uid = signIn()
        // The congratulation sound (MediaPlayer.create) needs media info here.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Built only after the media info provider is set, so any sound the screen creates on the
        // way finds its info.
        val activity = open()
        // The recording the microphone would leave where the recognizer writes it (the native speaker's audio).
        File(activity.filesDir, "recognized_phrase_411.wav")
            .writeBytes(URL(System.getProperty("alralia.api.url") + "media/audio/ph-411.wav?s=1").readBytes())

        // The harder (advanced) model is chosen before recording.
        activity.findViewById<TabLayout>(R.id.difficultyTabLayout).getTabAt(1)!!.select()
        val record = activity.findViewById<View>(R.id.recordButton)
        record.performClick()
        // The first click starts recording; while it runs, next stays disabled, and the second
        // click ends it.
        assertFalse(activity.findViewById<View>(R.id.nextButton).isEnabled)
        record.performClick()
        // Scored by the pronunciation stand-in, uploaded and saved: the replay button comes.
        waitUntil { activity.findViewById<View>(R.id.replayButtonPlay).visibility == View.VISIBLE }
        val sent = SpeechServers.received().last { it.get("path").asString == "/" }
        assertEquals("θæŋk ju", sent.get("target").asString)
        assertEquals("0", sent.get("beginner_model").asString)
        // The replay button can show before the save lands, so this waits separately; a missing
        // phrases object makes the safe call give null, which is not true, so the wait goes on.
        waitUntil { ApiServer.state(uid).getAsJsonObject("phrases")?.has("411") == true }
        val progress = ApiServer.state(uid).getAsJsonObject("phrases").getAsJsonObject("411")
        assertEquals("ADVANCED", progress.get("english_level").asString)
        // Kept as a float so the label check can round it the same way the card does, e.g. 87.6
        // becomes "88%".
        val quality = progress.get("pronunciation_quality").asFloat

        // The score counts up on the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // ViewPager2's only child is its internal RecyclerView; adapter position 0 is phrase 411,
        // the one just scored.
        val card = (activity.findViewById<ViewPager2>(R.id.phrasePager)[0] as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("${quality.roundToInt()}%", card.findViewById<TextView>(R.id.progressLabel).text.toString())
        // Next becomes enabled once a score exists for the phrase on screen.
        assertTrue(activity.findViewById<View>(R.id.nextButton).isEnabled)
    }

    @Test
    fun phrasesOneByOneAndAnIssueReport() {
        val uid = signIn()
        val activity = open()
        val pager = activity.findViewById<ViewPager2>(R.id.phrasePager)

        val next = activity.findViewById<TextView>(R.id.nextButtonText)
        // Two clicks move from page 0 to page 2, the last of the three, where the next button's
        // label turns into the close label.
        activity.findViewById<View>(R.id.nextButton).performClick()
        activity.findViewById<View>(R.id.nextButton).performClick()
        waitUntil { pager.currentItem == 2 }
        assertEquals(activity.getString(R.string.screen_practice_modal_exit_button_close), next.text.toString())
        // Going back to page 1 restores the usual next label, so the label follows the position
        // rather than staying once changed.
        activity.findViewById<View>(R.id.prevButton).performClick()
        waitUntil { pager.currentItem == 1 }
        assertEquals(activity.getString(R.string.screen_practice_guide_control_next), next.text.toString())

        // Report an issue with the phrase on screen.
        val issue = reportIssue(activity, uid, "Wrong transcription")
        // The issue is filed for the phrase on screen: page 1 holds phrase 412, after 411 on page
        // 0.
        assertEquals("PHRASES", issue.get("kind_of_issue").asString)
        assertEquals(412, issue.get("content_id").asInt)
    }
}
