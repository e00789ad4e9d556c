/*
 * Applies the app theme, then shows either the look-and-feel screen or the main settings screen as
 * the activity content.
 */
package com.tallavex.cabinfever

import android.app.Activity
import android.os.Bundle

class SettingsMenu : Activity() {

    companion object {
        /**
         * A one-shot flag shared by all instances: set it before starting the activity, and the
         * next onCreate reads it and resets it.
         */
        private var openLook = false
        fun setOpenLook(_openLook: Boolean) {
            openLook = _openLook
        }
    }

    private var themeRes: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        themeRes = MainActivity.getThemeResource(this)
        // The theme must be set before super.onCreate so that it applies to this activity's views.
        setTheme(themeRes)

        super.onCreate(savedInstanceState)
        if (openLook) {
            openLook = false
            val lookFrag = LookAndFeelFragment()
            // Because this is on the back stack, the fragment's closeScreen pops it rather than
            // finishing.
            fragmentManager.beginTransaction().addToBackStack("Look").replace(android.R.id
                    .content, lookFrag).commit()
        } else
        //Get preferences from the XML files
            fragmentManager.beginTransaction().replace(android.R.id.content, MainSettingsFragment()).commit()


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }


}
