/*
 * Drives MainActivity under Robolectric against the stub server and checks what it shows and
 * starts: the first page of event rows, the feedback dialog, menu intents, the minimum-version
 * check, the location permission flow and row distances. setUp runs before each test, resetting
 * the stub server's minimum version and the record of shown dialogs. Most tests seed the default
 * shared preferences before launching. Dialog and intent checks read Robolectric's latest dialog
 * and next started activity, so the order of clicks and reads matters.
 */
package com.tallavex.cabinfever

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.dialog.IdRes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app's default shared preferences; tests write here before launch to choose which
     * start-up path the activity takes.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        TestSupport.setUp()
        // Clears the latest dialog, so getLatestDialog sees only dialogs shown in the current
        // test.
        ShadowDialog.reset()
    }

    /**
     * setup() drives create, start and resume, so the activity is on screen when this returns. The
     * controller is returned so tests can pause and resume it later.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun startShowsTheFirstPageOfEvents() {
        val activity = launch().get()
        val rows = TestSupport.rows(activity.findViewById<RecyclerView>(R.id.event_list))
        // All five rows bind because TestSupport.rows lays the list out on a 20000-pixel-tall
        // screen.
        assertEquals(5, rows.size)
        val first = rows[0]
        assertEquals("Jazz Night at the Drift", TestSupport.text(first, R.id.event_title))
        assertEquals("Jan 16, 2026", TestSupport.text(first, R.id.event_date))
        assertEquals("8:00 PM - 11:00 PM", TestSupport.text(first, R.id.event_time))
        assertEquals("The Drift Cafe", TestSupport.text(first, R.id.event_location))
        assertEquals("45 Harbor Avenue", TestSupport.text(first, R.id.event_address))
        assertEquals("Price: $5.00", TestSupport.text(first, R.id.event_price))
    }

    @Test
    fun feedbackDialogOnTheFifthOpenAndItsButtons() {
        // Location is turned off so the latest dialog is the feedback one, not the location
        // explanation a default launch shows. OpenCount starts at 4 and reads 6 after this single
        // launch.
        prefs.edit().putBoolean("Use_Location", false).putString("AppVersion", "1.0").putInt("OpenCount", 4).commit()
        val activity = launch().get()
        val dialog = ShadowDialog.getLatestDialog() as FeedbackDialog
        assertTrue(dialog.isShowing)
        assertEquals(6, prefs.getInt("OpenCount", 0))
        dialog.findViewById<Button>(IdRes.positiveButton).performClick()
        // Positive opens the store page for the app's package, read from the application's started
        // activities.
        assertEquals("market://details?id=com.tallavex.cabinfever", shadowOf(app).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)

        // Reopened from the Rate menu item, the dialog hides its update sentence.
        shadowOf(activity).clickMenuItem(R.id.Rate)
        val rated = ShadowDialog.getLatestDialog() as FeedbackDialog
        assertEquals(android.view.View.GONE, rated.findViewById<TextView>(R.id.updateSentence).visibility)
        // Negative sends a plain-text ACTION_SEND whose body includes the device name.
        rated.findViewById<Button>(IdRes.negativeButton).performClick()
        val email = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("text/plain", email.type)
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains(MainActivity.deviceName))
        assertFalse(rated.isShowing)

        shadowOf(activity).clickMenuItem(R.id.Rate)
        val later = ShadowDialog.getLatestDialog() as FeedbackDialog
        // Neutral only closes the dialog; no activity is started.
        later.findViewById<Button>(IdRes.neutralButton).performClick()
        assertFalse(later.isShowing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun menuShareOtherAppsAndWebsiteStartTheirIntents() {
        prefs.edit().putBoolean("Use_Location", false).commit()
        val activity = launch().get()
        // Share goes through a chooser that wraps the real share intent in EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.Share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Check out Cabin Fever"))
        shadowOf(activity).clickMenuItem(R.id.OtherApps)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity).clickMenuItem(R.id.visit_website)
        assertEquals("http://www.website.example", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun minimumVersionAboveTheInstalledOneRequiresAnUpdate() {
        prefs.edit().putBoolean("Use_Location", false).commit()
        // A minimum version of 5, above the installed one, makes launch show the update-required
        // dialog. idle lets the posted work finish before the dialog is read.
        TestSupport.setMinVersion("5")
        val activity = launch().get()
        TestSupport.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.update_required_message), message(dialog))
        assertFalse(MainActivity.isVersionOk)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals("market://details?id=com.tallavex.cabinfever", shadowOf(activity).nextStartedActivity.dataString)
        // Negative closes the app by finishing the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.idle()
        assertTrue(activity.isFinishing)

        // "1" is not above the installed version, and "not a number" does not parse. Both leave no
        // dialog and the flag true. setVersionOk(true) undoes the false left by the first launch.
        for (answer in listOf("1", "not a number")) {
            ShadowDialog.reset()
            TestSupport.setMinVersion(answer)
            MainActivity.setVersionOk(true)
            launch()
            TestSupport.idle()
            assertEquals(null, ShadowDialog.getLatestDialog())
            assertTrue(MainActivity.isVersionOk)
        }
    }

    @Test
    fun locationExplanationThenRequestsAndDenialStopsRetries() {
        // With no Use_Location seeded, launch first shows an explanation dialog. Its positive
        // button requests fine location with code 123 and stores First_Permission_Request as
        // false.
        val controller = launch()
        val activity = controller.get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(123, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertFalse(prefs.getBoolean("First_Permission_Request", true))

        ShadowDialog.reset()
        // Because First_Permission_Request is now false, this launch skips the explanation and
        // requests the permission directly.
        val secondController = launch()
        val second = secondController.get()
        assertEquals(null, ShadowDialog.getLatestDialog())
        val direct = shadowOf(second).lastRequestedPermission
        assertEquals(123, direct.requestCode)
        // Without a denial every resume asks again; after one, this activity stops asking.
        controller.pause().resume()
        assertNotSame(request, shadowOf(activity).lastRequestedPermission)
        // The denial goes only to the second activity, so its next resume keeps the same last
        // request.
        second.onRequestPermissionsResult(123, direct.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        secondController.pause().resume()
        assertSame(direct, shadowOf(second).lastRequestedPermission)
    }

    @Test
    fun lastKnownLocationFeedsTheRowDistances() {
        // Grants the permission and gives every provider the same fix, so whichever provider the
        // activity queries has a last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in manager.allProviders) {
            shadowOf(manager).simulateLocation(Location(provider).apply { latitude = 46.7867; longitude = -92.1005 })
        }
        val activity = launch().get()
        val rows = TestSupport.rows(activity.findViewById(R.id.event_list))
        // A delta of 0.0 requires the exact latitude that was simulated.
        assertEquals(46.7867, MainActivity.getCoordinates()!!.latitude!!, 0.0)
        assertTrue(TestSupport.text(rows[0], R.id.event_distance).endsWith("mi"))
    }
}
