/*
 * Models the rows of the settings menu as a sealed hierarchy with four kinds of row:
 * authorization, action button, daily notification and version. Each subclass fixes its own
 * ItemType, and a Button row carries a ButtonAction that names what it does.
 */
package com.alralia.alralia.modules.settings.model

import com.alralia.alralia.services.localstorage.model.DailyNotificationTime

sealed class SettingsItem {

    enum class ItemType {
        AUTHORIZATION,
        BUTTON,
        NOTIFICATION,
        VERSION;

        /**
         * Numbers are set explicitly rather than taken from ordinal, so reordering the entries
         * leaves them unchanged; NOTIFICATION stays 2 wherever it is declared.
         */
        val intValue: Int
            get() = when (this) {
                AUTHORIZATION -> 0
                BUTTON -> 1
                NOTIFICATION -> 2
                VERSION -> 3
            }
    }

    enum class ButtonAction {
        WIDGET, GIVE_A_GIFT, PURCHASED_GIFTS,
        GIFT_ACTIVATION, DIFFICULTY, LANGUAGE,
        TERMS, FAQ, ISSUE,
        INVITE, LEAVE_REVIEW, CANCEL_SUBSCRIPTION, DELETE_ACCOUNT
    }

    abstract val type: ItemType

    data class Authorization(
        val isAuthorized: Boolean,
        val email: String?
    ) : SettingsItem() {

        override val type = ItemType.AUTHORIZATION

    }

    data class Button(
        val title: String,
        val action: ButtonAction,
        val gradient: Boolean = false
    ) : SettingsItem() {

        override val type = ItemType.BUTTON

    }

    data class PushNotification(
        val isEnabled: Boolean,
        val time: DailyNotificationTime
    ) : SettingsItem() {

        override val type = ItemType.NOTIFICATION

    }

    data class Version(
        val versionCode: Int,
        val versionName: String,
        val userID: String
    ) : SettingsItem() {

        override val type = ItemType.VERSION

    }

}
