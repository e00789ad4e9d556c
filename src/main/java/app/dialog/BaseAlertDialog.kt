package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

open class BaseAlertDialog(context: Context) : Dialog(context) {

    /**
     * Set by cancel() before the base class runs, so dismiss-only paths leave it false.
     */
    private var cancelled = false
    private var contentView: View
    private var contentLayoutId = -1
    private var positiveListener: View.OnClickListener
    private var negativeListener: View.OnClickListener
    private var neutralListener: View.OnClickListener
    private var buttonMask = 0
    private var negativeText: String
    private var positiveText: String
    private var neutralText: String
    private var text = ""
    private var positiveHidden = true
    private var neutralHidden = true
    private var negativeHidden = true
    private var title = ""

    /**
     * Defaults used until a setter runs: OK/cancel text, and listeners that dismiss or cancel the
     * dialog.
     */
    init {
        contentView = View(context)
        positiveListener = PositiveDismissListener(this)
        negativeListener = CancelListener(this)
        neutralListener = NeutralDismissListener(this)
        positiveText = context.resources.getString(android.R.string.ok)
        negativeText = context.resources.getString(android.R.string.cancel)
        neutralText = context.resources.getString(StringRes.dialog_neutral)
    }

    override fun cancel() {
        this.cancelled = true
        super.cancel()
    }

