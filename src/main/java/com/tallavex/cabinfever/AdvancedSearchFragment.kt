/*
 * Lets the user build an event search from free text, a date, a start and end time, a price range
 * and a set of category checkboxes. It keeps these filters in string fields and a category id list
 * beside an EventSearch object. On a fresh start, onViewCreated copies the filters out of the
 * EventSearch. After recreation, onCreate restores them from the saved Bundle and sets restored so
 * that copy is skipped. updateDisplays then pushes the fields into the views and rebuilds the
 * category table, while button listener classes reach the private state through the companion
 * object accessors.
 */
package com.tallavex.cabinfever

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tallavex.cabinfeverapi.EventSearch
import java.util.TreeMap

class AdvancedSearchFragment : Fragment {

    private var listener: OnSearchDefinedListener? = null
    /**
     * Set only when onCreate restored state from a Bundle; it stops onViewCreated from overwriting
     * those restored values with the EventSearch ones.
     */
    private var restored: Boolean = false
    private var cache: HashMap<*, *>? = null
    private var searchString: String = ""
    private var categoriesString: String = ""
    private var dateString: String = ""
    /**
     * updateDisplays cuts the start and end times to their first five characters and writes the
     * result back, so a value such as "14:30:00" is shown and saved as "14:30".
     */
    private var startTimeString: String = ""
    private var endTimeString: String = ""
    /**
     * Empty when the EventSearch price is negative; updateDisplays also skips writing the value
     * "-1" into the price box.
     */
    private var minPriceString: String = ""
    private var maxPriceString: String = ""
    private var api: EventSearch = EventSearch()
    /**
     * Ids of the ticked categories, in the order they were toggled on; toggleCategoryId never adds
     * an id that is already present.
     */
    private val categoryIds = ArrayList<Int>()


    constructor() : super()

    /**
     * Uses the given EventSearch as the source of the initial filters; after recreation the copy
     * saved in the Bundle replaces it.
     */
    constructor(api: EventSearch) : this() {
        this.api = api
    }

    override fun onResume() {
        super.onResume()
        activity?.title = activity?.resources?.getString(R.string.advanced_search_title)
    }

    /**
     * Copies filters from the EventSearch into the fields; a negative price becomes an empty
     * string, so getMinPrice() of -1 gives "". Categories go through toggleCategoryId, so an id
     * listed twice cancels out: [3, 5, 3] leaves [5].
     */
    private fun populateFromApi() {
        dateString = api.getDate()
        startTimeString = api.getStartTimes()
        endTimeString = api.getEndTimes()
        minPriceString = if (api.getMinPrice() >= 0) api.getMinPrice().toString() else ""
        maxPriceString = if (api.getMaxPrice() >= 0) api.getMaxPrice().toString() else ""

        val apiCategories = api.getCategories()
        categoryIds.clear()
        for (cat in apiCategories) {
            toggleCategoryId(cat)
        }
    }

    /**
     * Static accessors that let code outside the class read the EventSearch, the listener and the
     * category list, and read or write the date and time strings.
     */
    companion object {
        fun getApi(fragment: AdvancedSearchFragment): EventSearch { return fragment.api }
        fun getListener(fragment: AdvancedSearchFragment): OnSearchDefinedListener? { return fragment.listener }
        fun getCategoryIds(fragment: AdvancedSearchFragment): ArrayList<Int> { return fragment.categoryIds }
        fun bindCategories(fragment: AdvancedSearchFragment, view: View) { fragment.bindCategories(view) }
        fun getDateString(fragment: AdvancedSearchFragment): String { return fragment.dateString }
        fun setDateString(fragment: AdvancedSearchFragment, dateString: String) { fragment.dateString = dateString }
        fun getStartTimeString(fragment: AdvancedSearchFragment): String { return fragment.startTimeString }
        fun setStartTimeString(fragment: AdvancedSearchFragment, startTime: String) { fragment.startTimeString = startTime }
        fun getEndTimeString(fragment: AdvancedSearchFragment): String { return fragment.endTimeString }
        fun setEndTimeString(fragment: AdvancedSearchFragment, endTime: String) { fragment.endTimeString = endTime }
    }

