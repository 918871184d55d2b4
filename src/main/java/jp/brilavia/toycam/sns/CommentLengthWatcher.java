/*
 * Keeps the comment screen's character counter in step with the text after each edit. It shows the
 * current length, and once the text is longer than the activity's maxLength it turns the counter
 * red and disables the post button; at exactly maxLength posting is still allowed.
 */
package jp.brilavia.toycam.sns;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class CommentLengthWatcher implements TextWatcher{
	final SNSTestActivity activity;
	
	CommentLengthWatcher(SNSTestActivity owner) {
		activity = owner;
    }
	
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// 最大文字数を超えていないかを判定
		boolean can_post = s.length() <= activity.maxLength;

		// 投稿ボタンの有効・無効を制御
		activity.doCommentButton.setEnabled(can_post);
		// 文字数が最大文字数を超えた場合赤字
		activity.letterCountView.setTextColor(can_post ? Color.BLACK
				: 0xFFCC0000);
		// TextViewに入力された文字数を表示
		activity.letterCountView.setText(Integer.toString(s.length()));
	}
}
