/*
 * Checks both ways of reaching the share screen and what it hands to the system share sheet.
 * progressWithNewAchievement prepares a user whose progress screen announces a new achievement,
 * and next takes the activity a screen starts. shareFrom opens ShareImageActivity from that
 * intent, waits for its image, taps continue and returns the stream Uri inside the chooser's send
 * intent. The first test traces the streak image, drawn over the raw template, and the achievement
 * image, read back as a webp. The second expects the screen to finish on its own when it has
 * neither a streak nor an image that loads.
 */
package com.alralia.alralia.modules.shareimage

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.activitytime.ActivityTimeResponseData
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The share image: the streak drawn on the template, or the achievement's image downloaded, then shared. */
class ShareImageTest : AppTest() {

    /** The progress screen of a fresh user who practised 11 minutes today, with its announcements taken. */
    private fun progressWithNewAchievement(): Pair<MyProgressActivity, Intent> {
        ApiServer.reset()
        signIn()
        runBlocking { NetworkApi.service.increaseActivityTime(ActivityTimeResponseData(660)) }
        (RuntimeEnvironment.getApplication() as com.alralia.alralia.Application).localStorage.userSessionStartTime = System.currentTimeMillis() / 1000L
        val screen = Robolectric.buildActivity(MyProgressActivity::class.java, Intent()).setup().get()
        val announced = mutableListOf<Intent>()
        waitUntil {
            // nextStartedActivity removes each intent it returns, so every poll drains the queue
            // into announced, and break ends the loop once it is empty; intents collected on
            // earlier polls stay in the list.
            while (true) announced.add(shadowOf(screen).nextStartedActivity ?: break)
            announced.size >= 2
        }
        // first throws if none of the collected intents targets AchievementAwardActivity, so the
        // test fails here rather than later.
        return screen to announced.first { it.component?.className == AchievementAwardActivity::class.java.name }
    }

    private fun next(activity: android.app.Activity): Intent {
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it before
        // the return below takes it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Opens the share screen from [intent], waits for its image and shares it; returns the shared image. */
    private fun shareFrom(intent: Intent): Uri {
        assertEquals(ShareImageActivity::class.java.name, intent.component!!.className)
        val share = Robolectric.buildActivity(ShareImageActivity::class.java, intent).setup().get()
        // A finishing screen also ends the wait, so a failed load cannot stall the poll; the next
        // assertion turns that case into a named failure.
        waitUntil { share.isFinishing || share.findViewById<View>(R.id.loader).visibility == View.GONE }
        assertTrue("the share screen closed", !share.isFinishing)
        assertNotNull(share.findViewById<ImageView>(R.id.shareImageView).drawable)
        share.findViewById<View>(R.id.continueButton).performClick()
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and its EXTRA_STREAM
        // carries the image Uri returned at the end.
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        share.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(share.isFinishing)
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    private fun decode(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    @Test
    fun theStreakAndTheAchievementAreSharedAsImages() {
        val (progress, award) = progressWithNewAchievement()
        val app = RuntimeEnvironment.getApplication()

        // The streak: "1" drawn in white on the (orange) template.
        progress.findViewById<View>(R.id.shareStreakButton).performClick()
        val streak = shareFrom(next(progress))
        // The streak is written to achievement.jpg in the app's files directory and shared through
        // a content Uri under the package name.
        assertEquals("content://${app.packageName}/files/achievement.jpg", streak.toString())
        val drawn = decode(File(app.filesDir, "achievement.jpg").readBytes())
        val template = decode(app.resources.openRawResource(R.raw.streak_image).use { it.readBytes() })
        assertEquals(template.width, drawn.width)
        // i walks the bitmap row by row: x = i % width, y = i / width, so with a width of 1000, i
        // = 2003 is pixel (3, 2). A pixel counts when its blue is above 200 in the drawn image but
        // below 100 in the template, which is true of white text over orange.
        val whiter = (0 until drawn.width * drawn.height).count { i ->
            val x = i % drawn.width; val y = i / drawn.width
            Color.blue(drawn.getPixel(x, y)) > 200 && Color.blue(template.getPixel(x, y)) < 100
        }
        assertTrue("no text drawn", whiter > 100)

        // The achievement: its share image downloaded from the server.
        val awardScreen = Robolectric.buildActivity(AchievementAwardActivity::class.java, award).setup().get()
        awardScreen.findViewById<View>(R.id.shareButton).performClick()
        val image = shareFrom(next(awardScreen))
        // The achievement's image keeps a separate file name, achievement.webp, so it is told
        // apart from the streak's jpg.
        assertEquals("content://${app.packageName}/files/achievement.webp", image.toString())
        assertNotNull(decode(app.contentResolver.openInputStream(image)!!.use { it.readBytes() }))
    }

    @Test
    fun withoutAStreakOrAnImageThatLoadsTheScreenCloses() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // With no extras at all, there is neither a streak count nor an image URL to draw from.
        val bare = Robolectric.buildActivity(ShareImageActivity::class.java, Intent(app, ShareImageActivity::class.java)).setup().get()
        waitUntil { bare.isFinishing }
        val missing = Intent(app, ShareImageActivity::class.java)
            .putExtra(ShareImageActivity.IMAGE_URL_EXTRA, "http://127.0.0.1:1/media/image/none.png")
            .putExtra(ShareImageActivity.STREAK_COUNT_EXTRA, "5")
        // The streak count alone does not keep the screen open: with an image URL that fails to
        // load, it still finishes.
        val broken = Robolectric.buildActivity(ShareImageActivity::class.java, missing).setup().get()
        waitUntil { broken.isFinishing }
        // Nothing was shared.
        broken.findViewById<View>(R.id.continueButton).performClick()
        // No chooser was started, so continue shared nothing.
        assertEquals(null, shadowOf(broken).nextStartedActivity)
    }
}
