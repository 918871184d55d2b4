package jp.brilavia.toycam.views;

/**
 * The activities' name for {@link DialogHelper}: the same static dialog, progress and toast
 * helpers.
 */
public class DialogFactory extends DialogHelper {
}
