package com.syritia.mypixslabapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android would: SplashScreenActivity first, then each activity it starts in
 * turn, until one stays. Prints that activity and saves a screenshot of it under target/.
 * Run it with README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.startApp()
        val shot = AppHost.screenshot(activity, File("target/screenshot-" + activity.javaClass.simpleName + ".png"))
        println("Showing: " + activity.javaClass.name)
        println("Screenshot: " + shot.absolutePath)
    }
}
