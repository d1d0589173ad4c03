/*
 * Runs at launch without a layout. It applies the night mode saved under is_dark_mode, which
 * defaults to light, before any other screen is created. It then hands off to WelcomeActivity and
 * finishes so it is not left on the back stack.
 */
package com.syritia.mypixslabapp

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

class SplashScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        var isDarkMode = prefs.getBoolean("is_dark_mode", false)

        if (isDarkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        startActivity(Intent(this, WelcomeActivity::class.java))
        finish()
    }
}
