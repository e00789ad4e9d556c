/*
 * OK button: calls saveAndClose, which asks for a backup and then leaves the screen.
 */
package com.tallavex.cabinfever

import android.view.View

internal class OkClickListener(private val owner: BasePreferenceFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.saveAndClose()
    }
}
