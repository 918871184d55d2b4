/*
 * App entry screen. onCreate keeps the application context, sets up preferences, the material
 * cache, polling, logging and analytics, and starts the material download. It then branches on the
 * launch intent: an image capture request opens the finder, a shared image goes to cropping with
 * request 1003, and anything else builds the main menu. onActivityResult chains pick, crop and
 * capture results into EditPhotoActivity, and the request codes decide what follows when the
 * editor returns. The static topActive flag is claimed and released only by the instance whose
 * launchedHere is true.
 */
package jp.brilavia.toycam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.util.Set;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.service.PollingSettings;
import jp.brilavia.toycam.util.Analytics;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;

/**
 * トップ
 */
public class TopActivity extends BaseActivity {

    /**
     * True only for the instance that built the menu and set topActive; onDestroy checks it so
     * that other instances leave the flag alone.
     */
    private boolean launchedHere = false;
    /**
     * Shared by all instances and created by the first onCreate; it is null until then, which
     * getAppContext checks.
     */
    private static jp.brilavia.toycam.util.Logger log = null;
    /**
     * Application context from the first onCreate, held for static lookup; it is null before any
     * TopActivity is created.
     */
    private static Context sAppContext = null;

    /**
     * Set while a menu instance is alive; that instance's onDestroy clears it.
     */
    private static boolean topActive = false;

