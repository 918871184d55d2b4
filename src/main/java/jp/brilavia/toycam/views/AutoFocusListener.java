/*
 * Autofocus callback tied to one FinderView: whatever the outcome, it logs good or no good, sets
 * focusReady and re-enables the finder's UI.
 */
package jp.brilavia.toycam.views;

import android.hardware.Camera;

/**
 * オートフォーカス完了時にフォーカス可能な状態に戻し、UI を有効にす
 * る。
 */
class AutoFocusListener implements Camera.AutoFocusCallback {

    final FinderView finder;

    AutoFocusListener(FinderView finder) {
        this.finder = finder;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        FinderView.log.debug("focusing " +
                (success ? "good" : "no good"));
        // フォーカス完了時に復帰
        finder.focusReady = true;
        finder.setUiState(true);
    }

}
