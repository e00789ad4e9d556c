/*
 * Shows a feedback dialog that only its buttons can close, and updates the default shared
 * preferences each time it is created. Each of the three buttons gets a listener built with this
 * dialog, so the listener can reach its context and dismiss it.
 */
package com.tallavex.cabinfever

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import app.dialog.BaseAlertDialog

/**
 * A dialog asking the user for feedback on the app.
 */
class FeedbackDialog(context: Context): BaseAlertDialog(context) {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = defaultPrefs.edit()
        setTitle(R.string.feedback_title)
        setContentView(R.layout.feedback)

        setCancelable(false)
        // Stores OpenCount as 6 on every creation; apply writes it asynchronously.
        editor.putInt("OpenCount", 6).apply()
        // When FunctionCalled is set, the update sentence is hidden and the flag is reset, so the
        // next creation shows the sentence again.
        if (defaultPrefs.getBoolean("FunctionCalled", false)) {
            val updateText = findViewById<View>(R.id.updateSentence)
            updateText.visibility = View.GONE
            editor.putBoolean("FunctionCalled", false).apply()
        }
        this.setPositiveButton(R.string.feedback_love_it_label, LoveItListener(this))
        this.setNeutralButton(R.string.feedback_maybe_later_label, MaybeLaterListener(this))
        this.setNegativeButton(R.string.feedback_needs_work_label, NeedsImprovementListener(this))
    }
}
