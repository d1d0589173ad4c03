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
        assertFalse(prefs.getBoolean("hasRun", false))

        button.performClick(); AppHost.idle()
        val request = shadowOf(welcome).lastRequestedPermission
        assertEquals(
            setOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            request.requestedPermissions.toSet()
        )
        welcome.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        assertTrue(prefs.getBoolean("hasRun", false))
        assertTrue(welcome.isFinishing)
        assertEquals(MainActivity::class.java, AppHost.follow(welcome).javaClass)
    }

    @Test
    fun darkModeSwitchIsStoredAppliedAndKeptAtNextStart() {
        prefs.edit().putBoolean("hasRun", true).commit()
        val settings = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java))
        val darkMode = settings.findViewById<Switch>(R.id.dark_mode)
        assertFalse(darkMode.isChecked)

        darkMode.performClick(); AppHost.idle()
        assertTrue(prefs.getBoolean("is_dark_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // A new process starts with no night mode set; the splash screen applies the stored one.
        AppHost.closeAll()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        assertTrue(isNight(AppHost.startApp()))
        AppHost.closeAll()

        val again = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java))
        val switch = again.findViewById<Switch>(R.id.dark_mode)
        assertTrue(switch.isChecked)
        switch.performClick(); AppHost.idle()
        assertFalse(prefs.getBoolean("is_dark_mode", true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        AppHost.closeAll()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        assertFalse(isNight(AppHost.startApp()))
    }

    fun isNight(activity: android.app.Activity) =
        activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