    interface OnSearchDefinedListener {
        fun onSearchDefined(searchTerm: String)
    }

    /**
     * Adds the id when absent and removes it when present, matching one click on its checkbox.
     */
    private fun toggleCategoryId(i: Int) {
        if (!categoryIds.contains(i))
            categoryIds.add(i)
        else
            categoryIds.remove(i)
    }

    /**
     * Reverse lookup in the activity's name-to-id map: returns the first name whose id equals i,
     * or an empty string when none does. The host activity must be a MainActivity or the cast
     * throws.
     */
    private fun findCategoryName(i: Int): String {
        val allCategoryIds = (activity as MainActivity).getCategoryIds()
        for ((key, value) in allCategoryIds) {
            if (value == i)
                return key
        }
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Each key falls back to an empty string when it is absent from the Bundle.
            searchString = if (savedInstanceState.containsKey("searchString")) savedInstanceState.getString("searchString")!! else ""
            categoriesString = if (savedInstanceState.containsKey("categoriesString")) savedInstanceState.getString("categoriesString")!! else ""
            dateString = if (savedInstanceState.containsKey("dateString")) savedInstanceState.getString("dateString")!! else ""
            startTimeString = if (savedInstanceState.containsKey("startTimeString")) savedInstanceState.getString("startTimeString")!! else ""
            endTimeString = if (savedInstanceState.containsKey("endTimeString")) savedInstanceState.getString("endTimeString")!! else ""
            minPriceString = if (savedInstanceState.containsKey("minPriceString")) savedInstanceState.getString("minPriceString")!! else ""
            maxPriceString = if (savedInstanceState.containsKey("maxPriceString")) savedInstanceState.getString("maxPriceString")!! else ""
            // Falls back to a new EventSearch when none was saved.
            api = if (savedInstanceState.containsKey("api")) savedInstanceState.getSerializable("api") as EventSearch else EventSearch()
            val sourceIds: ArrayList<Int>
            if (savedInstanceState.containsKey("categories")) {
                sourceIds = savedInstanceState.getSerializable("categories") as ArrayList<Int>
            } else {
                sourceIds = ArrayList()
            }
            // Fills the existing list in place, because categoryIds is a val that the companion
            // hands out to other code.
            categoryIds.clear()
            for (i: Int in sourceIds) {
                categoryIds.add(i)
            }
            restored = true
        }
    }

    /**
     * Drops every selected category and redraws the table, so all checkboxes come back unticked.
     */
    private fun bindCategories(view: View) {
        categoryIds.clear()
        val table = view.findViewById<TableLayout>(R.id.categories_table)
        populateCategoryTable(table)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement OnSearchDefinedListener makes the cast fail; the
            // exception is printed and listener stays null.
            listener = context as OnSearchDefinedListener
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Hides the search menu item while this screen is shown; setHasOptionsMenu and
     * invalidateOptionsMenu in onViewCreated make this run.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.search)
        item?.isVisible = false
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Saves every field under the same keys that onCreate reads back, with the category list
        // and the EventSearch stored as Serializable.
        bundle.putString("searchString", searchString)
        bundle.putString("categoriesString", categoriesString)
        bundle.putString("dateString", dateString)
        bundle.putString("startTimeString", startTimeString)
        bundle.putString("endTimeString", endTimeString)
        bundle.putString("minPriceString", minPriceString)
        bundle.putString("maxPriceString", maxPriceString)
        bundle.putSerializable("categories", categoryIds)
        bundle.putSerializable("api", api)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.advanced_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        activity?.invalidateOptionsMenu()

        val searchInput = view.findViewById<EditText>(R.id.text_search_input)
        val dateDisplay = view.findViewById<TextView>(R.id.date_display)
        val timeDisplay = view.findViewById<TextView>(R.id.time_display)
        val selectDate = view.findViewById<Button>(R.id.select_date_button)
        val clearDate = view.findViewById<Button>(R.id.clear_date_button)
        val selectStart = view.findViewById<Button>(R.id.start_time_button)
        val selectEnd = view.findViewById<Button>(R.id.end_time_button)
        val clearTime = view.findViewById<Button>(R.id.clear_time_button)
        val minPrice = view.findViewById<EditText>(R.id.min_price)
        val maxPrice = view.findViewById<EditText>(R.id.max_price)
        val clearFilters = view.findViewById<Button>(R.id.clear_all_button)
        val backButton = view.findViewById<Button>(R.id.cancelButton)
        val nextButton = view.findViewById<Button>(R.id.okButton)

        // The text box is always refilled from the EventSearch query, not from the saved
        // searchString.
        searchInput.setText(api.getSearchQuery())
        if (!restored) {
            populateFromApi()
        }
        updateDisplays(view)

        selectDate.setOnClickListener(DateClickListener(this, dateDisplay))
        clearDate.setOnClickListener(ClearDateListener(this, dateDisplay))
        selectStart.setOnClickListener(TimeClickListener(this, timeDisplay))
        selectEnd.setOnClickListener(EndTimeClickListener(this, timeDisplay))
        clearTime.setOnClickListener(ClearTimeClickListener(this, timeDisplay))
        clearFilters.setOnClickListener(ClearFiltersClickListener(this, searchInput, view, dateDisplay, timeDisplay, minPrice, maxPrice))
        backButton.setOnClickListener(BackClickListener(this))
        nextButton.setOnClickListener(SearchClickListener(this, searchInput, minPrice, maxPrice))
    }


    /**
     * Writes the field values into the views and rebuilds the category table, showing placeholder
     * strings when no date or no time is set.
     */
    private fun updateDisplays(view: View) {
        val dateDisplay = view.findViewById<TextView>(R.id.date_display)
        val timeDisplay = view.findViewById<TextView>(R.id.time_display)
        val minPrice = view.findViewById<EditText>(R.id.min_price)
        val maxPrice = view.findViewById<EditText>(R.id.max_price)

        if (dateString == "") {
            dateDisplay.text = requireContext().getString(R.string.advanced_search_date_not_selected)
        }
        else {
            dateDisplay.text = dateString
        }

        // If only one time is set, the other side shows empty; for example, start "09:00" with end
        // "" shows "09:00 - ".
        if (startTimeString == "" && endTimeString == "") {
            timeDisplay.text =
                requireContext().getString(R.string.advanced_search_time_not_selected)
        }
        else {
            if (startTimeString.length > 5) {
                startTimeString = startTimeString.substring(0, 5)
            }
            if (endTimeString.length > 5) {
                endTimeString = endTimeString.substring(0, 5)
            }
            timeDisplay.text = "$startTimeString - $endTimeString"
        }

        if (minPriceString != "-1") {
            minPrice.setText(minPriceString)
        }
        if (maxPriceString != "-1") {
            maxPrice.setText(maxPriceString)
        }

        val table = view.findViewById<TableLayout>(R.id.categories_table)
        populateCategoryTable(table)
    }

    /**
     * Lays out the activity's categories two checkboxes per row, sorted by name through the
     * TreeMap. A row is added when it holds two boxes or when the last category has been placed,
     * so five categories give rows of 2, 2 and 1, and an empty map adds no rows.
     */
    private fun populateCategoryTable(table: TableLayout) {
        table.removeAllViews()
        var row = TableRow(activity)
        var col = 0
        var i = 0
        val treeMap = TreeMap((activity as MainActivity).getCategoryIds())

        for (category in treeMap) {
            val categoryCheckBox =
                CheckBox(activity)
            if (col == 0) row = TableRow(activity)
            categoryCheckBox.text = category.key
            categoryCheckBox.setOnClickListener { toggleCategoryId(category.value) }
            row.addView(categoryCheckBox)
            // Ticks the box when its id is already selected, keeping the table in step with
            // categoryIds after every rebuild.
            categoryCheckBox.isChecked = categoryIds.contains(category.value)
            i++
            col++
            if (col == 2) {
                table.addView(row)
                col = 0
            } else if (i == treeMap.size) {
                table.addView(row)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }
}
