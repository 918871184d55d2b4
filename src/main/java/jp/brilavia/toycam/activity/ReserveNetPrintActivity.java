/*
 * Screen where the user confirms and places a net print reservation for a photo, plus static
 * network helpers used by the print screens. onCreate shows a full-screen sample of the intent's
 * photo with the chosen footer, wires the reserve button and the terms checkbox, and picks
 * brand-specific terms and fee texts. callServiceWithFile reduces one service reply to its result
 * object or null and shows a message on failure. loginAndUpload logs in with a fresh random
 * password, retrying on code 303, and then uploads the photo with the token it gets back.
 * callSharpApi encodes a method call as a GET or a POST.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.CipherUtil;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.OneSampleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ネットプリントの予約をする
 *
 */
public class ReserveNetPrintActivity extends BaseActivity {

    static final Logger logger = new Logger(ReserveNetPrintActivity.class);

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new ReservationCheckListener(this);

    /**
     * Returns sessionID only when resultCode is 0; a null reply, a missing resultCode (read as -1)
     * or any other code gives null.
     */
    String extractSessionId(final JSONObject json) {
        String accessKey = null;
        if (json != null) {
            final int resultCode = json.optInt("resultCode", -1);
            if (resultCode == 0) {
                accessKey = json.optString("sessionID", null);
            }
        }
        return accessKey;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_netprint);
        applyBackgroundSkin(this);

        final OneSampleView sampleView = (OneSampleView) findViewById(R.id.sample_view);
        sampleView.setDrawable(getIntent().getIntExtra("EXTRA_FOOTER_ID", 0));

