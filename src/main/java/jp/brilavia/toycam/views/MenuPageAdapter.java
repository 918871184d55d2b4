/*
 * Supplies the cells of one menu grid page, starting at offset in the menu's whole item list. Each
 * cell is a SafeImageView2. When decor names are set, it shows a decor image found by name in the
 * menu's bitmap cache or loaded through MaterialCache. Otherwise it shows a resource from the
 * menu's resource array. A cell is tagged true when a named image could not be loaded, and
 * MenuItemClickListener reads that tag to offer the download dialog. The menu's shared bitmap
 * cache, page snapshot and decoding options are read and changed here.
 */
package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.brilavia.toycam.util.MaterialCache;

class MenuPageAdapter extends BaseAdapter {

    final TranslucentMenu menu;
    /**
     * Index of this page's first item in the menu's whole item list. MenuFlipListener and
     * MenuTabClickListener rewrite it before calling notifyDataSetChanged.
     */
    int offset = 0;

    public MenuPageAdapter(TranslucentMenu menu, int offset) {
        super();
        this.menu = menu;
        this.offset = offset;
    }

    @Override
    public int getCount() {
        // The last page may be short: with 20 items, 9 per page and offset 18, min(2, 9) gives 2
        // cells.
        return Math.min(menu.getWholeItemCount() - offset, menu.itemsPerPage);
    }

    @Override
    public Object getItem(int position) {
        // Nothing to do
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Nothing to do
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SafeImageView2 imageView;
        int resourceId = 0;
        String key = null;
        // From here on, position is the menu-wide index used for decorNames, the resource array
        // and specialBackgroundIndices.
        position += this.offset;
        try {
            // 1. get bitmap
            if (convertView == null) {
                // get the new view ready...
                imageView = new SafeImageView2(menu.getContext());
                imageView.setLayoutParams(menu.gridLayoutParams);
            } else {
                // Re-use old view
                imageView = (SafeImageView2) convertView;
                // A reused cell drops its old bitmap before it is filled again.
                imageView.setBitmap(null);
            }
            Bitmap bitmap = null;
            if (menu.decorNames != null) {
                // check if bitmap is already in the cache
                bitmap = (Bitmap) menu.bitmapCache.get(menu.decorNames[position]);

                if (bitmap == null) {
                    // bitmap isn't in the cache, load the bitmap and register
                    // to the cache
                    while (true) {
                        // Only a normal return ends the loop. On OutOfMemoryError it first
                        // releases the menu's page snapshot. Once that is gone, it raises
                        // inSampleSize by one per failure, so each later attempt decodes with more
                        // subsampling. The raised value stays in gridOptions for every later load.
                        try {
                            bitmap = MaterialCache.loadImage(menu.decorNames[position],
                                    menu.gridOptions);
                            break;
                        } catch (OutOfMemoryError e) {
                            // free the drawing cache first, else lower the sampling
                            if (menu.cachedBitmap != null) {
                                menu.clearCachedBitmap();
                            } else {
                                ++menu.gridOptions.inSampleSize;
                            }
                        }
                    }
                    if (bitmap == null) {
                        // A null load for the name "none" falls through to an empty cell. Any
                        // other name gets a placeholder icon and a true tag, and returns before
                        // the cache and background steps.
                        if (!"none".equals(menu.decorNames[position])) {
                            // image is missing; tag it so that a click offers the download
                            imageView.setResource(android.R.drawable.ic_delete);
                            imageView.setTag(true);
                            return imageView;
                        }
                    } else {
                        // Only a freshly loaded bitmap gets a key, so a cache hit is not stored
                        // again.
                        key = menu.decorNames[position];
                    }
                }
            } else {
                resourceId = menu.resourceArray.getResourceId(position, 0);
            }
            // 2. apply the content view
            imageView.setTag(false);
            if (bitmap != null) {
                // register to the cache
                imageView.setBitmap(bitmap);
                if (key != null) {
                    // A duplicate key is only logged; put stores the bitmap either way.
                    if (menu.bitmapCache.snapshot().containsKey(key)) {
                        TranslucentMenu.LOG.debug("mDecorMap already has " + key);
                    }
                    menu.bitmapCache.put(key, bitmap);
                    // also drawing cache
                    if (menu.cachedBitmap != null && menu.cachedBitmap.isRecycled()) {
                        menu.clearCachedBitmap();
                    }
                }
            } else if (resourceId > 0) {
                // special image (e.g. none)
                imageView.setResource(resourceId);
            } else {
                // Error
                imageView.setBitmap(null);
            }
            // 3. apply the parameters
            imageView.setBackgroundColor(menu.specialBackgroundIndices[position]);
            return imageView;
        } catch (OutOfMemoryError e) {
            // Any OutOfMemoryError outside the retry loop is rethrown as a RuntimeException that
            // carries the menu-wide index.
            throw new RuntimeException(e.getMessage() + " - index: " + position, e);
        }
    }
}
