package com.syritia.mypixslabapp

import android.app.Application
import android.content.Context
import org.acra.BuildConfig
import org.acra.config.dialog
import org.acra.config.mailSender
import org.acra.data.StringFormat
import org.acra.ktx.initAcra

/**
 * ACRA is set up in attachBaseContext, which runs before Application.onCreate. Crashes later in
 * startup are therefore reported too.
 */
class MyApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        initAcra {
            //Setting the format of the CrashReports to be sent.
            buildConfigClass = BuildConfig::class.java
            reportFormat = StringFormat.JSON
            dialog {
                //Overrides the default text.
                text = "Sorry, the application crashed.\nPlease send a report to the developers to fix the problem as soon as possible."
                //Sets a title for the dialog.
                title = "Report Crash"
                //Sets text for a positive button.
                positiveButtonText = "Send"
                //Sets text for a negative button.
                negativeButtonText = "Cancel"
                //Sets the theme to be used for the dialog.
                resTheme = R.style.ReportCrashDialog

            }
            // The user picks a mail app, and the report goes to this address.
            mailSender {
                //Address the crash reports are sent to.
                mailTo = "dev@mail.example"
                //Sets whether crash reports should be sent as a file attachment to the selected email application.
                reportAsFile = true
                //File name used when crash reports are sent as an attachment.
                reportFileName = "Crash.txt"
            }

        }
    }
}
