/*
 * Reads image records from MediaStore, newest added first, into one merged album and drops files
 * below a KB threshold. Both loadAllImage overloads and loadImage run load() only on the first
 * call and reuse its result afterwards. loadImage then regroups the merged album's photos by
 * bucket name into new Album objects keyed by that name.
 */
package xc.software.zxangle.Photo.photo.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

import xc.software.zxangle.Photo.photo.Album;
import xc.software.zxangle.Photo.photo.Photo;

public class ImageMsgLoader {
	
	/**
	 * Column order matters: load() reads the cursor by index 0 to 4 in exactly this order.
	 */
	private static final String[] STORE_IMAGES = {
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Images.Media.ORIENTATION,
		MediaStore.Images.Media.SIZE
	};
	
	private Context context;	
	private boolean isLoad;
	private Album album;
	private int minSizeKB;

	public ImageMsgLoader( Context context) {
		this.context = context;
		isLoad = false;
		album = new Album();
		album.setName("所有图片");
		// Default threshold in KB, used unless loadAllImage(int) is called before the first load.
		minSizeKB = 50;
	}

	private void load() {
		Cursor imageCursor = MediaStore.Images.Media.query(
				context.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				STORE_IMAGES, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");

		while (imageCursor.moveToNext()) {
			String photoPath = imageCursor.getString(0);
			long photoID = imageCursor.getLong(1);
			String bucketName = imageCursor.getString(2);
			String orientation = imageCursor.getString(3);
			int size = imageCursor.getInt(4);
			
			// Orientation arrives as degree text; null or empty counts as 0.
			int angle = (orientation != null && !"".equals(orientation)) ? Integer
					.parseInt(orientation) : 0;
			// Uses integer division. With minSizeKB 50, only files of at least 51200 bytes are kept.
			if (size/1024 >= minSizeKB) {
				album.pushBack(new Photo(photoPath, bucketName, photoID, angle, size));
			}
		}
		imageCursor.close();
		isLoad = true;
	}

	/**
	 * minSizeKB only matters before the first load. Later calls return the album that is already loaded.
	 */
	public  Album loadAllImage(int minSizeKB) {
		this.minSizeKB = minSizeKB;
		return loadAllImage();
	}

	public Album loadAllImage() {
		if (!isLoad) {
			load();
		}
		return album;
	}

	public Map<String, Album> loadImage() {
		if (!isLoad) {
			load();
		}
		
		// Built afresh on each call from new Photo objects, so each returned map is independent of
		// the merged album and of maps from earlier calls.
		Map<String, Album> mapAlbum = new HashMap<String, Album>();
		for (int i = 0; i < album.size(); i++) {
			String dir = album.get(i).getDir();
			String path = album.get(i).getPath();
			int angle = album.get(i).getAngle();
			long photoID = album.get(i).getID();
			int size = album.get(i).getSize();

			if (mapAlbum.containsKey(dir)) {
				mapAlbum.get(dir).pushBack(new Photo(path, dir, photoID, angle, size));
			} else {
				Album dirAlbum = new Album();
				dirAlbum.setName(dir);

				dirAlbum.pushBack(new Photo(path, dir, photoID, angle, size));
				mapAlbum.put(dir, dirAlbum);
			}
		}
		return mapAlbum;
	}
}
