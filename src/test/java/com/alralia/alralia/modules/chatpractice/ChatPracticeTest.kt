package com.alralia.alralia.modules.chatpractice

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem
import com.alralia.alralia.modules.readingchatreward.activity.ReadingChatRewardActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.ApiServer
import com.alralia.standins.SpeechServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.vosk.android.SpeechService
import java.io.File
import java.net.URL

class ChatPracticeTest : AppTest() {

    private lateinit var activity: ChatPracticeActivity
    private lateinit var controller: ActivityController<ChatPracticeActivity>

    /** Media players alive in this JVM (each ExoPlayer runs one playback thread until released). */
    private fun players() = Thread.getAllStackTraces().keys.count { it.isAlive && it.name == "ExoPlayer:Playback" }

    /** The intent ReadingChatsRouter.openChatPractice builds for chat 501. */
    private fun chatIntent(difficulty: String) = Intent(RuntimeEnvironment.getApplication(), ChatPracticeActivity::class.java)
        .putExtra("CHAT_ID_EXTRA", 501).putExtra("CHAT_DIFFICULTY_EXTRA", difficulty)
        .putExtra("IS_FREE_SPEAKING_EXTRA", false).putExtra("ACTIVITY_SOURCE_EXTRA", Source.CHATS)

    /** Opens chat 501 as ReadingChatsRouter.openChatPractice does and waits for the partner's first message. */
    private fun openChat(difficulty: String): RecyclerView {
        allowMicrophoneAndSounds()
        controller = Robolectric.buildActivity(ChatPracticeActivity::class.java, chatIntent(difficulty)).setup()
        activity = controller.get()
        val messages = activity.findViewById<RecyclerView>(R.id.chatRecyclerView)
        waitUntil { (messages.adapter?.itemCount ?: 0) == 1 }
        assertEquals("Morning coffee", activity.findViewById<TextView>(R.id.titleLabel).text.toString())
        // ExoPlayer does not decode here: the message's player reports its end as it would.
        (messages.adapter as ChatMessageAdapter).onMessagePlaybackCompleted(0)
        placeRecording(5012)
        return messages
    }

    /** The recording the microphone would leave where the recognizer writes it (a native speaker's line). */
    private fun placeRecording(fileId: Int) = File(activity.filesDir, "recognized_phrase_$fileId.wav")
        .writeBytes(URL(System.getProperty("alralia.api.url") + "media/audio/c-5012.wav?s=2").readBytes())

    /** The microphone permission as the user grants it; media info for the congratulation sound (MediaPlayer.create). */
    private fun allowMicrophoneAndSounds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    private fun answerView(id: Int) = activity.findViewById<View>(R.id.answerModeSelector).findViewById<View>(id)

    @Test
    fun aReadingChatIsAnsweredResumedAndFinishedWithItsReward() {
        val uid = signIn()
        val messages = openChat("BEGINNER")

        // A send that fails (the recording can't be read) takes the answer back and gives the controls again.
        answerView(R.id.actionButton).performClick()
        SpeechService.testSpeak("a cappuccino please")
        waitUntil { answerView(R.id.sendButton).visibility == View.VISIBLE }
        File(activity.filesDir, "recognized_phrase_5012.wav").delete()
        val adapter = messages.adapter as ChatMessageAdapter
        answerView(R.id.sendButton).performClick()
        assertFalse(adapter.isEnabled)
        waitUntil { adapter.isEnabled && adapter.itemCount == 1 }
        placeRecording(5012)

        // The user's turn: record, the recognizer hears every word, the answer is ready to send.
        answerView(R.id.actionButton).performClick()
        SpeechService.testSpeak("a cappuccino please")
        waitUntil { answerView(R.id.sendButton).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.replayUserAudioButton).visibility)

