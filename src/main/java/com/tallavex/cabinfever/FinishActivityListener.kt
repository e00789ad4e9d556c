package com.tallavex.cabinfever

import android.app.Activity
import android.content.DialogInterface

/**
 * A Click listener that simply finishes the activity passed into it.
 */
internal class FinishActivityListener(private val activity: Activity) : DialogInterface.OnClickListener {
    /**
     * Finishes the activity given at construction instead of the clicked dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.finish()
    }
}
