/*
 * Lets the user arrange the chosen photos into a seal-print layout, pick an order count, preview
 * the layout and return the order to the caller. onCreate decodes the photos, and sortPhotos puts
 * square bitmaps first and derives layoutKind. Three SealPrintView pages, one per pattern, are
 * then shown in a FlippingView. uploadPhotos creates a server session when none exists and uploads
 * and places each photo, keeping sessionId, photoIds and the uploadedPhotos bits in step so that a
 * retry resends only what failed. proceedToZoom reuses previewUrl while the layout is unchanged,
 * and finishWithSession hands the session and photo data back as the activity result.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.FlippingView;
import jp.brilavia.toycam.views.SealPrintView;

import org.json.JSONObject;

public class SealPrintActivity extends BaseActivity {
    /**
     * Fixed file named seal_print_out.jpg in the material cache, resolved once when the class
     * loads and shared by every instance.
     */
    public static final File sealPrintOutputFile = MaterialCache.getCacheFile("seal_print_out.jpg");

    /**
     * the number of OrderSheet
     */
    static final Integer[] orderCounts = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    /**
     * sync on this when accessing sessionId, photoIds, uploadedPhotos.
     */
    BitSet uploadedPhotos = new BitSet(4);
    /**
     * A null or empty value means there is no server session yet; uploadPhotos then resets all
     * photo IDs and uploaded bits before creating one.
     */
    String sessionId = null;
    /**
     * Cleared by sortPhotos and by isCachedLayout on a layout change; while it is non-null,
     * isCachedLayout needs layoutName to be non-null too.
     */
    String previewUrl = null;
    String thumbnailName = null;
    String layoutName = null;
    /**
     * Four server photo IDs, index-aligned with photoUris after sortPhotos; a null slot means the
     * photo at that index still has to be uploaded.
     */
    String[] photoIds = new String[4];

    /**
     * Photos in display order, squares first, as rebuilt by sortPhotos; the locals of the same
     * name in onCreate and onActivityResult are the unsorted inputs.
     */
    Uri[] photoUris = null;
    /**
     * Per-photo rotation that uploadPhotos adds to the EXIF rotation; it needs at least as many
     * entries as photoUris.
     */
    int[] orientations;
    boolean ready = false;

    /**
     * Records how many square and non-square photos sortPhotos found, e.g. square2, rect3 or
     * square_and_rect_s1_r2.
     */
    private String layoutKind;

    /**
     * Decoded bitmaps in the same order as photoUris; the SealPrintView pages are fed from this
     * list.
     */
    private ArrayList bitmaps = null;

    static final Logger log = new Logger(SealPrintActivity.class);

    /**
     * Wraps HttpHelper.requestJsonWithStream with the seal print access-failure message, sending
     * content together with the name/value pairs in params.
     */
    private static JSONObject requestJson(Activity activity, String uri, InputStream content,
            String... params) {
        return HttpHelper.requestJsonWithStream(activity, uri,
                R.string.sealprint_fail_to_access, content, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri[] photoUris;
        // Several photos arrive as a Parcelable array; otherwise one photo comes from the intent
        // data, and with neither the screen closes at once.
        Parcelable[] urisAsObj = intent.getParcelableArrayExtra("PHOTO_URIS");
        if (urisAsObj != null) {
            photoUris = SealPrintOrderListActivity.toUriArray(urisAsObj);
        } else {
            Uri photoUri = getIntent().getData();
            if (photoUri == null) {
                finish();
                return;
            }
            photoUris = new Uri[] {photoUri};
        }
        // A single decoding failure shows an error whose OK button finishes the activity, and
        // setup stops before any layout is inflated; NullPointerExceptions are rethrown with a
        // message naming the step that failed.
        ArrayList bitmaps = new ArrayList();
        for (Uri uri : photoUris) {
            Bitmap bitmap;
            try {
                bitmap = loadSquareBitmap(uri);
            } catch (NullPointerException e) {
                throw new NullPointerException("thrown from getBitmapFromUri");
            }
            if (bitmap == null) {
                DialogHelper.createMessageBuilder(this, R.string.reading_photos_failed, false)
                        .setPositiveButton(android.R.string.ok, new FinishDialogListener(this))
                        .show();
                return;
            }
            bitmaps.add(bitmap);
        }
        try {
            // Fresh photos have no server IDs yet, so every ID slot starts null; sortPhotos also
            // fills the photoUris and bitmaps fields used below.
            sortPhotos(bitmaps, photoUris, new String[photoUris.length]);
        } catch (NullPointerException e) {
            throw new NullPointerException("thrown from sortPhotos, bitmap: " + bitmaps);
        }
        // A caller can hand over an existing session, which makes uploadPhotos reuse it instead of
        // creating a new one.
        sessionId = intent.getStringExtra("EXTRA_SESSION_ID");

        setContentView(R.layout.pref_sealprint);

        applyBackgroundSkin(this);

        // ソフトウェアキーボードを見えなくさせる
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The count text starts at the caller's value, default 1, while the spinner offers the ten
        // values in orderCounts.
        int orderCount = intent.getIntExtra("EXTRA_SEAL_COUNT", 1);
        TextView orderCountText = (TextView) findViewById(R.id.order_count_text);
        orderCountText.setText(Integer.toString(orderCount));
        ready = false;
        Spinner orderCountSpinner = (Spinner) findViewById(R.id.order_count);
        orderCountSpinner.setAdapter(new EmptyViewAdapter(this, this,
                android.R.layout.simple_spinner_item, orderCounts));
        orderCountSpinner.setOnItemSelectedListener(new PatternSelectListener(this));

        FlippingView flippingView = (FlippingView) findViewById(R.id.view_flipper);

        SealPrintView sealPrintView = null;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The background is decoded once and shared by all three pages.
        Bitmap sealPrintBackground = SealPrintView.decodeBackgroundBitmap(this);
        // パターンごとに SealPrintView を 3 枚追加する
        for (int i = 2; 0 <= i; --i) {
            // Inserting at index 0 while counting down from 2 leaves child n showing pattern n, so
            // child 0, shown first, is pattern 0.
            sealPrintView = new SealPrintView(this);
            sealPrintView.setSealPrintBackground(sealPrintBackground);
            sealPrintView.setPhotosWithPattern(this.bitmaps, this.photoUris, i);
            sealPrintView.setOnTouchListener(touchListener);
            flippingView.addView(sealPrintView, 0, layoutParams);
        }
        flippingView.setDisplayedChild(0);
        // After the loop sealPrintView is the pattern-0 page; its rotation array goes to
        // PhotoClearTask along with the sorted URIs.
        new PhotoClearTask(this, sealPrintView.getBitmapRotations()).execute(this.photoUris);
        flippingView.setFlipListener(new FlippingViewListenerImpl(this));
        // The left arrow gets the next-flip listener and the right arrow the previous-flip one.
        findViewById(R.id.arrow_left).setOnClickListener(new FlipNextListener2(this));
        findViewById(R.id.arrow_right).setOnClickListener(new FlipPrevListener(this));
        findViewById(R.id.add_photos).setOnClickListener(new PhotoSelectClickListener(this));
        findViewById(R.id.to_next).setOnClickListener(new OrderClickListener(this));
        findViewById(R.id.btn_zoom).setOnClickListener(new SealPrintCloseListener(this));

        // 印刷枚数を直接入力された時の処理
        ((EditText) findViewById(R.id.order_count_text))
                .addTextChangedListener(new OrderCountWatcher(this));

        try {
            printGuideText((FlippingView) findViewById(R.id.view_flipper));
        } catch (NullPointerException e) {
            throw new NullPointerException("thrown from printGuideText");
        }
        bindCommerceStatements();

        // 価格表示を更新
        View.OnClickListener priceClickListener = new PriceClickListener(this);
        View priceButton = this.findViewById(R.id.price_reload);
        priceButton.setOnClickListener(priceClickListener);
        // Calling the listener once by hand loads the price at startup; the same button reloads it
        // later.
        priceClickListener.onClick(priceButton);
    }

    /**
     * 印刷枚数の入力欄の値を返す。
     * 
     * @return 印刷枚数（数値でない場合は 0）
     */
     final int getOrderCount() {
        // "12" parses to 12 even though the spinner stops at 10, while "" or "3a" give 0.
        int orderCount = 0;
        try {
            orderCount = Integer.parseInt(((TextView) findViewById(R.id.order_count_text))
                    .getText().toString());
        } catch (NumberFormatException e) {
            //is fallback; parseInt fails on empty string ""
        }
        return orderCount;
    }

    public Bitmap loadSquareBitmap(Uri photoUri) {
        // The constant 5 is passed through unchanged; a null result means decoding failed, which
        // both callers treat as an error.
        return SealPrintPhotoSelectActivity.decodeBitmapSquare(this, photoUri, 5);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        log.debug("session info restoring");
        // Reads back the session, preview, thumbnail, layout and photo ID state under the keys
        // that onSaveInstanceState writes.
        sessionId = bundle.getString("session_id");
        previewUrl = bundle.getString("PREVIEW_URL");
        thumbnailName = bundle.getString("thumbnail_name");
        layoutName = bundle.getString("EXTRA_LAYOUT_NAME");
        photoIds = bundle.getStringArray("photo_id");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("session_id", sessionId);
        outState.putString("PREVIEW_URL", previewUrl);
        outState.putString("thumbnail_name", thumbnailName);
        outState.putString("EXTRA_LAYOUT_NAME", layoutName);
        outState.putStringArray("photo_id", photoIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Only successful results are handled; request 40 replaces the photo set, and every
        // successful result refreshes the guide text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 40:
                if (resultIntent != null) {
                    final Parcelable[] urisAsObj = resultIntent.getParcelableArrayExtra("PHOTO_URIS");
                    final String[] photoIds = resultIntent.getStringArrayExtra("PHOTO_IDS");
                    // Needs a non-empty URI array and an ID array; photoIds[i] is read for every
                    // URI index, so the ID array must be at least as long.
                    if (urisAsObj != null && 0 < urisAsObj.length && photoIds != null) {
                        Uri[] photoUris = new Uri[urisAsObj.length];
                        String[] sortedPhotoIds = new String[urisAsObj.length];
                        ArrayList bitmaps = new ArrayList();
                        for (int i = 0; i < photoUris.length; ++i) {
                            if (urisAsObj[i] instanceof Uri) {
                                photoUris[i] = (Uri) urisAsObj[i];
                                sortedPhotoIds[i] = photoIds[i];
                                Bitmap bitmap = loadSquareBitmap(photoUris[i]);
                                // Unlike in onCreate, a decoding failure here only shows a
                                // message, and the previous photos stay in the fields and on
                                // screen.
                                if (bitmap == null) {
                                    DialogHelper.createMessageBuilder(this, R.string.reading_photos_failed, false)
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show();
                                    return;
                                }
                                bitmaps.add(bitmap);
                            }
                        }
                        // Sorting rewrites photoUris, bitmaps, photoIds and layoutKind and drops
                        // the cached preview, so the next zoom fetches a new preview.
                        sortPhotos(bitmaps, photoUris, sortedPhotoIds);
                        FlippingView flipper = (FlippingView) findViewById(R.id.view_flipper);
                        int childCount = flipper.getChildCount();
                        SealPrintView sealPrintView = null;
                        // Each page keeps its pattern but gets the new photos; after the loop
                        // sealPrintView is child 0, whose rotations go to PhotoClearTask.
                        for (int i = childCount - 1; 0 <= i; --i) {
                            sealPrintView = (SealPrintView) flipper.getChildAt(i);
                            sealPrintView.setPhotos(SealPrintActivity.this.bitmaps,
                                    SealPrintActivity.this.photoUris);
                        }
                        new PhotoClearTask(this, sealPrintView.getBitmapRotations()).execute(this.photoUris);
                    }
                }
                break;
            default:
                break;
            }
            printGuideText((FlippingView) findViewById(R.id.view_flipper));
        }
    }

    /**
     * Puts square bitmaps (width equal to height) first and the others after them, each group in
     * input order, and writes URIs, IDs and bitmaps into the fields in that order. Example with
     * rect, square, rect: the first pass puts input 1 in slot 0 and sets bit 1. The second pass
     * moves clear bits 0 and 2 into slots 1 and 2 and stops when nextClearBit returns 3.
     */
    private void sortPhotos(List bitmaps, Uri[] uris, String[] uploadedPhotoIds) {
        // Any fetched preview belongs to the old order, so it is dropped.
        previewUrl = null;
        layoutName = null;
        photoUris = new Uri[uris.length];
        // index is the photo count; photoIds has four slots, so at most four photos fit.
        int index = bitmaps.size();
        this.bitmaps = new ArrayList(index);
        BitSet squares = new BitSet(index);
        int squareIndex = 0;
        for (int i = 0; i < index; ++i) {
            Bitmap bitmap = (Bitmap) bitmaps.get(i);
            if (bitmap.getWidth() == bitmap.getHeight()) {
                photoUris[squareIndex] = uris[i];
                photoIds[squareIndex] = uploadedPhotoIds[i];
                this.bitmaps.add(bitmap);
                ++squareIndex;
                squares.set(i);
            }
        }
        int rectIndex = -1;
        // nextClearBit yields each non-square index in ascending order and returns index once none
        // remain, which ends the loop.
        for (int i = 0;;) {
            rectIndex = squares.nextClearBit(rectIndex + 1);
            if (rectIndex >= index) {
                break;
            }
            photoUris[squareIndex + i] = uris[rectIndex];
            photoIds[squareIndex + i] = uploadedPhotoIds[rectIndex];
            this.bitmaps.add(bitmaps.get(rectIndex));
            ++i;
        }

        for (String photoId : photoIds) {
            log.debug(photoId);
        }
        // Zero squares gives rectN, all squares give squareN, and a mix names both counts.
        if (squareIndex == 0) {
            layoutKind = "rect" + index;
        } else if (squareIndex == index) {
            layoutKind = "square" + index;
        } else {
            layoutKind = "square_and_rect_s" + squareIndex + "_r" + (index - squareIndex);
        }
    }

    void printGuideText(ViewFlipper viewFlipper) {
        // Shows the current page's pattern name and its 1-based position; e.g. the second of three
        // pages goes to index_per_whole as 2 and 3.
        int innerIndex = viewFlipper.getDisplayedChild();
        ((TextView) findViewById(R.id.guide_text))
                .setText(((SealPrintView) viewFlipper.getCurrentView()).getPatternName());
        ((TextView) findViewById(R.id.page_index)).setText(getString(
                R.string.index_per_whole, Integer.valueOf(innerIndex + 1),
                Integer.valueOf(viewFlipper.getChildCount())));
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through an alert instead of leaving at once.
        showAlertResource(this, R.string.back_confirm_in_setting_change);
    }

    /**
     * Created with this activity when the fields are initialised and set on every SealPrintView
     * page.
     */
    private View.OnTouchListener touchListener = new SealPrintTouchListener(this);

    /**
     * 表示中のレイアウトで拡大表示画面へ進む
     * 
     */
    final void proceedToZoom() {
        // Only the displayed page's layout is used, so the choice follows whichever pattern the
        // user flipped to.
        final View currentView = ((FlippingView) findViewById(R.id.view_flipper)).getCurrentView();
        // レイアウト情報の文字列を返す
        final String selectedLayoutName = ((SealPrintView) currentView).getLayoutFileName();

        if (isCachedLayout(selectedLayoutName)) {
            // レイアウトが変わっていない場合はそのまま次画面へ移動
            startZoomActivity(false);
        } else {
            // レイアウトが新しく選択された場合は LayoutPreviewTask を経由して
            // 次画面へ移動
            new LayoutPreviewTask(this, selectedLayoutName,
                    new SealPrintDelayRunnable(this)).execute();
        }
    }

    /**
     * 保持しているレイアウト名とselectedLayoutの情報とが一致した場合、true を返す。<br>
     * 一致しなかった場合、URL をクリアして false を返す。<br>
     * previewUrl が空の場合 false を返す。
     * 
     * @param selectedLayout
     *            選択されたレイアウトの情報
     * @return 保持しているレイアウト名とselectedLayoutの情報とが一致した場合... true<br>
     *         保持しているレイアウト名とselectedLayoutの情報とが一致しない場合... false
     */
    boolean isCachedLayout(String selectedLayout) {
        // layoutName is dereferenced whenever previewUrl is set. For example, cached layout A with
        // selection B returns false and drops previewUrl, so proceedToZoom requests a new preview.
        boolean isPreviewed = false;
        if (previewUrl != null) {
            // レイアウトが前回からかわっていない場合,isPreviewed = true
            isPreviewed = this.layoutName.equals(selectedLayout);
            if (!isPreviewed) {
                previewUrl = null;
            }
        }
        return isPreviewed;
    }

    /**
     * 
     * @param refresh
     *            SealPrintZoomActivity にキャッシュの更新を指示する場合 true
     */
    void startZoomActivity(boolean refresh) {
        // previewUrl must be non-null for Uri.parse; proceedToZoom calls this directly only after
        // isCachedLayout has confirmed it.
        Intent intent = new Intent(this, SealPrintZoomActivity.class)
                .setData(Uri.parse(previewUrl)).putExtra("CACHE_REFRESH",
                        refresh);

        startActivity(intent);
    }

    /**
     * 指定された引数をIntentに詰めてフォームの画面を閉じる
     * 
     * @param orderCount
     *            印刷枚数
     * @param pattern
     *            レイアウト名
     */
    void finishWithSession(int orderCount, String pattern) {
        log.debug("session_id before finish():" + sessionId);
        Intent newIntent = buildResultIntent(orderCount, pattern);
        log.debug("thread " + Thread.currentThread().getName() +
                ", session_id in intent:" +
                newIntent.getStringExtra("EXTRA_SESSION_ID"));
        // The result is set before finish so that the caller receives this intent.
        setResult(RESULT_OK, newIntent);
        finish();
    }

    /**
     * 未アップロードの写真を全てアップロード<br>
     * 前からセッションIDが与えられてないならセッションIDを取得<br>
     * 
     * @return 成功したらtrue, 失敗ならfalse
     */
    final boolean uploadPhotos() {
        boolean success = true;
        // Holding the uploadedPhotos lock keeps sessionId, photoIds and the uploaded bits
        // consistent while the network calls run.
        synchronized (uploadedPhotos) {
            // A new session voids every earlier placement, so all four ID slots and all bits are
            // reset before createSession runs.
            if (TextUtils.isEmpty(sessionId)) {
                uploadedPhotos.clear();
                for (int i = 3; 0 <= i; --i) {
                    photoIds[i] = null;
                }
                sessionId = createSession(this, R.string.seal_create_url);
                // createSession returns an empty string, never null, when the request or its JSON
                // fails.
                if (sessionId.length() == 0) {
                    log.debug("Getting session_id failed");
                    success = false;
                    return success;
                }
                log.debug("new session_id: " + sessionId);
            }
            {
                StringBuilder photoIdLog = new StringBuilder("mPhotoIds:");
                for (String photoId : photoIds) {
                    photoIdLog.append(" ").append(photoId);
                }
                log.debug(photoIdLog);
            }
            // orderPos is the server's 1-based slot; it grows by one on every path through the
            // loop, so it always equals i + 1.
            int orderPos = 1;
            ContentResolver contentResolver = getContentResolver();
            for (int i = 0; i < photoUris.length; ++i) {
                // Photos already placed in this session are skipped, so a retry after a partial
                // failure resends only the rest.
                if (uploadedPhotos.get(i)) {
                    ++orderPos;
                    continue;
                }

                int exifRotation = getExifRotation(contentResolver, photoUris[i]);
                // Both angles are expected in 0 to 359, so one subtraction is enough: 270 plus 180
                // gives 450, which is sent as 90.
                int rotation = orientations[i] + exifRotation;
                if (360 <= rotation) {
                    rotation -= 360;
                }
                log.debug("photo[" + orderPos + "] orientation: " + rotation);

                // A photo that already has a server ID is not uploaded again; it is only placed.
                if (photoIds[i] != null) {
                    log.debug(photoUris[i].getLastPathSegment() + " already has id: " + photoIds[i]);
                } else {
                    JSONObject uploaded = null;
                    try {
                        // The stream is posted with the session and rotation; a file that cannot
                        // be opened, or a reply without photo_id, marks failure and moves on to
                        // the next photo.
                        uploaded = requestJson(this, getString(R.string.seal_add_photo_url),
                                contentResolver.openInputStream(photoUris[i]),
                                "session_id", sessionId,
                                "rotate", Integer.toString(rotation));
                    } catch (FileNotFoundException e) {
                        log.logException(e);
                        success = false;
                        ++orderPos;
                        continue;
                    }
                    String photoId = uploaded == null ? "" : uploaded.optString("photo_id", "");
                    if (photoId.length() == 0) {
                        success = false;
                        ++orderPos;
                        continue;
                    }
                    photoIds[i] = photoId;
                }

                // Placement counts only when the reply has error_code 0; a missing code reads as
                // -1, so the bit stays clear and the photo is retried on the next call.
                JSONObject result = HttpHelper.postJson(getString(R.string.seal_set_photo_url,
                        sessionId, Integer.toString(orderPos), photoIds[i]));
                log.debug(photoUris[i].getLastPathSegment() + " <- " + photoIds[i] +
                        " as " + orderPos);
                log.debug("set Photo: " + result);
                if (result != null && result.optInt("error_code", -1) == 0) {
                    uploadedPhotos.set(i);
                } else {
                    success = false;
                }
                ++orderPos;
            }
        }
        // False if any photo failed; the bits and IDs already set carry over to the next call.
        return success;
    }

    static String createSession(Context context, int urlId) {
        JSONObject json = fetchJson(context, urlId);
        log.debug("JSON session: " + json);
        // Gives the session_id field, or an empty string when the reply is null or lacks that
        // field.
        return json == null ? "" : json.optString("session_id", "");
    }

    static JSONObject fetchJson(Context context, int urlId) {
        // The URL resource is a format string filled with two fixed arguments before postJson
        // sends it; createSession treats a null reply as failure.
        return HttpHelper.postJson(context.getString(
                urlId, "YOUR_APP_ID", "YOUR_ACCESS_KEY"));
    }

    /**
     * The extra keys match those onCreate reads (PHOTO_URIS, EXTRA_SEAL_COUNT, EXTRA_SESSION_ID),
     * so the result can start this screen again with the same session; orderStatus is stored as
     * EXTRA_LAYOUT_NAME.
     */
    Intent buildResultIntent(int orderCount, String orderStatus) {
        return new Intent()
                .putExtra("PHOTO_URIS", photoUris)
                .putExtra("EXTRA_SEAL_COUNT", orderCount)
                .putExtra("EXTRA_LAYOUT_NAME", orderStatus)
                .putExtra("EXTRA_SESSION_ID", sessionId)
                .putExtra("PREVIEW_URL", previewUrl)
                .putExtra("THUMBNAIL_NAME", thumbnailName);
    }
}
