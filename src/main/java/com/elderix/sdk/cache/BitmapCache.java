/*
 * Process-wide memory cache of bitmaps decoded from files in the storage directory, handed out as
 * drawables. loadDrawable reuses a cached bitmap that is not recycled; otherwise it evicts the
 * key, decodes the file, wraps it as a nine-patch or plain drawable and caches it. The LRU is
 * measured in bytes and capped at one eighth of the VM's maximum heap.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.LruCache;

import com.elderix.sdk.util.StorageManager;

public class BitmapCache {
	
	/**
	 * Records whether the bitmap carries a nine-patch chunk, so a cache hit rebuilds the right
	 * drawable type.
	 */
	class CacheEntry {
		public boolean ninePatch = false;
		public Bitmap bitmap = null;

		public CacheEntry(boolean ninePatch, Bitmap bitmap) {
			this.ninePatch = ninePatch;
			this.bitmap = bitmap;
		}
	}
	
	private static BitmapCache instance = null;
	
	private String directory = null;
	
	private LruCache<String, CacheEntry> cache = null;
	
	//
	// public
	//
	
	public static BitmapCache getInstance(Context context) {
		// The context is used only on the first call, to find the storage directory; later
		// contexts are ignored.
		if(instance == null) {
			instance = new BitmapCache(context);
		}
		return instance;
	}
	
	public void evict(String key) {
		// On API 10 and lower the bitmap is recycled explicitly before its entry is removed.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && null != cache.get(key)) {
			cache.get(key).bitmap.recycle();			
		}
		
		cache.remove(key);
	}

	public Drawable loadDrawable(String file) {
		Drawable drawable = null;

		CacheEntry entry = cache.get(file);
		// A recycled bitmap can't be drawn, so such an entry falls through to a fresh decode.
		if(entry != null && !entry.bitmap.isRecycled()) {
			if(entry.ninePatch) {
				drawable = new NinePatchDrawable(entry.bitmap, entry.bitmap.getNinePatchChunk(), new Rect(), null);
			} else {
				drawable = new BitmapDrawable(entry.bitmap);
			}
		} else {
			evict(file);
			
			try {
				// If the decode fails, the exception or OutOfMemoryError thrown here or on the
				// next line is caught below and null is returned.
				Bitmap bitmap = BitmapFactory.decodeFile(this.directory + file);

				boolean ninePatch = NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk());

				if(ninePatch) {
					drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
				} else {
					drawable = new BitmapDrawable(bitmap);
				}

				// A failure to cache is not fatal, because the decoded drawable is still returned.
				try {
					cache.put(file, new BitmapCache.CacheEntry(ninePatch, bitmap));	
				} catch (Exception e) {
					// the drawable is still returned when caching fails
				} catch (OutOfMemoryError outOfMemoryError) {
					// the drawable is still returned when caching fails
				}
			} catch(Exception e) {
				drawable = null;
			} catch (OutOfMemoryError outOfMemoryError) {
				drawable = null;
			}
		}
		
		return drawable;
	}
	
	//
	// private
	//
	
	private BitmapCache(Context context) {
		this.directory = StorageManager.getInstance(context).getDirectory();
		
		// For example, a 256 MB maximum heap gives a 32 MB cap.
		this.cache = new LruCache<String, CacheEntry>((int)Runtime.getRuntime().maxMemory() / 8) {
			protected int entrySize(String key, CacheEntry value) {
				// Row bytes times height plus 4; a 100x100 ARGB_8888 bitmap has 400 row bytes, so
				// its entry counts 40,004.
				return value.bitmap.getRowBytes() * value.bitmap.getHeight() + 4;
			};
			@Override
			protected int sizeOf(String key, CacheEntry value) {
				return entrySize(key, value);
			}
		};
	}

}
