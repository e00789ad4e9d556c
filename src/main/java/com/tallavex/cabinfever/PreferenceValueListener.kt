/*
 * Bound to one preference by addPreference, it saves each change. The raw new value goes into the
 * owner's values. The value, inverted for booleans when asked, is written under saveKey and shown
 * in the widget, then passed to every OnValueChangedListener. Returning true lets the framework
 * accept the change.
 */
package com.tallavex.cabinfever

import android.content.SharedPreferences
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.SwitchPreference

internal class PreferenceValueListener(private val owner: BasePreferenceFragment,
                                      private val key: String, private val invert: Boolean,
                                      private val editor: SharedPreferences.Editor,
                                      private val saveKey: String) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
        //Set the value in our data
        owner.values!![key] = newValue
        // values keeps the raw value while storage and listeners get the inverted one; for
        // example, turning an inverted switch on stores false.
        var value: Any? = newValue
        //Invert value if needed
        if (invert) value = !(value as Boolean)
        //Set the value in the default preferences
        if (value is Boolean) {
            editor.putBoolean(saveKey, value).apply()
            if(preference is SwitchPreference){
                // The switch shows the stored value, so an inverted switch displays the opposite
                // of what was tapped.
                preference.isChecked = value
            }
        } else if (value is String) {
            editor.putString(saveKey, value).apply()
            //Set the text and summary for this edit text boy
            if (preference is EditTextPreference) {
                // Text and summary are both updated, so the summary line shows the new string.
                val pref = owner.findPreference(key) as EditTextPreference
                pref.text = value
                pref.summary = value
            }
        } else if (value is Long) {
            editor.putLong(saveKey, value).apply()
        } else if (value is Float) {
            editor.putFloat(saveKey, value).apply()
        } else if (value is Int) {
            editor.putInt(saveKey, value).apply()
        }
        //Notify our listeners
        run {
            var i = 0
            val size = owner.changeListeners!!.size
            // Widget text is set inside this loop, so with no change listeners a List or EditText
            // preference is not updated here.
            while (i < size) {
                if (preference is ListPreference)
                    preference.value = "" + value
                else if (preference is EditTextPreference)
                    preference.text = "" + value

                // Listeners get the preference that the owner finds by key, not the preference
                // passed in.
                owner.changeListeners!![i].onValueChanged(owner.findPreference(key), value)
                i++
            }
        }
        return true
    }
}
