/*
 * Exercises BaseAlertDialog under Robolectric: each case builds a themed dialog through show,
 * configures it inside the lambda before it is shown, then reads the inflated toolbar, message,
 * content container and three buttons by id. The checks cover which buttons a mask shows, their
 * default labels, hiding and revealing single buttons, replacing the content view, and which
 * default button actions dismiss the dialog and which cancel it, as recorded by the cancelled
 * flag.
 */
package app.dialog

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tallavex.cabinfever.R
import com.tallavex.cabinfever.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseAlertDialogTest {
    /**
     * Set only by the cancel listener that show installs; JUnit makes a fresh instance per test,
     * so it starts false in each case.
     */
    private var cancelled = false

    /**
     * The lambda runs before show, so its setters apply before the first display; idling
     * afterwards lets posted work finish before assertions read views.
     */
    private fun show(setUp: BaseAlertDialog.() -> Unit): BaseAlertDialog {
        val dialog = BaseAlertDialog(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        dialog.setOnCancelListener { cancelled = true }
        dialog.setUp()
        dialog.show()
        TestSupport.idle()
        return dialog
    }

    private fun BaseAlertDialog.button(id: Int) = findViewById<Button>(id)

    @Test
    fun showsTitleContentMessageAndMaskedButtons() {
        val dialog = show {
            setTitle("Pick a date")
            setMessage("Any day will do")
            // Only positive and negative are in the mask, so neutral is expected GONE while the
            // other two keep the default OK and Cancel labels.
            setButtonMask(BaseAlertDialog.BUTTON_TYPE_POSITIVE or BaseAlertDialog.BUTTON_TYPE_NEGATIVE)
        }
        assertEquals("Pick a date", dialog.findViewById<Toolbar>(IdRes.toolbar).title)
        assertEquals("Any day will do", dialog.findViewById<TextView>(IdRes.text).text.toString())
        // With only a message set, the content container holds exactly one child.
        assertEquals(1, dialog.findViewById<ViewGroup>(IdRes.content).childCount)
        assertEquals(View.VISIBLE, dialog.button(IdRes.positiveButton).visibility)
        assertEquals(View.VISIBLE, dialog.button(IdRes.negativeButton).visibility)
        assertEquals(View.GONE, dialog.button(IdRes.neutralButton).visibility)
        assertEquals("OK", dialog.button(IdRes.positiveButton).text.toString())
        assertEquals("Cancel", dialog.button(IdRes.negativeButton).text.toString())

        dialog.setButtonHidden(BaseAlertDialog.BUTTON_TYPE_NEGATIVE, true)
        assertEquals(View.GONE, dialog.button(IdRes.negativeButton).visibility)
        assertEquals(View.VISIBLE, dialog.button(IdRes.positiveButton).visibility)

        val view = View(dialog.context)
        // A custom view set on a second dialog becomes the content container's only child.
        val content = show { setContentView(view) }.findViewById<ViewGroup>(IdRes.content)
        assertSame(content, view.parent)
        assertEquals(1, content.childCount)

        val revealed = show { setButtonHidden(BaseAlertDialog.BUTTON_TYPE_NEUTRAL, false) }
        assertEquals(View.VISIBLE, revealed.button(IdRes.neutralButton).visibility)
    }

    @Test
    fun defaultListenersDismissOrCancel() {
        var dialog = show { setPositiveButton("Done", null); setNegativeButton("Back", null) }
        dialog.setPositiveButton("Done", null)
        assertEquals("Done", dialog.button(IdRes.positiveButton).text.toString())
        dialog.button(IdRes.positiveButton).performClick()
        TestSupport.idle()
        assertFalse(dialog.isShowing)
        assertFalse(cancelled)

        dialog = show { }
        dialog.setNeutralButton("Later", null)
        dialog.button(IdRes.neutralButton).performClick()
        TestSupport.idle()
        assertFalse(dialog.isShowing)
        assertFalse(cancelled)

        // Unlike the positive and neutral defaults, the negative default with a null listener
        // cancels, and it is the only step here that sets the flag.
        dialog = show { setNegativeButton("Back", null) }
        dialog.setNegativeButton("Back", null)
        dialog.button(IdRes.negativeButton).performClick()
        TestSupport.idle()
        assertFalse(dialog.isShowing)
        assertEquals(true, cancelled)
    }
}
