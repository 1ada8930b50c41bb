/*
 * Shows at most one in-app banner at a time, as a PopupWindow at the top of the current window.
 * show first closes any open banner, then inflates and styles a view for the notification type and
 * displays it. It also schedules an automatic close on the main looper after the given duration.
 * The banner closes as well on an up, left or right swipe or on a single tap. The handler,
 * popupWindow and isOpen fields hold this shared state, and close acts only while isOpen is true.
 */
package com.alralia.alralia.components

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.listeners.OnSwipeTouchListener

object InnerNotificationBanner {
    enum class NotificationType {
        GIFT, POINTER, ERROR, INFORMATION, SUCCESS, WARNING
    }

    private var handler: Handler? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Guards close, so the timer and a gesture that both fire dismiss the popup only once.
     */
    private var isOpen = false

    /**
     * Show a banner at the top of the screen
     * @param activity app current Activity
     * @param type  Gift, Pointer, Error, Information, Success, Warning
     * @param duration how much time will be show
     * @param title
     * @param message
     * @param parentView view to anchor the banner to, the activity's root view if null
     */
    fun show(
        activity: Activity, type: NotificationType,
        duration: Long, title: String, message: String = "", parentView: View? = null,
    ) {
        // A new banner replaces the current one instead of stacking on top of it.
        if (isOpen) {
            close()
        }
        val parent = parentView ?: activity.findViewById<View>(android.R.id.content).rootView
        // Without a window token the parent is not attached to a window, so the popup cannot be
        // shown and the call returns silently.
        if (parent == null || parent.windowToken == null) {
            return
        }
        // No root is passed because the PopupWindow supplies the banner's size, full width and
        // wrap-content height.
        val bannerView = activity.layoutInflater.inflate(R.layout.inner_notification_banner, null)
        this.setupView(bannerView, type, title, message)
        val popupWindow = PopupWindow(bannerView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, false)
        isOpen = true
        popupWindow.animationStyle = R.style.InnerNotificationBanner
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0)

        // The earlier banner's close already cleared its handler before this new one replaced it,
        // so an old timer cannot dismiss this banner.
        handler = Handler(Looper.getMainLooper()).apply {
            // Remove notification after certain duration
            postDelayed({ close() }, duration)
        }
        this.popupWindow = popupWindow

        // Only up, right and left swipes and a single tap are overridden here, and each of them
        // closes the banner.
        bannerView.setOnTouchListener(object : OnSwipeTouchListener(activity) {
            override fun onSwipeTop() {
                close()
            }

            override fun onSwipeRight() {
                close()
            }

            override fun onSwipeLeft() {
                close()
            }

            override fun onSingleTap(e: MotionEvent) {
                close()
            }
        })
    }

    /**
     * Overloads for callers that cannot use default arguments; they pass an empty message and a
     * null parent.
     */
    fun show(activity: Activity, type: NotificationType, duration: Long, title: String) {
        show(activity, type, duration, title, "", null)
    }

    fun show(activity: Activity, type: NotificationType, duration: Long, title: String, message: String) {
        show(activity, type, duration, title, message, null)
    }

    // Logic for creating a view with a different type and title message
    private fun setupView(
        bannerView: View, notificationType: NotificationType,
        title: String, message: String = "",
    ) {
        // Container that holds the banner's items
        val container = bannerView.findViewById<ViewGroup>(R.id.container)
        val icon = bannerView.findViewById<ImageView>(R.id.icon)
        val bannerTitle = bannerView.findViewById<TextView>(R.id.title)
        val bannerMessage = bannerView.findViewById<TextView>(R.id.message)
        // Every enum branch below assigns both values, so these zero starting values never reach
        // the views.
        var containerBackground = 0
        var iconImageResource = 0
        when (notificationType) {
            NotificationType.GIFT -> {
                containerBackground = R.drawable.bg_inner_notification_gift
                iconImageResource = R.drawable.notification_icon_gift
            }

            NotificationType.POINTER -> {
                // POINTER uses the gift background with its own icon.
                containerBackground = R.drawable.bg_inner_notification_gift
                iconImageResource = R.drawable.notification_icon_pointer
            }

            NotificationType.ERROR -> {
                containerBackground = R.drawable.bg_inner_notification_error
                iconImageResource = R.drawable.notification_icon_error
            }

            NotificationType.INFORMATION -> {
                containerBackground = R.drawable.bg_inner_notification_info
                iconImageResource = R.drawable.notification_icon_info
            }

            NotificationType.SUCCESS -> {
                containerBackground = R.drawable.bg_inner_notification_success
                iconImageResource = R.drawable.notification_icon_success
            }

            NotificationType.WARNING -> {
                containerBackground = R.drawable.bg_inner_notification_warning
                iconImageResource = R.drawable.notification_icon_warning
            }
        }

        icon.setImageResource(iconImageResource)
        container.setBackgroundResource(containerBackground)
        bannerTitle.text = title
        // An empty message hides its line. The view is inflated fresh on every show, so GONE does
        // not carry over to the next banner.
        if (message.isNotEmpty()) {
            bannerMessage.text = message
        } else {
            bannerMessage.visibility = View.GONE
        }
    }

    /**
     * Safe to call at any time; it does nothing when no banner is open. Passing null removes every
     * pending callback on the handler, including the auto-close.
     */
    fun close() {
        if (isOpen) {
            isOpen = false
            handler?.removeCallbacksAndMessages(null)
            popupWindow?.dismiss()
            popupWindow = null
        }
    }
}
