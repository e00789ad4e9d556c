/*
 * Shows a preference screen whose entries are tied to the default SharedPreferences. addPreference
 * loads each stored value into both values and overrides, then installs a PreferenceValueListener
 * that saves later edits and passes them to the OnValueChangedListeners. All collections exist
 * only between onAttach and onDetach, so every method that uses them must run inside that window.
 * setTitle and setShowButtons must run before onCreateView, which picks the layout. OK asks for a
 * backup and closes; Cancel replays overrides through commitChanges.
 */
package com.tallavex.cabinfever

import android.app.Activity
import android.app.Fragment
import android.app.backup.BackupManager
import android.content.Context
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.SwitchPreference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar

open class BasePreferenceFragment : PreferenceFragment() {


    /**
     * Every edit made through a PreferenceValueListener is passed to these; the list is public so
     * the listener classes can iterate it.
     */
    var changeListeners: ArrayList<OnValueChangedListener>? = null
    var clickListeners: ArrayList<OnItemClickedListener>? = null
    private var parentView: View? = null
    private var changed: Boolean = false
    /**
     * Entries come from addPreference and addSubScreen and may be null when a key is not in the
     * inflated XML; the listener setters only search this list.
     */
    private var preferenceList: ArrayList<Preference?>? = null
    var values: HashMap<String?, Any?>? = null
    /**
     * Values as loaded by addPreference or later set by putValue; commitChanges writes these back
     * for any key whose current value is a different object.
     */
    private var overrides: HashMap<String?, Any?>? = null
    /**
     * Maps a preference key to the SharedPreferences key it is stored under.
     */
    private var saveKeys: HashMap<String?, String?>? = null
    private var title: String = ""
    private var showButtons = true


    /**
     * Searches registered preferences by key first and falls back to the framework lookup;
     * preferenceList must be non-null, so this only works while attached.
     */
    override fun findPreference(charSequence: CharSequence?): Preference? {
        for (p in preferenceList!!) {
            if (p?.key == charSequence) return p!!
        }
        return super.findPreference(charSequence)
    }

    /**
     * Both attach overloads build fresh, empty collections, so state never carries over from an
     * earlier attachment.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        changeListeners = ArrayList()
        clickListeners = ArrayList()
        preferenceList = ArrayList()
        overrides = HashMap()
        values = HashMap()
        saveKeys = HashMap()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // showButtons is read here, so it has to be set before the view is created.
        if (!showButtons)
            parentView = inflater.inflate(R.layout.preference_no_buttons, container, false)
        else {
            parentView = inflater.inflate(R.layout.preference_buttons_ok_cancel, container, false)
            val okButton = parentView!!.findViewById<Button>(R.id.okButton)
            val cancelButton = parentView!!.findViewById<Button>(R.id.cancelButton)
            cancelButton.setOnClickListener(CancelClickListener(this))

            okButton.setOnClickListener(OkClickListener(this))
        }
        // Both layouts must contain a toolbar with this id, since its title is set without a null
        // check.
        val bar = parentView!!.findViewById<Toolbar>(R.id.toolbar)
        bar.title = title
        return parentView
    }


    /**
     * Needs resources, so call only once attached.
     */
    fun setTitleRes(titleRes: Int) {
        title = this.resources.getString(titleRes)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        changeListeners = ArrayList()
        clickListeners = ArrayList()
        preferenceList = ArrayList()
        overrides = HashMap()
        values = HashMap()
        saveKeys = HashMap()
    }


    /**
     * After this, any method that dereferences these collections with !! throws.
     */
    override fun onDetach() {
        super.onDetach()
        changeListeners = null
        clickListeners = null
        preferenceList = null
        overrides = null
        values = null
        saveKeys = null
    }

    /**
     * Edits were already written by PreferenceValueListener as they happened, so this only asks
     * for a backup and leaves the screen.
     */
    fun saveAndClose() {
        if (this.parentView!!.context.packageName != null)
            BackupManager.dataChanged(this.parentView!!.context.packageName)

        closeScreen()
    }

    private fun closeScreen() {
        // A screen opened by SubScreenClickListener sits on the back stack and is popped; the root
        // screen has no entry, so the activity finishes instead.
        if (fragmentManager?.backStackEntryCount ?: 0 > 0)
            fragmentManager?.popBackStackImmediate()
        else
            activity.finish()
    }

    fun setChanged(changed: Boolean) {
        this.changed = changed
    }

    fun isChanged(): Boolean {
        return changed
    }

    fun setTitle(title: String) {
        this.title = title
    }


    /**
     * The preferences XML must already be added, so that findPreference can resolve key before the
     * click listener is attached.
     */
    fun addSubScreen(key: String, fragment: Fragment) {
        preferenceList!!.add(findPreference(key))
        setClickListener(key, SubScreenClickListener(this, key, fragment))
    }

    fun setShowButtons(showButtons: Boolean) {
        this.showButtons = showButtons
    }

