/*
 * After notifying the owner's click listeners, shows a fixed fragment as the content; key names
 * the back-stack entry, so that screen's closeScreen pops back.
 */
package com.tallavex.cabinfever

import android.app.Fragment
import android.preference.Preference

internal class SubScreenClickListener(private val owner: BasePreferenceFragment,
                                     private val key: String, private val fragment: Fragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference?): Boolean {
        for (l in owner.clickListeners!!) {
            l.onItemClicked(preference!!)
        }
        owner.fragmentManager.beginTransaction().addToBackStack(key).replace(android.R.id
                .content, fragment).commit()
        return false
    }
}
