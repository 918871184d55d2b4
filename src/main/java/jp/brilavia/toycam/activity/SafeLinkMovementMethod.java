/*
 * LinkMovementMethod variant for notice text. Any RuntimeException raised while handling a touch
 * is logged through NoticeActivity's logger, and the event is reported as handled.
 */
package jp.brilavia.toycam.activity;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Swallows runtime exceptions thrown by
 * {@link LinkMovementMethod#onTouchEvent}.
 */
class SafeLinkMovementMethod extends LinkMovementMethod {
	final NoticeActivity activity;

	SafeLinkMovementMethod(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable textBuffer,
			MotionEvent event) {
		boolean handled;
		try {
			handled = super.onTouchEvent(widget, textBuffer, event);
		} catch (RuntimeException e) {
			NoticeActivity.logger.debug("e: " + e);
			// Returning true consumes the event, so it is not passed on after the failure.
			handled = true;
		}
		return handled;
	}
}
