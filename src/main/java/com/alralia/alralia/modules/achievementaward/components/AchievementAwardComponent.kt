/*
 * Builds the achievement award view: it inflates its layout, spins a star image forever, and
 * offers setters that fill in the title, logo, kind, level, course logo and result text. setKind,
 * setLevel and setCourseLogo switch the visibility of the same views, so the one called last
 * decides whether the kind and level texts or the course logo are shown. Clicks on the share
 * button go to a listener that can be set after construction. The star animation is cancelled when
 * the view leaves the window.
 */
package com.alralia.alralia.modules.achievementaward.components

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.networking.DownloadImageTask

class AchievementAwardComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var congratulationsText: TextView
    private lateinit var congratulationsSubtitle: TextView
    private lateinit var awardEarnedText: TextView
    private lateinit var achievementLogo: ImageView
    private lateinit var achievementKindText: TextView
    private lateinit var achievementLevelText: TextView
    private lateinit var courseLogo: ImageView
    private lateinit var achievementResultText: TextView
    private lateinit var shareAchievementButton: LinearLayout

    private var starImageAnimator: ObjectAnimator? = null
    private var onShareClickListener: (() -> Unit)? = null

    init {
        // Passing this as the root attaches the inflated children to this view, so every
        // findViewById below searches those children.
        val root = LayoutInflater.from(context).inflate(R.layout.achievement_award_component, this)

        val starImage = root.findViewById<ImageView>(R.id.starImage)
        // The star turns 0 to 360 degrees over 30 seconds at a constant speed and repeats without
        // end. The animator is kept in a field only so that onDetachedFromWindow can cancel it.
        val starImageAnimator =
            ObjectAnimator.ofFloat(starImage, View.ROTATION, 0f, 360f).apply {
                duration = 30_000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
        starImageAnimator.start()

        this.starImageAnimator = starImageAnimator

        congratulationsText = root.findViewById(R.id.congratulationsText)
        congratulationsSubtitle = root.findViewById(R.id.congratulationsSubtitle)
        awardEarnedText = root.findViewById(R.id.awardEarnedText)
        achievementLogo = root.findViewById(R.id.achievementLogo)
        achievementKindText = root.findViewById(R.id.achievementKindText)
        achievementLevelText = root.findViewById(R.id.achievementLevelText)
        courseLogo = root.findViewById(R.id.courseLogo)
        achievementResultText = root.findViewById(R.id.achievementResultText)
        shareAchievementButton = root.findViewById(R.id.shareAchievementButton)

        // The listener is read when the click happens, not here, so setOnShareClickListener may be
        // called later. A click before any listener is set does nothing.
        shareAchievementButton.setOnClickListener {
            onShareClickListener?.invoke()
        }
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the hidden button takes up no space in the
     * layout.
     */
    fun showShareButton(show: Boolean) {
        shareAchievementButton.visibility = if (show) VISIBLE else GONE
    }

    /**
     * The two states never overlap: a new achievement shows the congratulations heading and
     * subtitle, and any other shows only the award-earned text.
     */
    fun showTitle(isNewAchievement: Boolean) {
        if (isNewAchievement) {
            congratulationsText.visibility = VISIBLE
            congratulationsSubtitle.visibility = VISIBLE
            awardEarnedText.visibility =  GONE
        } else {
            congratulationsText.visibility = GONE
            congratulationsSubtitle.visibility = GONE
            awardEarnedText.visibility =  VISIBLE
        }
    }

    /**
     * The string is handed to DownloadImageTask for achievementLogo. The overload below sets a
     * local drawable resource instead.
     */
    fun setLogo(image: String) {
        DownloadImageTask(achievementLogo).execute(image)
    }
    fun setLogo(resId: Int) = achievementLogo.setImageResource(resId)

    /**
     * Shows the kind text and hides the course logo. LOSCAR_AWARDS maps to null, so for it the
     * text is left as it was.
     */
    fun setKind(kind: AchievementKind) {
        achievementKindText.visibility = VISIBLE
        courseLogo.visibility = GONE

        val title = when (kind) {
            AchievementKind.LOSCAR_AWARDS -> null
            AchievementKind.LORD_OF_TIME -> R.string.achievements_lord_of_time_title
            AchievementKind.PRONUNCIATION_GURU -> R.string.achievements_pronunciation_guru_title
            AchievementKind.SPEAKING_MASTER -> R.string.achievements_speaking_master_title
            AchievementKind.STREAKS_POWER -> R.string.achievements_streak_power_title
            AchievementKind.UNSPEAKABLE -> R.string.achievements_word_wizard_title
        }

        if (title != null) {
            achievementKindText.text = resources.getString(title)
        }
    }

    /**
     * The level is the format argument of achievements_level; for example, level 3 fills that
     * string with 3. This also hides the course logo.
     */
    fun setLevel(level: Int) {
        achievementLevelText.visibility = VISIBLE
        courseLogo.visibility = GONE

        achievementLevelText.text = resources.getString(R.string.achievements_level, level)
    }

    /**
     * Undoes setKind and setLevel by hiding both of their texts. Whichever of these setters runs
     * last wins.
     */
    fun setCourseLogo(image: String) {
        achievementKindText.visibility = GONE
        achievementLevelText.visibility = GONE
        courseLogo.visibility = VISIBLE

        DownloadImageTask(courseLogo).execute(image)
    }

    /**
     * For most kinds, totalAmount picks the plural form and is also passed as its argument. For
     * example, 5 for STREAKS_POWER picks the days form for 5, and that phrase is placed inside the
     * streak result string. UNSPEAKABLE shows the plural phrase alone, and LOSCAR_AWARDS gives
     * empty text.
     */
    fun setResult(kind: AchievementKind, totalAmount: Int) {
        val result = when (kind) {
            AchievementKind.LOSCAR_AWARDS -> ""
            AchievementKind.LORD_OF_TIME -> resources.getString(
                R.string.achievements_lord_of_time_result,
                resources.getQuantityString(R.plurals.common_plural_minutes, totalAmount, totalAmount)
            )
            AchievementKind.PRONUNCIATION_GURU -> resources.getString(
                R.string.achievements_pronunciation_guru_result,
                resources.getQuantityString(R.plurals.common_plural_phrases, totalAmount, totalAmount)
            )
            AchievementKind.SPEAKING_MASTER -> resources.getString(
                R.string.achievements_speaking_master_result,
                resources.getQuantityString(R.plurals.common_plural_unique_words, totalAmount, totalAmount)
            )
            AchievementKind.STREAKS_POWER -> resources.getString(
                R.string.achievements_streak_power_result,
                resources.getQuantityString(R.plurals.common_plural_days, totalAmount, totalAmount)
            )
            AchievementKind.UNSPEAKABLE -> resources.getQuantityString(R.plurals.common_plural_words_learned, totalAmount, totalAmount)
        }

        achievementResultText.text = result
    }

    /**
     * The interactor uses this overload for the LOSCAR_AWARDS case, which has no amount.
     */
    fun setResult(resId: Int) {
        achievementResultText.setText(resId)
    }

    fun setOnShareClickListener(listener: () -> Unit) {
        onShareClickListener = listener
    }

    /**
     * Cancelling the infinite animator stops it from running after the view has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        starImageAnimator?.cancel()
    }
}
