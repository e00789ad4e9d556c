package app.dialog;

/**
 * String resource IDs read by BaseAlertDialog.
 */
public final class StringRes {

    public static final int dialog_neutral = R.string.dialog_neutral;
}
