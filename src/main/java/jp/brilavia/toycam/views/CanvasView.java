/*
 * Holds the photo being edited, an undo history of edit elements and the bitmaps rendered from
 * them, and composes them for display and export. Each edit inserts an element into history at
 * appliedCount, which separates applied entries from redoable ones; undo and redo move that
 * pointer and swap base rotation, effect index or frame name back and forth. The base photo is
 * rebuilt into effectBitmap through baseMatrix, filtered on a FilterTask and overlaid with a
 * frame, then decorations are drawn over it, with the oldest entries flattened into overlayBitmap
 * once 50 are applied. State is written to the edit logs after edits and replayed in initialize;
 * setControlViews and then setBitmap must run before initialize, since it dereferences
 * controlPanel, baseMatrix and itemCounts.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.EditPhotoActivity;
import jp.brilavia.toycam.activity.PhotoPickActivity;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.BitmapCache;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;

/**
 * 写真編集 View
 */
public class CanvasView extends RelativeLayout {

    static final Logger logger = new Logger(CanvasView.class);

    /**
     * Cache file that saveBase writes as PNG and loadBase decodes, so a picked photo survives
     * between sessions.
     */
    public static final File basePngFile = MaterialCache.getCacheFile("edit_photo.png");
    /**
     * Child view sized to the base bitmap in setBitmap; it receives the canvas touch listener and
     * is invalidated after every edit.
     */
    final DrawView drawView;
    /**
     * Accumulated rotate and flip transform of the base photo; null until resetMatrix runs (via
     * resetState in setBitmap), and both rotateBase and reloadBase dereference it.
     */
    private Matrix baseMatrix = null;
    /**
     * Untransformed photo; reloadBase reloads it through EditPhotoActivity whenever it is null or
     * recycled.
     */
    private Bitmap baseBitmap;
    /**
     * Flattened layer of elements that trimHistory removed from history; null until trimHistory or
     * decodeItems creates it.
     */
    private Bitmap overlayBitmap;
    private Canvas itemCanvas;
    /**
     * Comma-separated strings of every flattened element, written as the unrestorable log so
     * decodeItems can redraw the overlay.
     */
    private StringBuilder itemLog;

    /**
     * Dimensions taken from the base in setBitmap; every render and overlay bitmap is created at
     * this size.
     */
    int baseWidth;
    int baseHeight;
    /**
     * Selected filter, -1 for none; effectNames is indexed with effectIndex + 1, so -1 maps to
     * "none".
     */
    private int effectIndex = -1;
    /**
     * Bottom layer: the base after baseMatrix, filter and frame.
     */
    Bitmap effectBitmap = null;
    /**
     * Count per material name, created by resetCache; incrementItemCount fails with a null pointer
     * before that.
     */
    private HashMap itemCounts;

    /**
     * Pending stamp chosen from the frame menu, with the scale it was picked at; clearFrameBitmap
     * drops it.
     */
    Bitmap frameBitmap = null;
    float frameScale = 1.0f;
    /**
     * Brush bitmaps of the pending graffiti list; restoreCurrentObject can point this at a
     * GraffitiItem's own list.
     */
    ArrayList frameBitmaps = new ArrayList();
    int graffitiIndex = 0;
    /**
     * Selected graffiti shader, -1 when none is chosen (list mode or no graffiti).
     */
    int graffitiKind = -1;
    int bitmapConfig = 8888;
    /**
     * Pending text settings; textBitmap is the rendered result from renderText and stays null when
     * rendering fails.
     */
    String textContent = null;
    int textColor = 0;
    String fontName = null;
    Bitmap textBitmap = null;

    /**
     * Touch-down position; updateDragState measures movement from here.
     */
    int touchDownX = Integer.MIN_VALUE, touchDownY = Integer.MIN_VALUE;
    /**
     * Latched true by updateDragState once movement passes dragMargin; that method never sets it
     * back to false.
     */
    boolean dragStarted = false;
    /**
     * Working copy of the current decoration's bounds; resize code edits it and copies it back
     * into the bounds.
     */
    Rect selectionRect = new Rect();
    float rotation = 0f;

    final static android.graphics.Paint strokePaint = createStrokePaint(Color.WHITE);
    final static android.graphics.Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Static, so the dimension is read from resources by the first constructor and shared by every
     * instance.
     */
    private static int dragMargin = 0;
    float[] pointBuffer = {
            0f, 0f
    };

    /**
     * Passed to AppPrefs.setEditState when the edit logs are cleared.
     */
    public final static String defaultTag = null;

    /**
     * Entry 0, "none", is also the default for frameName and currentName.
     */
    public static final String[] effectNames = {
            "none", "white", "sepia", "monochrome", "hdr", "paint", "pencil"
    };

    /**
     * Set false by deselect and true by onMenuClosed.
     */
    public boolean editable = true;
    /** A false value makes the next tab tap skip opening its menu (TabClickListener). */
    public boolean menuEnabled = true;
    boolean covered = false;
    boolean graffitiMode = false;
    int graffitiPage = 0;
    float zoom = 1.0f;

    /**
     * Created in setControlViews; null before that, and every control-state method dereferences
     * it.
     */
    private ToolbarController controlPanel;
    final static View.OnTouchListener emptyTouchListener = new NoopTouchListener();
    CanvasMode editMode = CanvasMode.NORMAL;

    /**
     * Frames scaled by width only, keeping their aspect ratio, in applyFrameToEffect; their height
     * may differ from the base.
     */
    public static final String[] maskNames = {
            "fl_maku",
            "fl_maku2",
            "fl_kira4",
            "fl_kira5",
            "fl_kira6"
    };

    /**
     * Frames scaled by width, keeping their aspect ratio, and anchored to the bottom edge of the
     * photo in applyFrameToEffect.
     */
    public static final String[] ringFrameNames = {
            "fl_mizu2",
            "fl_dia4",
            "fl_sweet",
            "fl_sweet2",
            "fl_kusari",
            "fl_neon2",
            "fl_dia",
            "fl_dia2",
            "fl_tag",
            "fl_sweet5",
            "fl_lace6"
    };

    /**
     * Horizontal mirror: x is negated, y kept.
     */
    final static Matrix reflectMatrix = getReflectMatrix();
    /**
     * Entries below appliedCount are applied and drawn; entries from appliedCount up to the end
     * are what redo re-applies.
     */
    UndoStack history = new UndoStack(this);
    /**
     * Number of applied history entries, in the range 0 to history.size().
     */
    int appliedCount = 0;
    String currentName = effectNames[0];
    /**
     * Frame drawn over the effect by applyFrameToEffect; "none" by default.
     */
    String frameName = effectNames[0];
    /**
     * Set by applyFrameToEffect when frameName is one of ringFrameNames.
     */
    private boolean cropFrame = false;
    BitmapDrawable iconDrawable;
    NinePatchDrawable frameDrawable;
    /**
     * Padding of the nine-patch selection frame, read once in the constructor.
     */
    Rect framePadding;
    /**
     * Scale of the base relative to a 480-pixel width; a 720-pixel-wide base gives 1.5 on both
     * axes.
     */
    public Matrix scaleMatrix;
    public float scaleX;
    public float scaleY;

