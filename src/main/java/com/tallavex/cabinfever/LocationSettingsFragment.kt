/*
 * Builds the location settings screen with two switch preferences and asks for the fine location
 * permission when the location switch is clicked while that permission is missing. Clicks reach
 * onItemClicked through the listener registered in onCreate. The system's answer comes back
 * through onRequestPermissionsResult and is matched by the request code. A refused location grant
 * turns the switch off through notifyPreferenceChanged.
 */
package com.tallavex.cabinfever

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.SwitchPreference
import java.util.HashMap

class LocationSettingsFragment: BasePreferenceFragment(), BasePreferenceFragment.OnItemClickedListener {

    /**
     * Shared by requestPermissions and onRequestPermissionsResult; results with any other code are
     * ignored.
     */
    private val permissionRequestCode = 120
    private var viewCache: HashMap<Any, Any?>? = null

    @TargetApi(23)
    private fun requestLocationPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {
                // Storage is requested together with location, so the result arrays can hold two
                // entries, each checked by position.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                    ),
                    permissionRequestCode
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.location_menu)
        setTitleRes(R.string.location_menu_title)

        addPreference("useLocation",
            "Use_Location",
            resources.getBoolean(R.bool.default_use_location))

        addPreference("useMetric",
            "Use_Metric",
            resources.getBoolean(R.bool.default_use_metric))

        addClickListener(this)
    }

    /**
     * A denied fine location permission turns useLocation off; a denied storage permission does
     * not. An empty grantResults, as on a cancelled request, leaves the switch unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode){
            permissionRequestCode ->
                for ((index, item) in grantResults.withIndex()){
                    if (item != PackageManager.PERMISSION_GRANTED && permissions[index] == Manifest.permission.ACCESS_FINE_LOCATION) {
                        val preference = findPreference("useLocation") as SwitchPreference
                        notifyPreferenceChanged(preference.key, false)
                        break
                    }
                }
        }
    }


    /*
     * The only reason this method is overridden is to provide a hook for when
     * the location permission is toggled so that it can be determined whether
     * to inquire about the permission.
     */
    override fun onItemClicked(preference: Preference) {
        // The SDK check comes first because checkSelfPermission only exists from API 23.
        if (preference.key == "useLocation" && Build.VERSION.SDK_INT >= 23
            && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(preference.context)
        } else {
            preference.onPreferenceClickListener
        }
    }

    override fun clearData() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearData()
    }
}
