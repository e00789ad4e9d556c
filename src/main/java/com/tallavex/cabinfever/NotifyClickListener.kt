/*
 * Passes a preference click to every owner click listener; returning false leaves the click
 * unconsumed.
 */
package com.tallavex.cabinfever

import android.preference.Preference

internal class NotifyClickListener(private val owner: BasePreferenceFragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference?): Boolean {
        for (l in owner.clickListeners!!) {
            l.onItemClicked(preference!!)
        }
        return false
    }
}
