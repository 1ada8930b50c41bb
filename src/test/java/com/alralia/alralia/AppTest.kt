package com.alralia.alralia

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.alralia.alralia.services.user.User
import com.alralia.standins.StandInServers
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Base of the app's tests: Robolectric (the host) with the stand-in servers up and the app pointed at
 * them, and the waiting that background work needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandInServers.start()
        }
    }

    /**
     * Signs in a new user as the app's start does (User.authorize, through the sign-in stand-in), so that no
     * test sees another's server state; returns the uid.
     */
    fun signIn(): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        User().authorize()
        FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** Runs the main looper until [done] holds; the app's coroutines and requests run meanwhile. */
    fun waitUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Draws [view] into target/screens/[name].png and returns the file. */
    fun screenshot(view: View, name: String): File {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
