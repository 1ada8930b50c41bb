/*
 * Turns settings-screen requests into navigation: starting activities, showing dialog fragments,
 * opening the system notification settings, and finishing or relaunching the app. The settings
 * activity is held only weakly. Once it has been collected, methods wrapped in a null-safe block
 * do nothing. Screens whose result the caller needs are started through a caller-supplied
 * ActivityResultLauncher rather than startActivity, so the result returns to whoever registered
 * that launcher.
 */
package com.alralia.alralia.modules.settings.router

import android.content.Intent
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher

import com.alralia.alralia.components.DailyWordsWidgetModal
import com.alralia.alralia.modules.cancelsubscription.activity.CancelSubscriptionActivity
import com.alralia.alralia.modules.englishlevel.activity.EnglishLevelActivity
import com.alralia.alralia.modules.faqlist.activity.FaqListActivity
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.giftactivation.activity.GiftActivationActivity
import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivity
import com.alralia.alralia.modules.giftpurchaselist.activity.GiftPurchaseListActivity
import com.alralia.alralia.modules.languages.activity.LanguagesActivity
import com.alralia.alralia.modules.settings.activity.SettingsActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source

import java.lang.ref.WeakReference

/**
 * Holding the activity weakly keeps this router from keeping it alive. Every method reads it again
 * with get() instead of caching it.
 */
class SettingsRouter(private val activity: WeakReference<SettingsActivity>) : SettingsRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    /**
     * The tag lets the fragment manager find this dialog again. The dialog is opened with the
     * REPORT kind and SETTINGS as its source.
     */
    override fun openIssueReportModal() {
        activity.get()?.let {
            FeedbackFragment.newInstance(
                dialogKind = FeedbackDialogKind.REPORT,
                contentType = IssueReportSource.SETTINGS
            ).show(it.supportFragmentManager, "FeedbackFragment")
        }
    }

    /**
     * Opens this app's page in the system notification settings, identified by its package name.
     * Using the launcher lets the caller react when that page returns.
     */
    override fun openSettings(launcher: ActivityResultLauncher<Intent>) {
        activity.get()?.let {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, it.packageName)
            launcher.launch(intent)
        }
    }

    override fun openFaqList() {
        val intent = Intent(activity.get(), FaqListActivity::class.java)
        activity.get()?.startActivity(intent)
    }

    override fun openDailyWordsWidgetModal() {
        activity.get()?.let {
            DailyWordsWidgetModal.newInstance(true)
                .show(it.supportFragmentManager, "DailyWordsWidgetModal")
        }
    }

    /**
     * Uses the caller's launcher so the result reaches the caller, and passes Source.SETTINGS
     * under ACTIVITY_SOURCE_EXTRA.
     */
    override fun openGiftPurchaseScreen(launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity.get(), GiftPurchaseActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.SETTINGS)
        launcher.launch(intent)
    }

    override fun openGiftPurchaseList() {
        val intent = Intent(activity.get(), GiftPurchaseListActivity::class.java)
        activity.get()?.startActivity(intent)
    }

    override fun openGiftActivationScreen() {
        val intent = Intent(activity.get(), GiftActivationActivity::class.java)
        activity.get()?.startActivity(intent)
    }

    /**
     * The current level travels as the CURRENT_ENGLISH_LEVEL_EXTRA extra, and the launcher carries
     * any result back to the caller.
     */
    override fun openEnglishLevelActivity(
        launcher: ActivityResultLauncher<Intent>,
        currentEnglishLevel: EnglishLevel
    ) {
        activity.get()?.let {
            val intent = Intent(it, EnglishLevelActivity::class.java)
            intent.putExtra(
                "CURRENT_ENGLISH_LEVEL_EXTRA",
                currentEnglishLevel
            )
            launcher.launch(intent)
        }
    }

    override fun openChangeLanguagesActivity() {
        val intent = Intent(activity.get(), LanguagesActivity::class.java)
        activity.get()?.startActivity(intent)
    }

    override fun openCancelSubscriptionActivity() {
        val intent = Intent(activity.get(), CancelSubscriptionActivity::class.java)
        activity.get()?.startActivity(intent)
    }

    override fun openMainActivity() {
        activity.get()?.apply {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity. The package's launch intent then starts the app afresh. If no launch
            // intent is found, the activities stay finished.
            finishAffinity()
            try {
                val launchIntent = packageManager?.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    startActivity(launchIntent)
                }
            } catch (e: Exception) {
                // Relaunch failures are ignored
            }
        }
    }
}
