/*
 * Runs the camera screen. onCreate logs the intent's extras and wires the gallery, shutter and
 * self-timer buttons; onResume loads the saved settings from AppPrefs into FinderView and creates
 * a SoundPool with the beep sound, which onPause releases after writing the settings back. The
 * shutter shoots at once when no self-timer is set; otherwise it starts a SelfTimerCountdown when
 * shotTimer is null and cancels it when not. run finishes with RESULT_OK, and results from
 * requests 30 and 32 are passed back to the caller.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import java.util.Set;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Analytics;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.FinderView;
import jp.brilavia.toycam.views.PanelCallback;

public class FinderActivity extends BaseActivity implements View.OnClickListener, PanelCallback {

    static Logger logger = null;
    
    /**
     * Exists only between onResume and onPause.
     */
    SoundPool soundPool;

    int beepSoundId;

    SelfTimerCountdown shotTimer = null;
    
    /**
     * Zero makes the shutter shoot immediately; loaded in onResume and saved in onPause.
     */
    int selfTimerSeconds = 0;
    
    /**
     * Cancels the countdown, sets the shutter icon back to level 0, re-enables the UI and hides
     * the count.
     */
    void stopSelfTimer(View shutter, FinderView preview) {
        shotTimer.cancelCountdown();
        preview.updateIconLevels(shutter, 0);
        preview.setUiState(true);
        preview.setCountVisibility(false);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
        // A running countdown is cancelled when the activity stops.
        if (null != shotTimer) {
            FinderView preview = (FinderView) findViewById(R.id.preview);
            stopSelfTimer(preview.findViewById(R.id.shutter), preview);
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Context context = this;

        AppPrefs.init(context);
        MaterialCache.initialize(context);        

        if (null == logger) {
            logger = new Logger(this);
        }
        logger.debug("onCreate");
        Intent intent = getIntent();
        logger.debug("action: " + intent.getAction());
        Bundle extras = intent.getExtras();
        if (null != extras) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object ob = extras.get(key);
                String type = ob.getClass().getSimpleName();
                logger.debug("extra(" + key + ", " + type + ": " + ob);
            }
        }



        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.camera);

        DialogHelper.showProgress(this);

        View bottomButtons = findViewById(R.id.bottom_buttons);
        View galleryButton = bottomButtons.findViewById(R.id.to_gallery);
        galleryButton.setOnClickListener(new ShowDialogListener(this));

        View takePictureButton = bottomButtons.findViewById(R.id.shutter);
        takePictureButton.setOnClickListener(this);


        findViewById(R.id.chc_self_timer).setOnClickListener(new SelfTimerClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("onResume");
        FinderView preview = (FinderView) findViewById(R.id.preview);
        preview.setPhotoFigure(AppPrefs.isPhotoFigure());
        preview.setAutoFocusOnShot(AppPrefs.isAutoFocus());
        preview.setCountVisibility(false);
        
        selfTimerSeconds = AppPrefs.getSelfTimer();
        preview.setSelfTimerSettingButton(selfTimerSeconds);

        ToggleButton silentMode = (ToggleButton) findViewById(R.id.tgl_silent_mode);
        silentMode.setChecked(AppPrefs.isSilentMode());



        // One stream at a time on the system stream; rebuilt on every resume because onPause
        // releases it.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        beepSoundId = soundPool.load(this, R.raw.beep, 1);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        FinderView preview = (FinderView) findViewById(R.id.preview);
        // The menu key switches photo mode instead of opening a menu, then refreshes the timer
        // button; returning false keeps the menu hidden.
        preview.togglePhotoMode();
        preview.setSelfTimerSettingButton(selfTimerSeconds);
        
        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 22:
            CheckBox square = (CheckBox) dialog.findViewById(R.id.check_square);
            // The square box is checked when the photo-figure setting is off.
            square.setChecked(!AppPrefs.isPhotoFigure());
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Settings are written before the sound pool is released and cleared.
        AppPrefs.setAutoFocus(isAutoFocusOnShooting());
        AppPrefs.setSelfTimer(selfTimerSeconds);
        AppPrefs.setSilentMode(isSilentMode());
        FinderView preview = (FinderView) findViewById(R.id.preview);
        preview.savePosition();

        soundPool.release();
        soundPool = null;
    }

    final boolean isSilentMode() {
        ToggleButton toggle = (ToggleButton) findViewById(R.id.tgl_silent_mode);
        return toggle.isChecked();
    }

    final void takeShot() {

        boolean silent = isSilentMode();
        boolean autoFocus = isAutoFocusOnShooting();
        FinderView preview = (FinderView) findViewById(R.id.preview);
        // Focus runs before the shot when auto focus is on or silent mode is on.
        preview.takePhotoWithFocus(this, silent, autoFocus || silent);
        
        try {
	        // Example: a 640x480 preview, silent mode and a 3-second timer give
	        // shot?preview_width=640&preview_height=480&silent=1&timer=3.
	        StringBuilder param = new StringBuilder()
	        .append("shot")
	        .append("?preview_width=").append(FinderView.getPreviewWidth())
	        .append("&preview_height=").append(FinderView.getPreviewHeight());
	        
	        if (silent) {
	            param.append("&silent=1");
	        }
	        if (autoFocus) {
	            param.append("&aaf=1");
	        }
	        if (selfTimerSeconds > 0) {
	        	param.append("&timer=").append(selfTimerSeconds);
	        }
	        
	        // A runtime failure while tracking is swallowed; the shot was already requested above.
	        Analytics.trackPage(param.toString());
        } catch (RuntimeException e) {
        }
    }

    private boolean isAutoFocusOnShooting() {
        ToggleButton toggle = (ToggleButton) findViewById(R.id.auto_focus_on_shooting);
        return toggle.isChecked();
    }

    @Override
    public void onClick(View v) {
        if (selfTimerSeconds == 0) {
            takeShot();
        } else {
        	FinderView preview = (FinderView) findViewById(R.id.preview);
            if (shotTimer != null) {
            	stopSelfTimer(v, preview);
            } else {
                // The shutter icon goes to level 1 and the UI changes state before the countdown
                // starts.
                preview.updateIconLevels(v, 1);
                preview.setUiStateGoOut(false);
                shotTimer = new SelfTimerCountdown(this);
                logger.debug("timer start");
                shotTimer.start();
            }
        }
    }

    @Override
    public void run() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; anything else leaves the camera open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

            case 30:
                // The caller receives the returned intent unchanged.
                setResult(RESULT_OK, data);
                finish();
                break;

            case 31:
                // The crop answers under 32; if it cannot be done the camera stays open.
                startCropFromIntent(data);
                break;

            case 32:
                // An intent without a Uri makes the caller take the cropped current image.
                Intent intent = new Intent();
                intent.putExtra("CROPPED", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 11 is the progress dialog.
        if (11 == id) {
            return DialogHelper.createProgressDialog(this);
        }
        return super.onCreateDialog(id);
    }

    static void launchFrom(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, FinderActivity.class);
        // The caller gets the result under request code 1.
        int requestCode = 1;
        currentActivity.startActivityForResult(intent, requestCode);
    }
}
