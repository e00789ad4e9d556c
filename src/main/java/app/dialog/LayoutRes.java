package app.dialog;

/**
 * Layout resource IDs inflated by BaseAlertDialog.
 */
public final class LayoutRes {

    public static final int dialog_base = R.layout.dialog_base;
    public static final int text_screen = R.layout.text_screen;
}