        final int screenWidth = DisplayUtils.getScreenWidth();
        final int screenHeight = DisplayUtils.getScreenHeight();
        final Intent intent = getIntent();
        final Uri photoUri = intent.getData();
        // Decoded to fit the whole screen, since this view shows a large sample.
        final DecodedBitmap result = loadBitmapForSize(photoUri, screenWidth, screenHeight);
        final Bitmap sampleImage = result.bitmap;
        if (sampleImage == null) {
            // A photo that cannot be decoded closes the screen before any listener is wired.
            finish();
        } else {
            sampleView.setSource(photoUri, sampleImage, result.options);

            // 予約ボタンをクリックされたら
            findViewById(R.id.reservation).setOnClickListener(new ReserveNetPrintClickListener(this));

            ((CheckBox) findViewById(R.id.check_agree)).setOnCheckedChangeListener(checkedChangeListener);
            // Runs the listener once as if the box were unchecked, with no button, so the screen
            // starts in the unchecked state without waiting for a tap.
            checkedChangeListener.onCheckedChanged(null, false);

            final TextView linkView = (TextView) findViewById(R.id.link_to_terms);
            // LinkMovementMethod makes the links in the HTML terms text respond to taps.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());

            final int agreeRes;
            final int aboutRes;
            final boolean sharpPrintBrand = getPrintBrand(this) == 2;
            if (sharpPrintBrand) {
                agreeRes = R.string.agree_terms_sharp;
                aboutRes = R.string.about_fee_sharp;
            } else {
                agreeRes = R.string.agree_terms;
                aboutRes = R.string.about_fee;
            }
            linkView.setText(Html.fromHtml(getString(agreeRes)));
            ((TextView) findViewById(R.id.about_fee)).setText(aboutRes);

            NoticeActivity.showNotice(this);
        }
    }

    /**
     * インテントのブランドIDを取得する
     * @param activity 呼出元
     * @return ブランドID
     */
    public static int getPrintBrand(final Activity activity) {
        // Reads printBrand from the activity's own intent, or 0 if it is absent. These screens
        // treat 2 as one brand and every other value as the default brand, and each launcher
        // copies the extra forward so the value carries from screen to screen.
        return activity.getIntent().getIntExtra("printBrand", 0);
    }

    /**
     * リクエストを送って処理結果を受取る
     * @param activity 呼出元
     * @param bbsDdm リクエスト先
     * @param resultKey 返信JSONObjectのキー
     * @return 処理結果
     */
    public static JSONObject callService(final Activity activity, final String bbsDdm, final String resultKey) {
        // Same as callServiceWithFile with no photo attached.
        return callServiceWithFile(activity, bbsDdm, resultKey, null);
    }

    /**
     * リクエストを送り、ファイルをアップロードして処理結果を受取る
     * @param activity 呼出元
     * @param bbsDdm リクエスト先
     * @param resultKey 返信JSONObjectのキー
     * @param photo アップロードする写真ファイル
     * @return 処理結果
     */
    public static JSONObject callServiceWithFile(final Activity activity, final String bbsDdm, final String resultKey, final File photo) {
        JSONObject done = null;
        // The helper receives the maintenance message resource; a null reply ends here with null
        // and no toast.
        final JSONObject info = HttpHelper.requestJsonWithFile(activity, bbsDdm, R.string.netprint_under_maintenance, photo);
        if (info != null) {
            JSONObject output = null;
            // A fault reply with a faultstring shows that text on the UI thread and returns null;
            // a fault reply without one falls through to the normal result check.
            if (info.has("faultcode")) {
                logger.debug("Fault: " + info);
                final String faultstring = info.optString("faultstring", null);
                if (faultstring != null) {
                    activity.runOnUiThread(new ShowMessageRunnable(activity, faultstring));
                    return done;
                }
            }
            output = (info == null ? null : info.optJSONObject(resultKey));

            if (output != null) {
                // resultCode defaults to -1, so a result object without it counts as a failure.
                final int resultCode = output.optInt("resultCode", -1);
                if (resultCode == 0) {
                    done = output;
                } else {
                    // Any nonzero resultCode, or a missing result object, shows a toast and
                    // returns null. The toast is posted to the UI thread, since this runs in a
                    // worker.
                    DialogHelper.postToast(activity, R.string.net_unavailable);
                }
            } else {
                DialogHelper.postToast(activity, R.string.net_unavailable);
            }
        }
        return done;
    }

    /**
     * シャープ印刷の情報を取得する
     * @param activity 呼出元
     * @return 情報
     */
    public static JSONObject fetchSpec(final Activity activity) {
        final String specUrl = activity.getString(R.string.sharp_print_spec_url);
        final JSONObject specResponse = HttpHelper.getJson(specUrl);
        return specResponse;
    }

    /**
     * ログインとアップロードを実行する
     * @param activity 呼出元
     * @param photo 写真ファイル
     * @return 処理結果
     */
    public static JSONObject loginAndUpload(final Activity activity, final File photo) {
        JSONObject result = null;
        final String baseUrl = activity.getString(R.string.sharp_print_base_url);
        // The login ID is kept encrypted in a string resource and is decrypted on each call.
        final String loginId = CipherUtil.decrypt(activity, activity.getString(R.string.sharp_print_auth_key_encr));
        // Each pass uses a new random 10-character password, and only result code 303 repeats the
        // loop; for example, replies of 303 and then 0 make two login calls and one upload.
        while (true) {
            final String password = CipherUtil.randomCode(10);

            final JSONObject loginService = callSharpApi(baseUrl, "loginForGuest1", "S2.0.0", "S" + loginId, "S" + password);
            // No reply ends the attempt with a null result.
            if (loginService == null) break;

            final int resultCode = loginService.optInt("result", -1);
            if (resultCode == 0) {
                logger.debug("randomId: " + password);
                final String authToken = loginService.optString("authToken");
                // An empty token leaves the result null, and nothing is uploaded.
                if (!TextUtils.isEmpty(authToken)) {
                    final String logined = activity.getString(R.string.sharp_print_upload_url);
                    // The token and password are added to the upload response so that callers can
                    // reuse them. A failed upload leaves the result null.
                    result = HttpHelper.postFileJson(logined, "file", photo, "token", authToken);
                    try {
                        if (result != null) {
                            result.put("authToken", authToken);
                            result.put("randomID", password);
                        }
                    } catch (JSONException e) {
                        // nop
                    }
                }
                break;
            } else if (resultCode != 303) {
                break;
            }
            // 303 のときは別のIDで再試行する
            logger.debug(password + " old");
        }
        return result;
    }

    /**
     * シャープ印刷のAPIを呼び出す
     * @param baseUrl ベースURL
     * @param method 通信メソッド名
     * @param params 可変長のパラメータ
     * @return 処理結果
     */
    public static JSONObject callSharpApi(final String baseUrl, final String method, final String... params) {
        JSONObject json = null;
        // Zero parameters send a GET with M=method in the query, and two or three send a POST of
        // the fields M, P0, P1 and P2; any other count sends nothing and returns null. For
        // example, the two values from requestFileInfo go out as P0 and P1.
        switch (params.length) {
        case 0:
            final String getUrl = new StringBuilder(String.valueOf(baseUrl)).append("?").append("M").append("=").append(method).toString();
            json = HttpHelper.getJson(getUrl);
            break;
        case 2:
            json = HttpHelper.postFileJson(baseUrl, null, null, "M", method, "P0", params[0], "P1", params[1]);
            break;
        case 3:
            json = HttpHelper.postFileJson(baseUrl, null, null, "M", method, "P0", params[0], "P1", params[1], "P2", params[2]);
            break;
        default:
            break;
        }
        return json;
    }

    /**
     * アクティビティを起動する
     * @param context 呼出元
     * @param launchIntent 情報を含むインテント
     * @param footerId フッタ画像のリソースID
     */
    public static void start(final Context context, final Intent launchIntent, final int footerId) {
        // Copies the photo URI and the brand from the launching intent, using brand 0 if it has
        // none.
        context.startActivity(new Intent(context, ReserveNetPrintActivity.class)
                .setData(launchIntent.getData())
                .putExtra("EXTRA_FOOTER_ID", footerId)
                .putExtra("printBrand", launchIntent.getIntExtra("printBrand", 0)));
    }
}
