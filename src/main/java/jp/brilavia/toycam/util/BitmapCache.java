/*
 * Keeps Bitmaps in an LRU cache whose size is counted in bytes. The Object-typed LruCache
 * overrides cast each key to String and each value to Bitmap, then hand off to the typed overloads
 * below. Each entry is weighed as row bytes times height. A removed bitmap is recycled unless it
 * was already recycled. The default constructor caps the cache at half of the free heap, measured
 * after garbage collection and finalization.
 */
package jp.brilavia.toycam.util;

import android.graphics.Bitmap;

/**
 * Bitmap専用のLRUキャッシュ実装
 *
 */
public class BitmapCache extends android.util.LruCache<Object, Object> {
	
	private static final Logger log = new Logger(BitmapCache.class);

	@Override
	protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		entryRemoved(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return sizeOf((String) key, (Bitmap) value);
	}

	/**
	 * サイズを指定するコンストラクタ
	 * @param size キャッシュサイズ（byte）
	 */
	public BitmapCache(int size) {
		super(size);
	}
	
	/**
	 * デフォルトコンストラクタ
	 */
	public BitmapCache() {
		super(defaultCacheSize());
	}
	
	/**
	 * デフォルトのキャッシュサイズ(空きメモリの半分) を取得する
	 * @return byte サイズ
	 */
	public static int defaultCacheSize() {
		// GC後の空きメモリの半分をキャッシュとする
		Runtime runtime = Runtime.getRuntime();
		long free1 = runtime.freeMemory();
		System.gc();
		long free2 = runtime.freeMemory();
		System.runFinalization();
		long free3 = runtime.freeMemory();
		System.gc();
		long free4 = runtime.freeMemory();
		log.debug("total: " + runtime.totalMemory() + ", free: " + free1
				+ " -> " + free2 + " -> " + free3 + " -> " + free4);
		// free4 is read after the second gc, once finalizers have run. For example, 100,000,000
		// bytes free gives a 50,000,000-byte limit, clamped to Integer.MAX_VALUE before the int
		// cast.
		return (int)Math.min((long)(free4 * 0.5f), Integer.MAX_VALUE);
	}

  protected int sizeOf(String key, Bitmap value) {
  	// For example, a 100×50 ARGB_8888 bitmap has 400 row bytes, which gives a size of 20,000.
  	int size = value.getRowBytes() * value.getHeight();
  	log.debug(key + ": " + size
  			+ ", rest " + getRemainingSize());
    return size;
  }
	
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		// This runs both on eviction and on explicit removal or replacement, so the bitmap is
		// recycled in every case, but only evictions are logged.
		if (!oldValue.isRecycled()) {
      if (evicted) {
    		log.debug("bitmap " + key + " (" + oldValue.getWidth() + ", "
    				+ oldValue.getHeight() + ") evicted. remained " + getRemainingSize());
      }
			oldValue.recycle();
		}
	}
	
  /**
   * キャッシュ残りサイズを取得する
   * @return 残りサイズ
   */
  public int getRemainingSize() {
  	return maxSize() - size();
  }

  public int getCapacity() {
  	return maxSize();
  }

  /** LRU順を変えずに取得する */
  public Object peek(String key) {
  	// snapshot() copies the whole map, so reading from the copy leaves the access order untouched.
  	return snapshot().get(key);
  }

  public java.util.Map getMap() {
  	return snapshot();
  }

  public void clear() {
  	evictAll();
  }
}
