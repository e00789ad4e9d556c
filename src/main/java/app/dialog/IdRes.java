/*
 * Each constant copies the R.id value of the same name, so dialog code refers to these fields
 * rather than reading the generated class directly.
 */
package app.dialog;

/**
 * View IDs that BaseAlertDialog looks up in dialog_base and text_screen.
 */
public final class IdRes {

    public static final int buttonTable = R.id.buttonTable;
    public static final int content = R.id.content;
    public static final int negativeButton = R.id.negativeButton;
    public static final int neutralButton = R.id.neutralButton;
    public static final int positiveButton = R.id.positiveButton;
    public static final int scrollView = R.id.scrollView;
    public static final int text = R.id.text;
    public static final int toolbar = R.id.toolbar;
}
