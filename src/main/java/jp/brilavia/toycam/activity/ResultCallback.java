/*
 * Callback reporting either a result, with a finished flag, or a cancellation.
 */
package jp.brilavia.toycam.activity;

public interface ResultCallback {
	void onResult(boolean finished);

	void onCancel();
}
