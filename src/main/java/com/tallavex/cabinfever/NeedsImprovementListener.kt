/*
 * Opens an email composer filled in with the device name, Android release, app version name and
 * build number for improvement feedback, then dismisses the feedback dialog. Failed version
 * lookups are logged and fall back to an empty version name and a build number of -1.
 */
package com.tallavex.cabinfever

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View

/**
 * Click listener used by the FeedbackDialog. Allows the user to send me an email
 * to share ways I can improve the app.
 */
internal class NeedsImprovementListener(private val dialog: FeedbackDialog) : View.OnClickListener {

    override fun onClick(v: View) {

        var deviceName = ""
        var androidVersion: String
        var appVersionNumber: String
        // Stays -1 when the package lookup fails, and that -1 is then written into the email body.
        var versionCode = -1
        try {
            val pInfo = v.context.packageManager.getPackageInfo(v.context.packageName, 0)
            appVersionNumber = pInfo.versionName
            try {
                val pInf = v.context.packageManager.getPackageInfo(v.context.packageName, 0)
                versionCode = pInf.versionCode
            } catch (e:Exception) {
                Log.v("Exception caught: ", e.message)
            }

        } catch (e: Exception) {
            appVersionNumber = ""
            Log.v("Exception caught: ", e.message)
        }

        // ACTION_SEND with the text/plain type lets the user pick any app that accepts plain text.
        val email = Intent(Intent.ACTION_SEND)
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf(dialog.context.resources.getString(R.string.my_email)))
        email.putExtra(Intent.EXTRA_SUBJECT, dialog.context.resources.getString(R.string.app_name) + " - Needs Improvement!")
        deviceName = MainActivity.deviceName
        androidVersion = Build.VERSION.RELEASE

        email.putExtra(Intent.EXTRA_TEXT, "Device:\n" +
                deviceName + "\n\nAndroid Version:\n" + androidVersion + "\n\n" +
                dialog.context.resources.getString(R.string.app_name) + " " +
                "Version Number:\n" + appVersionNumber + "\n\n build number:\n" + versionCode +
                "\n\n-------------------------------------------\n" +
                "(Please do not change anything above this line)\n\n" +
                "What needs to be improved"  + ": \n")
        email.type = "text/plain"

        // startActivity throws if no app handles the send intent, and in that case the dialog
        // stays open.
        dialog.context.startActivity(email)
        dialog.dismiss()
    }
}