    /**
     * Writes state 1; onCreate shows the shortcut offer only while the stored state is 0, so the
     * offer is not repeated.
     */
    final void markShortcutCreated() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("SHORTCUT_STATE_KEY", 1).commit();
    }

    /**
     * アプリ起動中のアプリケーションコンテキストを取得する。
     */
    public static Context getAppContext() {
        if (log != null) {
            log.debug("sAppContext: " + sAppContext);
        }
        return sAppContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the application context is kept, not the activity, and only the first one.
        if (sAppContext == null) {
            sAppContext = getApplicationContext();
        }

        AppPrefs.init(this);

        jp.brilavia.toycam.util.MaterialCache.initialize(this);
        jp.brilavia.toycam.service.PollingSettings.register(this);

        if (log == null) {
            log = new jp.brilavia.toycam.util.Logger(this);
        }
        log.debug("onCreate");
        Analytics.start(getApplicationContext());

        jp.brilavia.toycam.util.MaterialCache.getInstance().startDownload(this, null);

        // Reset here; only the menu branch below sets it to true.
        launchedHere = false;

        final Intent intent = getIntent();
        // Another app asked for a picture, so the finder opens, and the later result reaches the
        // caller through request 1002.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Analytics.trackPage("cooperation");
            FinderActivity.launchFrom(this);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // A shared EXTRA_STREAM that is not a Uri is passed as null; when cropping cannot
            // start, the screen finishes at once.
            final Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (startCropForUri(uri instanceof Uri ? (Uri) uri : null, 1003)) {
                Analytics.trackPage("sent");
            } else {
                finish();
            }
        } else {
            final Set<String> categories = intent.getCategories();
            // A plain relaunch with no categories while another top screen is active closes this
            // copy.
            if ((categories == null || categories.isEmpty()) && topActive) {
                finish();
                return;
            }

            Analytics.trackPage("top", "Android"
                    + Logger.getVersionName(this));

            launchedHere = true;
            topActive = true;
            setContentView(R.layout.main);
            initSocialServices();

            findViewById(R.id.to_gallery).setOnClickListener(
                    new TopDialogClickListener(this));

            findViewById(R.id.camera).setOnClickListener(
                    new FinderClickListener(this));

            final NetPrintClickListener netPrintClickListener = new NetPrintClickListener(this);
            findViewById(R.id.to_print).setOnClickListener(
                    netPrintClickListener);

            findViewById(R.id.whats_new).setOnClickListener(
                    netPrintClickListener);

            findViewById(R.id.sns_setting)
                    .setOnClickListener(new SnsTestClickListener(this));

            final SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // State 0 means the offer is shown on every launch until the stored state changes, for
            // example to 1 through markShortcutCreated.
            int shortcutState = pref.getInt("SHORTCUT_STATE_KEY", 0);
            if (shortcutState == 0) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.shortcut_offer_message)
                        .setPositiveButton(android.R.string.yes,
                                new ShortcutCreateListener(this))
                        .setNegativeButton(android.R.string.no,
                                new ShortcutCancelListener(this)).show();
            }

            if (AppPrefs.isEditing()) {
                // 編集状態リカバリー
                final Uri uri = AppPrefs.getEditBitmap();
                final Intent editIntent;
                // A saved bitmap URI reopens the editor on that image. Otherwise, leftover edit
                // files reopen it without data, and with neither the stale edit state is cleared.
                // Both cases use request 2, so an editor closed without OK leads to the finder.
                if (uri != null) {
                    editIntent = new Intent(this, EditPhotoActivity.class);
                    editIntent.setData(uri);
                    startActivityForResult(editIntent,
                            2);
                } else if (EditPhotoActivity.getPhotoFile().exists()
                        || MaterialCache.getCurrentImageFile().exists()) {
                    editIntent = new Intent(this, EditPhotoActivity.class);
                    // A failure to start the editor is only logged, and the menu already set up
                    // stays open.
                    try {
                        startActivityForResult(editIntent,
                                2);
                    } catch (RuntimeException e) {
                        log.logException(e);
                    }
                } else {
                    AppPrefs.setEditState(null);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, not only at creation, so the skin is current whenever the menu
        // comes back.
        applyBackgroundSkin(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.debug("onDestroy");

        Analytics.stop();

        // Only the instance that set topActive clears it, so a duplicate that finished early
        // cannot reset the flag while the menu still runs.
        if (launchedHere) {
            topActive = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        log.debug("requestCode:" + requestCode);

        final File imageFile;
        // A child that asks to return to the top skips all further handling.
        if (data != null && data.getBooleanExtra("BACK_TO_TOP", false)) {
            return;
        }
        switch (requestCode) {
            case 1:
            case 30:
                // There is nothing to edit when the result is not OK, or when neither photo file
                // exists and no URI came back. In that case a capture caller's screen finishes, an
                // OK result with no photo reopens the finder, and a cancel stays here.
                if (resultCode != RESULT_OK
                        || (!EditPhotoActivity.getPhotoFile().exists()
                                && !MaterialCache.getCurrentImageFile()
                                        .exists() && (data == null || data
                                .getData() == null))) {
                    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent()
                            .getAction())) {
                        finish();
                    } else if (resultCode == RESULT_OK) {
                        FinderActivity.launchFrom(this);
                    }
                    return;
                }
                final Intent editIntent = new Intent(this,
                        EditPhotoActivity.class);
                // Request 30 leads to 102 and request 1 to 2. A capture launch overrides both with
                // 1002 and passes on the caller's EXTRA_OUTPUT Uri.
                int editRequestCode = requestCode == 30 ? 102
                        : 2;
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent()
                        .getAction())) {
                    editIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    final Parcelable uri = getIntent().getParcelableExtra(
                            MediaStore.EXTRA_OUTPUT);
                    if (uri instanceof Uri) {
                        editIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                (Uri) uri);
                    }
                    editRequestCode = 1002;
                }

                // A returned URI becomes the editor's data. With data but no URI, the current
                // image file is moved to the editor's photo file instead.
                if (data != null) {
                    Analytics.trackPage("pick_photo");
                    final Uri uri = data.getData();
                    if (uri != null) {
                        editIntent.setData(uri);
                    } else {
                        imageFile = MaterialCache.getCurrentImageFile();
                        if (imageFile.exists()) {
                            imageFile.renameTo(EditPhotoActivity
                                    .getPhotoFile());
                        }
                    }
                }
                startActivityForResult(editIntent, editRequestCode);
                break;
            case 32:
            case 1003:
                // For requests 32 and 1003, an OK result moves the current image to the editor's
                // photo file and opens the editor with 102 or 1002. A failed 1003 hands its result
                // back to the sender and finishes.
                if (resultCode == RESULT_OK) {
                    Analytics.trackPage("pick_photo");
                    imageFile = MaterialCache.getCurrentImageFile();
                    if (imageFile.exists()) {
                        imageFile.renameTo(EditPhotoActivity.getPhotoFile());
                    }
                    startActivityForResult(
                            new Intent(this, EditPhotoActivity.class),
                            requestCode == 32 ? 102 : 1002);
                } else if (requestCode == 1003) {
                    setResult(resultCode, data);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    log.debug("request default");
                }
                break;
            case 2:
                // An editor opened with request 2 that returns without OK sends the user back to
                // the finder.
                if (resultCode != RESULT_OK) {
                    FinderActivity.launchFrom(this);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    log.debug("request default");
                }
                break;
            // The editor finished a capture or share flow, so its result goes straight to the
            // caller and this screen closes.
            case 1002:
                setResult(resultCode, data);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                log.debug("request default");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation before exiting.
        showExitConfirm(this);
    }

    /**
     * isTaking is passed straight to the shared progress dialog, and onCancel hides that dialog.
     */
    @Override
    public void onResult(boolean isTaking) {
        dialogs.showProgress(isTaking);
    }

    @Override
    public void onCancel() {
        dialogs.hideProgress();
    }
}
