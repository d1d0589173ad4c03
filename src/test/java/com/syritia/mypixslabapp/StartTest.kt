/*
 * Checks where the app starts: with no "hasRun" flag in "prefs" it opens WelcomeActivity, and once
 * the flag is committed a new start opens MainActivity. Activities are closed between the starts
 * and after the test.
 */
package com.syritia.mypixslabapp

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartShowsOnboardingAndLaterStartsGoHome() {
        assertEquals(WelcomeActivity::class.java, AppHost.startApp().javaClass)
        AppHost.closeAll()

        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("hasRun", true).commit()
        assertEquals(MainActivity::class.java, AppHost.startApp().javaClass)
    }

    @After
    fun closeApp() = AppHost.closeAll()
}
