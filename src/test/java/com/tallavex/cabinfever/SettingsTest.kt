/*
 * Opens SettingsMenu from the intent that MainActivity's settings menu item starts, then checks
 * its preference screens. The main screen lists three entries. Each sub-screen has a toolbar title
 * and a cancel button, and its switches store changes at once. Cancel puts back the opening
 * values, the location switch follows the permission result, and the dark theme recreates both
 * activities. Helpers idle the main looper and run pending fragment transactions before looking up
 * the fragment in android.R.id.content. The theme is reset to -1 before and after each test, so a
 * choice made in one test does not carry into the next.
 */
package com.tallavex.cabinfever

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.preference.SwitchPreference
import android.view.View
import androidx.appcompat.widget.Toolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var settings: ActivityController<SettingsMenu>

    @Before
    fun setUp() {
        TestSupport.setUp()
        ThemeUtil.setCurrentTheme(-1)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(main.get()).clickMenuItem(R.id.action_settings)
        val intent = shadowOf(main.get()).nextStartedActivity
        // The same intent that MainActivity started is used to build SettingsMenu, so it gets
        // whatever extras MainActivity put there.
        assertEquals(SettingsMenu::class.java.name, intent.component!!.className)
        settings = Robolectric.buildActivity(SettingsMenu::class.java, intent).setup()
    }

    @After
    fun tearDown() {
        ThemeUtil.setCurrentTheme(-1)
    }

    private fun screen(): BasePreferenceFragment {
        TestSupport.idle()
        // Preference clicks queue fragment transactions; running them here lets findFragmentById
        // return the screen now on show.
        settings.get().fragmentManager.executePendingTransactions()
        return settings.get().fragmentManager.findFragmentById(android.R.id.content) as BasePreferenceFragment
    }

    private fun click(key: String) {
        val screen = screen()
        screen.findPreference(key)!!.performClick(screen.preferenceScreen)
    }

    private fun switch(key: String) = screen().findPreference(key) as SwitchPreference

    /**
     * Reads the stored flag by its stored name, which differs from the preference key, for example
     * useLocation against Use_Location. A missing key reads false.
     */
    private fun stored(key: String) = PreferenceManager.getDefaultSharedPreferences(settings.get()).getBoolean(key, false)

    /** Opens a sub-screen from the main screen and checks its title and buttons. */
    private fun open(key: String, type: Class<*>, title: Int) {
        click(key)
        val screen = screen()
        assertTrue(type.isInstance(screen))
        assertEquals(settings.get().getString(title), screen.view.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(screen.view.findViewById<View>(R.id.cancelButton) != null)
    }

    /**
     * Both OK and Cancel must return to the main settings screen.
     */
    private fun press(button: Int) {
        screen().view.findViewById<View>(button).performClick()
        assertTrue(screen() is MainSettingsFragment)
    }

    @Test
    fun subScreensShowStoredSwitchesAndSaveChangesAtOnce() {
        val home = screen()
        assertTrue(home is MainSettingsFragment)
        // Only the sub-screens carry an OK button.
        assertNull(home.view.findViewById<View>(R.id.okButton))
        assertEquals(listOf("Location", "Data", "Look"), (0 until home.preferenceScreen.preferenceCount).map { home.preferenceScreen.getPreference(it).key })

        // Seeded before the Location screen opens, so its switch starts unchecked.
        PreferenceManager.getDefaultSharedPreferences(settings.get()).edit().putBoolean("Use_Location", false).commit()
        open("Location", LocationSettingsFragment::class.java, R.string.location_menu_title)
        assertFalse(switch("useLocation").isChecked)
        click("useLocation")
        // The value is stored at once, before any permission answer. The click also starts the
        // system permission request for a result.
        assertTrue(stored("Use_Location"))
        val request = shadowOf(settings.get()).nextStartedActivityForResult
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!![0])
        // A denied fine-location result turns the switch off and stores false again.
        shadowOf(settings.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED)))
        assertFalse(switch("useLocation").isChecked)
        assertFalse(stored("Use_Location"))
        // A denied storage permission leaves location on
        click("useLocation")
        shadowOf(settings.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)))
        // Fine location granted with storage denied keeps the switch on.
        assertTrue(switch("useLocation").isChecked)
        press(R.id.okButton)

        // Reopening after OK shows the switch still on, so the change was kept.
        open("Data", DataPreferencesFragment::class.java, R.string.data_menu_title)
        assertFalse(switch("downloadPicturesWifiOnly").isChecked)
        click("downloadPicturesWifiOnly")
        assertTrue(stored("Download_Pictures_Wifi_Only"))
        press(R.id.okButton)
        open("Data", DataPreferencesFragment::class.java, R.string.data_menu_title)
        assertTrue(switch("downloadPicturesWifiOnly").isChecked)
    }

    @Test
    fun cancelPutsBackTheOpeningValues() {
        open("Data", DataPreferencesFragment::class.java, R.string.data_menu_title)
        // No value is seeded, yet the switch starts checked. Cancel restores the value stored when
        // the screen opened (true), even though the click had stored false.
        assertTrue(switch("downloadPictures").isChecked)
        click("downloadPictures")
        assertFalse(stored("Download_Pictures"))
        press(R.id.cancelButton)
        assertTrue(stored("Download_Pictures"))
        open("Data", DataPreferencesFragment::class.java, R.string.data_menu_title)
        assertTrue(switch("downloadPictures").isChecked)
    }

    @Test
    fun darkThemeRecreatesSettingsOnLookAndMainActivityWithTheDarkTheme() {
        open("Look", LookAndFeelFragment::class.java, R.string.look_and_feel_menu_title)
        val (oldSettings, oldMain) = settings.get() to main.get()
        // Turning the switch on stores the flag and sets AppThemeDark as the new theme.
        // SettingsMenu is recreated as a new instance that reopens on the Look screen.
        click("darkTheme")
        TestSupport.idle()
        assertTrue(stored("Use_Dark_Theme"))
        assertEquals(R.style.AppThemeDark, ThemeUtil.getNewTheme())
        assertNotSame(oldSettings, settings.get())
        assertEquals(R.style.AppThemeDark, settings.get().themeResId)
        assertTrue(screen() is LookAndFeelFragment)
        assertTrue(switch("darkTheme").isChecked)

        // MainActivity picks up the theme change on resume and is recreated with the dark theme.
        main.pause().resume()
        TestSupport.idle()
        assertNotSame(oldMain, main.get())
        assertEquals(R.style.AppThemeDark, main.get().themeResId)
    }
}
