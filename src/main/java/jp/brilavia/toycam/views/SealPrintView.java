/*
 * Draws a sticker-sheet print: a background image with photos placed into slots described by a
 * JSON pattern asset. setPhotos puts square photos first and rectangles after, gives landscape
 * rectangles a 90-degree turn, and builds the pattern file name from the square and rectangle
 * counts and patternIndex. layoutPieces reads that file, scales each slot from pattern units to
 * the view width and bounds one drawable per slot, pre-rotated for onDraw. It runs again from
 * onSizeChanged, since the width is 0 until the view is sized. onMeasure makes the height half of
 * an exact width.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SealPrintView extends View {

    private static final Logger LOG = new Logger(SealPrintView.class);
    /** 利用可能な正方形写真数毎の写真充填パターン。正方形写真のみ */
    private static final String[] squarePrefixes = {
            "square8_", "square12_", "square16_" };
    /** 利用可能な写真数毎の写真充填パターン。長方形写真のみ */
    private static final String[] rectPrefixes = {
            "rect8_", "rect12_", "rect16_" };
    /** 利用可能な写真数毎の写真充填パターン。正方形写真と長方形写真が混
     * ざった状態 */
    private static final String[] squareAndRectPrefixes = {
            "square_and_rect8_s", "square_and_rect12_s",
            "square_and_rect16_s" };

    /**
     * Must be set through setSealPrintBackground or updateBackground before layoutPieces runs from
     * setPhotos or onSizeChanged, because layoutPieces sets its bounds.
     */
    private Drawable backgroundDrawable;        // 台紙背景
    /**
     * One drawable per pattern slot, in the order of the pattern's layouts array; each has bounds
     * pre-rotated to match layoutRotations at the same index.
     */
    private BitmapDrawable[] pieceDrawables;
    /**
     * Sized from the uris argument but filled in photoBitmaps order, square photos first.
     */
    private Uri[] photoUris = new Uri[0];
    /** 正方形写真を先頭に並べ替えた写真の配列 */
    private Bitmap[] photoBitmaps = new Bitmap[0];
    /** レイアウト用回転角度。0, 90, 180, 270 */
    private int[] layoutRotations;
    /** 各写真の回転角度。0, 90, 180, 270 */
    private int[] bitmapRotations = new int[0];

    // 図柄パターン
    private int patternIndex = 0;
    /** このビューの実幅 */
    private int layoutWidth = 0;
    /** パターンファイル名 */
    private String layoutFileName = "";
    /** パターン名。ユーザ向けの文字列 */
    private String patternName = "";
    /** このビュー自体を Android が計測した幅 */
    private int measuredWidth = 0;
    /** このビュー自体を Android が計測した高さ */
    private int measuredHeight = 0;

    public SealPrintView(Context context) {
        super(context);
    }

    public SealPrintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 台紙デザインを更新する。
     */
    public void updateBackground() {
        // 台紙デザインの更新
        setSealPrintBackground(SealPrintView.decodeBackgroundBitmap(getContext()));
    }

    /**
     * 台紙背景をセットする。
     *
     * @param bitmap 背景ビットマップ
     */
    public void setSealPrintBackground(Bitmap bitmap) {
        // Bounds start empty and are set only in layoutPieces, so a replaced background draws
        // nothing until the next setPhotos or size change.
        backgroundDrawable = new BitmapDrawable(bitmap);
    }

    /**
     * デフォルトの背景画像を読み出す。画像サイズがデバイスの画面より
     * 大きい場合は、適宜サイズをサンプリングして読み出す。
     *
     * @param context {@link Context}
     * @return 画像
     */
    public static Bitmap decodeBackgroundBitmap(Context context) {
        Resources resources = context.getResources();
        int widthLimit = DisplayUtils.getScreenWidth();
        // The decode box is screen-wide and half as tall, the same 2:1 shape onMeasure gives this
        // view.
        int heightLimit = widthLimit / 2;
        int resourceId = R.drawable.print_back;
        BitmapFactory.Options opt = MaterialCache.getSampleOptions(
                resources, widthLimit, heightLimit, resourceId);
        // メモリ不足の場合はサンプリングを粗くして再試行
        for (;;) {
            try {
                return BitmapFactory.decodeResource(resources, resourceId, opt);
            }
            catch (OutOfMemoryError e) {
                // Each OutOfMemoryError raises inSampleSize by one and retries, so the loop ends
                // only when a decode returns.
                opt.inSampleSize++;
            }
        }
    }

    /**
     * シール画用紙の内容を変更する。
     *
     * @param bitmaps 写真ビットマップ。ストレージ上のファイルを {@link
     * android.graphics.BitmapFactory} クラスでデコードしたもの
     * @param uris 写真 Uri。bitmaps と同じ写真のもの
     */
    public void setPhotos(List bitmaps, Uri[] uris) {
        // uris must hold at least as many entries as bitmaps, since both are read by the same
        // index.
        photoUris = new Uri[uris.length];
        int itemCount = bitmaps.size();
        photoBitmaps = new Bitmap[itemCount];
        bitmapRotations = new int[itemCount];
        int squared = 0;
        // fileFound marks the source indices already placed as squares, so the second pass visits
        // only the remaining ones.
        BitSet fileFound = new BitSet(itemCount);
        for (int i = 0; i < itemCount; i++) { // 正方形写真を探索、設定
            Bitmap myBitmap = (Bitmap) bitmaps.get(i);
            if (myBitmap.getWidth() == myBitmap.getHeight()) { // 正方形写真は無加工で利用
                photoUris[squared] = uris[i];
                photoBitmaps[squared] = myBitmap;
                bitmapRotations[squared] = 0;
                fileFound.set(i);
                ++squared;
            }
        }
        int validBit = -1;
        int rect = squared;
        // nextClearBit reaches itemCount once every index below it is set, which ends the loop;
        // rectangles keep their original relative order after the squares.
        while ((validBit = fileFound.nextClearBit(validBit + 1)) < itemCount) {
            photoUris[rect] = uris[validBit];
            photoBitmaps[rect] = (Bitmap) bitmaps.get(validBit);
            int rotation = 0;
            // Landscape rectangles (wider than tall) get 90 degrees; portrait ones keep 0.
            if (photoBitmaps[rect].getWidth() > photoBitmaps[rect].getHeight()) {
                rotation = 90;
            }
            bitmapRotations[rect] = rotation;
            ++rect;
        }
        String[] arr;
        // patternIndex must be 0, 1 or 2 for the prefix arrays. Example with patternIndex 1: four
        // squares give square12_4, three rectangles give rect12_3, and two squares with three
        // rectangles give square_and_rect12_s2_r3. An empty list takes this branch and gives
        // rect12_0.
        if (squared == 0) { // 長方形写真がすべてセットされる配置
            layoutFileName = new StringBuilder(rectPrefixes[patternIndex]).append(itemCount).toString();
            arr = getResources().getStringArray(R.array.seal_rect_partitions);
            patternName = arr[patternIndex];
        }
        else if (squared == itemCount) { // 正方形写真がすべてセットされる配置
            layoutFileName = new StringBuilder(squarePrefixes[patternIndex]).append(itemCount).toString();
            arr = getResources().getStringArray(R.array.seal_sqr_partitions);
            patternName = arr[patternIndex];
        }
        else { // 正方形と長方形写真の混在配置
            layoutFileName = new StringBuilder(squareAndRectPrefixes[patternIndex])
                .append(squared)
                .append("_r").append(itemCount - squared).toString();
            arr = getResources().getStringArray(R.array.seal_sqr_rect_partitions);
            patternName = arr[patternIndex];
        }
        layoutPieces(); // 写真の配置決定
    }

    /**
     * シール画用紙デザインのパターン名を取得する。
     *
     * @return パターン名
     */
    public String getPatternName() {
        return patternName;
    }

    /**
     * シール画用紙デザインのパターン index 値を取得する。
     *
     * @return パターン index 値
     */
    public int getPatternIndex() {
        return patternIndex;
    }

    /**
     * 写真ファイル毎の回転角度を取得する。<code>Uri[]</code> 配列の順に
     * 対応している。
     *
     * @return 写真回転角度の配列
     */
    public int[] getBitmapRotations() {
        // Returns the live field, indexed like the reordered photos (squares first) rather than
        // like the caller's uris argument.
        return bitmapRotations;
    }

    /**
     * シール画用紙の内容をパターン index 値で明示的に変更する。
     *
     * @param bitmaps 写真ビットマップ。ストレージ上のファイルを {@link
     * android.graphics.BitmapFactory} クラスでデコードしたもの
     * @param uris 写真 Uri。bitmaps と同じ写真のもの
     * @param patternIndex 変更したいパターン index 値
     */
    public void setPhotosWithPattern(List bitmaps, Uri[] uris, int patternIndex) {
        // 明示的にパターンを指定し、パターン内容変更
        this.patternIndex = patternIndex;
        // patternIndex is stored first because setPhotos reads it to choose the prefix and the
        // pattern name.
        setPhotos(bitmaps, uris);
    }

    /**
     * JSON ファイルの内容から写真の配置を再計算する。JSON の解析に失敗
     * した場合は前回配置を維持し、再描画しない。
     */
    private void layoutPieces() {
        // パターン名に対応するメタ JSON を処理
        Resources res = getResources();
        JSONObject layoutPattern;
        try {
            layoutPattern = getPattern();
            // Keys read from the pattern: layout_width, layout_height and a layouts array whose
            // entries hold layout_photo_id, orientation, x, y, width and height; a missing key
            // throws JSONException.
            JSONArray layouts = layoutPattern.getJSONArray("layouts");
            // 背景用 Drawable を設定
            int patternWidth = layoutPattern.getInt("layout_width");
            // Height keeps the pattern's aspect ratio at the view width: e.g. layoutWidth 720 with
            // a 360 by 180 pattern gives bounds 0, 0, 720, 360.
            backgroundDrawable.setBounds(0, 0, layoutWidth,
                    Math.round( // 切り上げは無し
                            (layoutWidth / ((float) patternWidth)) *
                            layoutPattern.getInt("layout_height")));
            // 写真用 Drawable を設定
            float pieceScale = ((float) layoutWidth / // 拡大率
                                patternWidth);
            pieceDrawables = new BitmapDrawable[layouts.length()];
            layoutRotations = new int[pieceDrawables.length];
            for (int i = 0; i < pieceDrawables.length; i++) {
                JSONObject layout = layouts.getJSONObject(i);
                // layout_photo_id counts from 1 and addresses the reordered photoBitmaps, so id 1
                // is the first square photo when any exist.
                int pieceNumber = layout.getInt("layout_photo_id") - 1;
                Bitmap bitmap = photoBitmaps[pieceNumber];
                BitmapDrawable layoutDrawable = new BitmapDrawable(res, bitmap);
                pieceDrawables[i] = layoutDrawable;
                layoutRotations[i] = bitmapRotations[pieceNumber];
                layoutRotations[i] +=
                    layout.getInt("orientation"); // パターンに指定された回転
                // A sum of two angles from 0, 90, 180 and 270 reaches at most 540, so one
                // subtraction is enough; e.g. 90 + 270 gives 0. A value outside the four cases
                // below leaves the drawable with empty bounds, so it draws nothing.
                if (layoutRotations[i] >= 360) { // 360 は 0 相当
                    layoutRotations[i] -= 360;
                }
                float offsetX = (float) layout.getDouble("x"),
                offsetY = (float) layout.getDouble("y");
                // Example: pieceScale 2 with x 10, y 20, width 50 and height 60 gives left 20, top
                // 40, right 120, bottom 160.
                int left = Math.round(pieceScale * offsetX);
                int top = Math.round(pieceScale * offsetY);
                int right = Math.round(
                        pieceScale *
                        ((float) layout.getDouble("width") + offsetX));
                int bottom = Math.round(
                        pieceScale *
                        ((float) layout.getDouble("height") + offsetY));
                // onDraw rotates the canvas about the origin by the same angle, so the bounds are
                // first rotated the opposite way. For 90, the slot above becomes 40, -120, 160,
                // -20, which the canvas rotation maps back onto 20, 40, 120, 160.
                switch (layoutRotations[i]) {
                case 90:
                    pieceDrawables[i].setBounds(top, -right, bottom, -left);
                    break;
                case 180:
                    pieceDrawables[i].setBounds(-right, -bottom, -left, -top);
                    break;
                case 270:
                    pieceDrawables[i].setBounds(-bottom, left, -top, right);
                    break;
                case 0:
                    pieceDrawables[i].setBounds(left, top, right, bottom);
                    break;
                default:
                    break;
                }
            }
        }
        catch (JSONException e) {
            // An empty array is put in only when no layout has been built yet, so onDraw has an
            // array to loop over.
            if (pieceDrawables == null) {
                pieceDrawables = new BitmapDrawable[0];
            }
            return;
        }
        // 再描画指令
        invalidate();
    }

    /**
     * パターンファイルの名前を取得する。
     *
     * @return パターンファイル名
     */
    public String getLayoutFileName() {
        return layoutFileName;
    }

    /**
     * assets の sealprint フォルダに含まれるパターン用 JSON ファイルを読
     * み込み、利用可能にする。
     *
     * @return パターン用 JSON
     * @throws JSONException JSON の解析に失敗した場合、またはファイルが無い場合に発生する
     */
    private JSONObject getPattern() throws JSONException {
        // パターン名に対応するメタ JSON を読み込み
        Resources res = getResources();
        AssetManager am = res.getAssets();
        JSONObject layoutPattern = null;
        // Example: layoutFileName rect8_3 is read from the asset sealprint/rect8_3.json.
        String metaFileName = new StringBuilder("sealprint/")
            .append(layoutFileName).append(".json").toString();
        try {
            InputStream is = am.open(metaFileName);
            String metaString = MaterialCache.readStream(is);
            layoutPattern = new JSONObject(metaString);
        }
        catch (IOException e) {
            // A missing pattern file takes the same path as a broken one.
            throw new JSONException("no pattern file " + metaFileName);
        }
        return layoutPattern;
    }

    // (non-Javadoc)
    // @see android.view.View#onDraw(android.graphics.Canvas)
    @Override
    protected void onDraw(Canvas canvas) {
        // 背景画像の描画
        backgroundDrawable.draw(canvas);
        // 写真をすべて描画
        for (int i = pieceDrawables.length - 1; i >= 0; i--) {
            // Pieces are drawn from the last slot to the first, so earlier slots land on top; save
            // and restore keep each piece's rotation from reaching the next.
            canvas.save();
            canvas.rotate(layoutRotations[i]);
            pieceDrawables[i].draw(canvas);
            canvas.restore();
        }
    }

    // (non-Javadoc)
    // @see android.view.View#onSizeChanged(int, int, int, int)
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Slot bounds depend on the real width, so they are rebuilt on every size change; until
        // the first one, layoutWidth is 0 and every bound is 0.
        super.onSizeChanged(w, h, oldw, oldh);
        // 実幅を取得
        layoutWidth = w;
        // パターンに基づき再配置
        layoutPieces();
    }

    // (non-Javadoc)
    // @see android.view.View#onMeasure(int, int)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LOG.debug("onMeasure(" + widthMeasureSpec + ", " +
                heightMeasureSpec + ")");
        // 幅が確定している場合は高さを幅の半分にする
        if (MeasureSpec.getMode(widthMeasureSpec) ==
            MeasureSpec.EXACTLY) {
            // Height is half the width rounded up, e.g. 721 gives 361; in other width modes the
            // size from super.onMeasure stands.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            measuredHeight = (measuredWidth + 1) / 2;
            // 既存のレイアウトパラメータと新しい大きさを記録して設定する
            ViewGroup.LayoutParams mlp = getLayoutParams();
            LOG.debug("old lp(" + mlp.width + ", " + mlp.height + ")");
            LOG.debug("new area(" + measuredWidth + ", " + measuredHeight + ")");
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

}
