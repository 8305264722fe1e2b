/*
 * Keeps bitmaps keyed by string in one shared LruCache that is sized to a sixteenth of the maximum
 * heap and reached through a lazily created singleton. Callers add, look up and remove entries by
 * key, and clearCache empties the cache and drops that instance.
 */
package net.bratezo.assist;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ContactImageCache {
	// 缓存图片，存放至LruCache中
	private static ContactImageCache instance;
	private LruCache<String, Bitmap> bmCache;

	public static ContactImageCache getInstance() {
		if (instance == null) {
			instance = new ContactImageCache();
		}
		return instance;
	}

	private ContactImageCache() {
		final int MAXMEMONRY = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Example: a 256 MB heap gives 262144 KB, so the cache holds up to 16384 KB of bitmaps.
		int cacheMem = MAXMEMONRY / 16;
		LogUtil.debugLog("_____________MAXMEMONRY" + MAXMEMONRY);
		LogUtil.debugLog("_____________cacheMem" + cacheMem);

		bmCache = new LruCache<String, Bitmap>(cacheMem) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are in KB to match the limit, so a bitmap under 1 KB counts as zero.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};

	}

	public void clearCache() {
		if (bmCache != null) {
			if (bmCache.size() > 0) {
				bmCache.evictAll();
			}
			bmCache = null;
			// The next getInstance() builds a new, empty cache.
			instance = null;
		}
	}

	public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An entry already stored under the key is kept and not replaced.
		if (key != null && bitmap != null && bmCache.get(key) == null) {
			bmCache.put(key, bitmap);
		}
		LogUtil.debugLog("--------------cache size = " + bmCache.size());
	}

	public synchronized Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			LogUtil.debugLog("--------------cache size = " + bmCache.size());
			return null;
		}
		return bmCache.get(key);
	}

	public synchronized void removeImageCache(String key) {
		if (key != null && bmCache != null) {
			Bitmap bm = bmCache.remove(key);
			if (bm != null) {
				// The removed bitmap is recycled, so any caller still holding it must not draw it.
				bm.recycle();
			}
		}
	}
}
