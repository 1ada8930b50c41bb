/*
 * Hosts the Speak screen as a Fragment whose layout holds four practice sections, each filled with
 * items and each reordered on request. Taps on the profile button and on section items or "all"
 * links are forwarded to the interactor, and the results come back through the SpeakFragmentInput
 * methods. Those methods either update the section views or hand navigation to the router. The
 * interactor and router must be set, which happens through configure, before any call uses them,
 * so setup runs in onViewCreated before the first interactor request.
 */
package com.alralia.alralia.modules.speak.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.alralia.alralia.R
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.speak.SpeakConfigurator
import com.alralia.alralia.modules.speak.components.SpeakSectionComponent
import com.alralia.alralia.modules.speak.interactor.SpeakInteractorInput
import com.alralia.alralia.modules.speak.model.SpeakListItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.modules.speak.router.SpeakRouterInput
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.streak.StreakProgress

class SpeakFragment : Fragment(), SpeakFragmentInput {
    /**
     * Both collaborators are lateinit, so reading either one before configure runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: SpeakInteractorInput
    private lateinit var router: SpeakRouterInput

    private lateinit var loader: LinearLayout
    private lateinit var loaderProgress: CircularProgressIndicator
    private lateinit var sectionsContainer: LinearLayout
    private lateinit var freeSpeakingSection: SpeakSectionComponent
    private lateinit var readingChatsSection: SpeakSectionComponent
    private lateinit var experiencesSection: SpeakSectionComponent
    private lateinit var pronunciationSection: SpeakSectionComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_speak, container, false)

        // Views and listeners are bound before the interactor exists. This works because the click
        // lambdas read interactor only when a tap happens.
        configureView(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before the interactor request below, otherwise the lateinit interactor is
        // still unset and the call throws.
        SpeakConfigurator.configure(this)

        interactor.requestPreviewImages()
    }

    private fun configureView(view: View) {
        loader = view.findViewById(R.id.loader)
        loaderProgress = view.findViewById(R.id.loaderProgress)

        val profileButton = view.findViewById<ImageButton>(R.id.profileButton)
        profileButton.setOnClickListener { interactor.requestProfile() }

        sectionsContainer = view.findViewById(R.id.sectionsContainer)

        freeSpeakingSection = view.findViewById(R.id.freeSpeakingSection)
        freeSpeakingSection.setOnAllClickListener { interactor.requestFreeSpeakingList() }
        freeSpeakingSection.setOnItemClickListener { interactor.requestFreeSpeaking(it) }

        readingChatsSection = view.findViewById(R.id.readingChatsSection)
        readingChatsSection.setOnAllClickListener { interactor.requestReadingChats() }
        readingChatsSection.setOnItemClickListener { interactor.requestReadingChat(it) }

        experiencesSection = view.findViewById(R.id.experiencesSection)
        experiencesSection.setOnAllClickListener { interactor.requestCourseList() }
        experiencesSection.setOnItemClickListener { interactor.requestCourse(it) }

        pronunciationSection = view.findViewById(R.id.pronunciationSection)
        pronunciationSection.setOnAllClickListener { interactor.requestPhrasePackList() }
        pronunciationSection.setOnItemClickListener { interactor.requestPhrasePack(it) }
    }

    fun configure(interactor: SpeakInteractorInput, router: SpeakRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * The context check runs for every URL, so if the fragment detaches partway through, the
     * remaining URLs are skipped rather than letting requireContext throw. return@forEach only
     * skips the current item.
     */
    override fun preloadPreviewImages(urls: List<String>) {
        urls.forEach { url ->
            if (context == null) return@forEach
            DownloadImageTask.preload(requireContext(), url)
        }
    }

    /**
     * The spinner is made indeterminate only while it is shown, so it does not keep animating
     * while hidden.
     */
    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
        loaderProgress.isIndeterminate = visible
    }

    /**
     * This and the other displayX methods without items do no view work; each passes its arguments
     * straight to the matching router call.
     */
    override fun displayCourse(courseId: Int) {
        router.openCourse(courseId)
    }

    override fun displayAchievement(achievement: AchievementItem) {
        router.openAchievement(achievement)
    }

    override fun displayStreakDayCompleted(streakProgress: StreakProgress) {
        router.openStreakDayCompleted(streakProgress)
    }

    override fun displayProfile() {
        router.openProfile()
    }

    override fun displayCourseList() {
        router.openCourseList()
    }

    override fun displayPhrasePackList() {
        router.openPhrasePackList()
    }

    override fun displayFreeSpeakingList() {
        router.openFreeSpeakingList()
    }

    override fun displayReadingChats() {
        router.openReadingChats()
    }

    /**
     * Works in two passes: first every listed section is detached, then each one is appended in
     * list order. For example, with [PRONUNCIATION, FREE_SPEAKING] the container ends with
     * pronunciation followed by free speaking. Sections missing from the list keep their place
     * ahead of the re-added ones. Detaching first matters because addView throws on a view that
     * already has a parent. For the same reason, each type may appear at most once in the list.
     */
    override fun displaySectionsOrder(sectionPositions: List<SpeakPracticeType>) {
        sectionPositions.forEach { section ->
            when (section) {
                SpeakPracticeType.FREE_SPEAKING -> sectionsContainer.removeView(freeSpeakingSection)
                SpeakPracticeType.READING_CHATS -> sectionsContainer.removeView(readingChatsSection)
                SpeakPracticeType.EXPERIENCES -> sectionsContainer.removeView(experiencesSection)
                SpeakPracticeType.PRONUNCIATION -> sectionsContainer.removeView(pronunciationSection)
                else -> {}
            }
        }
        sectionPositions.forEach { section ->
            when (section) {
                SpeakPracticeType.FREE_SPEAKING -> sectionsContainer.addView(freeSpeakingSection)
                SpeakPracticeType.READING_CHATS -> sectionsContainer.addView(readingChatsSection)
                SpeakPracticeType.EXPERIENCES -> sectionsContainer.addView(experiencesSection)
                SpeakPracticeType.PRONUNCIATION -> sectionsContainer.addView(pronunciationSection)
                else -> {}
            }
        }
    }

    /**
     * Each items method replaces the contents of exactly one section component. The experiences
     * section shows course items.
     */
    override fun displayFreeSpeakingItems(items: List<SpeakListItem>) {
        freeSpeakingSection.setItems(items)
    }

    override fun displayReadingChatItems(items: List<SpeakListItem>) {
        readingChatsSection.setItems(items)
    }

    override fun displayCourseItems(items: List<SpeakListItem>) {
        experiencesSection.setItems(items)
    }

    override fun displayPronunciationItems(items: List<SpeakListItem>) {
        pronunciationSection.setItems(items)
    }

    /**
     * The isFreeSpeaking flag is passed through unchanged so the router can tell free speaking
     * apart from a reading chat.
     */
    override fun displayChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean) {
        router.openChatPractice(chatId, chatDifficulty, isFreeSpeaking)
    }

    override fun onResume() {
        super.onResume()
        // The interactor is notified on every resume, including returns from screens the router
        // opened.
        interactor.onResume()
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun displayPhrasePack(packId: Int) {
        router.openPhrasePack(packId)
    }

}
