/*
 * Maps photo IDs to thumbnails held through soft references, so the garbage collector can reclaim
 * them under memory pressure. Every method is synchronized because the loader's worker thread and
 * the UI thread both use it.
 */
package xc.software.zxangle.Photo.photo.loader;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ThumbnailCache {	
	private HashMap<Long, SoftReference<Drawable>> cache = new HashMap<Long, SoftReference<Drawable>>();
	
	public synchronized Drawable get(Long thumbnailID) {
		Drawable drawable = null;
		if (cache.containsKey(thumbnailID)) {
			// Returns null both for IDs never stored and for entries whose drawable has been
			// collected, so callers must be ready to rebuild.
			drawable = cache.get(thumbnailID).get();
		}
		return drawable;
	}
	
	public synchronized void put(Long thumbnailID, Drawable drawable) {
		cache.put(thumbnailID, new SoftReference<Drawable>(drawable));
	}
	
	public synchronized void clear() {
		cache.clear();
	}
}
