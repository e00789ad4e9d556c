/*
 * Hosts the event browser: it applies the saved theme, counts app opens, asks the server for the
 * minimum version, fills the map from category title to id, and places a VenueFragment on a fresh
 * start. Location fixes come from the LocationManager into onLocationChanged, which writes them
 * into the shared Coordinates and into the shared EventSearch held in currentList. The companion
 * object keeps state for the whole process, such as the coordinates, the current search, the
 * result collection and the version flag. It also holds helpers that fragments and listeners call,
 * such as loadEvents and the warning and update dialogs. A denied permission sets
 * permissionDenied, and onResume checks it before starting location updates again.
 */
package com.tallavex.cabinfever

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tallavex.cabinfeverapi.EventSearch
import com.tallavex.cabinfeverapi.Event
import com.tallavex.cabinfeverapi.ImageDownloadTask
import com.google.android.gms.ads.MobileAds
import com.tallavex.cabinfever.update.MinVersionTask

/**
 * The activity is its own LocationListener and also receives the advanced search term and the
 * minimum version result. So the LocationManager, AdvancedSearchFragment and MinVersionTask all
 * call back into this instance.
 */
class MainActivity : AppCompatActivity(), LocationListener, AdvancedSearchFragment.OnSearchDefinedListener, MinVersionTask.OnMinVersionReturnedListener {
    // Category titles mapped to their ids
    private val categoryIds = HashMap<String, Int>()
    /**
     * Set by onSearchDefined and read by fragments through isSearchActive; apart from that, only
     * setSearchActive changes it.
     */
    private var searchActive = false
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private val permissionRequestCode = 123
    /**
     * True when the instance is rebuilt from a saved state that carries the rotated flag, which
     * stops onCreate from adding a second VenueFragment.
     */
    private var restored = false
    private var versionName = ""
    /**
     * Set only when the installed version name differs from the stored one; otherwise it stays 0.
     */
    private var versionCode = 0
    /**
     * Once any requested permission is denied, onResume stops calling startLocationUpdates for the
     * life of this instance.
     */
    private var permissionDenied = false
    /**
     * Theme resource applied in onCreate; onResume compares it with ThemeUtil's pending theme to
     * decide whether to recreate.
     */
    private var themeId = 0
    private var searchTerm = ""

