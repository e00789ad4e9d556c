/*
 * Builds the look-and-feel settings screen with three switches and recreates the host activity
 * whenever the purple or dark theme switch changes. Before recreate, applyThemeAndRestart copies
 * the current and pending flags into companion fields. The next onCreate reads those fields back
 * and pushes them into the switches; otherwise it loads the values from default shared
 * preferences. onCreate must run before any change callback, since it sets context and registers
 * the listener.
 */
package com.tallavex.cabinfever

import android.content.Context
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceManager
import java.util.HashMap

class LookAndFeelFragment: BasePreferenceFragment(), BasePreferenceFragment.OnValueChangedListener {

    /**
     * Companion fields outlive the fragment instance across recreate; restoreSavedTheme marks that
     * they hold values not yet read back.
     */
    companion object {
        private var restoreSavedTheme = false
        private var savedPurpleCopy = false
        private var savedDarkCopy = false
        private var savedPurpleTheme = false
        private var savedDarkTheme = false
        private var savedDefaultImageCopy = false
        private var savedDefaultImage = false
    }

    private var useDefaultImage = false
    private var pendingDefaultImage = false
    private var usePurpleTheme = false
    private var pendingPurpleTheme = false
    private var useDarkTheme = false
    private var pendingDarkTheme = false
    private var context: Context? = null
    private var viewCache: HashMap<Any, Any?>? = null



    private fun applyThemeAndRestart() {
        val activity = getActivity()
        // context is set in onCreate, so the !! throws if this runs before it.
        val themeResource = MainActivity.getThemeResource(context!!)
        activity.setTheme(themeResource)
        ThemeUtil.setCurrentTheme(themeResource)
        if (!isChanged()) {
            SettingsMenu.setOpenLook(true)
        }
        // Current values go to savedPurpleTheme, savedDarkTheme and savedDefaultImage. The pending
        // values go to savedPurpleCopy, savedDarkCopy and savedDefaultImageCopy.
        Companion.restoreSavedTheme = true
        Companion.savedPurpleTheme = usePurpleTheme
        Companion.savedDarkTheme = useDarkTheme
        Companion.savedDefaultImage = useDefaultImage
        Companion.savedPurpleCopy = pendingPurpleTheme
        Companion.savedDarkCopy = pendingDarkTheme
        Companion.savedDefaultImageCopy = pendingDefaultImage
        // recreate rebuilds the activity with the new theme, and popBackStack then queues removal
        // of the top back stack entry.
        activity.recreate()
        fragmentManager.popBackStack()
    }


    /*
     * The only reason this method is overridden is to provide a hook for when
     * the Theme is switched since the listener destroys the preference
     * activity and has to recreate it to show the theme change. To
     * accomplish this the state of the various theme values need to
     * be cached before the activity is recreated.
     */
    override fun onValueChanged(preference: Preference?, newValue: Any?) {
        // Only the two theme switches trigger a restart; a change to useDefaultImage does not.
        if (preference?.key == "darkTheme" || preference?.key == "purpleTheme") {
            applyThemeAndRestart()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.look_and_feel_menu)
        val title = resources.getString(R.string.look_and_feel_menu_title)
        setTitle(title)
        // Keeps the host activity as context for the preference and resource reads below and in
        // applyThemeAndRestart.
        context = activity

        addPreference("purpleTheme",
            "Use_Purple_Theme",
            resources.getBoolean(R.bool.default_use_purple))

        addPreference("darkTheme",
            "Use_Dark_Theme",
            resources.getBoolean(R.bool.default_use_dark_theme))

        addPreference("useDefaultImage",
            "Use_Default_Image",
            resources.getBoolean(R.bool.default_use_default_image))

        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        // After a theme restart the cached values take precedence over stored preferences and are
        // written back to the switches through putValue.
        if (Companion.restoreSavedTheme) {
            usePurpleTheme = Companion.savedPurpleTheme
            pendingPurpleTheme = Companion.savedPurpleCopy
            useDarkTheme = Companion.savedDarkTheme
            pendingDarkTheme = Companion.savedDarkCopy
            useDefaultImage = Companion.savedDefaultImage
            pendingDefaultImage = Companion.savedDefaultImageCopy
            putValue("purpleTheme", usePurpleTheme)
            putValue("darkTheme", useDarkTheme)
            putValue("useDefaultImage", useDefaultImage)

            // Cleared so only the first onCreate after a restart restores; later creations read
            // preferences again.
            Companion.restoreSavedTheme = false
        } else {
            // Falls back to resource defaults, so keys never written yet take the default values.
            useDefaultImage = pref.getBoolean("Use_Default_Image",
                context!!.resources.getBoolean(R.bool.default_use_default_image))
            usePurpleTheme = pref.getBoolean("Use_Purple_Theme",
                context!!.resources.getBoolean(R.bool.default_use_purple))
            useDarkTheme = pref.getBoolean("Use_Dark_Theme",
                context!!.resources.getBoolean(R.bool.default_use_dark_theme))
            pendingPurpleTheme = usePurpleTheme
            pendingDarkTheme = useDarkTheme
            pendingDefaultImage = useDefaultImage

        }
        addChangeListener(this)
    }

    override fun clearData() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearData()
    }
}
