/*
 * Preference screen built from the data_menu XML with its own title. It passes two
 * picture-download keys to addPreference, and their defaults come from bool resources.
 */
package com.tallavex.cabinfever

import android.os.Bundle
import java.util.HashMap

class DataPreferencesFragment: BasePreferenceFragment() {

    private var viewCache: HashMap<Any, Any?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.data_menu)
        setTitleRes(R.string.data_menu_title)

        addPreference("downloadPictures",
            "Download_Pictures",
            resources.getBoolean(R.bool.default_download_pictures))

        addPreference("downloadPicturesWifiOnly",
            "Download_Pictures_Wifi_Only",
            resources.getBoolean(R.bool.default_download_pictures_wifi_only))
    }

    override fun clearData() {
        viewCache?.clear()
    }
}
