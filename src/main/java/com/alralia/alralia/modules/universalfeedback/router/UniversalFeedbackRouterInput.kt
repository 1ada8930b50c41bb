/*
 * Declares the single navigation action the feedback router performs.
 */
package com.alralia.alralia.modules.universalfeedback.router

interface UniversalFeedbackRouterInput {
	fun close()
}