    /**
     * The base layout must be set first. Until then findViewById finds no content, toolbar or
     * buttons, so earlier setter calls only stored their values. They are replayed here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(LayoutRes.dialog_base)
        if (contentLayoutId != -1) {
            setContentView(contentLayoutId)
        } else if (contentView != View(context)) {
            setContentView(contentView)
        }
        // The stored mask decides which buttons show, even for buttons that were never set.
        setButtonMask(buttonMask)
        setTitle(title)
        if (text != "")
            setMessage(text)
    }

    /**
     * Runs on every focus change, once the button table has a measured height.
     */
    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        adjustButtonLayout()
    }

    /**
     * A view that already has a parent makes addView throw IllegalStateException. It is then
     * detached from that parent and added again. Other failures are printed and swallowed.
     */
    override fun setContentView(view: View) {
        contentView = view
        try {
            val content = findViewById<ViewGroup>(IdRes.content)
            content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } catch (ex: IllegalStateException) {
            val content = findViewById<ViewGroup>(IdRes.content)
            val parent = view.parent as ViewGroup
            parent.removeView(view)
            content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun setTitle(titleId: Int) {
        setTitle(context.resources.getString(titleId))
    }

    public override fun show() {
        setOnShowListener(ButtonTextOnShowListener(this))
        super.show()
    }

    /**
     * Set the cancel (negative) button
     * @param text the text to be used
     * @param listener the click listener to call when the button is clicked (null to dismiss the
     * dialog)
     */
    fun setNegativeButton(text: Int, listener: View.OnClickListener?) {
        setNegativeButton(context.resources.getString(text), listener)
    }

    /**
     * Set the neutral button
     * @param text the text to be used
     * @param listener the click listener to call when the button is clicked (null to dismiss the
     * dialog)
     */
    fun setNeutralButton(text: Int, listener: View.OnClickListener?) {
        setNeutralButton(context.resources.getString(text), listener)
    }

    /**
     * Set the positive (default action) button
     * @param text the text to be used
     * @param listener the click listener to call when the button is clicked (null to dismiss the
     * dialog)
     */
    fun setPositiveButton(text: Int, listener: View.OnClickListener?) {
        setPositiveButton(context.resources.getString(text), listener)
    }

    /**
     * Stored first so onCreate can apply it if the toolbar does not exist yet.
     */
    override fun setTitle(title: CharSequence?) {
        this.title = title?.toString() ?: ""
        val titleView = findViewById<Toolbar>(IdRes.toolbar)
        titleView?.title = title
    }

    /**
     * Set the cancel (negative) button
     * @param text the text to be used
     * @param listener the click listener to call when the button is clicked (null to dismiss the
     * dialog)
     */
    fun setNegativeButton(text: String?, listener: View.OnClickListener?) {
        // A null or empty text falls back to the platform cancel string. A null listener keeps the
        // stored one, which the button then gets. The button's text changes only when text is
        // non-null.
        val button = findViewById<Button>(IdRes.negativeButton)
        buttonMask = buttonMask or BUTTON_TYPE_NEGATIVE
        negativeText = if (text != null && text != "") {
            text
        } else {
            context.resources.getString(android.R.string.cancel)
        }
        if (listener != null) {
            this.negativeListener = listener
        }
        negativeHidden = false
        if (button != null) {
            button.visibility = View.VISIBLE
            if (text != null)
                button.text = negativeText
            button.setOnClickListener(negativeListener)
        }
    }

    /**
     * Set the neutral button
     * @param text the text to be used
     * @param listener the click listener to call when the button is clicked (null to dismiss the
     * dialog)
     */
    fun setNeutralButton(text: String?, listener: View.OnClickListener?) {
        // Same rules as the negative button, with dialog_neutral as the fallback text.
        val button = findViewById<Button>(IdRes.neutralButton)
        buttonMask = buttonMask or BUTTON_TYPE_NEUTRAL
        neutralText = if (text != null && text != "") {
            text
        } else {
            context.resources.getString(StringRes.dialog_neutral)
        }
        if (listener != null) {
            this.neutralListener = listener
        }
        neutralHidden = false
        if (button != null) {
            button.visibility = View.VISIBLE
            if (text != null)
                button.text = neutralText
            button.setOnClickListener(neutralListener)
        }
    }

    /**
     * Set the positive (default action) button
     * @param text the text to be used
     * @param listener the click listener to call when the button is clicked (null to dismiss the
     * dialog)
     */
    fun setPositiveButton(text: String?, listener: View.OnClickListener?) {
        // Same rules as the negative button, with the platform OK string as the fallback text.
        val button = findViewById<Button>(IdRes.positiveButton)
        buttonMask = buttonMask or BUTTON_TYPE_POSITIVE
        positiveText = if (text != null && text != "") {
            text
        } else {
            context.resources.getString(android.R.string.ok)
        }
        if (listener != null) {
            this.positiveListener = listener
        }
        positiveHidden = false
        if (button != null) {
            button.visibility = View.VISIBLE
            if (text != null)
                button.text = positiveText
            button.setOnClickListener(positiveListener)
        }
    }

    /**
     * Set the contents to the given layout
     *
     * @param layout the layout to be used as the dialog's contents
     */
    override fun setContentView(layout: Int) {
        // Inflating with content as root attaches the result to it. If the service is not a
        // LayoutInflater, nothing is inflated.
        contentLayoutId = layout
        try {
            val service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            val content = findViewById<ViewGroup>(IdRes.content)
            if (service != null && service is LayoutInflater) {
                service.inflate(layout, content)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A row counts as used unless every child in it is GONE. Non-row children always count. If the
     * table is shorter than 48dp per used row, e.g. 150px against 2 rows at density 2.0 (192px),
     * the table is pinned to the bottom end and the scroll view is placed between the toolbar and
     * the table.
     */
    private fun adjustButtonLayout() {
        val buttons = findViewById<TableLayout>(IdRes.buttonTable)
        val height = buttons.height

        val scroll = findViewById<ScrollView>(IdRes.scrollView)

        var row: TableRow
        var used = buttons.childCount
        for (i in 0 until buttons.childCount) {
            if (buttons.getChildAt(i) is TableRow) {
                row = buttons.getChildAt(i) as TableRow
                var count = row.childCount
                for (j in 0 until row.childCount) {
                    val button = row.getChildAt(j)
                    if (button.visibility == View.GONE) {
                        count--
                    }
                }
                if (count == 0) {
                    used--
                }
            }
        }

        if (height < used * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f,
                        context.resources.displayMetrics)) {
            val bParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            } else {
                bParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            }
            buttons.layoutParams = bParams
            val sParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            sParams.addRule(RelativeLayout.ABOVE, IdRes.buttonTable)
            sParams.addRule(RelativeLayout.BELOW, IdRes.toolbar)
            scroll.layoutParams = sParams
        }
    }

    /**
     * The mask replaces the previous one, and buttons outside it are hidden. A default dismiss or
     * cancel listener is added only to a shown button that has no click listener yet. Hidden flags
     * change only when all three buttons exist.
     */
    fun setButtonMask(newMask: Int) {
        this.buttonMask = newMask
        val pos = findViewById<Button>(IdRes.positiveButton)
        val neg = findViewById<Button>(IdRes.negativeButton)
        val neut = findViewById<Button>(IdRes.neutralButton)


        if (pos != null && neg != null && neut != null) {
            val posMask = newMask and BUTTON_TYPE_POSITIVE == BUTTON_TYPE_POSITIVE
            if (posMask) {
                positiveHidden = false
                if (!pos.hasOnClickListeners()) {
                    pos.setOnClickListener(PositiveButtonDismissListener(this))
                }
            } else
                positiveHidden = true
            val neutMask = newMask and BUTTON_TYPE_NEUTRAL == BUTTON_TYPE_NEUTRAL
            if (neutMask) {
                neutralHidden = false
                if (!neut.hasOnClickListeners()) {
                    neut.setOnClickListener(NeutralButtonDismissListener(this))
                }
            } else
                neutralHidden = true
            val negMask = newMask and BUTTON_TYPE_NEGATIVE == BUTTON_TYPE_NEGATIVE
            if (negMask) {
                negativeHidden = false
                if (!neg.hasOnClickListeners()) {
                    neg.setOnClickListener(NegativeCancelListener(this))
                }
            } else
                negativeHidden = true
        }

        updateButtons()
    }

    /**
     * Set/reset the selected button to being hidden/not hidden
     * @param type the type of button to be hidden/revealed
     * @param hidden true to hide, false to reveal the buttons
     */
    fun setButtonHidden(type: Int, hidden: Boolean) {
        // Hiding clears the given bits from the mask and revealing sets them. For example, type 5
        // hidden clears the negative and positive bits.
        buttonMask = if (hidden) buttonMask and type.inv() else buttonMask or type
        val posMask = type and BUTTON_TYPE_POSITIVE == BUTTON_TYPE_POSITIVE
        if (posMask) {
            this.positiveHidden = hidden
        }
        val neutMask = type and BUTTON_TYPE_NEUTRAL == BUTTON_TYPE_NEUTRAL
        if (neutMask) {
            this.neutralHidden = hidden
        }
        val negMask = type and BUTTON_TYPE_NEGATIVE == BUTTON_TYPE_NEGATIVE
        if (negMask) {
            this.negativeHidden = hidden
        }

        updateButtons()
    }

    /**
     * Shown buttons go back through their setters with the stored text and listener. This makes
     * them visible and sets their bit in the mask again.
     */
    private fun updateButtons() {
        val pos = findViewById<Button>(IdRes.positiveButton)
        val neut = findViewById<Button>(IdRes.neutralButton)
        val neg = findViewById<Button>(IdRes.negativeButton)

        if (pos != null && positiveHidden) {
            pos.visibility = View.GONE
        } else if (pos != null) {
            setPositiveButton(positiveText, positiveListener)
        }
        if (neut != null && neutralHidden) {
            neut.visibility = View.GONE
        } else if (neut != null) {
            setNeutralButton(neutralText, neutralListener)
        }
        if (neg != null && negativeHidden) {
            neg.visibility = View.GONE
        } else if (neg != null) {
            setNegativeButton(negativeText, negativeListener)
        }
    }

    /**
     * Inflates text_screen into the content area and records it as the content layout, unless a
     * text area is already there. LinkMovementMethod makes links in the message clickable. A null
     * message leaves the stored text unchanged.
     */
    fun setMessage(message: CharSequence?) {
        if (findViewById<TextView>(IdRes.text) == null)
            setContentView(LayoutRes.text_screen)
        val text = findViewById<TextView>(IdRes.text)
        if (message != null && text != null) {
            text.text = message
            text.movementMethod = LinkMovementMethod.getInstance()
        }

        if (message != null)
            this.text = message.toString()
    }

    companion object {
        // Flags of the button mask
        const val BUTTON_TYPE_NEGATIVE = 1
        const val BUTTON_TYPE_NEUTRAL = 2
        const val BUTTON_TYPE_POSITIVE = 4

        /**
         * Lets the listener classes in this package reach private state.
         */
        fun refreshButtons(dialog: BaseAlertDialog) {
            dialog.updateButtons()
        }

        fun getNegativeText(dialog: BaseAlertDialog): String {
            return dialog.negativeText
        }

        fun getPositiveText(dialog: BaseAlertDialog): String {
            return dialog.positiveText
        }

        fun getNeutralText(dialog: BaseAlertDialog): String {
            return dialog.neutralText
        }
    }
}