    /**
     * Angle in degrees of the vector (width, height) from atan(height / width); (1, 1) gives 45,
     * and width 0 with a positive height divides to infinity and gives 90.
     */
    static double angleDegrees(final float width, final float height) {
        return Math.atan(height / width) / Math.PI * 180;
    }

    /**
     * Squared length, so callers can compare distances against squared thresholds without a square
     * root; (3, 4) gives 25.
     */
    static float squaredLength(final float x, final float y) {
        return x * x + y * y;
    }

    static float squaredDistance(final float startX, final float startY, final float endX, final float endY) {
        return squaredLength(endX - startX, endY - startY);
    }

    /**
     * The drawables are cast to their concrete types, so the resources must be a bitmap and a
     * nine-patch; the shader array is only sized here and filled lazily by getGraffitiShader.
     */
    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        if (dragMargin == 0)
            dragMargin = resources.getDimensionPixelSize(R.dimen.drag_margin);
        iconDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.icon_sousa);
        frameDrawable = (NinePatchDrawable) resources.getDrawable(R.drawable.waku);
        framePadding = new Rect();
        frameDrawable.getPadding(framePadding);
        TypedArray graffitis = resources.obtainTypedArray(R.array.graffiti_shaders);
        graffitiShaders = new BitmapShader[graffitis.length()];
        drawView = new DrawView(this, context);
        addView(drawView);
    }

    /**
     * canvas view の touch event を受け取る callback を設定する
     */
    public void setCanvasTouchListener(OnTouchListener listener) {
        drawView.touchListener = listener;
    }

    public void setCovered(boolean covered) {
        this.covered = covered;
    }

    /**
     * Called once the menu overlay is gone: the current item is selectable again and the tabs and
     * tool bars follow the edit state.
     */
    public void onMenuClosed() {
        editable = true;
        refreshEdit();
    }

    /**
     * Hides the selection of the current decoration and its tool buttons, so a pen or graffiti
     * menu opens over an unselected photo.
     */
    public void deselect() {
        editable = false;
        clearControlState();
        drawView.invalidate();
    }

    /**
     * A null font name yields SANS_SERIF, and any exception while loading the file from the
     * material cache directory also falls back to SANS_SERIF.
     */
    public static Typeface loadTypeface(Context context, String fontFileName) {
        try {
            return fontFileName == null ? Typeface.SANS_SERIF : Typeface.createFromFile(new File(MaterialCache.getCacheDir(), fontFileName));
        } catch (Exception ignored) {
            return Typeface.SANS_SERIF;
        }
    }

    /**
     * A name not seen yet starts at 1.
     */
    void incrementItemCount(String name) {
        Integer cur = (Integer) itemCounts.get(name);
        itemCounts.put(name, cur == null ? 1 : cur + 1);
    }

    /**
     * Returns false until the touch has moved more than dragMargin on either axis from touch-down;
     * with a margin of 10 and touch-down at (100, 100), (105, 111) starts the drag because 11 >
     * 10, and every later call returns true.
     */
    boolean updateDragState(int x, int y) {
        if (!dragStarted) {
            dragStarted = Math.abs(x - touchDownX) > dragMargin
                    || Math.abs(y - touchDownY) > dragMargin;
            if (!dragStarted)
                return false;
        }
        return true;
    }

    private static Matrix getReflectMatrix() {
        Matrix m = new Matrix();
        m.postScale(-1.0f, 1.0f);
        return m;
    }

    /**
     * The angle goes to Matrix.postRotate, which takes degrees, and rotates around (cx, cy).
     */
    private static Path createRotatedRectPath(float left, float top, float right, float bottom, float rads, float cx, float cy) {
        Path rect = new Path();
        rect.addRect(left, top, right, bottom, Path.Direction.CCW);
        Matrix rot = new Matrix();
        rot.postRotate(rads, cx, cy);
        rect.transform(rot);
        return rect;
    }

    /**
     * The region is clipped to the base bitmap, so points outside the photo never count as inside
     * the rotated rectangle.
     */
    final boolean containsPointInRotatedRect(float left, float top, float right, float bottom, float rads, float cx, float cy, int x, int y) {
        Region region = new Region(0, 0, baseWidth, baseHeight);
        Path rect = createRotatedRectPath(left, top, right, bottom, rads, cx, cy);
        region.setPath(rect, region);
        return region.contains(x, y);
    }

    /**
     * Produces "ptr N", then each history entry's toString, then "e <effectIndex>" and "f
     * <frameName>", joined by commas, such as "ptr 1,<entry>,e -1,f none"; deserialize reads this
     * format.
     */
    private String serialize() {
        StringBuilder buf = new StringBuilder();
        buf.append("ptr " + appliedCount);
        for (CanvasElement item : (Iterable<CanvasElement>) history)
            buf.append(",").append(item);
        buf.append(",").append("e").append(" ").append(effectIndex);
        buf.append(",").append("f").append(" ").append(frameName);
        return buf.toString();
    }

    /**
     * An empty or missing log leaves history empty; otherwise the first token's number becomes
     * appliedCount and every later token is decoded.
     */
    private void deserialize() {
        history.clear();
        appliedCount = 0;
        String savedValue = MaterialCache.readEditLog();
        logger.debug("decoding " + savedValue);
        if (savedValue == null || savedValue.equals("")) {
            return;
        }
        String[] list = savedValue.split(",");
        CanvasElement element;
        // "ptr 3" splits on a space into "ptr" and "3", so appliedCount becomes 3.
        appliedCount = Integer.valueOf(list[0].split(" ")[1]);
        for (int i = 1; i < list.length; i += 1) {
            String s = list[i];
            try {
                element = decodeItem(s);
                if (element != null) {
                    history.add(element);
                    // Tokens start at position 1, so i <= appliedCount selects entries that were
                    // applied; their rotation is replayed onto baseMatrix to rebuild the saved
                    // orientation.
                    if (element.isBegin && i <= appliedCount) {
                        rotateBase(element.layer, false);
                    }
                }
            } catch (RuntimeException e) {
                logger.logException(e);
            } catch (OutOfMemoryError e) {
                history.clear();
                appliedCount = 0;
            }
        }
        // The "e" and "f" tokens have already set effectIndex and frameName, so this rebuilds the
        // effect bitmap from them.
        applyEffect();
        logger.debug("result of decoded : " + serialize());
    }

    /**
     * Splits a token on spaces and builds an element from the tag in part[0]; the "e" and "f" tags
     * only set effectIndex or frameName and return null, as do unknown tags.
     */
    private CanvasElement decodeItem(String expr) {
        String[] part = expr.split(" ");
        // Matches a tag found at position 0 of this string, such as "B"; "E", "F", "S", "T", "P"
        // and "G" fall through to their own branches.
        if ("BEeFfSTPG".indexOf(part[0]) == 0) {
            return new CanvasElement(this, part[0], Integer.valueOf(part[1]));
        } else if (part[0].equals("E")) {
            return new CanvasElement(this, part[0], Integer.valueOf(part[1]));
        } else if (part[0].equals("F")) {
            return new CanvasElement(this, part[0], Integer.valueOf(part[1]), part[2], null, null);
        } else if (part[0].equals("S")) {
            // Shape layout: label at 2, scale at 3, a flag at 4, then the left, top, right and
            // bottom of the bounds at 5 to 8.
            return new ShapeItem(this, part[2], Float.valueOf(part[3]),
                    Boolean.valueOf(part[4]),
                    new Rect(Integer.valueOf(part[5]),
                            Integer.valueOf(part[6]),
                            Integer.valueOf(part[7]),
                            Integer.valueOf(part[8])));
        } else if (part[0].equals("T")) {
            // Text layout: number at 1, label at 2, URL-encoded text at 3, color at 4, scale at 6,
            // a flag at 7 and bounds at 8 to 11.
            try {
                String content = URLDecoder.decode(part[3], "UTF-8");
                int color = Integer.valueOf(part[4]);
                return new TextItem(this, Integer.valueOf(part[1]), part[2],
                        Float.valueOf(part[6]),
                        Boolean.valueOf(part[7]),
                        new Rect(Integer.valueOf(part[8]),
                                Integer.valueOf(part[9]),
                                Integer.valueOf(part[10]),
                                Integer.valueOf(part[11])),
                        content, color);
            } catch (NumberFormatException e) {
                logger.error(e);
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
            }
            // A text entry that fails to parse becomes a white "error!" placeholder instead of
            // being dropped.
            return new TextItem(this, 8888, "", 0, false, new Rect(), "error!", Color.WHITE);
        } else if (part[0].equals("P") || part[0].equals("G")) {
            boolean isPolyline = part[0].equals("P");
            ArrayList pointList = new ArrayList();
            float x, y;
            // Points come in triples from index 4 for "P" and 5 for "G"; only x and y are read and
            // a triple must be complete, so with 10 tokens a "P" entry yields points at 4-5 and
            // 7-8.
            for (int j = isPolyline ? 4 : 5; j + 2 < part.length; j += 3) {
                x = Float.valueOf(part[j]);
                y = Float.valueOf(part[j + 1]);
                pointList.add(new FloatPoint(this, x, y));
            }
            if (isPolyline) {
                // The paint label is matched against the paint thumbnails to recover its brush
                // URLs; an unknown label gets an empty URL array.
                String[] paintThumbs = MaterialCache.getInstance().getPaintThumbs();
                for (int i = 0; i < paintThumbs.length; i++) {
                    if (part[2].equals(paintThumbs[i])) {
                        return new GraffitiItem(this, part[2], MaterialCache.getInstance().getPaintUrls(i),
                                Float.valueOf(part[3]), pointList);
                    }
                }
                return new GraffitiItem(this, part[2], new String[0], Float.valueOf(part[3]),
                        pointList);
            } else {
                return new EffectItem(this, Integer.valueOf(part[1]),
                        Integer.valueOf(part[4]), Float.valueOf(part[3]), pointList);
            }
        } else if (part[0].equals("e")) {
            effectIndex = Integer.valueOf(part[1]);
        } else if (part[0].equals("f")) {
            frameName = part[1];
        }
        return null;
    }

    /**
     * Copies each entry of the current image cache into the new one before switching, so loaded
     * materials are kept.
     */
    public void transferImageCache(BitmapCache newCache) {
        for (String name : (Set<String>) imageCache.getMap().keySet()) {
            newCache.put(name, (Bitmap) imageCache.peek(name));
        }
        imageCache = newCache;
    }

    /**
     * Registers an already loaded base under "/BASE_BITMAP" in the new state store, then restores
     * the saved session when AppPrefs reports editing.
     */
    public void initialize(BitmapCache imageCache, BitmapCache bitmapCache) {
        this.imageCache = imageCache;
        stateStore = bitmapCache;
        if (baseBitmap != null && !baseBitmap.isRecycled())
            stateStore.put("/BASE_BITMAP", baseBitmap);
        if (AppPrefs.isEditing()) {
            try {
                deserialize();
                restoreCurrentObject();
                // Replays the unrestorable log so the flattened overlay comes back before the
                // first redraw.
                decodeItems();
            } catch (Exception e) {
                logger.logException(e);
                history.clear();
                appliedCount = 0;
                handleEditEvent(1);
                resetState();
                effectIndex = -1;
                reloadBase();
            }
        } else
            reloadBase();
        // Refreshes the tabs and menus, then writes the current state to the edit log.
        afterEdit(true);
        handleEditEvent(0);
    }

    /**
     * Looks in the image cache first, then loads through MaterialCache and caches only a non-null
     * result, so this can return null.
     */
    Bitmap loadCachedBitmap(String name) {
        Bitmap bitmap;
        if ((bitmap = (Bitmap) imageCache.get(name)) == null) {
            if ((bitmap = MaterialCache.loadImage(name, null)) != null)
                imageCache.put(name, bitmap);
        }
        return bitmap;
    }

    private BitmapCache imageCache;
    private BitmapCache stateStore;
    private BitmapShader[] graffitiShaders;

    /**
     * Builds each shader once; its bitmap is cached under "SHADER/<index>" and tiled with REPEAT
     * on both axes.
     */
    BitmapShader getGraffitiShader(int index) {
        if (graffitiShaders[index] == null) {
            String name = "SHADER/" + index;
            Bitmap bitmap = (Bitmap) imageCache.get(name);
            if (bitmap == null) {
                bitmap = ((BitmapDrawable) getResources().obtainTypedArray(R.array.graffiti_shaders).getDrawable(index)).getBitmap();
                imageCache.put(name, bitmap);
            }
            graffitiShaders[index] = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return graffitiShaders[index];
    }

    public void setControlViews(ViewGroup control_panel, ViewGroup layout) {
        controlPanel = new ToolbarController(this, control_panel, layout);
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    /**
     * Row bytes times height of the base, else of the effect bitmap, else 0.
     */
    public int getBaseByteSize() {
        return baseBitmap != null ? baseBitmap.getRowBytes() * baseHeight :
                effectBitmap != null ? effectBitmap.getRowBytes() * baseHeight : 0;
    }

    /**
     * The next four predicates report which kind of pending material is set; setters clear the
     * other kinds first, so at most one holds at a time.
     */
    final boolean isFrameOnly() {
        return frameBitmap != null && frameBitmaps.isEmpty() && textBitmap == null;
    }

    final boolean isGraffitiListOnly() {
        return frameBitmap == null && !frameBitmaps.isEmpty() && textBitmap == null;
    }

    /**
     * True for a shader picked by setGraffitiShader: graffiti mode with no brush list.
     */
    final boolean isShaderMode() {
        return graffitiMode && frameBitmaps.isEmpty();
    }

    final boolean isTextOnly() {
        return frameBitmap == null && frameBitmaps.isEmpty() && textBitmap != null;
    }

    /**
     * Picks the tab for the pending material (2 brush list, 3 shader, 1 stamp, 4 text, 0
     * otherwise) and then the tool bar for the current history entry.
     */
    public void updateEditState() {
        clearControlState();
        // Checked before isShaderMode because setGraffitiList also sets graffitiMode.
        if (isGraffitiListOnly()) {
            selectTab(2);
            exitEditState();
        } else if (isShaderMode()) {
            selectTab(3);
            exitEditState();
        } else {
            if (isFrameOnly()) selectTab(1);
            else if (isTextOnly()) selectTab(4);
            else selectTab(0);

            CanvasElement item = getCurrentObject();
            if (item == null) {
                resetControlState();
            } else if (item.isBegin || item.isEnd || item.isFillMark) {
                resetControlState();
            } else if (item instanceof DecorationItem) {
                enterEditState();
                selectionRect.set(((DecorationItem) item).bounds);
            } else if (item instanceof EffectItem || item.isPath) {
                resetControlState();
            }
        }
    }

    public void applyEdit() {
        clearControlState();
        resetControlState();
    }

    /**
     * The next four methods each show one tool bar layout of the ToolbarController.
     */
    public void clearControlState() {
        controlPanel.showBasicDecoMenu();
    }

    public void resetControlState() {
        controlPanel.showRotateMenu();
    }

    public void enterEditState() {
        controlPanel.showFullDecoMenu();
    }

    public void exitEditState() {
        controlPanel.showBottomBar();
    }

    /**
     * Resets matrix, frame, overlay, pending objects and counts for the new photo, resizes
     * drawView to the photo and sets scaleX from the 480-pixel reference width.
     */
    public void setBitmap(Bitmap b) {
        baseWidth = b.getWidth();
        baseHeight = b.getHeight();
        baseBitmap = b;
        if (stateStore != null)
            stateStore.put("/BASE_BITMAP", baseBitmap);
        logger.debug("mBaseBitmap: w:" + baseWidth + " h:" + baseHeight);
        drawView.setLayoutParams(new LayoutParams(baseWidth, baseHeight));
        resetState();
        scaleX = baseWidth / 480.0f;
        scaleY = scaleX;
        updateScaleMatrix();
    }

    public void setButtonImageLevels(int level) {
        controlPanel.setButtonLevel(level);
    }

    /**
     * Type 0 appends the serialized state to the edit log, plus the flattened-item log when an
     * overlay exists; type 1 clears both logs and the saved edit state; other values do nothing.
     */
    public void handleEditEvent(int type) {
        switch (type) {
            case 0:
                AppPrefs.setEditState("editing");
                MaterialCache.appendEditLog(serialize());
                if (overlayBitmap != null) {
                    MaterialCache.appendUnrestorableLog(itemLog.toString());
                }
                break;
            case 1:
                MaterialCache.clearEditLog();
                MaterialCache.clearUnrestorableLog();
                AppPrefs.setEditState(defaultTag);
                AppPrefs.setEditBitmap((Uri) null);
                break;
            default:
                break;
        }
    }

    /**
     * Draws effect, overlay and applied elements into a new full-size ARGB_8888 bitmap that the
     * caller owns.
     */
    private Bitmap renderBitmap(boolean withRect) {
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        drawItems(new Canvas(bitmap), withRect);
        return bitmap;
    }

    /**
     * Layer order is effect, overlay, then the applied history entries grouped by isConnectedTo;
     * each group draws every member's own part before the front parts of its EffectItems, so
     * fronts sit above the whole group.
     */
    void drawItems(Canvas canvas, boolean withRect) {
        if (effectBitmap != null && !effectBitmap.isRecycled())
            canvas.drawBitmap(effectBitmap, 0, 0, null);
        if (overlayBitmap != null)
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        if (appliedCount == 0)
            return;

        // prev is the first element of the current group of connected elements
        CanvasElement prev = (CanvasElement) history.get(0);
        CanvasElement next = prev;
        int index = 0;
        int groupStart = 0;
        while (true) {
            index += 1;
            if (index >= appliedCount) {
                // An entry that starts its own group at the end of the applied range is drawn with
                // drawTo, which receives the rotation and the selection flag; with A and B
                // connected and C not, A and B draw as a group and C alone through drawTo.
                next.drawTo(canvas, 0, 0, rotation, withRect);
                return;
            }
            next = (CanvasElement) history.get(index);
            boolean connected = prev.isConnectedTo(next);
            // if the last element is connected then draw them together
            if (connected && index + 1 == appliedCount) {
                index += 1;
                connected = false;
            }
            if (connected) continue;
            // draw behind first for the whole group
            int pos = groupStart;
            do {
                CanvasElement item = (CanvasElement) history.get(pos);
                if (item instanceof EffectItem)
                    ((EffectItem) item).drawSelfOf(canvas);
                else item.drawSelfOf(canvas);
                pos += 1;
            } while (pos < index);
            // then draw on front
            do {
                CanvasElement item = (CanvasElement) history.get(groupStart);
                if (item instanceof EffectItem)
                    ((EffectItem) item).drawFront(canvas);
                groupStart += 1;
            } while (groupStart < index);
            if (index == appliedCount)
                return;
            prev = next;
        }
    }

    private void updateScaleMatrix() {
        scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleX, scaleY);
    }

    /**
     * Once 50 or more entries are applied, flattens at most one group per call: the first entry
     * plus the run of entries connected to it, provided 50 would still be applied without that
     * run.
     */
    public void trimHistory() {
        if (50 <= appliedCount) {
            Iterator<CanvasElement> it = history.iterator();
            CanvasElement prev = it.next();
            int connection = 0;
            while (it.hasNext() && prev.isConnectedTo(it.next())) connection += 1;
            // With appliedCount 50 and a first entry connected to nothing, connection is 0, so one
            // entry is flattened and appliedCount becomes 49.
            if (50 <= appliedCount - connection) {
                // appended: itemLog needs no leading separator
                boolean appended = overlayBitmap == null || overlayBitmap.isRecycled();
                String delim = "";
                if (appended) {
                    // The first flattened entry creates the overlay; later calls draw into the
                    // existing one and separate log entries with a comma.
                    createItemCanvas();
                    delim = "";
                } else {
                    delim = ",";
                }
                // A group led by an EffectItem is drawn like drawItems, own parts first and fronts
                // after, before its entries are removed.
                if (prev instanceof EffectItem) {
                    EffectItem item;
                    int i;
                    it = history.iterator();
                    for (i = 0; i <= connection; i += 1) {
                        item = (EffectItem) it.next();
                        item.drawSelfOf(itemCanvas);
                    }
                    for (i = 0; i <= connection; i += 1) {
                        item = (EffectItem) history.remove();
                        item.drawFront(itemCanvas);
                        item.onReset();
                        itemLog.append(delim).append(item.toString());
                        delim = ",";
                    }
                } else {
                    CanvasElement item;
                    for (int i = 0; i <= connection; i += 1) {
                        item = (CanvasElement) history.remove();
                        item.drawSelfOf(itemCanvas);
                        item.onReset();
                        itemLog.append(delim).append(item.toString());
                        delim = ",";
                    }
                }
                // The removed entries were the oldest applied ones, so the pointer drops by the
                // group size.
                appliedCount -= connection + 1;
            }
        }
        // Drops redo entries past appliedCount, so adding a new edit discards the undone future.
        if (appliedCount < history.size()) {
            for (int i = history.size() - appliedCount; 0 < i; i -= 1)
                history.popLatest();
        }
    }

    /**
     * Menu ids are one-based, so id 1 stores effectIndex 0 and id 0 stores -1; the element records
     * the previous index so undo can swap it back, and choosing the current effect again does
     * nothing.
     */
    public void setEffect(int id) {
        if (effectIndex != id - 1) {
            history.add(appliedCount, new CanvasElement(this, "E", effectIndex));
            appliedCount += 1;
            clearFrameBitmap();
            clearGraffiti();
            clearText();
            effectIndex = id - 1;
            applyEffect();
            trimHistory();
            handleEditEvent(0);
            clearControlState();
            applyEdit();
            afterEdit(false);
        }
    }

    /**
     * Index -1 rebuilds the plain base with its frame right away; any other index is filtered
     * asynchronously.
     */
    private void applyEffect() {
        if (effectIndex == -1) {
            reloadBase();
            return;
        }
        // 重い処理を別スレッドに移す
        new FilterTask(this).execute(effectIndex);
    }

    /**
     * Turns effectBitmap into a mutable copy if needed, loads frameName and draws it over the
     * effect; returns false when the frame image cannot be loaded, leaving the effect unframed.
     */
    final boolean applyFrameToEffect() {
        if (!effectBitmap.isMutable()) {
            Bitmap copy = effectBitmap.copy(Bitmap.Config.ARGB_8888, true);
            effectBitmap.recycle();
            effectBitmap = copy;
            logger.debug("copied mCurrentEffect: " + effectBitmap.isMutable() + ", " + effectBitmap.isRecycled());
        }
        Bitmap decodeBitmap;
        try {
            decodeBitmap = MaterialCache.loadImage(frameName, null);
            if (decodeBitmap == null) return false;
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
        int decW = decodeBitmap.getWidth();
        int decH = decodeBitmap.getHeight();
        logger.debug("decodeFrame must re-scale(" + decW + ", " + decH + ")");
        boolean isMaskFrame = false;
        cropFrame = false;
        for (String frame : ringFrameNames) {
            if (frameName.equals(frame)) {
                cropFrame = true;
                break;
            }
        }
        if (!cropFrame) {
            for (String frame : maskNames) {
                if (frameName.equals(frame)) {
                    isMaskFrame = true;
                    break;
                }
            }
        }
        // Plain frames are stretched to the base size on both axes, ring and mask frames scale by
        // the width ratio only, and masks whose width already matches are left at their own
        // height.
        if (baseWidth != decW || (!isMaskFrame && baseHeight != decH)) {
            Matrix scaling = new Matrix();
            float scaleW = (float) baseWidth / (float) decW;
            // With a 720x960 base, a 480x640 plain frame scales by 1.5 on both axes, and a 480x200
            // ring frame becomes 720x300.
            float scaleH = cropFrame || isMaskFrame ? scaleW : (float) baseHeight / (float) decH;
            scaling.postScale(scaleW, scaleH);
            Bitmap tmpDecode = Bitmap.createBitmap(decodeBitmap, 0, 0, decW, decH, scaling, true);
            decodeBitmap.recycle();
            logger.debug("decodeFrame re-scaled to (" + tmpDecode.getWidth() + ", " + tmpDecode.getHeight() + ")");
            decodeBitmap = tmpDecode;
        }

        if (decodeBitmap != null) {
            Matrix m = new Matrix();
            if (cropFrame) {
                // The ring frame is anchored to the bottom: the 720x300 example above is drawn at
                // y = 960 - 300 = 660.
                int offsetY = baseHeight - decodeBitmap.getHeight();
                m.postTranslate(0, offsetY);
            }
            logger.debug("matrix for frame: " + m);
            Canvas canvas = new Canvas(effectBitmap);
            canvas.drawBitmap(decodeBitmap, m, null);
        }
        return true;
    }

    /**
     * The element records the previous frame name so undo can swap it back; choosing the current
     * frame again does nothing.
     */
    public void setFrame(String name) {
        if (!frameName.equals(name)) {
            history.add(appliedCount, new CanvasElement(this, "F", 0, frameName, null, null));
            appliedCount += 1;
            clearFrameBitmap();
            clearGraffiti();
            clearText();
            frameName = name;
            applyEffect();
            trimHistory();
            handleEditEvent(0);
            clearControlState();
            applyEdit();
            afterEdit(false);
        }
    }

    /**
     * Sets a stamp as the pending material, replacing any graffiti or text, and refreshes tabs and
     * tool bars.
     */
    public void setFrameFromName(String name, float scale) {
        clearGraffiti();
        clearText();
        currentName = name;
        frameBitmap = loadCachedBitmap(name);
        frameScale = scale;
        refreshEdit();
    }

    public void setFrameFromBitmap(Bitmap bitmap, String name, float scale) {
        clearGraffiti();
        clearText();
        currentName = name;
        frameBitmap = bitmap;
        frameScale = scale;
        refreshEdit();
    }

    /**
     * Entries of the brush list can be null when a material fails to load; graffitiKind is reset
     * so list mode is chosen over shader mode.
     */
    public void setGraffitiList(String name, String[] bitmaps) {
        clearFrameBitmap();
        clearText();
        graffitiKind = -1;
        currentName = name;
        frameBitmaps = new ArrayList();
        for (int i = 0; i < bitmaps.length; i += 1) {
            frameBitmaps.add(loadCachedBitmap(bitmaps[i]));
        }
        graffitiMode = true;
        graffitiPage = 0;
        clearControlState();
        exitEditState();
        afterEdit(false);
    }

    /**
     * Kinds of 100 and above are offset by the page, so kind 100 on page 2 stores 102; smaller
     * kinds are stored unchanged.
     */
    public void setGraffitiShader(int kind, int index, int page) {
        clearFrameBitmap();
        clearText();
        frameBitmaps = new ArrayList();
        graffitiKind = (kind < 100 ? kind : kind + page);
        graffitiIndex = index;
        graffitiMode = true;
        clearControlState();
        exitEditState();
        afterEdit(false);
    }

    /**
     * When renderText returns null the previous textBitmap stays in place.
     */
    public void setTextObject(String content, int color, String fontFileName) {
        clearFrameBitmap();
        clearGraffiti();
        currentName = fontFileName == null ? effectNames[0] : fontFileName;
        textContent = content;
        textColor = color;
        fontName = fontFileName;
        Bitmap bitmap = renderText(textContent, textColor, fontName);
        if (bitmap != null)
            textBitmap = bitmap;
    }

    /**
     * The most recently applied entry, or null when nothing is applied.
     */
    final CanvasElement getCurrentObject() {
        return appliedCount == 0 ? null : (CanvasElement) history.get(appliedCount - 1);
    }

    /**
     * Grows or shrinks selectionRect on every side by a fraction of the decoration's size and
     * writes it back to its bounds, refusing to shrink below 20 or grow beyond 960 pixels.
     */
    private void scaleCurrentRect(boolean shrink, float scale) {
        if (appliedCount == 0) return;
        CanvasElement item = getCurrentObject();
        if (item instanceof DecorationItem) {
            Rect bounds = ((DecorationItem) item).bounds;
            if (bounds == null || (shrink
                    ? selectionRect.width() < 20 || selectionRect.height() < 20
                    : selectionRect.width() > 960 || selectionRect.height() > 960))
                return;
            // Growing uses scale / (1 - 2 * scale) so one step up undoes one step down: with 0.05
            // a 100-wide rect gains round(5.56) = 6 per side to 112, and shrinking 112 loses
            // round(5.6) = 6 per side back to 100.
            float ratio = shrink ? -scale : scale / (1 - 2 * scale);
            int offsetX = Math.round(bounds.width() * ratio);
            int offsetY = Math.round(bounds.height() * ratio);
            selectionRect.left -= offsetX;
            selectionRect.top -= offsetY;
            selectionRect.right += offsetX;
            selectionRect.bottom += offsetY;
            bounds.set(selectionRect);
        }
        afterEdit(false);
    }

    /**
     * Only selectionRect changes, to the bounds widened by half the scale on each side; scale 0.2
     * on a 100-wide rect adds 10 per side for 120.
     */
    void fitCurrentRect(float scale) {
        CanvasElement item = getCurrentObject();
        if (item instanceof DecorationItem) {
            Rect bounds = ((DecorationItem) item).bounds;
            if (bounds == null) return;
            int offsetX = Math.round(bounds.width() * scale / 2);
            int offsetY = Math.round(bounds.height() * scale / 2);
            selectionRect.set(bounds.left - offsetX, bounds.top - offsetY,
                    bounds.right + offsetX, bounds.bottom + offsetY);
        }
    }

    void resizeCurrentRect(boolean shrink) {
        scaleCurrentRect(shrink, 0.05f);
    }

    /**
     * Adds the degrees to the current decoration's angle; any other entry is ignored and nothing
     * is redrawn.
     */
    void adjustCurrentRotation(float degree) {
        final CanvasElement item = getCurrentObject();
        if (item instanceof DecorationItem) {
            ((DecorationItem) item).angle += degree;
            afterEdit(false);
        }
    }

    final void endCurrentGesture() {
        final CanvasElement item = getCurrentObject();
        if (item instanceof DecorationItem) {
            ((DecorationItem) item).endGesture();
            afterEdit(false);
        }
    }

    /**
     * Records the rotate mode before applying it, so undo can revert the matrix through
     * setBaseEffectFrame, then rebuilds the effect from the rotated base.
     */
    public void setCurrentBase(int rotateMode) {
        history.add(appliedCount, new CanvasElement(this, "B", rotateMode));
        appliedCount += 1;
        clearFrameBitmap();
        clearGraffiti();
        setCurrentBase2(rotateMode);
        restoreBaseLayer();
        trimHistory();
        afterEdit(false);
    }

    public void setCurrentBase2(int rotateMode) {
        rotateBase(rotateMode, false);
    }

    final boolean reloadBase() {
        return reloadBase(true);
    }

    /**
     * Rebuilds effectBitmap from baseBitmap through baseMatrix, then applies the frame unless
     * withFrame is false (FilterTask draws it over the filtered image).
     * effectBitmap is recycled only when it is a distinct bitmap from the base.
     */
    final boolean reloadBase(boolean withFrame) {
        // A missing or recycled base is reloaded from the activity and registered again in the
        // state store.
        if (baseBitmap == null || baseBitmap.isRecycled()) {
            if (baseBitmap != null && baseBitmap.isRecycled()) logger.debug("base recycled!");
            baseBitmap = EditPhotoActivity.loadBitmap();
            if (stateStore != null)
                stateStore.put("/BASE_BITMAP", baseBitmap);
        }
        Bitmap copy = null;
        String[] error = {
                null
        };
        if (effectBitmap != null) {
            // The old effect bitmap is recycled only when it is not the base itself, so the source
            // of the copy below stays usable.
            if (baseBitmap != effectBitmap) effectBitmap.recycle();
            effectBitmap = null;
        }
        try {
            // Bitmap.createBitmap applies baseMatrix and fits the result to the transformed
            // bounds, so a 90-degree turn swaps width and height.
            copy = Bitmap.createBitmap(baseBitmap, 0, 0, baseWidth, baseHeight, baseMatrix, false);
            effectBitmap = copy;
        } catch (NullPointerException e) {
            error[0] = e.getMessage();
            error[0] += " - base file exists: " + EditPhotoActivity.getPhotoFile().exists();
            error[0] += ", base bitmap: " + baseBitmap;
            if (baseBitmap != null) {
                error[0] += ", recycle: " + baseBitmap.isRecycled();
            } else if (EditPhotoActivity.getPhotoFile().exists()) {
                baseBitmap = EditPhotoActivity.loadBitmap();
                if (baseBitmap != null) {
                    copy = Bitmap.createBitmap(baseBitmap, 0, 0, baseWidth, baseHeight, baseMatrix, false);
                    error[0] = null;
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(EditPhotoActivity.getPhotoFile().getAbsolutePath(), opts);
                    error[0] += ", file exists but cannot be decoded: air decode(" + opts.outWidth + ", " + opts.outHeight + ")";
                }
            }
            if (error[0] != null)
                throw new RuntimeException(error[0]);
        }
        effectBitmap = copy;
        return !withFrame || applyFrameToEffect();
    }

    /**
     * Modes 0 and 1 rotate by 90 degrees in opposite directions and revert reverses the direction;
     * modes 2 and 3 flip, and applying the same flip twice gives the identity, so revert needs no
     * sign change for them; other modes do nothing.
     */
    public void rotateBase(int rotateMode, boolean revert) {
        switch (rotateMode) {
            case 1:
                baseMatrix.postRotate(revert ? -90.f : 90.f);
                break;
            case 2:
                baseMatrix.postScale(-1.0f, 1.0f);
                break;
            case 3:
                baseMatrix.postScale(-1.0f, -1.0f);
                break;
            case 0:
                baseMatrix.postRotate(revert ? 90.f : -90.f);
                break;
        }
    }

    /**
     * Assumes this view sits two levels below a layout that contains the tab bar.
     */
    public void selectTab(int tabId) {
        final TabBar tabs = (TabBar) ((ViewGroup) getParent().getParent()).findViewById(R.id.main_tab_bar);
        tabs.setSelectedIndex(tabId);
    }

    public boolean moveHistory(boolean undo) {
        return undo ? undo() : redo();
    }

    public void refreshView() {
        restoreCurrentObject();
        refreshEdit();
    }

    /**
     * Re-arms the pending material from the current entry: a shape becomes the stamp on tab 1 and
     * a graffiti entry lends its brush list on tab 2, while a text entry only clears its own
     * state.
     */
    private void restoreCurrentObject() {
        CanvasElement item = getCurrentObject();
        if (item == null) return;
        if (item instanceof ShapeItem) {
            setFrameFromBitmap(((ShapeItem) item).bitmap, item.label, ((ShapeItem) item).scale);
            selectTab(1);
        } else if (item instanceof GraffitiItem) {
            clearFrameBitmap();
            clearText();
            currentName = item.label;
            frameBitmaps = ((GraffitiItem) item).bitmaps;
            selectTab(2);
        } else if (item.isText) {
            item.clearState();
        }
    }

    /**
     * The current entry's state change is reverted before the pointer moves back, because
     * setBaseEffectFrame acts on getCurrentObject.
     */
    public boolean undo() {
        if (appliedCount == 0)
            return false;
        setBaseEffectFrame(true);
        appliedCount -= 1;
        refreshView();
        return true;
    }

    /**
     * The pointer moves forward first so setBaseEffectFrame re-applies the entry being redone.
     */
    public boolean redo() {
        if (appliedCount == history.size())
            return false;
        appliedCount += 1;
        setBaseEffectFrame(false);
        refreshView();
        return true;
    }

    /**
     * Rotation entries turn the matrix forward or back; effect and frame entries exchange their
     * stored value with the current one, so the same call serves undo and redo; other entries
     * return without rebuilding the effect.
     */
    public void setBaseEffectFrame(boolean undo) {
        CanvasElement item = getCurrentObject();
        if (item == null) return;
        if (item.isBegin) rotateBase(item.layer, undo);
        else if (item.isEnd) effectIndex = item.swapLayer(effectIndex);
        else if (item.isFillMark)
            frameName = item.swapLabel(frameName);
        else return;
        applyEffect();
    }

    /**
     * A full update reselects tabs and tool bars; otherwise only the activity's auto-hide runs;
     * both paths sync the undo and redo buttons and redraw.
     */
    void afterEdit(boolean fullUpdate) {
        logger.debug("afterEdit(" + fullUpdate + ")");
        if (fullUpdate) {
            updateEditState();
        } else {
            final Context context = getContext();
            if (context instanceof EditPhotoActivity) {
                ((EditPhotoActivity) context).autoHide();
            }
        }
        controlPanel.bottomUndoButton.setEnabled(canUndo());
        controlPanel.bottomRedoButton.setEnabled(canRedo());
        controlPanel.undoButton.setEnabled(canUndo());
        controlPanel.redoButton.setEnabled(canRedo());
        drawView.invalidate();
    }

    final void refreshEdit() {
        afterEdit(true);
    }

    public boolean canUndo() {
        return appliedCount > 0;
    }

    public boolean canRedo() {
        return appliedCount < history.size();
    }

    /**
     * Empty or null text is ignored, and the text is centered on the photo only when it rendered.
     */
    public void addText(String content, int color, String fontFileName) {
        if (TextUtils.isEmpty(content)) return;
        setTextObject(content, color, fontFileName);
        if (textBitmap != null)
            drawView.setCenter(baseWidth / 2, baseHeight / 2);
    }

    /**
     * Renders at 60 pixels into a bitmap as wide as the measured text, rounded up, and as tall as
     * the font metrics' bottom minus top; the baseline sits at -top so ascenders fit, and empty
     * text measures 0 and returns null.
     */
    public Bitmap renderText(String content, int color, String fontFileName) {
        Bitmap result = null;
        logger.debug("creating Bitmap text " + content + " color 0x" + Integer.toHexString(color) + " fontFileName " + fontFileName);
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextSize(60);
        Typeface tf = loadTypeface(getContext(), fontFileName);
        if (tf != null)
            textPaint.setTypeface(tf);
        int width = (int) Math.ceil(textPaint.measureText(content));
        if (width != 0) {
            Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
            int height = metrics.bottom - metrics.top;
            if (height != 0) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawText(content, 0, -metrics.top, textPaint);
            }
        }
        return result;
    }

    /**
     * Renders without the selection rectangle, saves it under a timestamped name ending in
     * "decr.jpg" and recycles the render.
     */
    public File saveAsJpeg() {
        Bitmap dest = renderBitmap(false);
        if (dest.getConfig() != Bitmap.Config.ARGB_8888) {
            dest = dest.copy(Bitmap.Config.ARGB_8888, true);
        }
        File saved = new File(MaterialCache.getPricamDir(), MaterialCache.getTimestamp() + "decr.jpg");
        MaterialCache.saveBitmap(dest, saved);
        dest.recycle();
        return saved;
    }

    /**
     * itemCounts is snapshotted before every applied entry's onReset runs and restored afterwards,
     * so any counts those resets record appear only in this log.
     */
    public String getDecoItemLog() {
        HashMap currentCounts = (HashMap) itemCounts.clone();
        CanvasElement item;
        for (int i = 0; i < appliedCount; i += 1) {
            item = (CanvasElement) history.get(i);
            item.onReset();
        }
        StringBuilder log = new StringBuilder();
        // effectIndex -1 maps to "none"; the result reads like "e=none&f=none&<name>=<count>",
        // with underscores then turned into hyphens.
        log.append("e=")
                .append(effectNames[effectIndex + 1]);
        log.append("&f=").append(frameName);

        for (Object key : itemCounts.entrySet()) {
            log.append("&" + (String) ((Map.Entry) key).getKey() +
                    "=" + ((Map.Entry) key).getValue());
        }
        logger.debug(log);
        itemCounts = currentCounts;
        return replaceUnderscores(log.toString());
    }

    /**
     * Closes the stream after compressing, logging a close failure; the returned bitmap is not
     * recycled and belongs to the caller.
     */
    public Bitmap writeJpeg(OutputStream stream) {
        Bitmap result = renderBitmap(false);
        if (result.getConfig() != Bitmap.Config.ARGB_8888) {
            result = result.copy(Bitmap.Config.ARGB_8888, false);
        }
        if (stream != null) {
            MaterialCache.compressBitmap(
                    result, stream, Bitmap.CompressFormat.JPEG);
            try {
                stream.close();
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
        return result;
    }

    public void clearAll() {
        handleEditEvent(1);
        history.clear();
        appliedCount = 0;
        logger.debug("clear up!");
    }

    /**
     * Walks backwards through the underscores replacing each with a hyphen, so "fl_dia_2" becomes
     * "fl-dia-2"; the search stops once no underscore remains before the offset.
     */
    private static String replaceUnderscores(String dest) {
        StringBuilder buf = new StringBuilder(dest);
        int offset = buf.length();

        while (true) {
            offset -= 1;
            if ((offset = buf.lastIndexOf("_", offset)) == -1) break;
            buf.setCharAt(offset, '-');
        }
        return buf.toString();
    }

    public CanvasMode getEditMode() {
        return editMode;
    }

    public void setEditMode(CanvasMode mode) {
        editMode = mode;
    }

    private void restoreBaseLayer() {
        applyEffect();
    }

    /**
     * Clears logs and history, recycles every held bitmap and empties both caches; the view cannot
     * render again until a new base is set.
     */
    public void release() {
        clearAll();
        if (baseBitmap != null)
            baseBitmap.recycle();
        if (overlayBitmap != null)
            overlayBitmap.recycle();
        if (effectBitmap != null)
            effectBitmap.recycle();
        if (frameBitmap != null)
            frameBitmap.recycle();

        if (imageCache != null)
            imageCache.clear();
        if (stateStore != null)
            stateStore.clear();
        frameBitmaps.clear();
    }

    public void resetState() {
        resetMatrix();
        resetFrameName();
        resetOverlays();
        clearFrameBitmap();
        clearGraffiti();
        resetCache();
        currentName = effectNames[0];
    }

    public void resetMatrix() {
        baseMatrix = new Matrix();
    }

    public void resetFrameName() {
        frameName = effectNames[0];
    }

    /**
     * Drops the flattened layer and starts a fresh log, so the next trimHistory creates a new
     * overlay.
     */
    public void resetOverlays() {
        overlayBitmap = null;
        itemCanvas = null;
        itemLog = new StringBuilder();
    }

    public void createItemCanvas() {
        overlayBitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        itemCanvas = new Canvas(overlayBitmap);
    }

    /**
     * Rebuilds the flattened overlay from the unrestorable log with the same grouping as
     * drawItems, and keeps the log text so later trims append to it with a comma.
     */
    public void decodeItems() {
        String decoredItems = MaterialCache.readUnrestorableLog();
        logger.debug("decoding to ItemCanvas " + decoredItems);
        if (decoredItems == null || decoredItems.equals("")) {
            return;
        }
        createItemCanvas();
        itemLog.append(decoredItems);
        String[] list = decoredItems.split(",");
        CanvasElement[] cache = new CanvasElement[list.length];
        CanvasElement item;
        // prev is the first element of the current group of connected elements
        CanvasElement prev = cache[0] = decodeItem(list[0]);
        CanvasElement next;
        int index = 0;
        int groupStart = 0;
        while (true) {
            index += 1;
            // A log holding one element, or ending in an element not connected to its predecessor,
            // draws that element on its own.
            if (index >= list.length) {
                // The last entry, when it forms its own group, is drawn unrotated and without the
                // selection rectangle.
                cache[index - 1].drawTo(itemCanvas, 0, 0, 0, false);
                return;
            }
            next = cache[index] = decodeItem(list[index]);
            boolean connected = prev.isConnectedTo(next);
            if (connected && index + 1 == list.length) {
                index += 1;
                connected = false;
            }
            if (connected) continue;
            int pos = groupStart;
            do {
                item = cache[pos];
                if (item instanceof EffectItem)
                    ((EffectItem) item).drawSelfOf(itemCanvas);
                else item.drawSelfOf(itemCanvas);
                pos += 1;
            } while (pos < index);
            do {
                item = cache[groupStart];
                if (item instanceof EffectItem)
                    ((EffectItem) item).drawFront(itemCanvas);
                groupStart += 1;
            } while (groupStart < index);
            if (index == list.length)
                return;
            prev = next;
        }
    }

    public void clearFrameBitmap() {
        frameBitmap = null;
    }

    public void clearGraffiti() {
        graffitiKind = -1;
        frameBitmaps = new ArrayList();
        graffitiMode = false;
    }

    public void clearText() {
        bitmapConfig = 8888;
        textBitmap = null;
        textContent = null;
        textColor = 0;
        fontName = null;
    }

    public void resetCache() {
        itemCounts = new HashMap();
    }

    public static File getBasePngFile() {
        return basePngFile;
    }

    /**
     * PNG keeps the base lossless between sessions.
     */
    public static void saveBase(Bitmap bitmap) {
        MaterialCache.saveBitmap(bitmap, basePngFile, Bitmap.CompressFormat.PNG);
    }

    /**
     * Returns null when the file is missing or undecodable, logging a stack trace.
     */
    public static Bitmap loadBase() {
        Bitmap b = BitmapFactory.decodeFile(basePngFile.getAbsolutePath());
        if (b == null) {
            logger.debug("fail to load bitmap!");
            logger.logStackTrace();
        }
        return b;
    }

    /**
     * Takes the photo from the URI, else the saved base, else the current cached image, and
     * returns null if none loads.
     */
    public Bitmap loadPickedPhoto(PhotoPickActivity activity, Uri uri) {
        Bitmap base = null;
        if (uri != null) {
            base = activity.loadBitmap(uri).bitmap;
        } else {
            base = loadBase();
            if (base == null) {
                base = MaterialCache.loadCurrentImage();
            }
        }
        if (base == null) return null;

        int w = base.getWidth();
        int screenWidth = DisplayUtils.getScreenWidth();
        // Scales to screen width and crops any excess over the screen height, half from the top; a
        // 540x1200 photo on a 1080x1920 screen scales by 2 to 2400 tall, cuts ceil(480 / 2) = 240
        // source rows (120 from the top) and yields 1080x1920.
        if (w != screenWidth) {
            int screenHeight = DisplayUtils.getScreenHeight();

            float scale = (float) screenWidth / (float) w;
            int height = Math.round(base.getHeight() * scale);
            int cut = 0;
            if (screenHeight < height) {
                cut = (int) Math.ceil((height - screenHeight) / scale);
            }
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            Bitmap newBase = Bitmap.createBitmap(base, 0, cut / 2, base.getWidth(), base.getHeight()
                    - cut, m, true);
            logger.debug("picked photo resize: (" + newBase.getWidth() + ", " + newBase.getHeight()
                    + ") inside (" + screenWidth + ", " + screenHeight + ") cut: " + cut);
            base.recycle();
            base = newBase;
        }
        // A photo shorter than the screen width is centered vertically on a black square; a
        // 1080x600 image on a 1080-wide screen is drawn at y = 240.
        if (base.getHeight() < screenWidth) {
            //背景を黒で塗りつぶし、中央に配置する
            Bitmap cbimg = Bitmap.createBitmap(screenWidth, screenWidth,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cbimg);
            canvas.drawRGB(0, 0, 0);
            canvas.drawBitmap(base, 0, (screenWidth - base.getHeight()) / 2, null);
            base.recycle();
            base = cbimg;
        }

        // The fitted photo is saved as the new base before it becomes the editing bitmap.
        saveBase(base);
        setBitmap(base);
        return base;
    }

    /**
     * Stroke-only paint with round caps and joins for outlines.
     */
    private static android.graphics.Paint createStrokePaint(int color) {
        Paint pt = new Paint();
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeCap(Paint.Cap.ROUND);
        pt.setStrokeJoin(Paint.Join.ROUND);
        pt.setColor(color);
        return pt;
    }

}
