package com.tallavex.cabinfever

import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Click listener used by the FeedbackDialog. Opens the app's store page so the user can rate it.
 */
internal class LoveItListener(private val dialog: FeedbackDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = dialog.context
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        dialog.dismiss()
    }
}
