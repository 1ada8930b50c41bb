/*
 * Shows the settings screen and acts as its view layer: user taps from the settings adapter become
 * calls on the interactor, and the interactor calls back the display methods to update the screen
 * or to navigate through the router. The interactor and router are handed in through configure()
 * during onCreate, before the interactor is initialized with the current notification state.
 * Screens opened for a result return through the three launchers, whose callbacks pass the outcome
 * back to the interactor. Notification scheduling and the boot receiver are switched on and off
 * here, while the interactor is only told the outcome.
 */
package com.alralia.alralia.modules.settings.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.openGooglePlayAppDetails
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.settings.SettingsConfigurator
import com.alralia.alralia.modules.settings.adapter.SettingsViewAdapter
import com.alralia.alralia.modules.settings.interactor.SettingsInteractorInput
import com.alralia.alralia.modules.settings.model.SettingsItem
import com.alralia.alralia.modules.settings.router.SettingsRouterInput
import com.alralia.alralia.notifications.NotificationHelper
import com.alralia.alralia.notifications.ScheduledNotificationHelper
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime
import com.r0adkll.slidr.Slidr
import java.util.Locale

class SettingsActivity :
    LocalizedActivity(),
    SettingsActivityInput,
    SettingsViewAdapter.Listener {

    private lateinit var contentScrollView: NestedScrollView
    private lateinit var loader: LinearLayout
    private lateinit var title: TextView
    private lateinit var closeButton: ImageButton
    private lateinit var recyclerView: RecyclerView
    /**
     * Null until displayMenu runs, so adapter calls made before the menu is shown are skipped by
     * the safe call.
     */
    private var adapter: SettingsViewAdapter? = null

    /**
     * Set only through configure(); any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: SettingsInteractorInput
    private lateinit var router: SettingsRouterInput

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED. This one ignores the result code and reads the
     * system notification state again, since the user may have changed it in the system settings
     * screen.
     */
    private val settingsResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
            this.onNotificationsPermissionResult(notificationsEnabled)
        }

    private val englishLevelResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityEnglishLevelResult: ActivityResult ->
            if (activityEnglishLevelResult.resultCode == Activity.RESULT_OK) {
                val intent = activityEnglishLevelResult.data

                if (intent != null) {
                    // The safe cast yields null for a missing extra or a value of another type;
                    // such results, like cancellations, leave the level unchanged.
                    val selectedLevel: EnglishLevel? = intent.getSerializableExtra("SELECTED_ENGLISH_LEVEL_EXTRA") as? EnglishLevel

                    if (selectedLevel != null) {
                        interactor.setSelectedEnglishLevel(selectedLevel)
                    }
                }
            }
        }

    /**
     * Gift purchases are refreshed whatever the result code is, so a cancelled purchase flow also
     * triggers an update.
     */
    private val giveAGiftResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            interactor.updateGiftPurchases()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        // The swipe-to-close gesture is attached only when the layout runs left to right.
        if (!resources.isRtl()) { // left-right layout
            Slidr.attach(this)
        }

        SettingsConfigurator.configure(this)

        this.configureView()

        val enabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        interactor.initialize(enabled)
    }

    private fun configureView() {
        recyclerView = this.findViewById(R.id.settingRecyclerView)
        contentScrollView = this.findViewById(R.id.contentScrollView)
        loader = this.findViewById(R.id.loaderProfile)
        title = this.findViewById(R.id.title)
        closeButton = this.findViewById(R.id.closeButton)
        closeButton.setOnClickListener { interactor.close() }

        // Tied to this activity's lifecycle, so the modal's result is delivered only while the
        // activity is at least started; a missing result value counts as false.
        this.supportFragmentManager.setFragmentResultListener(
            "DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY",
            this,
        ) { _: String, bundle: Bundle ->
            val modalResult = bundle.getBoolean("DAILY_WORDS_WIDGET_MODAL_RESULT_PARAM", false)

            interactor.trackDailyWordsWidgetModalResult(modalResult)
        }
    }

    fun configure(interactor: SettingsInteractorInput, router: SettingsRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Has no effect until displayMenu has created the adapter.
     */
    override fun displayButtonLoader(loading: Boolean) {
        adapter?.displayAuthorizationButtonLoader(loading)
    }

    override fun displaySuccessEmailSent(email: String) {
        // The visible display frame is measured so the inflated dialog view can be given at least
        // the full visible width and height.
        val displayRectangle: Rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(displayRectangle)

        val builder: AlertDialog.Builder = AlertDialog.Builder(
            this,
            R.style.FullscreenDialogBlack,
        )

        val viewGroup: ViewGroup = this.findViewById(android.R.id.content)
        val dialogView: View = LayoutInflater.from(this)
            .inflate(R.layout.success_sent_email_dialog, viewGroup, false)

        dialogView.minimumWidth = (displayRectangle.width() * 1f).toInt()
        dialogView.minimumHeight = (displayRectangle.height() * 1f).toInt()

        val openEmail: View = dialogView.findViewById(R.id.openEmail)
        openEmail.setOnClickListener {
            try {
                // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen; if no app
                // matches, startActivity throws and the catch shows a toast.
                val sendIntent = Intent(Intent.ACTION_MAIN)
                sendIntent.addCategory(Intent.CATEGORY_APP_EMAIL)
                this@SettingsActivity.startActivity(sendIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this,
                    "There is no email client installed.",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.show()

        // The close view dismisses the dialog instance created above, so this listener is set
        // after create().
        val closeDialog: View = dialogView.findViewById(R.id.closeDialog)
        closeDialog.setOnClickListener {
            alertDialog.dismiss()
        }

        val emailLabel: TextView = dialogView.findViewById(R.id.emailLabel)
        emailLabel.text = email
    }

    override fun displayLoaderState(showLoader: Boolean) {
        if (showLoader) {
            loader.visibility = View.VISIBLE
        } else {
            loader.visibility = View.GONE
        }
    }

    override fun displayMainActivity() {
        router.openMainActivity()
    }

    override fun displayEnglishLevelActivity(currentEnglishLevel: EnglishLevel) {
        router.openEnglishLevelActivity(englishLevelResultLauncher, currentEnglishLevel)
    }

    override fun displayChangeLanguageDialog() {
        router.openChangeLanguagesActivity()
    }

    /**
     * Each call builds a new adapter and layout manager and replaces any earlier ones, so the
     * whole menu is rebuilt from data.
     */
    override fun displayMenu(data: List<SettingsItem>) {
        adapter = SettingsViewAdapter(data, packageName, this)
        val layoutManager = LinearLayoutManager(this)

        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)
    }

    override fun requestNotification() {
        // From API 33 (TIRAMISU), posting notifications needs a runtime permission. Below that no
        // permission can be requested, so if notifications are off the user is sent to the system
        // settings, and the result arrives through settingsResultLauncher.
        val isAndroid13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        if (isAndroid13) {
            NotificationHelper.requestPermission(this, true) { isAllowed: Boolean ->
                this.onNotificationsPermissionResult(isAllowed)
            }
        } else {
            val areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
            if (areNotificationsEnabled) {
                this.onNotificationsPermissionResult(isAllowed = true)
            } else {
                router.openSettings(settingsResultLauncher)
            }
        }
    }

    /**
     * Runs on every path of requestNotification. Only when allowed are the channel created, daily
     * notifications scheduled and the boot receiver enabled; the interactor is told the result
     * either way.
     */
    private fun onNotificationsPermissionResult(isAllowed: Boolean) {
        if (isAllowed) {
            NotificationHelper.createNotificationChannel(this, "lola.lola.local", "Example App")
            ScheduledNotificationHelper.scheduleDailyNotifications(this)
            ScheduledNotificationHelper.enableBootReceiver(this)
        }

        interactor.notificationPermissionCompleted(isAllowed)
    }

    override fun onGiveAGiftButtonClicked() {
        interactor.requestGiftPurchaseScreen()
    }

    override fun onPurchasedGiftsButtonClicked() {
        interactor.requestGiftPurchaseList()
    }

    override fun onGiftActivationButtonClicked() {
        interactor.requestGiftActivationScreen()
    }

    /**
     * Reverses the scheduling side of onNotificationsPermissionResult; the notification channel is
     * left in place.
     */
    override fun disableNotification() {
        ScheduledNotificationHelper.cancelDailyNotifications(this)
        ScheduledNotificationHelper.disableBootReceiver(this)
    }

    override fun onChangeDifficultyButtonClicked() {
        interactor.requestEnglishLevelActivity()
    }

    override fun onChangeLanguageButtonClicked() {
        interactor.requestChangeLanguageDialog()
    }

    override fun onAddWidgetButtonClicked() {
        interactor.requestDailyWordsWidgetModal()
    }

    override fun onLeaveReviewButtonClicked() {
        openGooglePlayAppDetails()
    }

    override fun onFaqButtonClicked() {
        interactor.requestFaqList()
    }

    override fun onTermsButtonClicked() {
        val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms"))
        startActivity(intent)
    }

    override fun onCancelSubscriptionButtonClicked() {
        interactor.cancelSubscription()
    }

    override fun onDeleteAccountButtonClicked() {
        this.showDeleteAccountAlert()
    }

    /**
     * The positive button is given an empty handler so that it exists, and it is rewired after
     * show(), because dialog buttons can only be fetched once the dialog is shown. Setting the
     * button's own click listener also stops the automatic dismissal, so onDeleteAccountClick
     * dismisses the dialog itself. With setCancelable(false), back presses and outside taps do not
     * close it.
     */
    private fun showDeleteAccountAlert() = AlertDialog.Builder(this, R.style.Dialog)
        .setTitle(R.string.screen_setting_delete_account)
        .setMessage(R.string.screen_setting_delete_account_alert_message)
        .setCancelable(false)
        .setPositiveButton(R.string.common_confirm) { _, _ -> }
        .setNegativeButton(R.string.common_cancel) { _, _ -> }.run {
            val deleteAccountView: View = LayoutInflater.from(this@SettingsActivity)
                .inflate(R.layout.delete_account_dialog_field, null, false)

            this.setView(deleteAccountView)
            val alertDialog: AlertDialog = this.create()

            val onDeleteAccountClick: () -> Unit = {
                alertDialog.dismiss()
                interactor.deleteAccount()
            }

            // Matching ignores case and surrounding whitespace: "  Delete Account " lowercases to
            // "  delete account ", which trims to a match, while "delete  account" with two inner
            // spaces does not.
            val isDeleteAccountTextTyped: (text: String) -> Boolean = { text ->
                text.lowercase(Locale.ROOT).trim() == "delete account"
            }

            alertDialog.show()

            val positiveButton: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Stays disabled until the typed text matches, and is re-checked on every text change.
            positiveButton.isEnabled = false
            positiveButton.setOnClickListener { onDeleteAccountClick() }

            val inputTextLayout: TextInputLayout = deleteAccountView
                .findViewById(R.id.deleteAccountTextInputLayout)

            inputTextLayout.editText?.requestFocus()
            inputTextLayout.editText?.doOnTextChanged { text: CharSequence?, start: Int, before: Int, count: Int ->
                positiveButton.isEnabled = isDeleteAccountTextTyped(text.toString())
            }

            // The Done action is always consumed, but deletion runs only when the text matches;
            // any other action returns false and gets default handling.
            inputTextLayout.editText?.setOnEditorActionListener { view: TextView, actionId: Int, event: KeyEvent? ->
                return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isDeleteAccountTextTyped(view.text.toString())) {
                        onDeleteAccountClick()
                    }

                    true
                } else {
                    false
                }
            }

            // Clearing these flags lets the text field receive the soft keyboard inside the dialog
            // window, and ALWAYS_VISIBLE opens it at once so the user can type the confirmation
            // right away.
            alertDialog.window?.run {
                this.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                )
                this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }

    override fun onIssueButtonClicked() {
        interactor.requestIssueReportModal()
    }

    override fun onInviteFriendButtonClicked() {
        interactor.requestSharePopup()
    }

    override fun displaySharePopup() {
        // A plain-text send intent carrying the invite link and a localized subject, wrapped in a
        // chooser with no title so the user picks the target app.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, "https://invite.example/friend")
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.screen_practice_my_records_settings_invite_message),
            )
            type = "text/plain"
        }

        val shareIntent: Intent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)
    }

    override fun close() {
        router.close()
    }

    override fun displayIssueReportModal() {
        router.openIssueReportModal()
    }

    override fun displayCancelSubscription() {
        router.openCancelSubscriptionActivity()
    }

    override fun displayFaqList() {
        router.openFaqList()
    }

    override fun displayDailyWordsWidgetModal() {
        router.openDailyWordsWidgetModal()
    }

    override fun displayGiftPurchaseScreen() {
        router.openGiftPurchaseScreen(giveAGiftResultLauncher)
    }

    override fun displayGiftPurchaseList() {
        router.openGiftPurchaseList()
    }

    override fun displayGiftActivationScreen() {
        router.openGiftActivationScreen()
    }

    override fun onAuthorizeButtonClicked(email: String, packageName: String) {
        interactor.requestAuthorization(email, packageName)
    }

    override fun onLogoutButtonClicked() {
        interactor.requestLogout()
    }

    override fun displayAuthorizedUser(userEmail: String) {
    }

    override fun onNotificationToggleChanged(value: Boolean) {
        interactor.requestNotificationStateChanged(value)
    }

    override fun onNotificationTimeChanged(time: DailyNotificationTime) {
        interactor.requestNotificationTimeChanged(time)
    }

    override fun onVersionClicked(text: String) {
        // The text is copied under the "Application info" label. From Android 13 the system shows
        // its own confirmation for clipboard copies, which is why the toast below is limited to
        // older versions.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Application info", text)
        clipboard.setPrimaryClip(clip)

        // Only show a toast for Android 12 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Toast.makeText(this, R.string.common_copied_to_clipboard, Toast.LENGTH_SHORT).show()
        }
    }

    override fun displayRecordingSwitch(enabled: Boolean) {
    }

    companion object {
        const val MENU_TYPE_EXTRA: String = "MENU_TYPE_EXTRA"
    }
}
