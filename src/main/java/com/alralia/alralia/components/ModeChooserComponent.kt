/*
 * Shows a practice mode picker with a shuffle switch and three mode toggles, and reports the
 * user's choices through Callback. The shuffle flag drives the view. When it is on,
 * updateShuffleMode greys out and disables the toggles and shows the shuffle title. When it is
 * off, it enables them and highlights currentIndex through setChecked. Touching a mode container
 * while shuffle is on turns shuffle off and picks that mode. The owner sets the callback and then
 * calls setShuffle and setMode; the first switch change never reaches the callback.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.alralia.alralia.R

class ModeChooserComponent : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        init()
    }

    /**
     * The index passed to onCurrentModeChanged is a position in toggles: 0 read, 1 listen, 2
     * remember.
     */
    interface Callback {
        fun onCloseRequested()

        fun onShuffleModeChanged(checked: Boolean)
        fun onCurrentModeChanged(index: Int)
    }

    private var callback: Callback? = null
    private lateinit var switchShuffle: SwitchCompat
    private lateinit var titleLabel: TextView
    private lateinit var switchModal: LinearLayout
    private lateinit var switchContainer : LinearLayout

    /**
     * This starts true, so until setShuffle runs, the first touch on a mode container is treated
     * as leaving shuffle mode.
     */
    private var shuffleMode: Boolean = true
    /**
     * This stays false until setShuffle runs or the switch fires once. While it is false, a switch
     * change updates the view but sends no callback.
     */
    private var initialized: Boolean = false

    private data class Toggle(
        val container: LinearLayout,
        val toggle: RadioButton,
        val image: ImageView,
        val label: TextView
    )

    private lateinit var read: Toggle
    private lateinit var listen: Toggle
    private lateinit var remember: Toggle

    private lateinit var toggles: Array<Toggle>
    private var currentIndex: Int = 0

    // Public interface to set the callback
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    //Public Interface to set the current mode
    fun setMode(modeIndex: Int) {
        // Indices of 3 or more are ignored. No callback is sent, so this only brings the view in
        // line with the caller's state.
        if(modeIndex < 3) {
            currentIndex = modeIndex
            toggles[currentIndex].toggle.setChecked(true)
            setChecked(this.currentIndex)
        }
    }

    //Public Interface to set the Shuffle mode enabled
    fun setShuffle(shuffleMode : Boolean) {
        this.shuffleMode = shuffleMode
        // If this changes the switch, its listener runs first. On the first such change
        // initialized is still false, so no callbacks fire; initialized is then set below so later
        // user changes are reported.
        switchShuffle.setChecked(this.shuffleMode)
        updateShuffleMode()
        this.initialized = true
    }

    private fun updateShuffleMode() {
        if(this.shuffleMode) {
            titleLabel.text = context.getString(R.string.screen_practice_mode_selector_shuffle_title)
            for(toggle in toggles) {
                toggle.toggle.isEnabled = false
                toggle.toggle.isClickable = false
                toggle.image.setColorFilter(ContextCompat.getColor(context, R.color.interface_int04))
                toggle.label.setTextColor(ContextCompat.getColor(context, R.color.interface_int04))
            }
        } else {
            titleLabel.text = context.getString(R.string.screen_practice_mode_selector_no_shuffle_title)
            for(toggle in toggles) {
                toggle.toggle.isEnabled = true
                toggle.toggle.isClickable = true
            }

            // setChecked does not check the selected radio button itself, so it is checked here
            // before restyling.
            toggles[currentIndex].toggle.setChecked(true)
            setChecked(this.currentIndex)
        }
    }

    private fun init() {
        inflate(context, R.layout.practice_mode_chooser_component, this)

        switchShuffle = findViewById(R.id.switchShuffle)
        titleLabel = findViewById(R.id.titleLabel)
        switchModal = findViewById(R.id.switchModal)
        switchContainer = findViewById(R.id.switchContainer)

        // Tapping the outer container asks the owner to close the chooser.
        switchContainer.setOnClickListener {
            callback?.onCloseRequested()
        }

        // Setting a click listener makes the modal clickable, so taps on it are consumed there
        // instead of reaching views behind it.
        switchModal.setOnClickListener {
            // Nothing to do
        }

        read =
            Toggle(
                findViewById(R.id.readContainer),
                findViewById(R.id.readToggle),
                findViewById(R.id.readIcon),
                findViewById(R.id.readLabel)
            )
        listen =Toggle(
            findViewById(R.id.listenContainer),
            findViewById(R.id.listenToggle),
            findViewById(R.id.listenIcon),
            findViewById(R.id.listenLabel)
        )

        remember =
            Toggle(
                findViewById(R.id.rememberContainer),
                findViewById(R.id.rememberToggle),
                findViewById(R.id.rememberIcon),
                findViewById(R.id.rememberLabel)
            )

        toggles = arrayOf(read, listen, remember)

        for (toggle in toggles.withIndex()) {
            toggle.value.toggle.setOnClickListener {
                callback?.onCurrentModeChanged(toggle.index)
                setChecked(toggle.index)
            }

            //This is the first touch, we need to go to non-shuffle mode as well.
            toggle.value.container.setOnTouchListener { v, event ->
                if(this.shuffleMode) {
                    // In shuffle mode the radio buttons are disabled and not clickable, so touches
                    // reach this container. Once initialized, unchecking the switch runs its
                    // listener, which reports the old currentIndex and shuffle off before the
                    // touched index is reported below.
                    this.shuffleMode = false
                    switchShuffle.setChecked(this.shuffleMode)
                    // Notify callers about the touched mode
                    callback?.onCurrentModeChanged(toggle.index)
                    // Set selected mode
                    toggle.value.toggle.setChecked(true)
                    setChecked(toggle.index)
                }
                // Every touch on the container is consumed. With shuffle off the container does
                // nothing, and only the radio button's click listener changes the mode.
                true
            }
        }

        switchShuffle.setOnCheckedChangeListener { compoundButton, b ->
            this.shuffleMode = b
            // The view is updated before callers are told, so the toggles are already enabled or
            // greyed when the callbacks run.
            updateShuffleMode()
            //Avoid changing mode in the initialization
            if(initialized) {
                // Notify callers about the current mode
                callback?.onCurrentModeChanged(currentIndex)
                // Notify callers about new value for shuffle mode
                callback?.onShuffleModeChanged(b)
            } else {
                initialized = true
            }
        }
    }

    /**
     * Records index as current, unchecks and dims every other toggle, and highlights the chosen
     * label. The chosen radio button is left as is, so callers check it themselves.
     */
    private fun setChecked(index: Int) {
        this.currentIndex = index

        for (toggle in toggles.withIndex()) {
            if (toggle.index != index) {
                toggle.value.toggle.setChecked(false)
                toggle.value.label.setTextColor(ContextCompat.getColor(context, R.color.text_label03))
                toggle.value.image.setColorFilter(ContextCompat.getColor(context, R.color.text_label01))
            } else {
                toggle.value.label.setTextColor(ContextCompat.getColor(context, R.color.interface_int01))
                toggle.value.image.setColorFilter(ContextCompat.getColor(context, R.color.text_label01))
            }
        }
    }
}
