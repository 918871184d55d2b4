/*
 * Paged icon menu over a layout that holds two grids inside a FlippingView, a sub-tab bar, two
 * arrows and a page label. initialize must run before setDecorNames, setResources,
 * clearCachedBitmap and updatePageIndex, since it finds the flipper, creates both MenuPageAdapters
 * and wires the grids, tabs, arrows and flip listeners. Items come from decorNames or, while that
 * is null, from resourceArray; setDecorNames and setResources both reset the flipper to its first
 * child and notify the first adapter. currentPageIndex says which flipper child is showing, and
 * the page label comes from that adapter's offset.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.BitmapCache;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;

public class TranslucentMenu extends LinearLayout {

    static final Logger LOG = new Logger(TranslucentMenu.class);

    int[] specialBackgroundIndices = new int[0];
    Bitmap cachedBitmap = null;
    FlippingView flipper;
    /**
     * One shared decode options instance for grid icons; setGridBitmapDenominator changes its
     * inSampleSize in place.
     */
    final BitmapFactory.Options gridOptions = getListItemOptions();
    PageSelectListener selectionListener = null;
    /**
     * adapters[0] feeds image_grid and adapters[1] feeds image_grid_sub; updatePageIndex reads the
     * one at currentPageIndex.
     */
    MenuPageAdapter[] adapters = new MenuPageAdapter[2];
    public int selectedTab;
    public TypedArray resourceArray;
    int currentPageIndex = 0; // 表示中のグリッドの index (0 か 1)
    BitmapCache bitmapCache;
    /**
     * Item height starts at a sixth of the screen width, with width -1 meaning MATCH_PARENT;
     * setNumColumns resets the height.
     */
    AbsListView.LayoutParams gridLayoutParams =
        new AbsListView.LayoutParams(-1,
                DisplayUtils.getScreenWidth() / 6);
    String[] decorNames;
    /**
     * 30 equals six columns of five rows, the value setNumColumns(6) would set.
     */
    int itemsPerPage = 30;
    ItemClickListener listener;

    private static BitmapFactory.Options getListItemOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        return opt;
    }

    public TranslucentMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ビットマップキャッシュを設定する。
     *
     * @param cache {@link BitmapCache}
     */
    public void setBitmapCache(BitmapCache cache) {
        bitmapCache = cache;
    }

    /**
     * グリッドの列数を設定する。
     *
     * @param columns グリッド列数
     */
    public void setNumColumns(int columns) {
        GridView menuGrid = (GridView)findViewById(R.id.image_grid);
        menuGrid.setNumColumns(columns);
        menuGrid = (GridView)findViewById(R.id.image_grid_sub);
        menuGrid.setNumColumns(columns);
        // 項目の高さと 1 ページの項目数
        gridLayoutParams.height =
            DisplayUtils.getScreenWidth() /
            Math.max(7, columns);
        // Five rows per page, and the height divisor is at least 7: e.g. 6 columns on a screen
        // width of 720 give 102-pixel items and 30 per page, while 8 columns give 90 and 40.
        itemsPerPage = columns * 5;
    }

    public void setDecorNames(String[] decorNames) {
        this.decorNames = decorNames;
        flipper.setDisplayedChild(0);
        currentPageIndex = 0;
        adapters[0].notifyDataSetChanged();
    }

    public String getDecorName(int position) {
        // Returns "none" while decorNames is null, as in resource mode, and for positions past its
        // end.
        if (decorNames == null || position >= decorNames.length) {
            return "none";
        }
        else {
            return decorNames[position];
        }
    }

    public void setResources(int resourceId) {
        // decorNames is cleared because getWholeItemCount prefers it over resourceArray.
        decorNames = null;
        resourceArray =
            getContext().getResources().obtainTypedArray(resourceId);
        LOG.debug("setResources resource:" + resourceArray);
        flipper.setDisplayedChild(0);
        currentPageIndex = 0;
        adapters[0].notifyDataSetChanged();
    }

    /**
     * 個別に背景色を指定する項目の index を設定する。
     *
     * @param indices 色指定の配列
     */
    public void setSpecialBackgroundColorIndices(int[] indices) {
        // xml 名簿と色指定配列の index は一対一対応
        specialBackgroundIndices = (indices == null)
                ? new int[getWholeItemCount()] : indices;
    }

    public void setGridBitmapDenominator(int denom) {
        // Affects later decodes that use gridOptions; e.g. 2 decodes icons at half width and half
        // height.
        gridOptions.inSampleSize = denom;
    }

    final void clearCachedBitmap() {
        // Targets the flipper child that is not showing, 1 - currentPageIndex, with the index
        // taken as 0 or 1.
        flipper.getChildAt(1 - currentPageIndex).destroyDrawingCache();
        cachedBitmap = null;
    }

    final int getWholeItemCount() {
        if (decorNames != null) {
            return decorNames.length;
        }
        else if (resourceArray != null) {
            return resourceArray.length();
        }
        return 0;
    }

    final void updatePageIndex() {
        // Ceiling division: 61 items at 30 per page give (61 + 29) / 30 = 3 pages. Up to 30 items,
        // including none, give fewer than 2, which hides the label and arrows and blocks flips.
        int pagesTotal = (getWholeItemCount() + itemsPerPage - 1) /
            itemsPerPage;
        if (pagesTotal < 2) {
            findViewById(R.id.page_index).setVisibility(View.INVISIBLE);
            findViewById(R.id.arrow_left).setVisibility(View.GONE);
            findViewById(R.id.arrow_right).setVisibility(View.GONE);
            flipper.setNoFlip(true);
            return;
        }
        findViewById(R.id.page_index).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
        flipper.setNoFlip(false);
        final TextView tv = (TextView)findViewById(R.id.page_index);
        Resources res = getResources();
        // Example: an offset of 60 at 30 per page passes page 3 and the total to index_per_whole.
        int pageIndex = adapters[currentPageIndex].offset / itemsPerPage;
        tv.setText(res.getString(R.string.index_per_whole,
                        pageIndex + 1, pagesTotal));
    }

    final void setMenuEnabled(boolean enabled) {
        findViewById(R.id.image_grid).setEnabled(enabled);
        findViewById(R.id.image_grid_sub).setEnabled(enabled);
        findViewById(R.id.arrow_left).setEnabled(enabled);
        findViewById(R.id.arrow_right).setEnabled(enabled);
    }

    private View.OnClickListener tabClickListener = new MenuTabClickListener(this);

    public void initialize(
            TypedArray iconArray,
            int tabIconResourceId,
            PageSelectListener listener,
            ItemClickListener itemClickListener,
            int initialTab,
            boolean hasSymmetricTab) {
        flipper = (FlippingView)findViewById(R.id.grid_flipper);
        adapters[0] = new MenuPageAdapter(this, 0);
        adapters[1] = new MenuPageAdapter(this, 0);
        selectedTab = initialTab;
        selectionListener = listener;
        this.listener = itemClickListener;
        // タブ、ヘッダアイコンがあるかどうかで振り分ける
        ViewGroup subTabBar = (ViewGroup)findViewById(R.id.sub_tab_bar);
        // A positive tabIconResourceId shows one sub-tab per icon, which needs at least that many
        // children in sub_tab_bar, and hides the rest. Otherwise iconArray becomes the item source
        // with 6 columns and the bar is hidden.
        if (tabIconResourceId > 0) {
            TypedArray tabIconArray = getResources().obtainTypedArray(
                    tabIconResourceId);
            int i;
            View child;
            for (i = 0; i < tabIconArray.length(); i++) {
                child = subTabBar.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                child.setOnClickListener(tabClickListener);
                child.setSelected(selectedTab == i);
                ((ImageView)child).setImageDrawable(
                        tabIconArray.getDrawable(i));
            }
            for (; i < subTabBar.getChildCount(); i++) {
                child = subTabBar.getChildAt(i);
                child.setVisibility(View.GONE);
                child.setOnClickListener(null);
            }
            subTabBar.setVisibility(View.VISIBLE);
            if (hasSymmetricTab) {
                // The second sub-tab stays visible but disabled.
                subTabBar.getChildAt(1).setEnabled(false);
            }
        }
        else {
            resourceArray = iconArray;
            setNumColumns(6);
            setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
            subTabBar.setVisibility(View.GONE);
        }
        // This replaces the params set in the else branch, so in both cases the menu ends up full
        // width and DisplayUtils.getSquareHeight() tall.
        setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        DisplayUtils.getSquareHeight()));
        // タブの状態とシンボルを明示的に設定
        if (listener != null) {
            // listener here is the PageSelectListener parameter, shadowing the item-click field of
            // the same name; it hears initialTab once during setup.
            listener.onPageSelected(initialTab);
        }
        // One item click listener is shared by both grids.
        MenuItemClickListener ic = new MenuItemClickListener(this);
        flipper.setFlipListener(new MenuFlipListener(this));
        flipper.setAnimationListener(new AnimationHandler(this));
        // グリッドの設定
        GridView grid = (GridView)findViewById(R.id.image_grid);
        grid.setAdapter(adapters[0]);
        grid.setOnItemClickListener(ic);
        grid = (GridView)findViewById(R.id.image_grid_sub);
        grid.setAdapter(adapters[1]);
        grid.setOnItemClickListener(ic);
        // ボタンの設定
        findViewById(R.id.arrow_left).setOnClickListener(new MenuDismissListener(this));
        findViewById(R.id.arrow_right).setOnClickListener(new MenuButtonListener(this));
        // ページ表示の更新。フォーカスを無効化
        updatePageIndex();
        setFocusable(false);
    }

}
