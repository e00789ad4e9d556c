/*
 * Drives the advanced search form opened from MainActivity's search menu item under Robolectric:
 * the text field, category checkboxes, date and time picker dialogs and price fields are filled,
 * then OK, Clear all or Cancel is pressed. Each step is followed by settle so posted fragment
 * transactions and loads complete before the event list, the search info bar and the shared search
 * state from MainActivity.getCurrentList are checked.
 */
package com.tallavex.cabinfever

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AdvancedSearchTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.setUp()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
    }

    private fun titles() = TestSupport.rows(activity.findViewById<RecyclerView>(R.id.event_list)).map { TestSupport.text(it, R.id.event_title) }

    /**
     * Idling both before and after executing pending transactions lets a click's posted
     * transaction run and then the work that transaction starts finish.
     */
    private fun settle() {
        TestSupport.idle()
        activity.supportFragmentManager.executePendingTransactions()
        TestSupport.idle()
    }

    private fun openForm(): View {
        shadowOf(activity).clickMenuItem(R.id.search)
        settle()
        // The form is whichever fragment occupies fragment_layout after the menu click.
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_layout)!!.requireView()
    }

    private fun searchItemVisible(): Boolean {
        // Invalidating rebuilds the options menu for the fragment now shown, so the visibility
        // read reflects the current screen.
        activity.invalidateOptionsMenu()
        settle()
        return activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.search).isVisible
    }

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        settle()
    }

    /** Opens a picker dialog with the given button, lets it set the picker and presses OK. */
    private fun pick(form: View, button: Int, set: (View) -> Unit) {
        click(form, button)
        // The picker is the first child of the dialog's content container; after OK the dialog
        // must be closed.
        val dialog = ShadowDialog.getLatestDialog()
        set(dialog.findViewById<ViewGroup>(R.id.content).getChildAt(0))
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        settle()
        assertFalse(dialog.isShowing)
    }

    private fun boxes(form: View): List<CheckBox> {
        val table = form.findViewById<TableLayout>(R.id.categories_table)
        // Flattens every table row into one list of checkboxes; any non-CheckBox child would fail
        // the cast.
        return (0 until table.childCount).flatMap { r -> (table.getChildAt(r) as TableRow).let { row -> (0 until row.childCount).map { row.getChildAt(it) as CheckBox } } }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun searchSendsEveryFilterShowsTheMatchesAndTheBarCloseBringsAllBack() {
        assertTrue(searchItemVisible())
        val form = openForm()
        assertFalse(searchItemVisible())
        form.findViewById<EditText>(R.id.text_search_input).setText("jazz")
        boxes(form).first { it.text == "Music and Bands" }.performClick()
        // DatePicker months are zero-based, so month 10 appears as 11 in the date display.
        pick(form, R.id.select_date_button) { (it as DatePicker).updateDate(2026, 10, 20) }
        pick(form, R.id.start_time_button) { (it as TimePicker).apply { hour = 19; minute = 0 } }
        pick(form, R.id.end_time_button) { (it as TimePicker).apply { hour = 23; minute = 0 } }
        assertEquals("2026-11-20", text(form, R.id.date_display))
        assertEquals("19:00 - 23:00", text(form, R.id.time_display))
        form.findViewById<EditText>(R.id.min_price).setText("8")
        form.findViewById<EditText>(R.id.max_price).setText("12")

        val out = ByteArrayOutputStream()
        val console = System.out
        // The search request URL is printed to standard output, so it is captured here; the
        // finally block restores the console even if the click throws.
        System.setOut(PrintStream(out, true))
        try {
            click(form, R.id.okButton)
        } finally {
            System.setOut(console)
        }
        // Every filter appears as a query parameter: the checked category as 7, the colons of the
        // times encoded as %3A, and the trailing newline shows the URL ends the printed line.
        assertTrue(out.toString(), out.toString().contains("parseURL.php?searchQuery=jazz&lstCategory=7&lstDate=2026-11-20" +
                "&lstStartTime=19%3A00&lstEndTime=23%3A00&lstMinPrice=8&lstMaxPrice=12\n"))
        assertEquals(listOf("Jazz & Blues Night"), titles())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_info_layout).visibility)
        assertEquals("jazz", text(activity.window.decorView, R.id.search_info))
        assertTrue(searchItemVisible())

        activity.findViewById<View>(R.id.closeButton).performClick()
        // Closing the search bar brings back the unfiltered first page of five events.
        assertEquals(5, titles().size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_info_layout).visibility)
    }

    @Test
    fun formIsFilledFromTheSearchClearAllEmptiesItAndCancelKeepsTheSearch() {
        val api = MainActivity.getCurrentList()!!
        // The shared search state is seeded before the form opens, so the form must take its
        // values from it.
        api.setSearchQuery("fishing")
        api.setCategories(arrayListOf(10))
        api.setDate("2026-02-21")
        api.setStartTimes("12:00:00")
        api.setEndTimes("17:00:00")
        api.setMinPrice(5)
        api.setMaxPrice(10)
        val form = openForm()
        assertEquals("fishing", text(form, R.id.text_search_input))
        // Category 10 maps to the Sports and Games checkbox, and stored times with seconds are
        // displayed without them.
        assertEquals(listOf("Sports and Games"), boxes(form).filter { it.isChecked }.map { it.text })
        assertEquals("2026-02-21", text(form, R.id.date_display))
        assertEquals("12:00 - 17:00", text(form, R.id.time_display))
        assertEquals("5", text(form, R.id.min_price))
        assertEquals("10", text(form, R.id.max_price))
        click(form, R.id.select_date_button)
        // Cancelling the date dialog leaves the displayed date untouched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.negativeButton).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("2026-02-21", text(form, R.id.date_display))

        // Clear all empties only the form: after Cancel the shared state still holds every seeded
        // value.
        click(form, R.id.clear_all_button)
        assertEquals("", text(form, R.id.text_search_input))
        assertTrue(boxes(form).none { it.isChecked })
        assertEquals("No date selected", text(form, R.id.date_display))
        assertEquals("No time selected", text(form, R.id.time_display))
        assertEquals("", text(form, R.id.min_price) + text(form, R.id.max_price))

        click(form, R.id.cancelButton)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) is VenueFragment)
        assertEquals(listOf("fishing", arrayListOf(10), "2026-02-21", "12:00:00", "17:00:00", 5, 10),
                listOf(api.getSearchQuery(), api.getCategories(), api.getDate(), api.getStartTimes(), api.getEndTimes(), api.getMinPrice(), api.getMaxPrice()))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_info_layout).visibility)
        assertEquals(5, titles().size)
    }
}