        answerView(R.id.sendButton).performClick()
        // The answer and the partner's next message (a picture) join the chat.
        waitUntil { messages.adapter!!.itemCount == 3 }
        val answer = ApiServer.state(uid).getAsJsonObject("chats").getAsJsonObject("501:BEGINNER")
            .getAsJsonObject("answers").getAsJsonObject("5012")
        assertEquals("a cappuccino please", answer.get("recognized_text").asString.trim())
        assertEquals(100f, answer.get("quality").asFloat)

        // Reopened, the started chat shows its messages newest first and offers continue or start over.
        activity = Robolectric.buildActivity(ChatPracticeActivity::class.java, chatIntent("BEGINNER")).setup().get()
        val reopened = activity.findViewById<RecyclerView>(R.id.chatRecyclerView)
        waitUntil { reopened.adapter?.itemCount == 4 }
        assertEquals("Would you like anything else?", (reopened.adapter as ChatMessageAdapter).currentList.first().text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.startOverButton).visibility)
        activity.findViewById<View>(R.id.continueView).findViewById<View>(R.id.continueButton).performClick()
        assertEquals(0, (activity.findViewById<View>(R.id.userInputControlsView).layoutParams as ConstraintLayout.LayoutParams).bottomToBottom)

        // The pronunciation turn is scored by the pronunciation stand-in; the partner's last message ends the chat.
        placeRecording(5015)
        answerView(R.id.actionButton).performClick()
        answerView(R.id.actionButton).performClick()
        waitUntil { answerView(R.id.sendButton).visibility == View.VISIBLE }
        assertTrue(SpeechServers.received().any { it.get("path").asString == "/" && it.get("target").asString.contains("θæŋk") })
        answerView(R.id.sendButton).performClick()
        waitUntil { reopened.adapter!!.itemCount == 6 }
        (reopened.adapter as ChatMessageAdapter).onMessagePlaybackCompleted(0)
        val close = activity.findViewById<View>(R.id.continueView).findViewById<TextView>(R.id.continueButton)
        waitUntil { close.text.toString() == activity.getString(R.string.screen_practice_modal_exit_button_close) }
        close.performClick()
        val reward = shadowOf(activity).nextStartedActivity
        assertEquals(ReadingChatRewardActivity::class.java.name, reward.component!!.className)
        assertEquals(501, reward.getIntExtra("CHAT_ID_EXTRA", 0))
        // The reward offers guided speaking, as the chat asks; rated without a challenge, the feedback names no container.
        ShadowChoreographer.setPaused(true) // the guided balloon shakes forever
        val rewardScreen = Robolectric.buildActivity(ReadingChatRewardActivity::class.java, reward).setup().get()
        assertEquals(View.VISIBLE, rewardScreen.findViewById<View>(R.id.guidedChatButton).visibility)
        rewardScreen.supportFragmentManager.setFragmentResult("FIVE_STAR_RATE_MODAL_RESULT_KEY", bundleOf("RATE_RESULT_PARAM" to 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(rewardScreen).nextStartedActivity.hasExtra("CONTAINER_ID_EXTRA"))
        ShadowChoreographer.setPaused(false)
    }

    @Test
    fun aGuidedChatsReportNamesItAndAnAnswerGetsMeaningAndGrammarAndSilenceIsAnError() {
        val uid = signIn()
        val playersBefore = players()
        openChat("GUIDED_SPEAKING")

        // An issue reported from the chat names the chat.
        val issue = reportIssue(activity, uid, "The audio stops")
        assertEquals("CHATS", issue.get("kind_of_issue").asString)
        assertEquals(501, issue.get("content_id").asInt)

        // Nothing heard: the answer is dropped and the button is ready again.
        SpeechServers.setNextTranscript("")
        answerView(R.id.actionButton).performClick()
        answerView(R.id.actionButton).performClick()
        waitUntil { answerView(R.id.actionIconMic).visibility == View.VISIBLE }
        assertEquals(View.GONE, answerView(R.id.sendButton).visibility)

        SpeechServers.setNextTranscript("A cappuccino please")
        answerView(R.id.actionButton).performClick()
        answerView(R.id.actionButton).performClick()
        waitUntil { activity.findViewById<View>(R.id.meaningResultButton).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.grammarResultButton).visibility)
        assertEquals(View.VISIBLE, answerView(R.id.sendButton).visibility)
        val compare = SpeechServers.received().last { it.get("path").asString == "/compare" }
        assertEquals("A cappuccino please", compare.get("recognized_sentence").asString)
        assertTrue(compare.get("target_sentence").asString.startsWith("A cappuccino"))

        // Leaving the chat lets its players go (the messages' round players among them).
        controller.pause().stop().destroy()
        waitUntil { players() <= playersBefore }
    }

    @Test
    fun freeSpeakingStartsFromItsGoalsAndAnAnswerGetsNativenessAndMeetsAGoal() {
        val uid = signIn()
        allowMicrophoneAndSounds()
        // The intent FreeSpeakingListRouter.openChatPractice builds.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatPracticeActivity::class.java)
            .putExtra("CHAT_ID_EXTRA", 711).putExtra("CHAT_DIFFICULTY_EXTRA", "BEGINNER")
            .putExtra("IS_FREE_SPEAKING_EXTRA", true).putExtra("ACTIVITY_SOURCE_EXTRA", Source.FREE_SPEAKING_LIST)
        activity = Robolectric.buildActivity(ChatPracticeActivity::class.java, intent).setup().get()
        // The speech engine reports it is ready (no engine runs here).
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)

        // The start screen: the topic and its three goals; continue brings the partner's opening.
        val start = activity.findViewById<View>(R.id.freeSpeakingStartScreen)
        waitUntil { start.visibility == View.VISIBLE && start.findViewById<RecyclerView>(R.id.goalsRecyclerView).adapter?.itemCount == 3 }
        assertEquals("Talk about your favourite food", start.findViewById<TextView>(R.id.titleLabel).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.freeSpeakingGoalsButton).visibility)
        val goals = activity.findViewById<TextView>(R.id.freeSpeakingGoalsTextView)
        assertEquals("Goals 0/3", goals.text.toString())
        start.findViewById<View>(R.id.continueButton).performClick()
        val messages = activity.findViewById<RecyclerView>(R.id.chatRecyclerView)
        waitUntil { messages.adapter?.itemCount == 1 }
        assertEquals(View.GONE, start.visibility)
        (messages.adapter as ChatMessageAdapter).onMessagePlaybackCompleted(0)

        // The user's turn, recorded where the recognizer writes this prompt's file.
        answerView(R.id.actionButton).performClick()
        val interactor = ChatPracticeActivity::class.java.getDeclaredField("interactor").apply { isAccessible = true }.get(activity)
        val next = interactor.javaClass.getDeclaredField("nextPhrase").apply { isAccessible = true }.get(interactor) as NextPhraseItem
        placeRecording(next.id)
        SpeechServers.setNextTranscript("I think pasta is delicious")
        answerView(R.id.actionButton).performClick()
        waitUntil { activity.findViewById<View>(R.id.nativenessResultButton).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.grammarResultButton).visibility)
        assertTrue(SpeechServers.received().any { it.get("path").asString == "/compare_nativeness" && it.get("recognized_sentence").asString == "I think pasta is delicious" })

        // Sent: the answer joins the chat, the word goal is met on the server and the header counts it.
        answerView(R.id.sendButton).performClick()
        waitUntil { ApiServer.state(uid).getAsJsonObject("free_speaking")?.getAsJsonObject("711")?.getAsJsonObject("goals")
            ?.getAsJsonObject("7111")?.get("completed")?.asBoolean == true }
        waitUntil { goals.text.toString() == "Goals 1/3" }
        assertTrue(messages.adapter!!.itemCount >= 2)
    }
}
