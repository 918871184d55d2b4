/*
 * Hosts the photo editor. onCreate loads the photo named by the intent's Uri into CanvasView,
 * sizes two BitmapCache objects from the photo's byte size, and wires the tab, back and post
 * buttons to listener objects that each receive this activity. For portrait photos (layoutMode
 * above 0) the title bar, edit tools and tab bar sit over the canvas and can be hidden: onResume
 * posts autoHideTask after one second, canvas touches show or hide the bars, and prepareAnimations
 * builds the slide animations once the views have a height, raising layoutMode to 2 or 3 by how
 * far the photo reaches under the bars. translucentMenu, when non-null, is an overlay that
 * closeOverlay removes. The edited image is passed around through one fixed PNG file in the
 * material cache.
 */
package jp.brilavia.toycam.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.BitmapCache;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.DownloadCallback;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.CanvasView;
import jp.brilavia.toycam.views.ColorPickerView;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.ItemClickListener;
import jp.brilavia.toycam.views.LaneView;
import jp.brilavia.toycam.views.PageSelectListener;
import jp.brilavia.toycam.views.TabBar;
import jp.brilavia.toycam.views.TranslucentMenu;

public class EditPhotoActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Array resource ids by tab position; the first three tabs hold 0 instead of an id.
     */
    static final int[] tabArrayIds = new int[] { 0, 0, 0,
            R.array.graffities, R.array.typefaces, };

    /**
     * Sub-tab array ids by tab position; only the first two tabs have one.
     */
    static final int[] subtabArrayIds = new int[] { R.array.subtab_filter_frame, R.array.subtab_seals, 0, 0, 0, };

    /**
     * One fixed file shared by saveBitmap and loadBitmap, so each save replaces the previous
     * edited image.
     */
    public static final File editPhotoFile = MaterialCache.getCacheFile("edit_photo.png");

    /**
     * onCreate starts with the first entry as currentFont; the last entry is null.
     */
    public static final String[] fontFileNames = new String[] {
            "APJapanesefont.ttf",
            "HuiFont29.ttf",
            null,
    };

    /**
     * Shared by all instances and created by the first onCreate, so the static loadBitmap needs an
     * instance to have run onCreate before it can log a failure.
     */
    static Logger logger = null;


    public static void saveBitmap(Bitmap bitmap) {
        MaterialCache.saveBitmap(bitmap, editPhotoFile, Bitmap.CompressFormat.PNG);
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded; that
     * null is logged with a stack trace and still returned to the caller.
     */
    public static Bitmap loadBitmap() {
        Bitmap bitmap = BitmapFactory.decodeFile(editPhotoFile.getAbsolutePath());
        if (null == bitmap) {
            logger.debug("fail to load bitmap!");
            logger.logStackTrace();
        }
        return bitmap;
    }

    public static File getPhotoFile() {
        return editPhotoFile;
    }

    public static final String[] tabNames = new String[] {
            "stamp", "make", "balloon", "message"
    };

    /**
     * 0 when the photo is landscape or square and the canvas sits below the title bar; 1 when it
     * is portrait and the title bar overlays it; prepareAnimations raises it to 2 when the photo
     * also reaches under the edit tools and to 3 when it reaches under the tab bar too.
     */
    int layoutMode;

    /**
     * Whether the overlaid bars are shown; only the code paths with layoutMode above 0 change it.
     */
    boolean toolsVisible;

    TranslucentMenu translucentMenu;

    /**
     * For each main tab, the tab last selected inside its translucent menu, stored by closeOverlay
     * under the selected main tab's index.
     */
    int[] tabMenuPositions;

    CanvasView canvasView;

    private final ItemClickListener filterTabListener = new EffectSelectListener(this);

    private final ItemClickListener stampTabListener = new FontSizeSelectListener(this);

    private final ItemClickListener makeTabListener = new StyleSelectListener(this);

    private final ItemClickListener balloonTabListener = new PenColorSelectListener(this);

    private final ItemClickListener messageTabListener = new FontSelectListener(this);

    final ItemClickListener[] tabListeners = new ItemClickListener[] {
        filterTabListener, stampTabListener, makeTabListener, balloonTabListener, messageTabListener,
    };

    private final View.OnClickListener backClickListener = new ExitEditListener(this);

    /**
     * Replaced by a larger cache in onResume when the default cache size has grown; it is never
     * shrunk.
     */
    private BitmapCache mainCache = null;

    BitmapCache secondaryCache = null;

    /**
     * The animation fields stay null until prepareAnimations finds the title bar measured;
     * onResume checks titleBarSlideOut for null to tell whether they exist yet.
     */
    private Animation titleBarSlideOutSlow = null;

    private Animation titleBarSlideIn = null;

    Animation titleBarSlideOut = null;

    private Animation toolsSlideIn = null;

    private Animation toolsSlideOutSlow = null;

    Animation toolsSlideOut = null;

    private Animation tabBarSlideOutSlow = null;

    private Animation tabBarSlideIn = null;

    Animation tabBarSlideOut = null;

    protected String currentFont;

    private final PageSelectListener filterToolListener = new EffectGroupListener(this);

    private final PageSelectListener sealToolListener = new DecorMenuListener(this);

    private final PageSelectListener textToolListener = new DecorNamesListener(this);

    private final PageSelectListener penToolListener = new SpecialColorListener(this);

    private final PageSelectListener frameToolListener = new TypefaceListener(this);

    final PageSelectListener[] toolListeners = new PageSelectListener[] {
        filterToolListener, sealToolListener, textToolListener, penToolListener, frameToolListener,
    };

    static final int[] colorPalette = new int[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0xff808080, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0xff808080, 0xff808080, 0xff808080, 0xff808080, 0xff808080, 0xff808080,
            0xff808080, 0xff808080, 0xff808080, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0,
    };

    public static final float[] alphaLevels = new float[] { 0.75f, 0.75f, 0.75f, 0.53f, };

    final DownloadCallback loadCallback = new AccessResultListener(this);

    final DialogInterface.OnClickListener dialogClickListener = new ExitConfirmListener(this);

    /**
     * Created while the activity is constructed on the UI thread, so tasks posted to it run on
     * that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Removed in onPause and setToolsVisible, and re-posted by onResume, so at most one run stays
     * pending.
     */
    private final Runnable autoHideTask = new AnimationRunnable(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_photo);

        Context context = getApplicationContext();
        // Preferences and the material cache are set up before the download starts and before
        // AppPrefs.setEditBitmap is called below.
        AppPrefs.init(context);
        MaterialCache.initialize(context);
        MaterialCache.getInstance().startDownload(this, new StorageCheckListener(this));

        // The logger is static, so only the first onCreate creates it.
        if (logger == null) {
            logger = new Logger(this);
        }


        applyBackgroundSkin(this);

        canvasView = (CanvasView) findViewById(R.id.canvas_view);
        canvasView.setControlViews((ViewGroup) findViewById(R.id.edit_toolbar),
                (ViewGroup) findViewById(R.id.edit_toolbar2));


        Uri data = getIntent().getData();

        // A null result means no usable photo: a toast is shown, the activity finishes, and the
        // return keeps the rest of setup from running without a bitmap.
        Bitmap initialBitmap = canvasView.loadPickedPhoto(this, data);

        if (null == initialBitmap) {
            DialogHelper.showToastResource((Context) this, R.string.no_photo_to_edit);
            finish();
            return;
        }

        // The Uri is stored only after the photo has loaded.
        AppPrefs.setEditBitmap(data);
        MaterialCache.getInstance().parseDecor();

        int baseByteSize = canvasView.getBaseByteSize();
        // The main cache holds at least the photo's bytes and never less than the default cache
        // size.
        int ideal1Size = Math.max(baseByteSize, BitmapCache.defaultCacheSize());
        mainCache = new BitmapCache(ideal1Size);
        // The secondary cache gets 1.25 times the photo's bytes (baseByteSize >> 2 is a quarter)
        // or 1920 * 1080 = 2,073,600, whichever is larger; for 4,000,000 bytes that is 4,000,000 +
        // 1,000,000 = 5,000,000.
        int ideal2Size = Math.max(baseByteSize + (baseByteSize >> 2), 1920 * 1080);
        secondaryCache = new BitmapCache(ideal2Size);

        logger.debug("cache initial: " + mainCache.getCapacity() + ", " + secondaryCache.getCapacity());

        // Both caches must exist before initialize, which receives them.
        canvasView.initialize(mainCache, secondaryCache);

        canvasView.setCanvasTouchListener(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) canvasView
                .getLayoutParams();
        // Only a taller-than-wide photo gets the overlay layout; a square one counts as landscape
        // and is placed below the title bar.
        if (initialBitmap.getWidth() < initialBitmap.getHeight()) {

            layoutMode = 1;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Background level 1 is only set for the overlaid title bar.
            findViewById(R.id.title_bar).getBackground().setLevel(1);

        } else {
            layoutMode = 0;
            layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
        }

        LaneView lane = (LaneView) findViewById(R.id.item_lane);
        lane.bindButtons(R.id.arrowl, R.id.arrowr);

        currentFont = fontFileNames[0];

        ViewGroup tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
        TabClickListener tabClickListener = new TabClickListener(this);
        // Every tab button shares one TabClickListener.
        for (int i = tabBar.getChildCount() - 1; 0 <= i; i--) {
            View view = tabBar.getChildAt(i);
            view.setOnClickListener(tabClickListener);
        }

        findViewById(R.id.back_button).setOnClickListener(backClickListener);
        findViewById(R.id.post_button).setOnClickListener(new SaveAndShareListener(this));

        // Sized to the tab count so closeOverlay can index it by the selected tab.
        tabMenuPositions = new int[tabBar.getChildCount()];
    }

    @Override
    protected void onResume() {
        super.onResume();

        int standardCacheSize = BitmapCache.defaultCacheSize();
        logger.debug("standard memory onResume: " + standardCacheSize);

        // If the default cache size is now above mainCache's capacity, the canvas moves its images
        // into a new cache of that size before the field is replaced.
        if (mainCache.getCapacity() < standardCacheSize) {
            BitmapCache newCache = new BitmapCache(standardCacheSize);
            canvasView.transferImageCache(newCache);
            mainCache = newCache;
        }

        findViewById(R.id.post_button).setEnabled(true);

        // Only overlay layouts hide their bars; before the animations exist the bars are marked
        // hidden without animating.
        if (layoutMode > 0) {
            if (titleBarSlideOut != null) {
                setToolsVisible(false);
            }
            else {
                toolsVisible = false;
            }

            // Removing first keeps a single pending auto-hide, which fires one second later.
            handler.removeCallbacks(autoHideTask);
            handler.postDelayed(autoHideTask, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No auto-hide runs while the activity is paused.
        handler.removeCallbacks(autoHideTask);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the bars; returning false keeps the options menu from showing.
        setToolsVisible(!toolsVisible);
        return false;
    }

    /**
     * Does nothing when layoutMode is 0; otherwise the title bar always animates, the edit tools
     * from mode 2 and the tab bar only in mode 3.
     */
    private void setToolsVisible(boolean visible) {
        if (layoutMode != 0) {
        	toolsVisible = visible;

            // Called before any animation is used because it may raise layoutMode; if the title
            // bar is not yet measured it returns without building anything.
            prepareAnimations();

            // Any manual show or hide cancels the pending auto-hide.
            handler.removeCallbacks(autoHideTask);

            View toolbar = findViewById(R.id.title_bar);
            View editTools = findViewById(R.id.edit_tools);
            ViewGroup mainTabBar = (ViewGroup) findViewById(R.id.main_tab_bar);

	        if (toolsVisible) {
	        	toolbar.startAnimation(titleBarSlideIn);
	        	if (layoutMode > 1) {
	        		editTools.startAnimation(toolsSlideIn);
	                if (layoutMode > 2) {
	                    mainTabBar.startAnimation(tabBarSlideIn);
	                }
	        	}
	        } else {
	        	toolbar.startAnimation(titleBarSlideOut);
	        	if (layoutMode > 1) {
	        		editTools.startAnimation(toolsSlideOut);
	        		if (layoutMode > 2) {
	        			mainTabBar.startAnimation(tabBarSlideOut);
	        		}
	        	}
	            // Only the hide branch touches button visibility here, setting it to VISIBLE as
	            // the slide-out starts.
	            setButtonsVisibility(View.VISIBLE);
	        }
        }
    }

    /**
     * Uses the same mode thresholds as setToolsVisible: title-bar buttons always, edit-tool
     * buttons from mode 2, tab bar children in mode 3.
     */
    void setButtonsVisibility(int visibility) {
        View titleBar = findViewById(R.id.title_bar);
    	titleBar.findViewById(R.id.back_button).setVisibility(visibility);
    	titleBar.findViewById(R.id.post_button).setVisibility(visibility);

    	if (layoutMode > 1) {
            View editTools = findViewById(R.id.edit_tools);
	    	editTools.findViewById(R.id.diamonds).setVisibility(visibility);
	    	editTools.findViewById(R.id.edit_btn_bar).setVisibility(visibility);

	    	if (layoutMode >2) {
	        	ViewGroup mainTabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
	        	setChildrenVisibility(mainTabBar, visibility);
	        }
    	}
    }

    final void prepareAnimations() {

        // Builds the animations only once; a zero title-bar height returns early so the next call
        // tries again.
        if (titleBarSlideIn == null && canvasView != null) {
            int toolbarHeight = findViewById(R.id.title_bar).getHeight();
            if (toolbarHeight == 0) {
                return;
            }
            
            AnimationEndListener titleBarEndListener = new AnimationEndListener(this);

            titleBarSlideIn = DisplayUtils.slideAnimation(0, 0, 0, -toolbarHeight, 200);
            titleBarSlideIn.setAnimationListener(titleBarEndListener);
            titleBarSlideOut = DisplayUtils.slideAnimation(0, 0, -toolbarHeight, 0, 100);

            titleBarSlideOutSlow = DisplayUtils.slideAnimation(0, 0, 0, -toolbarHeight, 1000);
            titleBarSlideOutSlow.setAnimationListener(titleBarEndListener);

            View editTools = findViewById(R.id.edit_tools);
            // If the photo ends above the edit tools, layoutMode stays as it was and no tool or
            // tab bar animations are built.
            if (canvasView.getBaseHeight() > editTools.getTop()) {
            	canvasView.setButtonImageLevels(1);

                View mainTabBar = findViewById(R.id.main_tab_bar);

                // distance the edit tools (and the tab bar when it overlaps the photo) slide out
                int slideDistance;
            	// Example: tools top 900, photo height 950 and tab top 1000 give mode 2 with the
            	// tools' height as distance; with photo height 1100 it is mode 3 and the distance
            	// adds the tab bar height.
            	if (mainTabBar.getTop() < canvasView.getBaseHeight()) {
            		layoutMode = 3;
        	        ViewGroup tabBar = (ViewGroup) mainTabBar;
        	        for (int i = tabBar.getChildCount() - 1; 0 <= i; i--) {
        	            View view = tabBar.getChildAt(i);
        	            Drawable d = view.getBackground();
        	            // Tab backgrounds switch to level 1 only when the tab bar lies over the
        	            // photo.
        	            d.setLevel(1);
        	        }
        	        slideDistance = editTools.getHeight() + mainTabBar.getHeight();
        	        tabBarSlideOutSlow = DisplayUtils.slideAnimation(0, 0, 0, slideDistance, 1000);
        	        tabBarSlideIn = DisplayUtils.slideAnimation(0, 0, 0, slideDistance , 200);
        	        tabBarSlideOut = DisplayUtils.slideAnimation(0, 0, slideDistance, 0, 100);
            	} else {
            		layoutMode = 2;
            		slideDistance = editTools.getHeight();
            	}

            	logger.debug("editTools top: " + editTools.getTop() 
            			+ ", photo height: " + canvasView.getBaseHeight() 
            			+ ", tab top:" + mainTabBar.getTop()
            			+ ", tab bottom:" + mainTabBar.getBottom()
            			);

                // The same distance drives a 1000 ms slow slide, a 200 ms slide for showing and a
                // 100 ms slide for hiding.
                toolsSlideOutSlow = DisplayUtils.slideAnimation(0, 0, 0, slideDistance, 1000);
                toolsSlideIn = DisplayUtils.slideAnimation(0, 0, 0, slideDistance, 200);
                toolsSlideOut = DisplayUtils.slideAnimation(0, 0, slideDistance, 0, 100);
            }

        }
    }

    /**
     * Sets only the direct children, not their descendants.
     */
    private void setChildrenVisibility(ViewGroup child, int visibility) {
        for(int i = child.getChildCount() - 1; 0 <= i; i--){
            View mview = child.getChildAt(i);
            mview.setVisibility(visibility);
        }
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult");
        // An OK result under request 21 finishes this activity with RESULT_OK; other OK results
        // are ignored, and any other result closes the overlay before the superclass handles it.
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            case 21:
                logger.debug("POST OK");
                setResult(RESULT_OK);
                finish();
                break;
            }
            break;
        default:
            closeOverlay();
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 4:
            return createTextDialog();
        case 5:
            // Dialog 5 cannot be cancelled; its negative button has no listener, so it only closes
            // the dialog.
            return new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.materials_not_downloaded_yet)
            .setPositiveButton(R.string.download, new StorageAccessListener(this))
            .setNegativeButton(R.string.substitute, null)
            .create();
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * All font buttons share one listener bound to the EditText, and the OK listener gets the
     * dialog, text field and color picker so it can read the entry and dismiss.
     */
    final Dialog createTextDialog() {
        View messageView = View.inflate(this, R.layout.edit_colored_text, null);
        EditText editText = (EditText) messageView.findViewById(R.id.edit_text);

        View.OnClickListener fontButtonListener = new TypefaceSelectListener(this, editText);

        LinearLayout fontBtnPart = (LinearLayout) messageView.findViewById(R.id.font_button_part);
        for (int i = fontBtnPart.getChildCount() - 1; 0 <= i; i--) {
            View view = fontBtnPart.getChildAt(i);
            view.setOnClickListener(fontButtonListener);
        }

        editText.setTypeface(CanvasView.loadTypeface(this, currentFont));

        ColorPickerView colorPicker = (ColorPickerView) messageView.findViewById(R.id.color_selection);
        colorPicker.setOnItemSelectedListener(new TextColorListener(this, editText, colorPicker));

        Dialog textDialog = new Dialog(this, R.style.CustomDialog);
        textDialog.setCancelable(true);
        textDialog.setContentView(messageView);

        messageView.findViewById(R.id.ok).setOnClickListener(new TextConfirmListener(this, textDialog, editText, colorPicker));
        messageView.findViewById(R.id.cancel).setOnClickListener(new DismissListener(this, textDialog));

        // The width is set after setContentView so the dialog spans the screen width.
        WindowManager.LayoutParams lp = textDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        textDialog.getWindow().setAttributes(lp);

        return textDialog;
    }

    /**
     * A managed dialog is created once and reused, so the typeface is refreshed from currentFont
     * each time dialog 4 is shown.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
        case 4:
            ((EditText) dialog.findViewById(R.id.edit_text)).setTypeface(CanvasView.loadTypeface(this, currentFont));
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no overlay open, back acts like the back button, called with a null view; otherwise
        // it only closes the overlay.
        if (translucentMenu == null) {
            backClickListener.onClick(null);
        } else {
            closeOverlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy");
        // The canvas is released once and the field cleared, so a second release is skipped.
        if (null != canvasView) {
            canvasView.release();
            canvasView = null;
        }

    }

    /**
     * Uncovers the canvas; if an overlay is open it records the overlay's selected tab for the
     * current main tab, detaches it from its parent, tells the canvas the menu closed, and shows
     * the bars again if they were hidden.
     */
    final void closeOverlay() {
    	canvasView.setCovered(false);
        if (translucentMenu != null) {
            tabMenuPositions[((TabBar) findViewById(R.id.main_tab_bar)).getSelectedIndex()]
                    = translucentMenu.selectedTab;

            ViewGroup menuParent = (ViewGroup) translucentMenu.getParent();
            if (menuParent != null) {
                menuParent.removeView(translucentMenu);
            }
            translucentMenu = null;
            if (canvasView != null) {
                canvasView.onMenuClosed();
            }

            if (!toolsVisible) {
                setToolsVisible(true);

            }
        }

    }

    /**
     * Hides the bars if they are shown; otherwise it only cancels any pending auto-hide.
     */
    public void autoHide() {
    	
    	if (toolsVisible) {
            setToolsVisible(false);
    	} else {
    	    handler.removeCallbacks(autoHideTask);
    	}
    }

    /**
     * Press down shows hidden bars and lift-up hides shown ones; returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP && toolsVisible) {
            setToolsVisible(false);
        } else if (action == MotionEvent.ACTION_DOWN && !toolsVisible) {
            setToolsVisible(true);
        }
        return false;
    }
}
