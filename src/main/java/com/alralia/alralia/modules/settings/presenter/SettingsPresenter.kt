/*
 * Turns settings screen events into calls on a view that it holds only through a weak reference,
 * so the presenter does not keep the screen alive. Every method except presentMenu forwards its
 * arguments unchanged to the matching method of SettingsActivityInput, and does nothing once the
 * reference is cleared. presentMenu is the one that builds data. It reads localized strings from
 * the view's Activity resources and puts SettingsItem entries in display order, choosing the
 * buttons by menu type, subscription, gift purchases and authorization. It then hands the whole
 * list to displayMenu in one call.
 */
package com.alralia.alralia.modules.settings.presenter

import android.app.Activity
import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.settings.activity.SettingsActivityInput
import com.alralia.alralia.modules.settings.model.SettingsItem
import com.alralia.alralia.modules.settings.model.SettingsMenuType
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime
import java.lang.ref.WeakReference

/**
 * Each method rereads this reference, so calls that arrive after the view is collected do nothing
 * instead of failing.
 */
class SettingsPresenter(
    private val activity: WeakReference<SettingsActivityInput>,
) : SettingsPresenterInput {

    override fun presentRecordingSwitch(enabled: Boolean) {
        activity.get()?.displayRecordingSwitch(enabled)
    }

    override fun presentButtonLoader(loading: Boolean) {
        activity.get()?.displayButtonLoader(loading)
    }

    override fun presentSuccessEmailSent(email: String) {
        activity.get()?.displaySuccessEmailSent(email)
    }

    override fun presentAuthorizedUser(userEmail: String) {
        activity.get()?.displayAuthorizedUser(userEmail)
    }

    override fun presentLoaderState(showLoader: Boolean) {
        activity.get()?.displayLoaderState(showLoader)
    }

    override fun presentMainActivity() {
        activity.get()?.displayMainActivity()
    }

    override fun presentEnglishLevelActivity(currentEnglishLevel: EnglishLevel) {
        activity.get()?.displayEnglishLevelActivity(currentEnglishLevel)
    }

    override fun presentChangeLanguageDialog() {
        activity.get()?.displayChangeLanguageDialog()
    }

    /**
     * Builds the whole settings list in order, then passes it to the view in one call. Example:
     * LOLA_SPEAK, subscribed, authorized and no gift purchases gives 14 items: authorization, push
     * notification, give a gift, difficulty, language, widget, FAQ, issue, invite, review, terms,
     * cancel subscription, delete account, version. Any other menu type gives 8 items:
     * authorization, push notification, language, issue, invite, review, terms, version.
     */
    override fun presentMenu(
        menuType: SettingsMenuType,
        isAuthorized: Boolean,
        email: String?,
        notificationIsEnabled: Boolean,
        dailyNotificationTime: DailyNotificationTime,
        versionName: String,
        versionCode: Int,
        userID: String,
        isSubscribed: Boolean,
        hasGiftPurchases: Boolean,
    ) {
        // Looking up strings needs Android resources, so the view must be an Activity. If it is
        // gone or is not an Activity, the method returns before building anything and displayMenu
        // is never called.
        val act = activity.get() as? Activity ?: return
        val resources = act.resources ?: return

        val list = ArrayList<SettingsItem>()
        // The authorization row is added for signed-in and anonymous users alike; isAuthorized and
        // email are passed into the row rather than deciding whether it appears.
        list.add(SettingsItem.Authorization(isAuthorized, email))
        list.add(SettingsItem.PushNotification(notificationIsEnabled, dailyNotificationTime))

        if (menuType == SettingsMenuType.LOLA_SPEAK) {
            // Subscribed users see the gift-giving button with the gradient label; everyone else
            // gets gift activation instead, so exactly one of the two always appears.
            if (isSubscribed) {
                list.add(
                    SettingsItem.Button(
                        title = resources.getString(R.string.screen_settings_give_a_gift),
                        action = SettingsItem.ButtonAction.GIVE_A_GIFT,
                        gradient = true
                    )
                )
            } else {
                list.add(
                    SettingsItem.Button(
                        title = resources.getString(R.string.screen_settings_gift_activation),
                        action = SettingsItem.ButtonAction.GIFT_ACTIVATION
                    )
                )
            }
            // Purchased gifts appears only when the user has bought at least one gift, whatever
            // the subscription state.
            if (hasGiftPurchases) {
                list.add(
                    SettingsItem.Button(
                        title = resources.getString(R.string.screen_settings_purchased_gifts),
                        action = SettingsItem.ButtonAction.PURCHASED_GIFTS
                    )
                )
            }
            // Changing difficulty is offered only in LOLA_SPEAK, after the gift rows and before
            // the shared language row.
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_settings_change_difficulty),
                    action = SettingsItem.ButtonAction.DIFFICULTY
                )
            )
        }

        // Language sits between the two type-specific blocks and is added for every menu type.
        list.add(
            SettingsItem.Button(
                title = resources.getString(R.string.screen_settings_change_language_title),
                action = SettingsItem.ButtonAction.LANGUAGE
            )
        )

        // This second menu type check splits the type-specific rows around the language button.
        // Issue, invite, review and terms are written in both branches in the same order, so a
        // change to them has to be made in both places.
        if (menuType == SettingsMenuType.LOLA_SPEAK) {
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_settings_add_widget),
                    action = SettingsItem.ButtonAction.WIDGET
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_faq_title),
                    action = SettingsItem.ButtonAction.FAQ
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_practice_my_records_settings_help),
                    action = SettingsItem.ButtonAction.ISSUE
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_practice_my_records_settings_invite),
                    action = SettingsItem.ButtonAction.INVITE
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_settings_leave_review),
                    action = SettingsItem.ButtonAction.LEAVE_REVIEW
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_settings_terms),
                    action = SettingsItem.ButtonAction.TERMS
                )
            )
            // These two rows end the button list only when their flags hold; for a signed-out,
            // unsubscribed user, terms is the last button.
            if (isSubscribed) {
                list.add(
                    SettingsItem.Button(
                        title = resources.getString(R.string.screen_settings_cancel_subscription),
                        action = SettingsItem.ButtonAction.CANCEL_SUBSCRIPTION
                    )
                )
            }
            if (isAuthorized) {
                list.add(
                    SettingsItem.Button(
                        title = resources.getString(R.string.screen_setting_delete_account),
                        action = SettingsItem.ButtonAction.DELETE_ACCOUNT
                    )
                )
            }
        } else {
            // Other menu types get only the four shared rows, with no gifts, difficulty, widget,
            // FAQ, cancel subscription or account deletion.
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_practice_my_records_settings_help),
                    action = SettingsItem.ButtonAction.ISSUE
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_practice_my_records_settings_invite),
                    action = SettingsItem.ButtonAction.INVITE
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_settings_leave_review),
                    action = SettingsItem.ButtonAction.LEAVE_REVIEW
                )
            )
            list.add(
                SettingsItem.Button(
                    title = resources.getString(R.string.screen_settings_terms),
                    action = SettingsItem.ButtonAction.TERMS
                )
            )
        }

        // The version row ends the list for every menu type and carries the version code, version
        // name and user ID.
        list.add(SettingsItem.Version(versionCode, versionName, userID))

        // The reference is read again here; if the view was collected while the list was being
        // built, the list is dropped.
        activity.get()?.displayMenu(list)
    }

    /**
     * The presenter keeps no notification state, so these two calls only pass the request or the
     * disable action to the view.
     */
    override fun requestNotification() {
        activity.get()?.requestNotification()
    }

    override fun disableNotification() {
        activity.get()?.disableNotification()
    }

    override fun presentSharePopup() {
        activity.get()?.displaySharePopup()
    }

    /**
     * Nothing is cleared here, since the presenter's only field is the weak view reference.
     */
    override fun close() {
        activity.get()?.close()
    }

    override fun presentIssueReportModal() {
        activity.get()?.displayIssueReportModal()
    }

    override fun presentCancelSubscription() {
        activity.get()?.displayCancelSubscription()
    }

    override fun presentFaqList() {
        activity.get()?.displayFaqList()
    }

    override fun presentDailyWordsWidgetModal() {
        activity.get()?.displayDailyWordsWidgetModal()
    }

    override fun presentGiftPurchaseScreen() {
        activity.get()?.displayGiftPurchaseScreen()
    }

    override fun presentGiftPurchaseList() {
        activity.get()?.displayGiftPurchaseList()
    }

    override fun presentGiftActivationScreen() {
        activity.get()?.displayGiftActivationScreen()
    }
}
