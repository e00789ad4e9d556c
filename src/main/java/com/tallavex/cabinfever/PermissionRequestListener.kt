package com.tallavex.cabinfever

import android.Manifest
import android.content.DialogInterface
import android.content.SharedPreferences

/**
 * PermissionRequestListener:
 * Requests the location and storage permissions and records that the
 * first permission request has been made.
 */
internal class PermissionRequestListener(
    private val activity: MainActivity,
    private val editor: SharedPreferences.Editor
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The request code comes from MainActivity, so the result is delivered under that code.
        activity.requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            ),
            MainActivity.getPermissionRequestCode(activity)
        )
        // The flag is saved asynchronously with apply, and the dialog is dismissed without waiting
        // for it.
        editor.putBoolean("First_Permission_Request", false)
        editor.apply()
        dialog.dismiss()
    }
}
