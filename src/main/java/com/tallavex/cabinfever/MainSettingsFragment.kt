/*
 * The root settings screen, shown without OK or Cancel buttons. It inflates the settings menu XML
 * and opens the Location, Data and Look entries as sub-screens.
 */
package com.tallavex.cabinfever

import android.os.Bundle

class MainSettingsFragment : BasePreferenceFragment() {


    private var cache: HashMap<*, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = resources.getString(R.string.settings_label)
        setTitle(title)
        setShowButtons(false)
        // Must come before addSubScreen, which looks these keys up.
        addPreferencesFromResource(R.xml.settings_menu)
        addSubScreen("Location", LocationSettingsFragment())
        addSubScreen("Data", DataPreferencesFragment())
        addSubScreen("Look", LookAndFeelFragment())
    }

    override fun clearData() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The base onDestroyView already called clearData, so it runs twice; clearing an empty or
        // null cache has no effect.
        clearData()
    }
}
