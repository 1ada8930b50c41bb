package com.alralia.alralia.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri

class TelegramHelper {
    companion object {
        fun displayTelegram(context: Context, src: String) {
            var goToTelegram: Intent
            try {
                context.packageManager.getPackageInfo("org.telegram.messenger", 0)
                // The inner fallback applies only if building the deep-link intent itself throws.
                try {
                    goToTelegram = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=$src"))
                } catch (e: Exception) {
                    goToTelegram = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telegram.me/$src"))
                }
            } catch (ex: Exception) {
                try {
                    context.packageManager.getPackageInfo("org.thunderdog.challegram", 0)
                    try {
                        goToTelegram = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=$src"))
                    } catch (e: Exception) {
                        goToTelegram = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telegram.me/$src"))
                    }
                } catch (e: Exception) {
                    goToTelegram = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telegram.me/$src"))
                }
            }
            context.startActivity(goToTelegram)
        }
    }
}
