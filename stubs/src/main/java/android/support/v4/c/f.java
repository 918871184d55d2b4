/*
 * Stand-in for the support library's LruCache under its ProGuard name (android.support.v4.c.f).
 * Thin adapter: hands the work on to android.util.LruCache; a/b are its entryRemoved/sizeOf hooks,
 * c() is maxSize() and b() is size().
 */
package android.support.v4.c;

public class f extends android.util.LruCache<Object, Object> {
	public f(int maxSize) {
		super(maxSize);
	}

	@Override
	protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		a(evicted, key, oldValue, newValue);
	}

	@Override
	protected final int sizeOf(Object key, Object value) {
		return b(key, value);
	}

	protected void a(boolean evicted, Object key, Object oldValue, Object newValue) {
	}

	protected int b(Object key, Object value) {
		return 1;
	}

	public final int c() {
		return maxSize();
	}

	public final int b() {
		return size();
	}
}
