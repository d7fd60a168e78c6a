package xc.software.zxangle.Photo.photo.loader;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Entries are soft references that may be collected under memory pressure, so get can return null
 * even after a put.
 */
public class ThumbnailCache {	
	private HashMap<Long, SoftReference<Drawable>> cache = new HashMap<Long, SoftReference<Drawable>>();
	
	/**
	 * Returns null for an unknown ID or a cleared reference.
	 */
	public synchronized Drawable get(Long thumbnailID) {
		Drawable bm = null;
		if (cache.containsKey(thumbnailID)) {
			bm = cache.get(thumbnailID).get();
		}
		return bm;
	}
	
	public synchronized void put(Long thumbnailID, Drawable bitmap) {
		cache.put(thumbnailID, new SoftReference<Drawable>(bitmap));
	}
	
	public synchronized void clear() {
		cache.clear();
	}
}
