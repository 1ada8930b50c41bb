/*
 * Shows a settings screen as a RecyclerView list whose rows are authorization, notification,
 * button or version cells, each chosen by the item's type code. getItemViewType turns each
 * SettingsItem into an int, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder binds a holder only when both the holder class and the item class match. Row
 * callbacks are forwarded to one Listener, and button rows map their ButtonAction to a single
 * Listener method. The adapter's only state is the loading flag, which
 * displayAuthorizationButtonLoader sets before it rebinds the authorization row.
 */
package com.alralia.alralia.modules.settings.adapter

import android.animation.ObjectAnimator
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.alralia.alralia.R
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.modules.settings.model.SettingsItem
import com.alralia.alralia.modules.settings.model.SettingsItem.ButtonAction
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime

/**
 * The list of items is fixed at construction, so positions and view types only change if the
 * caller swaps in a new adapter. packageName is passed on with each sign-in submission.
 */
class SettingsViewAdapter(
    private val data: List<SettingsItem>,
    private val packageName: String,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter-wide rather than per item: every authorization row reads it on bind, and
     * displayAuthorizationButtonLoader is the only writer.
     */
    private var authorizationButtonIsLoading = false

    /**
     * viewType is the intValue that getItemViewType produced, so each enum case has to appear
     * here. Any other value throws an IllegalStateException from error().
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            SettingsItem.ItemType.AUTHORIZATION.intValue -> {
                val view = inflater.inflate(R.layout.setting_cell_authorization, parent, false)
                AuthorizationViewHolder(view)
            }
            SettingsItem.ItemType.NOTIFICATION.intValue -> {
                val view = inflater.inflate(R.layout.setting_cell_notification, parent, false)
                PushNotificationHolder(view)
            }
            SettingsItem.ItemType.BUTTON.intValue -> {
                val view = inflater.inflate(R.layout.setting_cell_button, parent, false)
                ButtonViewHolder(view)
            }
            SettingsItem.ItemType.VERSION.intValue -> {
                val view = inflater.inflate(R.layout.setting_cell_version, parent, false)
                VersionViewHolder(view)
            }
            else -> {
                error("viewType $viewType does not satisfy SettingsItem.ItemType enum")
            }
        }
    }

    /**
     * Each branch checks the holder and item types together. A position whose item class does not
     * match its holder class is left unbound and keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        if (holder is AuthorizationViewHolder && item is SettingsItem.Authorization) {
            holder.bind(
                data = item,
                isLoading = authorizationButtonIsLoading,
                listener = object : AuthorizationListener {
                    // The holder only supplies the typed email, and the adapter adds packageName
                    // on its way to the screen listener.
                    override fun onSubmit(email: String) { listener.onAuthorizeButtonClicked(email, packageName) }
                    override fun onLogout() { listener.onLogoutButtonClicked() }
            })
        }
        if (holder is ButtonViewHolder && item is SettingsItem.Button) {
            // The when covers all thirteen ButtonAction cases one to one, so each button row
            // triggers exactly one Listener method.
            holder.bind(data = item, onClick = { action ->
                when (action) {
                    ButtonAction.LANGUAGE -> listener.onChangeLanguageButtonClicked()
                    ButtonAction.DIFFICULTY -> listener.onChangeDifficultyButtonClicked()
                    ButtonAction.WIDGET -> listener.onAddWidgetButtonClicked()
                    ButtonAction.FAQ -> listener.onFaqButtonClicked()
                    ButtonAction.TERMS -> listener.onTermsButtonClicked()
                    ButtonAction.ISSUE -> listener.onIssueButtonClicked()
                    ButtonAction.INVITE -> listener.onInviteFriendButtonClicked()
                    ButtonAction.LEAVE_REVIEW -> listener.onLeaveReviewButtonClicked()
                    ButtonAction.CANCEL_SUBSCRIPTION -> listener.onCancelSubscriptionButtonClicked()
                    ButtonAction.DELETE_ACCOUNT -> listener.onDeleteAccountButtonClicked()
                    ButtonAction.GIVE_A_GIFT -> listener.onGiveAGiftButtonClicked()
                    ButtonAction.GIFT_ACTIVATION -> listener.onGiftActivationButtonClicked()
                    ButtonAction.PURCHASED_GIFTS -> listener.onPurchasedGiftsButtonClicked()
                }
            })
        }
        if (holder is PushNotificationHolder && item is SettingsItem.PushNotification) {
            holder.bind(data = item, listener = object : NotificationListener {
                override fun onNotificationToggleChanged(value: Boolean) { listener.onNotificationToggleChanged(value) }
                override fun onNotificationTimeChanged(time: DailyNotificationTime) { listener.onNotificationTimeChanged(time) }
            })
        }
        if (holder is VersionViewHolder && item is SettingsItem.Version) {
            // The click text repeats the three shown values; for example, versionName "2.1", code
            // 40 and ID "abc" give "Application version: 2.1. ", "Version code: 40 " and "User ID:
            // abc" on separate lines.
            holder.bind(
                item.versionCode,
                item.versionName,
                item.userID,
                onClick = { listener.onVersionClicked(
                "Application version: ${item.versionName}. \n" +
                        "Version code: ${item.versionCode} \n" +
                        "User ID: ${item.userID}") }
            )
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * This int is the value that onCreateViewHolder receives as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].type.intValue
    }

    class AuthorizationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val authorizationContainer: LinearLayout = itemView.findViewById(R.id.authorizationContainer)
        private val textEdit: TextInputLayout = itemView.findViewById(R.id.textEdit)
        private val progressButton: ProgressBar = itemView.findViewById(R.id.progressButton)
        private val continueButton: Button = itemView.findViewById(R.id.continueButton)

        private val authorizedContainer: ConstraintLayout = itemView.findViewById(R.id.authorizedContainer)
        private val emailText: TextView = itemView.findViewById(R.id.emailText)
        private val logoutButton: Button = itemView.findViewById(R.id.logoutButton)
        private val authorizedButton: LinearLayout = itemView.findViewById(R.id.authorizedButton)

        /**
         * Tracks whether the logout button is slid into view. It lives on the holder and bind
         * never resets it, so it carries over when the holder is reused.
         */
        private var logoutOpened: Boolean = false

        /**
         * Click and editor listeners are reattached on every bind, so each callback always goes to
         * the listener passed to the latest bind.
         */
        fun bind(data: SettingsItem.Authorization, isLoading: Boolean, listener: AuthorizationListener) {

            // Dropping focus first means a rebind, such as the one for a loading change, does not
            // leave the email field holding focus.
            if (textEdit.isFocused) textEdit.clearFocus()

            logoutButton.setOnClickListener { listener.onLogout() }

            authorizedButton.setOnClickListener {

                // Both views move by the logout button's width times getLayoutDirectionSign().
                // Opening animates translationX from 0 to -width*sign, and closing animates it
                // back to 0.
                val layoutDirectionSign = itemView.resources.getLayoutDirectionSign()
                if (logoutOpened) {
                    ObjectAnimator.ofFloat(authorizedButton, "translationX", -logoutButton.width.toFloat()*layoutDirectionSign, 0f).start()
                    ObjectAnimator.ofFloat(logoutButton, "translationX", -logoutButton.width.toFloat()*layoutDirectionSign, 0f).start()
                } else {
                    ObjectAnimator.ofFloat(authorizedButton, "translationX", 0f, -logoutButton.width.toFloat()*layoutDirectionSign).start()
                    ObjectAnimator.ofFloat(logoutButton, "translationX", 0f, -logoutButton.width.toFloat()*layoutDirectionSign).start()
                }
                logoutOpened = !logoutOpened
            }

            continueButton.setOnClickListener { onSubmitEmail(listener) }

            // Only the Done IME action submits and reports the event as handled; other actions
            // return false so default handling still runs.
            textEdit.editText?.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmitEmail(listener)
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }


            if (data.isAuthorized) {
                // When the row is authorized but email is null, bind returns here, leaving both
                // containers with the visibility they already had.
                val email = data.email ?: return

                authorizationContainer.visibility = View.GONE
                authorizedContainer.visibility = View.VISIBLE

                emailText.text = email
            } else {

                authorizationContainer.visibility = View.VISIBLE
                authorizedContainer.visibility = View.GONE

                // While loading, the button is disabled and its text cleared so the progress bar
                // shows alone, which stops repeat submissions until
                // displayAuthorizationButtonLoader(false) rebinds the row.
                continueButton.isEnabled = !isLoading
                if (isLoading) {
                    progressButton.visibility = View.VISIBLE
                    continueButton.text = ""
                } else {
                    progressButton.visibility = View.GONE
                    continueButton.text = itemView.resources.getString(R.string.common_continue)
                }
            }
        }

        /**
         * The text is passed as typed, with no trimming or validation, and then the keyboard is
         * hidden against this row's view.
         */
        private fun onSubmitEmail(listener: AuthorizationListener) {

            listener.onSubmit(textEdit.editText?.text.toString())

            val context = itemView.context ?: return
            context.hideKeyboard(itemView)
        }
    }

    class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val buttonLabelWhite: TextView = itemView.findViewById(R.id.buttonLabelWhite)
        private val buttonLabelGradient: TextView = itemView.findViewById(R.id.buttonLabelGradient)

        fun bind(data: SettingsItem.Button, onClick: (ButtonAction) -> Unit) {

            // Exactly one of the two labels is visible, chosen by data.gradient. Both get the same
            // title so either one can be shown.
            buttonLabelWhite.visibility = if (data.gradient) View.GONE else View.VISIBLE
            buttonLabelGradient.visibility = if (data.gradient) View.VISIBLE else View.GONE

            buttonLabelWhite.text = data.title
            buttonLabelGradient.text = data.title

            itemView.setOnClickListener { onClick.invoke(data.action) }
        }
    }

    class PushNotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val notificationSwitch: SwitchCompat = itemView.findViewById(R.id.notificationSwitch)
        private val pushTimeSetting: LinearLayout = itemView.findViewById(R.id.pushTimeSetting)
        private val timeLabel: TextView = itemView.findViewById(R.id.timeLabel)
        private val timePicker: TimePicker = itemView.findViewById(R.id.timePicker)

        /**
         * MINUTES has 60 / MINUTES_INTERVAL = 4 entries, matching the minute picker's index range
         * 0..3.
         */
        companion object {
            const val MINUTES_INTERVAL = 15
            val HOURS = listOf("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23")
            val MINUTES = listOf("00", "15", "30", "45")
        }

        init {
            timePicker.setIs24HourView(true)

            setupHoursAndMinutes()
        }

        /**
         * Looks up the TimePicker's inner spinners through platform resource ids "hour" and
         * "minute". If either lookup finds no NumberPicker, that spinner keeps its default range
         * and labels.
         */
        private fun setupHoursAndMinutes() {
            val hourNumberPicker = timePicker.findViewById<View>(
                Resources.getSystem().getIdentifier("hour", "id", "android")
            )
            if (hourNumberPicker is NumberPicker) {
                hourNumberPicker.minValue = 0
                hourNumberPicker.maxValue = 23
                hourNumberPicker.displayedValues = HOURS.toTypedArray()
            }

            val minutesNumberPicker = timePicker.findViewById<View>(
                Resources.getSystem().getIdentifier("minute", "id", "android")
            )
            if (minutesNumberPicker is NumberPicker) {
                minutesNumberPicker.minValue = 0
                // (60 / 15) - 1 = 3, so the minute spinner's values are indices 0..3 shown through
                // MINUTES as 00, 15, 30 and 45.
                minutesNumberPicker.maxValue = (60/ MINUTES_INTERVAL)-1
                minutesNumberPicker.displayedValues = MINUTES.toTypedArray()
            }
        }

        fun bind(data: SettingsItem.PushNotification, listener: NotificationListener) {

            // Pads single digits with a leading zero, so 7 hours and 5 minutes show as "07:05".
            val hoursText = if (data.time.hours > 9) "${data.time.hours}" else "0${data.time.hours}"
            val minutesText = if (data.time.minutes > 9) "${data.time.minutes}" else "0${data.time.minutes}"
            timeLabel.text = "$hoursText:$minutesText"

            // The minute picker shows quarter-hour steps, so its value is an index into MINUTES
            timePicker.hour = data.time.hours
            // Integer division picks the quarter at or below the stored minutes: 45 gives index 3,
            // and 50 also gives 3, so the picker shows 45 while the label still shows the stored
            // ":50".
            timePicker.minute = (data.time.minutes / MINUTES_INTERVAL)

            // The picker reports the spinner index in place of real minutes, so multiply it back,
            // for example index 2 gives 30 minutes. The label and the listener both get the
            // converted value.
            timePicker.setOnTimeChangedListener { _, hours, minutesIndex ->
                val minutes = minutesIndex * MINUTES_INTERVAL

                val newHoursText = if (hours > 9) "$hours" else "0$hours"
                val newMinutesText = if (minutes > 9) "$minutes" else "0$minutes"
                timeLabel.text = "$newHoursText:$newMinutesText"
                listener.onNotificationTimeChanged(DailyNotificationTime(hours, minutes))
            }

            notificationSwitch.isChecked = data.isEnabled
            // Toggling reports the new state and then shows or hides the time row at once, without
            // waiting for a rebind.
            notificationSwitch.setOnCheckedChangeListener { _, isChecked ->
                listener.onNotificationToggleChanged(isChecked)
                updatePushTimeSettingVisibility(isChecked)
            }

            // Tapping the time row shows or hides the picker. updatePushTimeSettingVisibility
            // hides the picker whenever notifications are off.
            pushTimeSetting.setOnClickListener {
                timePicker.visibility = if (timePicker.visibility == View.GONE) View.VISIBLE else View.GONE
            }
            // Called last, so a row bound with notifications off always starts with both the time
            // row and the picker hidden.
            updatePushTimeSettingVisibility(data.isEnabled)
        }

        private fun updatePushTimeSettingVisibility(isEnabled: Boolean) {
            if (isEnabled) {
                pushTimeSetting.visibility = View.VISIBLE
            } else {
                pushTimeSetting.visibility = View.GONE
                timePicker.visibility = View.GONE
            }
        }
    }

    class VersionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val versionCodeLabel: TextView = itemView.findViewById(R.id.versionCode)
        private val userIDLabel: TextView = itemView.findViewById(R.id.userID)

        /**
         * Clicks only call onClick. The parameters are used just for the two labels, such as
         * "Version 2.1 (40)" and "ID abc".
         */
        fun bind(versionCode: Int, versionName: String, userID: String, onClick: () -> Unit) {

            itemView.setOnClickListener { onClick.invoke() }

            userIDLabel.text = "ID $userID"
            versionCodeLabel.text = "Version $versionName ($versionCode)"
        }
    }

    /**
     * The authorization holder reports through this interface, and onBindViewHolder turns each
     * call into the matching Listener method.
     */
    interface AuthorizationListener {
        fun onSubmit(email: String)
        fun onLogout()
    }

    /**
     * The notification holder reports through this interface, and onBindViewHolder passes each
     * call straight on to Listener.
     */
    interface NotificationListener {
        fun onNotificationToggleChanged(value: Boolean)
        fun onNotificationTimeChanged(time: DailyNotificationTime)
    }

    /**
     * Implemented by the owner of the adapter. Every user action from every row type ends in
     * exactly one of these calls.
     */
    interface Listener {
        fun onAuthorizeButtonClicked(email: String, packageName: String)
        fun onLogoutButtonClicked()
        fun onGiveAGiftButtonClicked()
        fun onPurchasedGiftsButtonClicked()
        fun onGiftActivationButtonClicked()
        fun onNotificationToggleChanged(value: Boolean)
        fun onNotificationTimeChanged(time: DailyNotificationTime)
        fun onChangeDifficultyButtonClicked()
        fun onChangeLanguageButtonClicked()
        fun onAddWidgetButtonClicked()
        fun onFaqButtonClicked()
        fun onTermsButtonClicked()
        fun onIssueButtonClicked()
        fun onInviteFriendButtonClicked()
        fun onLeaveReviewButtonClicked()
        fun onCancelSubscriptionButtonClicked()
        fun onDeleteAccountButtonClicked()
        fun onVersionClicked(text: String)
    }

    /**
     * Stores the flag and rebinds the first AUTHORIZATION item, whose bind then shows or hides the
     * spinner and enables or disables Continue.
     */
    fun displayAuthorizationButtonLoader(isLoading: Boolean) {
        authorizationButtonIsLoading = isLoading
        val index = data.indexOfFirst { it.type == SettingsItem.ItemType.AUTHORIZATION }
        notifyItemChanged(index)
    }
}
