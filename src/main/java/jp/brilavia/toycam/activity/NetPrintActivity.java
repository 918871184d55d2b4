/*
 * Lets the user pick a print frame from three flipper pages of frame thumbnails, each page drawn
 * over the same photo. onCreate wires the arrows and gives each page its row of frame resources
 * and one shared selection listener. onStart decodes the intent's photo and hands it to every
 * page, and onStop detaches it from the pages and recycles it, so the photo is decoded again on
 * every start.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.views.FourSelectionView;

/**
 * ネットプリントのフレームを選ぶ
 *
 */
public class NetPrintActivity extends BaseActivity {
    /** ページごとのフレーム画像のリソースID (先頭の0はフレームなし) */
    private static final int[][] frameDrawables = {{
                0,
                R.drawable.cf_simple,
                R.drawable.cf_simple2,
                R.drawable.cf_simple3},
                {R.drawable.cf_border,
                 R.drawable.cf_border2,
                 R.drawable.cf_gold,
                 R.drawable.cf_gold2
                },
                {R.drawable.cf_ribbon,
                 R.drawable.cf_ribbon2
                }
    };
    /** ロガー */
    private static final Logger logger = new Logger(NetPrintActivity.class);

    /**
     * Owned by this activity from onStart to onStop; every page shows this same instance, so it
     * may be recycled only after all pages have let go of it.
     */
    private Bitmap bitmap;

    private final View.OnClickListener leftArrowListener = new FlipPreviousListener(this);

    private final View.OnClickListener rightArrowListener = new FlipNextListener(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_netprint);
        applyBackgroundSkin(this);

        findViewById(R.id.arrow_left).setOnClickListener(leftArrowListener);
        findViewById(R.id.arrow_right).setOnClickListener(rightArrowListener);

        // One listener instance serves the slots of all pages.
        final ReserveSlotListener selectListener = new ReserveSlotListener(this);

        logger.debug("PRINT BRAND: " + ReserveNetPrintActivity.getPrintBrand(this));

        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        // Row i of frameDrawables goes to flipper child i, so the layout needs at least three
        // children, each a FourSelectionView or the cast throws; rows hold four, four and two
        // frames.
        for (int i = 0; i < frameDrawables.length; i++) {
            final FourSelectionView view = (FourSelectionView) flipper.getChildAt(i);
            view.setDrawables(frameDrawables[i]);
            view.setOnDrawableSelectionListener(selectListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        logger.debug("onStart");

        final Intent intent = getIntent();
        // Decoded at a third of the screen width and height, which is enough for the small
        // previews; it is loaded here rather than in onCreate because onStop recycles it.
        bitmap = loadBitmapForSize(intent.getData(), DisplayUtils.getScreenWidth() / 3, DisplayUtils.getScreenHeight() / 3).bitmap;

        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        for (int i = 0; i < frameDrawables.length; i++) {
            final FourSelectionView view = (FourSelectionView) flipper.getChildAt(i);
            view.setImageBitmap(bitmap);
        }

        // The pages are updated before this check, so after a failed decode they all receive null
        // before the activity closes.
        if (bitmap == null) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        logger.debug("onStop");

        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        for (int i = 0; i < frameDrawables.length; i++) {
            final FourSelectionView view = (FourSelectionView) flipper.getChildAt(i);
            // Every page is detached first, since a view that draws a recycled bitmap fails.
            view.setImageBitmap(null);
        }

        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
