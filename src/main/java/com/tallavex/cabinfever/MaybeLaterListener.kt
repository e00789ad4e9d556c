/*
 * Dismisses the feedback dialog it was built with when clicked.
 */
package com.tallavex.cabinfever

import android.view.View

class MaybeLaterListener(private val dialog: FeedbackDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
