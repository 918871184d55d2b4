/*
 * An ImageView that starts the AnimationDrawable it shows when its window becomes visible and
 * stops it on any other visibility, so a frame animation runs only while on screen.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.brilavia.toycam.util.Logger;

/**
 * アニメーションを停止／開始するImageView
 */
public class AnimationImageView extends ImageView {
	private static final Logger log = new Logger(AnimationImageView.class);

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	public AnimationImageView(Context context) {
		super(context);
	}

	/**
	 * ビューの表示状態変化通知
	 * @param visibility 変化後の表示状態
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Drawable drawable = getDrawable();
		// A null drawable also fails instanceof, so views with no image or a static image return
		// here untouched.
		if (!(drawable instanceof AnimationDrawable)) {
			return;
		}
		if (visibility == VISIBLE) {
			log.debug("anime start");
			((AnimationDrawable) drawable).start();
		}
		else {
			log.debug("anime stop");
			((AnimationDrawable) drawable).stop();
		}
	}
}
