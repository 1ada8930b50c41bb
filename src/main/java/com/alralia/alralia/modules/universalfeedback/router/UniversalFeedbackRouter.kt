/*
 * Closes the feedback screen by finishing the weakly held activity, doing nothing if it has
 * already been collected.
 */
package com.alralia.alralia.modules.universalfeedback.router

import com.alralia.alralia.modules.universalfeedback.activity.UniversalFeedbackActivity
import java.lang.ref.WeakReference

class UniversalFeedbackRouter(private val activity: WeakReference<UniversalFeedbackActivity>) :
	UniversalFeedbackRouterInput {

	override fun close() {
		activity.get()?.finish()
	}
}