    /**
     * For a non-inverted switch loaded as true and then turned off, values holds false and
     * overrides holds true, so true is passed to its listener and saved again before closing.
     */
    fun commitChanges() {
        for (p in preferenceList!!) {
            // Identity comparison: an untouched key still has the same object in both maps from
            // addPreference, and a sub-screen key has null in both, so both are skipped.
            if (getValue(p?.key) !== getOverride(p?.key)) {
                notifyPreferenceChanged(p?.key, getOverride(p?.key))
            }
        }

        closeScreen()
    }

    fun getValue(key: String?): Any? {
        var o: Any? = null
        if (values!!.containsKey(key)) {
            o = values!![key]
        }
        return o
    }

    /**
     * Drops null values; otherwise it fires the change listener of the preference with this key,
     * but only when newValue differs by equals from the stored value.
     */
    fun notifyPreferenceChanged(key: String?, newValue: Any?) {

        if (newValue != null) {
            for (p in preferenceList!!) {
                if ((getValue(key) != newValue) && p?.key == key && p?.onPreferenceChangeListener != null) {
                    val listener = p.onPreferenceChangeListener
                    listener?.onPreferenceChange(p, newValue)
                }
            }
        }
    }

    /***
     * @param key           Preference key from the preference XML
     * @param saveString    Key to save preference in default preferences, defaults to preference key
     * @param defValue      Value used when nothing has been saved yet
     * @param invertResult  Store the inverse of boolean values
     */
    fun addPreference(key: String, saveString: String = key,
                      defValue: Any? = null, invertResult: Boolean = false) {
        //We build these as we go along
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // One editor is kept by the listener for later writes, and each put is applied
        // immediately.
        val editor = prefs.edit()
        var value: Any? = defValue
        //Value should preference if it exists, otherwise the default
        if (defValue is Boolean) {
            // The runtime type of defValue picks the getter; a defValue of any other type is used
            // as it is without reading storage.
            value = prefs.getBoolean(saveString, defValue)
        } else if (defValue is String) {
            value = prefs.getString(saveString, defValue)
            try {
                val pref = findPreference(key)
                if (pref is EditTextPreference) {
                    pref.text = value
                    pref.summary = value
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (defValue is Long) {
            value = prefs.getLong(saveString, defValue)
        } else if (defValue is Float) {
            value = prefs.getFloat(saveString, defValue)
        } else if (defValue is Int) {
            value = prefs.getInt(saveString, defValue)
        }

        // A null defValue reaches this point unchanged and throws, so every key needs a non-null
        // default.
        overrides!![key] = value!!
        values!![key] = value
        // The preference has to be in preferenceList before its listeners are set, because
        // setChangeListener and setClickListener search only this list.
        preferenceList!!.add(findPreference(key))
        saveKeys!![key] = saveString
        val pref = findPreference(key)
        // A switch needs a Boolean default, otherwise this cast fails.
        if(pref is SwitchPreference){
            pref.isChecked = value as Boolean
        }
        //SET OUR LISTENER to change it everywhere when edited
        setChangeListener(key, PreferenceValueListener(this, key, invertResult, editor, saveString))
        //SET OUR LISTENER to notify click listeners when clicked
        setClickListener(key, NotifyClickListener(this))
        //Initialize this preference
        notifyPreferenceChanged(key, value)
    }

    /**
     * Only the first matching entry gets the listener.
     */
    private fun setChangeListener(key: String, listener: Preference.OnPreferenceChangeListener) {
        for (p in preferenceList!!) {
            if (p?.key == key) {
                p.onPreferenceChangeListener = listener
                break
            }
        }
    }

    private fun setClickListener(key: String, listener: Preference.OnPreferenceClickListener) {
        for (p in preferenceList!!) {
            if (p?.key == key) {
                p.onPreferenceClickListener = listener
                break
            }
        }
    }

    /**
     * Only the override changes, so the new value is applied when commitChanges runs.
     */
    fun putValue(key: String, newValue: Any) {
        overrides!![key] = newValue
    }

    fun getOverride(key: String?): Any? {
        var o: Any? = null
        if (overrides!!.containsKey(key)) {
            o = overrides!![key]
        }
        return o
    }

    fun addChangeListener(listener: OnValueChangedListener) {
        changeListeners!!.add(listener)
    }

    fun addClickListener(listener: OnItemClickedListener) {
        clickListeners!!.add(listener)
    }


    /**
     * onDestroyView calls this and the base version throws, so every subclass must override it.
     */
    open fun clearData() {
        throw NullPointerException()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearData()
    }

    /**
     * Gets each change after it is stored; for inverted keys the value is already inverted.
     */
    interface OnValueChangedListener {
        fun onValueChanged(preference: Preference?, newValue: Any?)
    }

    interface OnItemClickedListener {
        fun onItemClicked(preference: Preference)
    }
}
