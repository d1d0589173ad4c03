/*
 * Robolectric tests of first-run onboarding and of dark mode. One test walks the welcome pager's
 * three pages and the storage permission request, then checks that "hasRun" is stored and home
 * follows. The other stores dark mode in "prefs", starts the app, and toggles the settings switch
 * both ways, checking the stored flag, AppCompat's default night mode and the night bits of the
 * activities' configurations. After each test, activities are closed and the night mode is reset
 * to unspecified, since it is a static setting that would otherwise carry into later tests.
 */
package com.syritia.mypixslabapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.Button
import android.widget.Switch
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager2.widget.ViewPager2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * The same "prefs" file from which the checks below read "hasRun" and "is_dark_mode".
     */
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)

    @After
    fun closeApp() {
        AppHost.closeAll()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    @Test
    fun pagesThenPermissionsOpenHome() {
        val welcome = AppHost.startApp() as WelcomeActivity
        val pager = welcome.findViewById<ViewPager2>(R.id.welcome_viewpager)
        val button = welcome.findViewById<Button>(R.id.mbtn)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)

        button.performClick(); AppHost.idle()
        assertEquals(1, pager.currentItem)
        assertEquals("Next", button.text)
        button.performClick(); AppHost.idle()
        assertEquals(2, pager.currentItem)
        assertEquals("set Permissions", button.text)
        // "hasRun" is not yet set on the last page; it is set only after the permissions are
        // granted.
        assertFalse(prefs.getBoolean("hasRun", false))

        button.performClick(); AppHost.idle()
        val request = shadowOf(welcome).lastRequestedPermission
        assertEquals(
            setOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            request.requestedPermissions.toSet()
        )
        // The test calls the permission callback itself, granting every requested permission.
        welcome.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        assertTrue(prefs.getBoolean("hasRun", false))
        assertTrue(welcome.isFinishing)
        assertEquals(MainActivity::class.java, AppHost.follow(welcome).javaClass)
    }

    @Test
    fun storedDarkModeIsAppliedAtStartAndTheSwitchChangesIt() {
        // A new process starts in a light configuration with no night mode set; the splash
        // screen applies the stored one before the first screen shows.
        prefs.edit().putBoolean("hasRun", true).putBoolean("is_dark_mode", true).commit()
        val home = AppHost.startApp()
        assertEquals(MainActivity::class.java, home.javaClass)
        assertTrue(isNight(home))
        AppHost.closeAll()

        val settings = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java))
        val darkMode = settings.findViewById<Switch>(R.id.dark_mode)
        assertTrue(darkMode.isChecked)
        darkMode.performClick(); AppHost.idle()
        assertFalse(prefs.getBoolean("is_dark_mode", true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The settings screen is made anew in the mode just chosen.
        assertFalse(isNight(AppHost.controllers.last().get()))
        AppHost.closeAll()
        // Resetting the night mode stands in for a fresh process: the new start must apply the
        // stored false flag rather than keep the mode just set.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        assertFalse(isNight(AppHost.startApp()))
        AppHost.closeAll()

        val again = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java))
        val switch = again.findViewById<Switch>(R.id.dark_mode)
        assertFalse(switch.isChecked)
        switch.performClick(); AppHost.idle()
        assertTrue(prefs.getBoolean("is_dark_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    fun isNight(activity: android.app.Activity) =
        activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
