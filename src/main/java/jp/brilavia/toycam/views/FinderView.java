/*
 * A camera viewfinder layout that opens the camera when its SurfaceView is created, picks picture
 * and preview sizes, configures focus, flash, zoom and orientation, and stops and releases the
 * camera when the surface is destroyed. surfaceCreated opens and sets up the camera,
 * surfaceChanged restarts the preview and lays out the top and bottom boards, and surfaceDestroyed
 * stops and releases the camera. Screen size, board height and the chosen sizes live in static
 * fields that are computed once and shared by every instance. A draggable view_switcher is clamped
 * between the boards and put back at its offset on each layout pass. Shots go either through
 * takePicture or through a preview frame callback.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.util.ReflectUtil;

public class FinderView extends RelativeLayout implements SurfaceHolder.Callback {
	/**
	 * setupCamera shows the flash toggle only when the supported flash modes include both entries.
	 */
	static final List flashOnOff
			= toStringList(Camera.Parameters.FLASH_MODE_OFF,
					Camera.Parameters.FLASH_MODE_ON);
	static final List flashOffTorch
			= toStringList(Camera.Parameters.FLASH_MODE_OFF,
					Camera.Parameters.FLASH_MODE_TORCH);

	static final Animation fadeOutAnimation
			= DisplayUtils.fadeAnimation(1, 0, 1000);
	static final Animation idleAnimation
			= DisplayUtils.fadeAnimation(1, 1, 0);
	private static final Animation zeroAnimation
			= DisplayUtils.fadeAnimation(0, 0, 0);
	private static final Animation halfScaleAnimation
			= DisplayUtils.fadeAnimation(0.5F, 0.5F, 0);
	private static final Animation hiddenAnimation
			= DisplayUtils.fadeAnimation(0, 0, 0);

	static final Matrix rotate90Matrix
			= rotationMatrix(90);

	private static List toStringList(String... strings) {
		List<String> list = new ArrayList<String>(strings.length);
		for (String str : strings) {
			list.add(str);
		}
		return list;
	}

	static Matrix rotationMatrix(float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return matrix;
	}

	/**
	 * Looked up by reflection; setupCamera skips the call when this is null.
	 */
	private static final Method setOrientationMethod
			= ReflectUtil.findMethod(Camera.class,
					"setDisplayOrientation", Integer.TYPE);
	/**
	 * When this is null, surfaceCreated falls back to Camera.open() with no id.
	 */
	static final Method openCameraMethod
			= ReflectUtil.findMethod(Camera.class, "open", Integer.TYPE);

	static final Logger log = new Logger(FinderView.class);
	/**
	 * Computed once at class load; it is 1 when getNumberOfCameras cannot be found.
	 */
	static final int cameraCount = getCameraCount();
	/**
	 * Holds one sensor orientation per camera id, or 90 for every id when CameraInfo cannot be
	 * read.
	 */
	static final int[] cameraOrientations = getOrientations(cameraCount);
	private static final View.OnClickListener emptyClickListener
			= new NoOpClickListener();
	private final Animation.AnimationListener animationListener
			= new ReLayoutAnimationListener(this);
	/**
	 * The first instance to get a surface fills these static fields once per process. pictureSize
	 * and previewSize stay null until setupCamera finds usable sizes.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	static Camera.Size previewSize = null;
	static Camera.Size pictureSize = null;
	static BitmapFactory.Options sampleOptions = null;
	/**
	 * Height of each of the top and bottom boards; it stays -1 until the first onSizeChanged sets
	 * it.
	 */
	private static int boardHeight = -1;
	/**
	 * Set to 1/32 of the screen width in surfaceCreated, e.g. 720 px gives 22.5.
	 */
	static float edgeMargin = 0.0F;

	final Handler handler = new Handler();
	final Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);

	Camera camera;
	int cameraId;
	boolean photoMode = false;
	private boolean autoFocusSupported;
	/**
	 * uiEnabled gates togglePhotoMode. focusReady is cleared when an autofocus starts and set
	 * again by setupCamera.
	 */
	boolean uiEnabled;
	boolean focusReady;

	/**
	 * dragX and dragY hold the raw, unclamped drag position. offsetX and offsetY hold the clamped
	 * position that onLayout applies to view_switcher.
	 */
	float dragX = 0F;
	float dragY = 0F;
	int offsetX = 0;
	int offsetY = 0;
	boolean dragging = false;
	float touchStartX = 0F;
	float touchStartY = 0F;

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View viewSwitcher = findViewById(R.id.view_switcher);
		// Overrides the position RelativeLayout gave view_switcher, so the dragged offset survives
		// every layout pass.
		viewSwitcher.layout(offsetX, offsetY,
				offsetX + viewSwitcher.getWidth(), offsetY + viewSwitcher.getHeight());
		log.debug("onLayout("
							+ changed + ", " + l + ", " + t + ", " + r + ", "+ b
					+ "), switcher("
							+ viewSwitcher.getLeft() + ", " + viewSwitcher.getTop() + ")-("
							+ viewSwitcher.getRight() + ", " + viewSwitcher.getBottom() + ")");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		log.debug("onSizeChanged(" + w + ", " + h + ", " + oldw + ", " + oldh + ")");
		log.debug("(" + DisplayUtils.getScreenWidth() + ", " + DisplayUtils.getScreenHeight()
				+ "), bottom: " + getHeight());
		// The first size seen fixes the board height: half of the space left after a square as
		// wide as the view, e.g. 720x1280 gives (1280-720)/2 = 280.
		if (boardHeight < 0) {
			boardHeight = (h - w) / 2;
		}
		int[] coords = AppPrefs.getViewSwitcherCoord();
		// With no saved position, the switcher sits at the left edge just below the top board.
		if (coords == null) {
			offsetX = 0;
			offsetY = boardHeight;
		}
		else {
			offsetX = coords[0];
			offsetY = coords[1];
		}
		// The raw drag position is synced to the offsets so the next drag continues from here.
		dragX = offsetX;
		dragY = offsetY;

		RelativeLayout.LayoutParams topLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, boardHeight);
		// Copying the top params gives the bottom board the same width and height but its own rule
		// list.
		RelativeLayout.LayoutParams bottomLp =
				new LayoutParams((MarginLayoutParams) topLp);
		topLp.addRule(ALIGN_PARENT_TOP);
		bottomLp.addRule(ALIGN_PARENT_BOTTOM);
		findViewById(R.id.top_board).setLayoutParams(topLp);
		findViewById(R.id.bottom_board).setLayoutParams(bottomLp);
		requestLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);

		SurfaceHolder holder = surfaceView.getHolder();
		// This view receives the surface lifecycle callbacks that open, start and release the
		// camera.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setOnClickListener(new FinderClickListener(this));
		findViewById(R.id.top_buttons).setOnClickListener(emptyClickListener);
		findViewById(R.id.bottom_buttons).setOnClickListener(emptyClickListener);
		findViewById(R.id.zoom_lane).setOnTouchListener(new ConsumeTouchListener(this));
		findViewById(R.id.view_switcher).setOnTouchListener(new FinderTouchListener(this));

		cameraId = 0;
		View btnNextCam = findViewById(R.id.btn_next_camera);
		// Switching cameras needs at least two cameras; otherwise the button's parent is hidden.
		if (cameraCount < 2) {
			((View) btnNextCam.getParent()).setVisibility(GONE);
		}
		else {
			btnNextCam.setOnClickListener(new CameraSwitchClickListener(this));
			setUiState(true);
		}
	}

	/**
	 * Only the offsets are updated here; they take effect on the next onLayout. X is clamped to
	 * [0, width - switcher width] and Y to [boardHeight, height - boardHeight - switcher height].
	 * For example, with width 720, switcher width 200 and dragX 600, the right edge would be 800 >
	 * 720, so offsetX becomes 520.
	 */
	void dragBy(float x, float y) {
		View view = findViewById(R.id.view_switcher);

		dragX += x;
		dragY += y;
		if (dragX < 0F) {
			offsetX = 0;
		}
		else {
			float newRight = dragX + view.getWidth();
			int screenWidth = getWidth();
			if (screenWidth < newRight) {
				offsetX = screenWidth - view.getWidth();
			}
			else {
				offsetX = Math.round(dragX);
			}
		}
		if (dragY < boardHeight) {
			offsetY = boardHeight;
		}
		else {
			float newBottom = dragY + view.getHeight();
			int limit = getHeight() - boardHeight;
			if (limit < newBottom) {
				offsetY = limit - view.getHeight();
			}
			else {
				offsetY = Math.round(dragY);
			}
		}
	}

	public void savePosition() {
		AppPrefs.setViewSwitcherCoord(offsetX, offsetY);
	}

	private static int getCameraCount() {
		Method getNumberOfCameras = ReflectUtil.findMethod(Camera.class,
				"getNumberOfCameras");
		int result = (getNumberOfCameras == null)
				? 1
				: ((Integer) ReflectUtil.invokeMethod(null, getNumberOfCameras)).intValue();
		return result;
	}

	private static int[] getOrientations(int cameraCount) {
		try {
			int[] orientations = readOrientations(cameraCount);
			if (orientations != null) {
				return orientations;
			}
		}
		catch (Exception e) {
			log.logException(e);
		}
		int[] orientations = new int[cameraCount];

		// Fallback when getCameraInfo is absent or reading fails: every camera is treated as
		// mounted at 90 degrees.
		for (int i = (orientations.length - 1); 0 <= i; --i) {
			orientations[i] = 90;
		}
		return orientations;
	}

	private static int[] readOrientations(int cameraCount)
			throws ClassNotFoundException, IllegalAccessException,
							InstantiationException, NoSuchFieldException,
							NoSuchMethodException, InvocationTargetException {
		int[] orientations = null;
		Class<?> clazz = Camera.class;
		Class<?> cameraInfoClass = Class.forName(clazz.getName() + "$CameraInfo");
		Method getCameraInfo = ReflectUtil.findMethod(clazz,
				"getCameraInfo", Integer.TYPE, cameraInfoClass);
		if (getCameraInfo != null) {
			Field orientation = cameraInfoClass.getField("orientation");
			// One CameraInfo instance is refilled by getCameraInfo for each id, and its
			// orientation field is copied out.
			Object cameraInfo = cameraInfoClass.getConstructor().newInstance();
			orientations = new int[cameraCount];
			for (int i = 0; i < cameraCount; ++i) {
				ReflectUtil.invokeMethod(null, getCameraInfo, i, cameraInfo);
				log.debug("CameraInfo(" + i + "): " + cameraInfo);
				orientations[i] = orientation.getInt(cameraInfo);
			}
		}
		return orientations;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	// プレビューは90度回転して表示するため幅と高さを入れ替える
	public static int getPreviewWidth() {
		return (previewSize == null) ? 0 : previewSize.height;
	}

	public static int getPreviewHeight() {
		return (previewSize == null) ? 0 : previewSize.width;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log.debug("surfaceCreated");

		// 画面サイズを取得
		if (screenWidth == 0) {
			View parent = (View) getParent();
			screenWidth = parent.getWidth();
			screenHeight = parent.getHeight();
			edgeMargin = ((float) screenWidth) * 0.03125F; // 32分の1
		}

		try {
			if (openCameraMethod == null) {
				camera = Camera.open();
			}
			else {
				// The saved index selects the camera to open. setupCamera also uses it to index
				// cameraOrientations.
				cameraId = AppPrefs.getCamIndex();
				camera = (Camera) ReflectUtil.invokeMethod(null, openCameraMethod, cameraId);
			}
		}
		catch (RuntimeException e) {
			camera = null;
		}

		if (camera == null) {
			showCameraError();
		}
		else {
			try {
				setupCamera();
				// setupCamera may release the camera and set it to null on unusable sizes or
				// rejected parameters, so the field is checked again before the holder is
				// attached.
				if (camera != null) {
					camera.setPreviewDisplay(holder);
				}
			}
			catch (IOException e) {
				camera.release();
				camera = null;
			}
		}
	}

	final void showCameraError() {
		DialogHelper.createMessageBuilder(getContext(), R.string.free_camera, false)
				.setTitle(R.string.cant_operate_camera)
				.setPositiveButton(android.R.string.ok, new CloseDialogListener(this))
				.show();
	}

	private void setBoardHeight(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = boardHeight;
		view.setLayoutParams(lp);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		log.debug("surfaceChanged(..., " + width + ", " + height + "): ratio: "
					+ ((float) height / width));

		// There is nothing to preview until surfaceCreated has opened a camera and setupCamera has
		// chosen sizes.
		if ((camera == null) || (pictureSize == null)) {
			return;
		}

		layoutBoards();

		// Any running preview is stopped, then restarted with up to five attempts.
		camera.stopPreview();
		startPreviewWithRetry();
		log.debug("startPreview done");

		DialogHelper.hideProgress(getContext());

		View viewSwitcher = findViewById(R.id.view_switcher);
		// Puts the switcher back at the left edge under the top board and asks for a new layout.
		viewSwitcher.layout(0, boardHeight, viewSwitcher.getWidth(), boardHeight + viewSwitcher.getHeight());
		log.debug("(" + viewSwitcher.getLeft() + ", " + viewSwitcher.getTop() + ")-(" + viewSwitcher.getRight() + ", " + viewSwitcher.getBottom() + ")");
		viewSwitcher.invalidate();
		viewSwitcher.requestLayout();
	}

	private void layoutBoards() {
		View topBoard = findViewById(R.id.top_board);
		View topButtons = findViewById(R.id.top_buttons);
		View bottomBoard = findViewById(R.id.bottom_board);
		View bottomButtons = findViewById(R.id.bottom_buttons);
		View surfaceView = findViewById(R.id.surface_view);

		log.debug("setBoards: surface top: " + surfaceView.getTop()
				+ ", bottom: " + surfaceView.getBottom()
				+ ", board height: " + boardHeight);
		// The distance the boards slide: board height minus the surface top, e.g. a board of 280
		// and a surface top of 0 give 280.
		int yOffset = boardHeight - surfaceView.getTop();
		Animation topAnimation;
		Animation bottomAnimation;
		// Photo mode slides the boards out by yOffset and lays the button bars over the surface
		// edges with no padding. The other mode slides the boards back to rest, gives each bar the
		// board height and pads the top bar by 24 dp.
		if (photoMode) {
			topAnimation = DisplayUtils.slideAnimation(
					0F, 0F, 0F, -yOffset, 500L);
			bottomAnimation = DisplayUtils.slideAnimation(
					0F, 0F, 0F, yOffset, 500L);
			topBoard.startAnimation(topAnimation);
			bottomBoard.startAnimation(bottomAnimation);

			RelativeLayout.LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_TOP, R.id.surface_view);
			topButtons.setLayoutParams(lp);
			topButtons.setPadding(0, 0, 0, 0);

			lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_BOTTOM, R.id.surface_view);
			bottomButtons.setLayoutParams(lp);
			bottomButtons.setPadding(0, 0, 0, 0);
		}
		else {
			topAnimation = DisplayUtils.slideAnimation(
					0F, 0F, -yOffset, 0F, 500L);
			bottomAnimation = DisplayUtils.slideAnimation(
					0F, 0F, yOffset, 0F, 500L);

			RelativeLayout.LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, boardHeight);
			lp.addRule(ALIGN_PARENT_TOP);
			topButtons.setLayoutParams(lp);
			topButtons.setPadding(0, DisplayUtils.dpToPx(getContext(), 24), 0, 0);

			lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, boardHeight);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			bottomButtons.setLayoutParams(lp);
		}
		// Only the top animation carries animationListener; both slides last 500 ms.
		topAnimation.setAnimationListener(animationListener);
		topBoard.startAnimation(topAnimation);
		bottomBoard.startAnimation(bottomAnimation);
		topButtons.invalidate();
		bottomButtons.invalidate();
		forceLayout();
	}

	public void setPhotoFigure(boolean photoFigure) {
		// Only records the mode and refreshes the icons. togglePhotoMode also moves the boards and
		// saves the choice.
		photoMode = photoFigure;
		View shutter = findViewById(R.id.shutter);
		updateIconLevels(shutter, 0);
	}

	public void togglePhotoMode() {
		// Ignored while the UI is disabled, for example while an autofocus started by
		// autoFocusThen is pending.
		if (!uiEnabled) {
			return;
		}
		setPhotoFigure(!photoMode);

		layoutBoards();
		AppPrefs.setPhotoFigure(photoMode);
	}

	final void startPreviewWithRetry() {
		// Up to five attempts, one second apart. After the fifth failure it returns with no
		// preview running and no error shown.
		int retryMax = 5;
		while (0 < retryMax) {
			try {
				camera.startPreview();
			}
			catch (RuntimeException e) {
				log.logException(e);
				SystemClock.sleep(1000L);
				--retryMax;
				continue;
			}
			break;
		}
	}

	final void setupCamera() {
		Camera.Parameters params = camera.getParameters();
		log.debug("flatten: " + params.flatten());

		// Sizes are chosen only by the first setup in the process. Later setups, including those
		// after a camera switch, reuse them.
		if (pictureSize == null) {
			pictureSize = choosePictureSize(params.getSupportedPictureSizes());

			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			if (sizes == null) {
				previewSize = null;
			}
			else if (sizes.contains(pictureSize)) {
				previewSize = pictureSize;
			}
			else {
				previewSize = choosePreviewSize(sizes, getContext());
			}

			// Without a preview size the picture size is dropped too, so both fall into the error
			// path below.
			if (previewSize == null) {
				pictureSize = null;
			}

			if (pictureSize == null) {
				if (camera != null) {
					camera.release();
					camera = null;
				}
				showCameraError();
				return;
			}

			// Screen height is passed as reqWidth and screen width as reqHeight, pairing them with
			// the picture's width and height.
			int reqHeight = DisplayUtils.getScreenHeight();
			int reqWidth = DisplayUtils.getScreenWidth();
			sampleOptions = createSampleOptions(pictureSize.width, pictureSize.height,
					reqHeight, reqWidth);
		}

		params.setPictureSize(pictureSize.width, pictureSize.height);
		params.setPreviewSize(previewSize.width, previewSize.height);

		// The orientation is taken relative to 90 and wrapped into 0..359, e.g. 0 gives -90 and
		// then 270.
		int angle = (cameraOrientations[cameraId] - 90) % 360;
		if (angle < 0) {
			angle += 360;
		}
		log.debug("angle: " + angle);

		// オートフォーカス（注意：マクロにも対応）
		String focusMode = params.getFocusMode();
		// Autofocus is offered only when the current mode is auto or macro. Otherwise the toggle
		// is disabled and autoFocusThen does nothing.
		autoFocusSupported = (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode))
								|| (Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode));
		findViewById(R.id.auto_focus_on_shooting).setEnabled(autoFocusSupported);

		// フラッシュ
		View btnFlash = findViewById(R.id.tgl_flash);
		List<String> list = params.getSupportedFlashModes();
		// The flash toggle needs both off and on to be supported. Otherwise its row is hidden and
		// clicks go to emptyClickListener.
		if ((list == null) || (!list.containsAll(flashOnOff))) {
			((View) btnFlash.getParent()).setVisibility(GONE);

			// クリックを無効化
			btnFlash.setOnClickListener(emptyClickListener);
		}
		else {
			((View) btnFlash.getParent()).setVisibility(VISIBLE);
			((ToggleButton) btnFlash).setChecked(false);
			// Each setup starts with the flash off, matching the unchecked toggle. The torch long
			// press is added only when torch is supported.
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			btnFlash.setOnClickListener(new FlashToggleClickListener(this));

			if (list.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				btnFlash.setOnLongClickListener(new TorchLongClickListener(this));
			}
		}

		params.setPreviewFormat(ImageFormat.NV21);

		try {
			// If the parameters are rejected, the camera is released and set to null and the error
			// dialog is shown, so callers must check camera again.
			camera.setParameters(params);
		}
		catch (Exception e) {
			e.printStackTrace();
			camera.release();
			camera = null;
			showCameraError();
			return;
		}

		int previewWidth = getWidth();
		// The surface keeps the view's width and gets a height scaled by the preview aspect with
		// width and height swapped, e.g. a width of 720 with a 1280x720 preview gives 1280.
		LayoutParams previewSizeParams = new LayoutParams(
				previewWidth,
				previewWidth * previewSize.width / previewSize.height);
		previewSizeParams.addRule(CENTER_IN_PARENT);
		View surfaceView = findViewById(R.id.surface_view);
		surfaceView.setLayoutParams(previewSizeParams);

		// ズーム
		View zoomLane = findViewById(R.id.zoom_lane);
		// One ZoomController, sized by the camera's maximum zoom, is the camera's zoom listener,
		// the surface's touch listener and the seek bar listener.
		if (params.isSmoothZoomSupported()) {
			zoomLane.setVisibility(View.VISIBLE);
			ZoomController zoomController = new ZoomController(this,
					params.getMaxZoom());
			camera.setZoomChangeListener(zoomController);
			surfaceView.setOnTouchListener(zoomController);
			SeekBar zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
			zoomBar.setOnSeekBarChangeListener(zoomController);

			zoomController.scheduleBarHide();
		}
		else {
			zoomLane.setVisibility(GONE);
		}

		// Rotates the preview by 90 degrees when setDisplayOrientation exists.
		if (setOrientationMethod != null) {
			ReflectUtil.invokeMethod(camera, setOrientationMethod, 90);
		}
		surfaceView.invalidate();

		// Setup ends with the UI enabled and focus ready, then lays out the boards for the current
		// mode.
		setUiState(true);
		focusReady = true;

		layoutBoards();
	}

	/**
	 * The sample size is the smaller whole ratio of image size to requested size, at least 1, e.g.
	 * 3264x2448 against 1280x720 gives min(2, 3) = 2.
	 */
	public static BitmapFactory.Options createSampleOptions(int width, int height,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options ret = new BitmapFactory.Options();
		ret.inSampleSize = Math.max(1, Math.min(width / reqWidth, height / reqHeight));
		ret.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return ret;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log.debug("surfaceDestroyed");

		// The inner finally releases the camera even if stopPreview throws. The outer catch only
		// logs, and the field is cleared either way.
		if (camera != null) {
			try {
				try {
					camera.stopPreview();
				}
				finally {
					camera.release();
				}
			}
			catch (RuntimeException e) {
				log.logException(e);
			}
			camera = null;
		}
	}

	/**
	 * Starting from the first entry, a size larger than the current best in both dimensions
	 * replaces it only if it fits inside the square area. Any other size replaces it only if it
	 * covers the square. Portrait sizes are skipped while the current best is landscape.
	 */
	private static Camera.Size choosePreviewSize(List sizeList, Context context) {
		int count = sizeList.size();
		if (count == 0) {
			return null;
		}

		Camera.Size bestMatch = (Camera.Size) sizeList.get(0);
		int screenWidth = DisplayUtils.getSquareWidth();
		int screenHeight = DisplayUtils.getSquareHeight();

		for (int i = 1; i < count; ++i) {
			Camera.Size size = (Camera.Size) sizeList.get(i);
			if ((size.width < size.height)
					&& (bestMatch.width >= bestMatch.height)) {
				continue;
			}
			if (((bestMatch.width < size.width)
						&& (bestMatch.height < size.height))
					? ((size.width <= screenWidth)
							&& (size.height <= screenHeight))
					: ((screenWidth <= size.width)
							&& (screenHeight <= size.height))) {
				bestMatch = size;
			}
		}
		return bestMatch;
	}

	private static Camera.Size choosePictureSize(List sizeList) {
		if ((sizeList == null) || sizeList.isEmpty()) {
			return null;
		}

		// Keeps the first entry unless a later size is at least as large in both dimensions and
		// also covers the square area. Portrait sizes are skipped while the current best is
		// landscape.
		Camera.Size bestMatch = (Camera.Size) sizeList.get(0);
		int screenWidth = DisplayUtils.getSquareWidth();
		int screenHeight = DisplayUtils.getSquareHeight();

		int count = sizeList.size();
		for (int i = 1; i < count; ++i) {
			Camera.Size size = (Camera.Size) sizeList.get(i);
			if ((size.width < size.height)
					&& (bestMatch.width >= bestMatch.height)) {
				continue;
			}
			if ((bestMatch.width <= size.width)
					&& (bestMatch.height <= size.height)
					&& (screenWidth <= size.width)
					&& (screenHeight <= size.height)) {
				bestMatch = size;
			}
		}
		return bestMatch;
	}

	public void takePhoto(PanelCallback callback, boolean useThreads) {
		// Both paths need an open camera. useThreads hands preview frames to
		// PreviewFrameConverter; otherwise a still capture goes to PhotoSaveCallback, and a throw
		// only shows a toast.
		if (useThreads) {
			setFrameCallback(callback);
		}
		else {
			try {
				camera.takePicture(null, null, new PhotoSaveCallback(this, callback));
			}
			catch (RuntimeException e) {
				DialogHelper.showToastResource(getContext(), R.string.shooting_failed);
				log.logException(e);
			}
		}
	}

	public void setFrameCallback(PanelCallback callback) {
		PreviewFrameConverter callback2
				= new PreviewFrameConverter(this, callback);
		camera.setPreviewCallback(callback2);
	}

	public void takePhotoWithFocus(PanelCallback callback, boolean useThreads,
			boolean needAutoFocus) {
		setUiState(false);
		// When autofocus is not requested or not supported, takePhoto runs at once. Otherwise
		// AutoFocusHandler receives the focus result.
		if (!needAutoFocus || !autoFocusSupported) {
			setUiState(false);
			takePhoto(callback, useThreads);
		}
		else {
			autoFocusThen(new AutoFocusHandler(this, callback, useThreads));
		}
	}

	void autoFocusThen(Camera.AutoFocusCallback callback) {
		// When there is no camera, focus is unsupported or a focus is still pending, nothing
		// happens and the callback is never invoked.
		if ((camera != null) && autoFocusSupported && focusReady) {
			setUiState(false);
			try {
				camera.autoFocus(callback);
				// Cleared only once autoFocus has accepted the request; a throw re-enables the UI
				// instead.
				focusReady = false;
			}
			catch (RuntimeException e) {
				DialogHelper.showToastResource(getContext(), R.string.auto_focus_failed);
				log.logException(e);
				setUiState(true);
			}
		}
	}

	public void setUiState(boolean enabled) {
		findViewById(R.id.shutter).setEnabled(enabled);
		setUiStateGoOut(enabled);
	}

	/** 撮影せずGoで操作が行くものの無効化 */
	public void setUiStateGoOut(boolean enabled) {
		// Covers the controls that lead away without shooting. view_switcher is hidden rather than
		// disabled.
		uiEnabled = enabled;
		findViewById(R.id.to_gallery).setEnabled(enabled);
		findViewById(R.id.btn_next_camera).setEnabled(enabled);
		findViewById(R.id.view_switcher).setVisibility(enabled ? VISIBLE : GONE);
	}

	public void updateIconLevels(View panel, int level) {
		// Icons use level 1 in photo mode and 0 otherwise. The panel ORs 2 for photo mode with the
		// given level, e.g. photo mode with level 1 gives 3.
		final int pictureLevel = photoMode ? 1 : 0;
		((ImageView) panel).setImageLevel((photoMode ? 2 : 0) | level);
		((ImageView) findViewById(R.id.btn_next_camera)).setImageLevel(pictureLevel);

		findViewById(R.id.auto_focus_on_shooting).getBackground().setLevel(pictureLevel);
		findViewById(R.id.tgl_silent_mode).getBackground().setLevel(pictureLevel);
		findViewById(R.id.tgl_flash).getBackground().setLevel(pictureLevel);

		((ImageView) findViewById(R.id.to_gallery)).setImageLevel(pictureLevel);
		((ImageView) findViewById(R.id.view_switcher)).setImageLevel(pictureLevel);
	}

	/**
	 * Photo mode offsets the level by 10000, e.g. index 2 gives 10002.
	 */
	public void setSelfTimerSettingButton(int ndx) {
		((ImageView) findViewById(R.id.chc_self_timer))
				.setImageLevel(ndx + (photoMode ? 10000 : 0));
	}

	public void setAutoFocusOnShot(boolean flag) {
		((ToggleButton) findViewById(R.id.auto_focus_on_shooting)).setChecked(flag);
	}

	public void setCountVisibility(boolean flag) {
		TextView tv = (TextView) findViewById(R.id.count);
		// The text is cleared on every visibility change, so an old count never shows when the
		// view reappears.
		tv.setText("");
		tv.setVisibility(flag ? VISIBLE : GONE);
	}

	public void setCount(int count) {
		TextView tv = (TextView) findViewById(R.id.count);
		tv.setText(Integer.toString(count));
	}

	static File createPhotoFile(String suffix) {
		StringBuilder fileName = new StringBuilder();

		// The file name is the MaterialCache timestamp followed by the suffix, placed in
		// MaterialCache.getPricamDir().
		fileName.append(MaterialCache.getTimestamp())
				.append(suffix);
		return new File(MaterialCache.getPricamDir(), fileName.toString());
	}
}
