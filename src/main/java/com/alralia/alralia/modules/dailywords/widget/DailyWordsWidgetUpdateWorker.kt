/*
 * Refreshes the daily words widget as a background job: it loads widget data from local storage,
 * then redraws the widgets. On any exception it prints the stack trace and returns retry, so the
 * job runs again later.
 */
package com.alralia.alralia.modules.dailywords.widget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.alralia.alralia.services.localstorage.LocalStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DailyWordsWidgetUpdateWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME = "DailyWordsWidgetUpdateWork"
    }

    override suspend fun doWork(): ListenableWorker.Result = try {
        val storage = LocalStorage.createInstance(applicationContext)
        DailyWordsWidget.updateWidgetsData(storage)
        // Only the redraw moves to the main thread, and it runs after the data update has
        // finished.
        withContext(Dispatchers.Main) {
            DailyWordsWidget.redrawWidgets(applicationContext)
        }
        ListenableWorker.Result.success()
    } catch (e: Exception) {
        e.printStackTrace()
        ListenableWorker.Result.retry()
    }
}
