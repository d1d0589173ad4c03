/*
 * Lets the user turn dark mode on or off. The switch starts from the is_dark_mode flag in the
 * prefs store. Each change writes the flag, applies the matching app-wide night mode and recreates
 * the activity so it is drawn in the new theme. SplashScreenActivity reads the same key at launch.
 */
package com.syritia.mypixslabapp

import android.content.Context
import android.os.Bundle
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        val darkMode: Switch = findViewById(R.id.dark_mode)

        var isDarkMode = prefs.getBoolean("is_dark_mode", false)
        darkMode.isChecked = isDarkMode

        darkMode.setOnCheckedChangeListener { buttonView, isChecked ->

            prefs.edit().putBoolean("is_dark_mode", isChecked).apply()
            // apply() updates the in-memory preferences at once, so this read returns isChecked.
            isDarkMode = prefs.getBoolean("is_dark_mode", false)

            if (isDarkMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }

            recreate()
        }

    }
}
