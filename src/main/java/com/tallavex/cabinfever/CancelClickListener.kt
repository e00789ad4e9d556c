/*
 * Cancel button: marks the fragment changed, then commitChanges restores loaded values and closes.
 */
package com.tallavex.cabinfever

import android.view.View

internal class CancelClickListener(private val owner: BasePreferenceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.setChanged(true)
        owner.commitChanges()
    }
}
