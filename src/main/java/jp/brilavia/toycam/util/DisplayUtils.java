package jp.brilavia.toycam.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 画面サイズ関連のユーティリティ関数を集めたクラス
 */
public class DisplayUtils {
	/** Logger for this class */
	private static Logger log = new Logger(DisplayUtils.class);
	
    /** コンストラクタ */
    private DisplayUtils() {}
   
    /** ディスプレイのオブジェクト */
    private static Display display;
    
    /** 短い方に合わせた正方形の領域 */
    private static Rect screenRect = null;
    
    /** ディスプレイを初期化する */
    private final static void initDisplay() {
        WindowManager manager = (WindowManager)AppPrefs.getAppContext()
                                        .getSystemService(Context.WINDOW_SERVICE);
        display = manager.getDefaultDisplay();
        
        // The square uses the shorter side, so an 480x800 screen gives a 480x480 square.
        int squareLen = Math.min(display.getWidth(), display.getHeight());
        screenRect = new Rect(0, 0, squareLen, squareLen);
    }

    /**
     * スクリーンの幅を返す
     * @return スクリーンの幅 (px)
     */
    public final static int getScreenWidth() {
        if (display == null) initDisplay();
        return display.getWidth();
    }

    /**
     * スクリーンの高さを返す
     * @return スクリーンの高さ (px)
     */
    public final static int getScreenHeight() {
        if (display == null) initDisplay();
        return display.getHeight();
    }
    
    /** 画面の Rectangle */
    public final static int getSquareWidth() {
        if (screenRect == null) initDisplay();
        return screenRect.width();
    }

    /** 画面の Rectangle */
    public final static int getSquareHeight() {
        if (screenRect == null) initDisplay();
        return screenRect.height();
    }
    
    /**
     * ctx must be an Activity, or the cast throws ClassCastException.
     */
    public final static DisplayMetrics getDisplayMetrics(Context ctx) {
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    	return outMetrics;
    }
    
    /**
     * dp値をpx値に変換する
     * @param ctx Context
     * @param dp dp値
     * @return px値
     */
    public final static float dpToPxF(Context ctx, float dp) {
    	// For example, density 1.5 and 10dp give 15.0px.
    	return getDisplayMetrics(ctx).density  * dp;
    }
    
    public final static int dpToPx(Context ctx, int dp) {
    	// Rounds to the nearest pixel, so 1.5 density and 3dp give 4.5, which rounds to 5.
    	return Math.round(dpToPxF(ctx, (float)dp));
    }
    
    /**
     *アニメーション終了後、そのままの見た目にする
     * @param animation アニメーション
     * @return 終了状態が保存されたアニメーション
     */
    public static Animation keepFilled(Animation animation) {
    	// Fill after keeps the end state visible once the animation stops, and fill before applies
    	// the start state before it begins.
    	animation.setFillEnabled(true);
    	animation.setFillBefore(true);
    	animation.setFillAfter(true);
    	return animation;
    }
    
    /**
     * 継続時間を指定したアニメーションを生成する
     * @param animation アニメーション
     * @param duration 継続時間
     * @return アニメーション
     */
    private static Animation withDuration(Animation animation, long duration) {
    	animation.setDuration(duration);
    	return keepFilled(animation);
    }
    
    /**
     * フェードイン・アウトアニメーション
     * @param startO
     * @param endO
     * @param duration
     * @return fade anim
     */
    public static Animation fadeAnimation(float startO, float endO, long duration) {
    	return withDuration(new AlphaAnimation(startO, endO), duration);
    }
    
    /**
     * スライドアニメーション
     * @param xFrom
     * @param xTo
     * @param yFrom
     * @param yTo
     * @param duration
     * @return animation
     */
    public static Animation slideAnimation(
    		float xFrom, float xTo, float yFrom, float yTo, long duration) {
    	return withDuration(
    			new TranslateAnimation(xFrom, xTo, yFrom, yTo),
    			duration);
    }
    
    /**
     * タッチベントを基準にタップ動作か否かの判定
     * @param downX　最初のx座標
     * @param downY 最初のy座標
     * @param upX 指を上げたときのx座標
     * @param upY 指を上げたときのy座標
     * @return タップならtrue, そうでなければfalse
     */
    public static boolean isTapMovement(float downX, float downY, float upX, float upY) {
    	// A tap means a movement of at most 16px, inclusive, on each axis separately, not a
    	// diagonal distance.
    	return (Math.abs(upX - downX) <= 16.0F)
    			&& (Math.abs(upY - downY) <= 16.0F);
    }
    
    /**
     * {@link BitmapFactory.Options#inSampleSize}の設定されたオプションを作成する
     * @param sampleSize サンプルサイズ
     * @return オプション
     */
    public static BitmapFactory.Options createSampledOptions(int sampleSize) {
    	BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 decodes the image at half width and half height, which is a quarter
        // of the pixels.
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return opts;
    }
}
