/*
 * Drives a settings screen. It loads subscription status, the user's English level and gift
 * purchases at the same time on IO threads, caches them in fields and then builds the menu through
 * the presenter on the main thread. User actions such as email-link sign-in, logout, account
 * deletion, notification toggles and time changes, and the gift, FAQ and share screens become
 * presenter calls plus analytics events. presentMenu reads the cached fields, so the menu shows
 * server data only after initialize has finished loading. Later requests like updateGiftPurchases
 * refresh single fields and redraw the menu.
 */
package com.alralia.alralia.modules.settings.interactor

import android.text.TextUtils
import android.util.Patterns
import com.alralia.alralia.modules.englishlevel.networking.EnglishLevelNetworkingInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.giftpurchaselist.networking.GiftPurchaseListNetworkingInput
import com.alralia.alralia.modules.settings.model.SettingsMenuType
import com.alralia.alralia.modules.settings.networking.SettingsNetworkingInput
import com.alralia.alralia.modules.settings.presenter.SettingsPresenterInput
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.SettingFieldName
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class implements CoroutineScope by delegating to MainScope(), so every bare launch here
 * starts on the main dispatcher unless a dispatcher is passed.
 */
class SettingsInteractor(
    private val presenter: SettingsPresenterInput,
    private val settingsNetworking: SettingsNetworkingInput,
    private val englishLevelNetworking: EnglishLevelNetworkingInput,
    private val giftPurchaseListNetworking: GiftPurchaseListNetworkingInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val paywallService: PaywallServiceInput,
    private val localStorage: LocalStorageInput,
    private val menuType: SettingsMenuType
) : SettingsInteractorInput, CoroutineScope by MainScope() {

    /**
     * This value is combined with the stored notification flag, and the menu shows notifications
     * as on only when both are true.
     */
    private var notificationsPermissionGranted = false
    /**
     * This holds INTERMEDIATE until initialize replaces it with the parsed server level. After
     * that, setSelectedEnglishLevel can overwrite it.
     */
    private var currentEnglishLevel: EnglishLevel = EnglishLevel.INTERMEDIATE
    private var isSubscribed: Boolean = false
    private var hasGiftPurchases: Boolean = false
    /**
     * presentMenu reads the email and id from this instance, and sign-in, logout and delete go
     * through it.
     */
    private val user: UserInput = User()

    override fun initialize(notificationsPermissionGranted: Boolean) {
        mixpanelAnalytics.SETTINGS_VIEW()
        this.notificationsPermissionGranted = notificationsPermissionGranted
        // The three async calls start before any await, so the requests overlap. The awaits then
        // collect the results in a fixed order. The fields are written on an IO thread and read on
        // the main thread after withContext.
        launch(Dispatchers.IO) {
            val isSubscribedDeferred = async { paywallService.isSubscribed() }
            val usersLevelDeferred = async { englishLevelNetworking.getUsersLevel() }
            val giftPurchaseListDeferred = async { giftPurchaseListNetworking.getGiftPurchaseList() }

            isSubscribed = isSubscribedDeferred.await()
            val usersLevelResponse = usersLevelDeferred.await()
            currentEnglishLevel = EnglishLevel.parse(usersLevelResponse?.level)
            val response = giftPurchaseListDeferred.await()
            // Comparing with == true turns a null response or a null list into false. For example,
            // a null response gives false, and a list with one purchase gives true.
            hasGiftPurchases = response?.purchases?.isNotEmpty() == true

            // The menu is presented before the loader is hidden, so the loader covers the screen
            // until the data appears.
            withContext(Dispatchers.Main) {
                presentMenu()
                presenter.presentLoaderState(false)
            }
        }
    }

    private fun presentMenu() {
        val userEmail = user.email
        val analyticsId = user.id
        // An empty email is treated as not signed in.
        val isEmailAuth = userEmail.isNotEmpty()
        // If the stored flag is true but permission was denied, the menu shows notifications as
        // disabled.
        val rawIsEnabledNotification = localStorage.getNotificationIsEnabled() && notificationsPermissionGranted
        val dailyNotificationTime = localStorage.getDailyNotificationTime()
        presenter.presentMenu(
            menuType = menuType,
            isAuthorized = isEmailAuth,
            email = userEmail,
            notificationIsEnabled = rawIsEnabledNotification,
            dailyNotificationTime = dailyNotificationTime,
            versionName = "10.5.0",
            versionCode = 429,
            userID = analyticsId,
            isSubscribed = isSubscribed,
            hasGiftPurchases = hasGiftPurchases
        )
    }

    override fun requestAuthorization(email: String, packageName: String) {
        // An invalid email returns silently, with no loader or error shown.
        if (!email.isValidEmail()) return
        presenter.presentButtonLoader(true)
        user.sendSignInLink(email, packageName, object : UserInput.AuthorizationCallback {
            override fun success() {
                // On success, the email is stored locally before the UI is updated. The analytics
                // call runs on IO so it stays off the main thread.
                localStorage.setEmailLinkAuthorization(email)
                presenter.presentButtonLoader(false)
                presenter.presentSuccessEmailSent(email = email)
                launch(Dispatchers.IO) {
                    internalAnalyticsV2.signInTry(email = email)
                }
            }

            override fun failure(e: Exception) {
                // On failure the loader is hidden and the exception is dropped, so the user sees
                // no message.
                presenter.presentButtonLoader(false)
            }
        })
    }

    override fun requestEnglishLevelActivity() {
        presenter.presentEnglishLevelActivity(currentEnglishLevel = currentEnglishLevel)
    }

    override fun setSelectedEnglishLevel(selectedEnglishLevel: EnglishLevel) {
        currentEnglishLevel = selectedEnglishLevel
    }

    override fun requestChangeLanguageDialog() {
        mixpanelAnalytics.SETTINGS_PRESS_FIELD(SettingFieldName.LANGUAGE)
        presenter.presentChangeLanguageDialog()
    }

    override fun requestLogout() {
        presenter.presentLoaderState(true)
        launch(Dispatchers.IO) { performLogout() }
    }

    private suspend fun performLogout() {
        // The token is stored before logout is attempted, and a null token is saved as an empty
        // string.
        localStorage.setTokenForUserIdChanging(internalAnalytics.getTokenForUserIdChanging() ?: "")
        user.logout(object : UserInput.AuthorizationCallback {
            override fun success() {
                // On successful logout the language is cleared and onboarding is forced before
                // returning to the main screen. A failed logout only hides the loader.
                localStorage.setCurrentLanguage("")
                localStorage.setOnboardingIsNeeded(true)
                openMainActivity()
            }
            override fun failure(e: Exception) {
                // The presenter update is moved onto the main dispatcher with launch.
                launch(Dispatchers.Main) { presenter.presentLoaderState(false) }
            }
        })
    }

    override fun openMainActivity() {
        presenter.presentMainActivity()
    }

    override fun requestIssueReportModal() {
        presenter.presentIssueReportModal()
    }

    override fun deleteAccount() {
        presenter.presentLoaderState(true)
        launch(Dispatchers.IO) {
            // The steps run in order: the server account is deleted, then the local user, then the
            // logout and reset. A failed server delete only hides the loader.
            try {
                settingsNetworking.deleteAccount()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { presenter.presentLoaderState(false) }
                return@launch
            }
            user.delete()
            performLogout()
        }
    }

    /**
     * The cancel screen is presented first, and the analytics event is then sent in the
     * background.
     */
    override fun cancelSubscription() {
        presenter.presentCancelSubscription()
        launch(Dispatchers.IO) {
            internalAnalytics.eventCancelSubscriptionView(0)
        }
    }

    override fun requestFaqList() {
        presenter.presentFaqList()
    }

    override fun requestDailyWordsWidgetModal() {
        presenter.presentDailyWordsWidgetModal()
    }

    override fun trackDailyWordsWidgetModalResult(result: Boolean) {
        // true records a widget add and false records a skip, both with Source.SETTINGS.
        if (result) {
            mixpanelAnalytics.WIDGET_ADD(Source.SETTINGS)
        } else {
            mixpanelAnalytics.WIDGET_SKIP(Source.SETTINGS)
        }
    }

    override fun requestGiftPurchaseScreen() {
        presenter.presentGiftPurchaseScreen()
    }

    override fun requestGiftPurchaseList() {
        presenter.presentGiftPurchaseList()
    }

    override fun requestGiftActivationScreen() {
        presenter.presentGiftActivationScreen()
    }

    override fun updateGiftPurchases() {
        launch(Dispatchers.IO) {
            val response = giftPurchaseListNetworking.getGiftPurchaseList()
            // This refreshes only the gift flag, and the redraw reuses the other cached values.
            hasGiftPurchases = response?.purchases?.isNotEmpty() == true
            withContext(Dispatchers.Main) {
                presentMenu()
            }
        }
    }

    override fun requestNotificationStateChanged(isEnabled: Boolean) {
        // Turning notifications on does not write storage here. It asks the presenter for a
        // notification, and notificationPermissionCompleted stores the outcome. Turning them off
        // persists false, updates the UI and then syncs the server.
        if (isEnabled) {
            presenter.requestNotification()
        } else {
            localStorage.setNotificationIsEnabled(false)
            presenter.disableNotification()
            launch(Dispatchers.IO) { saveNotifications() }
        }
    }

    override fun requestNotificationTimeChanged(time: DailyNotificationTime) {
        // The new time is always saved. The notification is re-requested only when notifications
        // are enabled, by disabling and then requesting again. This method does not sync the
        // server itself.
        localStorage.setDailyNotificationTime(time)
        if (localStorage.getNotificationIsEnabled()) {
            presenter.disableNotification()
            presenter.requestNotification()
        }
    }

    override fun notificationPermissionCompleted(granted: Boolean) {
        // The granted result updates both the field and the stored flag before the menu is
        // redrawn. Then the server sync and the analytics event run in that order on IO.
        notificationsPermissionGranted = granted
        localStorage.setNotificationIsEnabled(granted)
        presentMenu()
        launch(Dispatchers.IO) {
            saveNotifications()
            internalAnalytics.eventNotificationEnabled(granted)
        }
    }

    private suspend fun saveNotifications() {
        // Both values are read back from storage, so the server receives whatever is persisted at
        // call time, with the time sent as its toString form.
        settingsNetworking.saveNotifications(
            enabled = localStorage.getNotificationIsEnabled(),
            time = localStorage.getDailyNotificationTime().toString()
        )
    }

    private fun CharSequence?.isValidEmail(): Boolean {
        return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    override fun requestSharePopup() {
        // launch returns at once, so the share popup is presented without waiting for the
        // analytics calls.
        launch(Dispatchers.IO) {
            mixpanelAnalytics.SETTINGS_PRESS_FIELD(SettingFieldName.INVITE)
            internalAnalyticsV2.pressInvite()
        }
        presenter.presentSharePopup()
    }

    override fun close() {
        presenter.close()
    }
}