    @TargetApi(Build.VERSION_CODES.M)
    private fun requestLocationPermission() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        // Runtime permissions exist from API 23; on older versions nothing is asked here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                val dialogBuilder = AlertDialog.Builder(this)
                // On the first request an explanation dialog is shown instead, and its OK handler
                // receives the editor; later calls ask the system directly.
                val isFirst = prefs.getBoolean("First_Permission_Request", true)
                if (isFirst) {
                    dialogBuilder.setTitle("Request Permissions")
                    dialogBuilder.setMessage(this.resources.getString(R.string.app_name) +
                            " needs some permissions to work properly. " +
                            "If you deny these permissions, some feature might not work properly.")
                    // Not cancelable, so the user can only leave the dialog through OK.
                    dialogBuilder.setCancelable(false)
                    dialogBuilder.setPositiveButton(android.R.string.ok, PermissionRequestListener(this, editor))
                    dialogBuilder.show()
                }
                else {
                    // The request is asynchronous, and its answer arrives in
                    // onRequestPermissionsResult under permissionRequestCode.
                    requestPermissions(arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
                }
            }
        }
    }

    /**
     * This state belongs to the class, not to one activity. It survives recreation on rotation or
     * theme change and is shared with fragments and listeners.
     */
    companion object {
        private var coordinates: Coordinates? = Coordinates()
        private var locationManager: LocationManager? = null
        private var currentList: EventSearch? = null
        /**
         * Written by checkMinVersion and read through isVersionOk.
         */
        fun setVersionOk(value: Boolean) { versionOk = value }
        fun showUpdateRequired(activity: Activity) {
            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.setTitle(activity.resources.getString(R.string.update_required_title))
            dialogBuilder.setMessage(activity.resources.getString(R.string.update_required_message))
            dialogBuilder.setCancelable(false)
            dialogBuilder.setPositiveButton(android.R.string.ok, UpdateRequiredListener(activity))
            dialogBuilder.setNegativeButton(android.R.string.cancel, FinishActivityListener(activity))
            dialogBuilder.show()
        }
        private var bestProvider: String? = null
        /**
         * When true, the next onResume shows the warning dialog once and then clears the flag.
         */
        private var warningPending = false
        private var versionOk = true
        /**
         * A single EventCollection for the process: loadEvents adds to it and RefreshListener
         * clears it.
         */
        private val resultManager = EventCollection()
        val isVersionOk: Boolean
            get() = Companion.versionOk
        /**
         * Reads Use_Dark_Theme, falling back to the bool resource, and returns the matching style;
         * callers apply it before inflating views.
         */
        fun getThemeResource(context: Context): Int {
            val useDarkTheme = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Use_Dark_Theme", context.resources.getBoolean(R.bool.default_use_dark_theme))
            return if (!useDarkTheme) {
                R.style.AppTheme
            }
            else {
                R.style.AppThemeDark
            }
        }
        fun getSearchTerm(activity: MainActivity): String {
            return activity.searchTerm
        }
        fun setSearchTerm(activity: MainActivity, searchTerm: String) {
            activity.searchTerm = searchTerm
        }
        fun getPermissionRequestCode(activity: MainActivity): Int {
            return activity.permissionRequestCode
        }
        fun getCurrentList(): EventSearch? {
            return currentList
        }
        fun setCurrentList(currentList: EventSearch?) {
            Companion.currentList = currentList
        }
        fun getCoordinates(): Coordinates? {
            return coordinates
        }
        /**
         * Returns false both when there is no active network and when one exists but is not
         * connected.
         */
        fun isNetworkConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return (activeNetwork != null) && activeNetwork.isConnected
        }
        fun getResultManager(): EventCollection {
            return resultManager
        }
        fun showWarningDialog(context: Context) {
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(context.resources.getString(R.string.dialog_warning_title))
            dialogBuilder.setMessage(context.resources.getString(R.string.dialog_warning_message))
            dialogBuilder.setPositiveButton(android.R.string.ok, DismissAlertListener)
            dialogBuilder.show()
        }
        fun hasPermission(context: Context, permission: String): Boolean {
            val result = context.checkCallingOrSelfPermission(permission)
            return result == PackageManager.PERMISSION_GRANTED
        }
        fun setupRefreshLayout(context: Context, swipeRefreshLayout: SwipeRefreshLayout) {
            swipeRefreshLayout.setColorSchemeResources(R.color.DarkRed, R.color.CFRed, R.color.Red);
        }
        fun showNotConnectedDialog(context: Context) {
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(context.resources.getString(R.string.dialog_warning_title))
            dialogBuilder.setMessage(context.resources.getString(R.string.dialog_not_connected_message))
            dialogBuilder.setPositiveButton(android.R.string.ok, DismissDialogListener)
            dialogBuilder.show()
        }
        /**
         * Adds the whole list to the collection first, then handles the image of each event in
         * turn.
         */
        fun loadEvents(context: Context, events: List<Event>, manager: EventCollection) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)

            if (!events.isEmpty()) {
                manager.addEvents(events)

                for (event in events) {
                    // An image is fetched unless the URL and extension are both blank, or both
                    // equal the word empty. For example, a URL with a blank extension passes both
                    // tests.
                    if ((event.getImageUrl() != "" || event.getImgExtension() != "") && (event.getImageUrl() != "empty" || event.getImgExtension() != "empty")) {
                        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val wiFiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        // The settings are read again for each event. A download needs
                        // Download_Pictures on and, when the Wi-Fi-only setting is on, a connected
                        // Wi-Fi network.
                        val shouldDownload = prefs.getBoolean("Download_Pictures", context.resources.getBoolean(R.bool.default_download_pictures))
                        val downloadWifi = prefs.getBoolean("Download_Pictures_Wifi_Only", context.resources.getBoolean(R.bool.default_download_pictures_wifi_only))
                        if (shouldDownload) {
                            if (!downloadWifi || wiFiNetwork.isConnected) {
                                ImageDownloadTask(event).execute(event.getImageUrl())
                            }
                        }
                    } else if (prefs.getBoolean("Use_Default_Image", context.resources.getBoolean(R.bool.default_use_default_image))) {
                        event.setImage(BitmapFactory.decodeResource(context.applicationContext.resources, R.drawable.cf_official_feature))
                    }
                }
            } else {
                // An empty list only prints a message to standard output, and only in debug mode.
                if (context.resources.getBoolean(R.bool.default_debug_mode)) {
                    println("Error: something went wrong")
                }
            }
        }
        /**
         * Compares the installed versionCode with minVersion. For example, 10 against 12 records
         * false and returns false. An equal or higher code, or any failure reading package info,
         * records true and returns true.
         */
        fun checkMinVersion(context: Context, minVersion: Int): Boolean {
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val versionCode = pInfo.versionCode
                if (versionCode < minVersion) {
                    setVersionOk(false)
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setVersionOk(true)
            return true
        }
        val deviceName: String
            get() {
                val manufacturer = Build.MANUFACTURER;
                val model = Build.MODEL + " - " + Build.DEVICE;
                // With manufacturer Acme, model Acme X1 and device x1, the result is Acme X1 - x1.
                // With model X1, the result is also Acme X1 - x1, this time through the prefix
                // branch.
                return if (model.contains(manufacturer)) {
                    model
                } else {
                    "$manufacturer $model"
                }
            }
    }

    /**
     * Filled in onCreate; the keys are localised category titles, so lookups must use the same
     * string resources.
     */
    fun getCategoryIds(): HashMap<String, Int> {
        return this.categoryIds
    }

    private fun trackAppOpens() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        versionName = ""
        var code = 0
        try {
            versionName = this.packageManager.getPackageInfo(this.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.v("Exception caught: ", e.message)
        }
        val previousVersion = prefs.getString("AppVersion", "")
        var openCount = prefs.getInt("OpenCount", 0)

        // Counting stops at 6. Opens 1 to 5 raise the stored count by one each, the sixth open
        // raises it to 6, and later opens leave it there.
        if (openCount <= 5) {
            openCount++
            editor.putInt("OpenCount", openCount).apply()
        }
        // The feedback dialog appears only on the open that brings the count to 5, and on that
        // open the version check below is skipped.
        if (openCount == 5) {
            val feedbackDialogFragment = FeedbackDialog(this)
            feedbackDialogFragment.show()
        } else {
            // A version name that differs from the stored one, including the first run when none
            // is stored, resets the count to 1. The feedback dialog then returns four opens later.
            if (versionName != previousVersion) {
                editor.putString("AppVersion", versionName)
                editor.putInt("OpenCount", 1)
                editor.apply()
                try {
                    code = this.packageManager.getPackageInfo(this.packageName, 0).versionCode
                }
                catch (ex : Exception) {
                    // The version code stays 0 if it can't be read.
                }
                versionCode = code
            }
        }
    }

    /**
     * Runs only when Use_Location is on. It creates the shared coordinates if needed, starts the
     * permission flow, applies the last known fix and registers for updates.
     */
    private fun startLocationUpdates() {
        var location: Location? = null
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (prefs.getBoolean("Use_Location", this.resources.getBoolean(R.bool.default_use_location))) {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (coordinates == null)
                coordinates = Coordinates()
            try {
                // This only starts the permission flow. While the permission is missing, the calls
                // below can throw a SecurityException, which is caught, and the next onResume
                // tries again.
                requestLocationPermission()
                val ctr = Criteria()
                // The empty Criteria with false lets the choice include disabled providers.
                bestProvider = locationManager?.getBestProvider(ctr, false)
                if (bestProvider != null)
                    location = locationManager?.getLastKnownLocation(bestProvider!!)
                // The last known fix is applied at once, so the coordinates are set before the
                // first update arrives.
                if (location != null) {
                    onLocationChanged(location)
                }
                if (bestProvider != null)
                    // A zero interval and zero distance ask for every update the provider
                    // delivers, sent to this activity's onLocationChanged.
                    locationManager?.requestLocationUpdates(bestProvider!!, 0L, 0f, this)
            } catch (e: SecurityException) {
                e.printStackTrace()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView so the layout inflates with it.
        this.themeId = getThemeResource(this);
        setTheme(themeId)

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        setContentView(R.layout.activity_main)

        trackAppOpens()
        // Runs asynchronously, and the result comes back in onMinVersionReturned.
        MinVersionTask().setOnMinVersionReturnedListener(this).execute()

        EventAdapter.setDebugLogging(this.resources.getBoolean(R.bool.default_debug_mode))
        // Each localised category title maps to the numeric id that callers of getCategoryIds look
        // up.
        categoryIds[this.resources.getString(R.string.title_arts_and_literature)] = 2
        categoryIds[this.resources.getString(R.string.title_business_and_professional)] = 3
        categoryIds[this.resources.getString(R.string.title_cafes_and_bars)] = 9
        categoryIds[this.resources.getString(R.string.title_education_and_training)] = 4
        categoryIds[this.resources.getString(R.string.title_health_and_wellness)] = 6
        categoryIds[this.resources.getString(R.string.title_hobbies_and_recreation)] = 8
        categoryIds[this.resources.getString(R.string.title_music_and_bands)] = 7
        categoryIds[this.resources.getString(R.string.title_international_and_culture)] = 28
        categoryIds[this.resources.getString(R.string.title_religious_and_spiritual)] = 25
        categoryIds[this.resources.getString(R.string.title_restaurants_and_food)] = 5
        categoryIds[this.resources.getString(R.string.title_retail_and_sales)] = 11
        categoryIds[this.resources.getString(R.string.title_sports_and_games)] = 10
        categoryIds[this.resources.getString(R.string.title_travel_and_sightseeing)] = 27
        categoryIds[this.resources.getString(R.string.title_volunteer_and_nonprofit)] = 12
        categoryIds[this.resources.getString(R.string.title_featured)] = 23

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("rotated")) {
                restored = savedInstanceState.getBoolean("rotated")
            }
        }

        // On recreation the fragment manager restores the existing fragments, so adding one here
        // would stack a second VenueFragment.
        if (!restored) {

            val venueFragmentContainer = supportFragmentManager.beginTransaction()
            val venueFragment = VenueFragment()
            venueFragmentContainer.add(R.id.fragment_layout, venueFragment)
            venueFragmentContainer.commit()
        }
        supportFragmentManager.addOnBackStackChangedListener(BackStackListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marks every saved state so that onCreate can tell a recreation from a fresh start.
        outState.putBoolean("rotated", true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        when (item.itemId) {
            R.id.action_settings -> {
                val settingsIntent = Intent(this, SettingsMenu::class.java)
                startActivityForResult(settingsIntent, 0)
                return true
            }
            R.id.search -> {
                // Uses the search of the VenueFragment on screen if there is one, otherwise
                // the shared currentList.
                val shownFragment = this.supportFragmentManager.findFragmentById(R.id.fragment_layout)
                var eventSearch: EventSearch? = null
                when (shownFragment) {
                    is VenueFragment -> {
                        eventSearch = shownFragment.apiClient()
                    }
                    else -> {
                        eventSearch = currentList
                    }
                }
                val searchFragmentContainer = supportFragmentManager.beginTransaction()
                // The search fragment is added on top of the current one and put on the back
                // stack, so Back removes it.
                val searchFragment = AdvancedSearchFragment(eventSearch!!)
                searchFragmentContainer.addToBackStack("")
                searchFragmentContainer.add(R.id.fragment_layout, searchFragment)
                searchFragmentContainer.commit()
                return true
            }
            R.id.Rate -> {
                // FunctionCalled is stored before the feedback dialog opens.
                editor.putBoolean("FunctionCalled", true)
                editor.apply()
                val feedbackDialog = FeedbackDialog(this)
                feedbackDialog.show()
                return true
            }
            R.id.Share -> {
                val sendIntent = Intent(android.content.Intent.ACTION_SEND)
                // Plain-text share carrying the app name, description and link as subject, title
                // and body, offered through a chooser.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                sendIntent.type = "text/plain"
                val message = "Check out " + this.resources.getString(R.string.app_name) + " for Android! " + this.resources.getString(R.string.app_description) + "\n\n"
                val title = this.resources.getString(R.string.app_name) + " Android App"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
                sendIntent.putExtra(Intent.EXTRA_TITLE, title)
                sendIntent.putExtra(Intent.EXTRA_TEXT, message + "http://bit.ly/example-app")
                sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, "http://bit.ly/example-app")
                startActivity(Intent.createChooser(sendIntent, "Share via"))
                return true
            }
            R.id.OtherApps -> {
                val appsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))
                startActivity(appsIntent)
                return true
            }
            R.id.visit_website -> {
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.website.example"))
                startActivity(webIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun isSearchActive(): Boolean {
        return searchActive
    }

    fun setSearchActive(value: Boolean) {
        searchActive = value
    }

    /**
     * Writes the fix into the shared coordinates and into the shared search, so the next query
     * uses the new position.
     */
    override fun onLocationChanged(location: Location) {
        val lat = location.latitude
        val lng = location.longitude
        if (coordinates == null)
            coordinates = Coordinates()
        coordinates!!.latitude = lat
        coordinates!!.longitude = lng
        Companion.currentList!!.setLatitude(coordinates!!.latitude)
        Companion.currentList!!.setLongitude(coordinates!!.longitude)
    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onDestroy() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        try {
            // Updates are removed only when Use_Location is on, the same condition under which
            // startLocationUpdates registers them.
            if (prefs.getBoolean("Use_Location", resources.getBoolean(R.bool.default_use_location))) {
                locationManager?.removeUpdates(this)
            }
        }
        catch(e : SecurityException) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // A value of -1 counts as no pending theme. Any other value that differs from the theme
        // applied in onCreate recreates the activity, and onCreate then reads the theme again.
        if(ThemeUtil.getNewTheme() != -1 && themeId != ThemeUtil.getNewTheme()) {
            // Theme was changed.
            setTheme(ThemeUtil.getNewTheme())
            recreate()
        }

        // Registers location updates on every resume until a permission has been denied.
        if(!permissionDenied)
            startLocationUpdates()

        if(warningPending) {
            showWarningDialog(this)
            warningPending = false;
        }
    }

    public override fun onStop() {
        super.onStop()
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }

    /**
     * Called by AdvancedSearchFragment with the plain text; it stores the term and marks the
     * search as active.
     */
    override fun onSearchDefined(plainSearchTerm: String) {
        searchActive = true
        searchTerm = plainSearchTerm
    }

    /**
     * Below the server's minimum version the update-required dialog is shown.
     */
    override fun onMinVersionReturned(minVersion: Int) {
        if (!checkMinVersion(this, minVersion)) {
            showUpdateRequired(this)
        }
    }

    /**
     * A single denied permission in the result sets the denied flag, while a fully granted result
     * leaves the flag unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == permissionRequestCode) {
            for (r in grantResults) {
                if(r != PackageManager.PERMISSION_GRANTED) {
                    // One of the permissions was denied.
                    this.permissionDenied = true
                    break
                }
            }
        }
    }
}
