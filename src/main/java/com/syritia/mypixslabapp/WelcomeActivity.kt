/*
 * Runs the first-start onboarding: a ViewPager2 with three pages and one button that pages
 * forward, then requests storage read and write permissions on the last page. The permission
 * callback saves hasRun in the prefs store and moves on to MainActivity, and on later starts
 * onCreate goes to MainActivity straight away. On API 33 and up, any result leads on. Below that,
 * both permissions must be granted, or the user stays on the last page and can press the button
 * again.
 */
package com.syritia.mypixslabapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.syritia.mypixslabapp.Adapters.WelcomeBoardAdapter

class WelcomeActivity : AppCompatActivity() {

    /**
     * Registered in a property initializer so it exists before the activity starts, as the
     * Activity Result API requires of register calls.
     */
    val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->

        // Storage permissions are not checked on API 33+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val prefs = this.getSharedPreferences(
                "prefs",Context.MODE_PRIVATE);
            val editor = prefs.edit();
            editor.putBoolean("hasRun", true);
            editor.commit(); //applies the change, saving it in the sharedPrefs object
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                )
            )
            finish()
        } else {
            var readPermissionGranted = false
            var writePermissionGranted = false
            // A permission missing from the result map leaves its flag false, so it counts as
            // denied.
            for (entry in permissions.entries) {
                if (entry.key == Manifest.permission.READ_EXTERNAL_STORAGE) {
                    readPermissionGranted = entry.value
                }
                if (entry.key == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    writePermissionGranted = entry.value
                }
            }
            if (readPermissionGranted && writePermissionGranted) {
                val prefs = this.getSharedPreferences(
                    "prefs",Context.MODE_PRIVATE);
                val editor = prefs.edit();
                editor.putBoolean("hasRun", true);
                editor.commit(); //applies the change, saving it in the sharedPrefs object
                startActivity(
                    Intent(
                        this,
                        MainActivity::class.java
                    )
                )
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = this.getSharedPreferences(
            "prefs",Context.MODE_PRIVATE);
        // Once the permission step has succeeded before, hasRun is true and MainActivity is opened
        // instead of the welcome pages.
        if (prefs.getBoolean("hasRun", false)) {
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                )
            )
            finish()
        }

        setContentView(R.layout.activity_welcome)

        val viewPager: ViewPager2 = findViewById(R.id.welcome_viewpager)
        val adapter = WelcomeBoardAdapter(this)
        viewPager.adapter = adapter

        val nextButton: Button = findViewById(R.id.mbtn)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Pages 0 and 1 re-enable the button if it is disabled and label it Next. Page 2
                // changes only the label, because there the button starts the permission request.
                when (position) {
                    0 -> {
                        if (!nextButton.isEnabled) {
                            nextButton.isEnabled = true
                        }
                        nextButton.text = "Next"
                    }
                    1 -> {
                        if (!nextButton.isEnabled) {
                            nextButton.isEnabled = true
                        }
                        nextButton.text = "Next"
                    }
                    2 -> {
                        nextButton.text = "set Permissions"
                    }
                }
            }
        })

        nextButton.setOnClickListener {
            // Example: on page 1 a tap scrolls, with animation, to page 2. On page 2, the last
            // one, a tap launches the request instead.
            if (viewPager.currentItem < 2) {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            } else {
                // The callback above receives a map from each requested permission to whether it
                // was granted.
                requestMultiplePermissions.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        }

    }
}
