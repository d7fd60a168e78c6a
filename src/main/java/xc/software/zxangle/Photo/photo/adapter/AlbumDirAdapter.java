/*
 * Lists albums, each row showing a cover image, a display name and a photo count. The constructor
 * fixes the row order: the merged album's name comes first, then the other map keys in the map's
 * iteration order. Each row looks up its Album in the map by that name. The cover is the
 * MICRO_KIND MediaStore thumbnail of the album's first photo, rotated by that photo's stored
 * angle. Covers are kept in bitmapCache by row position, so each one is fetched only once per
 * adapter.
 */
package xc.software.zxangle.Photo.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xc.software.zxangle.Photo.photo.Album;
import xc.software.zxangle.R;

public class AlbumDirAdapter extends BaseAdapter
{

	private Context context;
	private Map<String, Album> albumMap;
	private List<String> albumNameList;
	private Bitmap[] bitmapCache;

	public AlbumDirAdapter(Context context,
			Map<String, Album> albumMap) {
		this.context = context;
		this.albumMap = albumMap;
		albumNameList = new ArrayList<String>();
		albumNameList.add("所有图片");
		
		for (Map.Entry<String, Album> entry : albumMap
				.entrySet()) {
			// Skips the merged album's key so that it is not listed a second time after being
			// placed first.
			if(!"所有图片".equals(entry.getKey()))
				albumNameList.add(entry.getKey());
		}
		// One slot per map entry, indexed by row position and filled lazily in getView.
		bitmapCache = new Bitmap[albumMap.size()];
	}

	@Override
	public int getCount() {
		return albumMap.size();
	}

	@Override
	public Object getItem(int position) {
		return albumNameList.size() > 0 ? albumNameList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.album_listview_dir_item, null);
			// View holder: the three findViewById lookups run only when a row is inflated, and
			// recycled rows reuse them through the tag.
			ItemViewCache viewCache = new ItemViewCache();
			viewCache.albumName = ((TextView) convertView
					.findViewById(R.id.dir_name));
			viewCache.albumNum = ((TextView) convertView
					.findViewById(R.id.album_num));
			viewCache.firstPhoto = ((ImageView) convertView
					.findViewById(R.id.imageView1));

			convertView.setTag(viewCache);
		}

		ItemViewCache cache = (ItemViewCache) convertView.getTag();

		// The cover comes from get(0), so the row's album is expected to hold at least one photo.
		if (bitmapCache[position] == null) {
			Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
					albumMap.get(albumNameList.get(position)).get(0).getID(),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			int angle = albumMap.get(albumNameList.get(position)).get(0)
					.getAngle();

			// Rotating by the stored orientation gives an upright cover; for 90 or 270 degrees,
			// createBitmap with the matrix returns a bitmap whose width and height are swapped.
			if (angle != 0) {
				Matrix m = new Matrix();
				int w = b.getWidth();
				int h = b.getHeight();
				m.setRotate(angle);
				b = Bitmap.createBitmap(b, 0, 0, w, h, m, true);
			}
			bitmapCache[position] = b;
		}
		cache.firstPhoto.setImageBitmap(bitmapCache[position]);

		String dir = albumMap.get(albumNameList.get(position)).getName();
		// Two specific bucket names get fixed labels; every other bucket shows its own name.
		if (dir.equals("Camera"))
			cache.albumName.setText("照相机");
		else if (dir.equals("Screenshots"))
			cache.albumName.setText("截图");
		else
			cache.albumName.setText(albumMap.get(albumNameList.get(position))
					.getName());
		// Photo count taken from the album's size, followed by a unit suffix.
		cache.albumNum.setText(albumMap.get(albumNameList.get(position))
				.size() +"张");
		return convertView;
	}

	private class ItemViewCache {
		public TextView albumName;
		public TextView albumNum;
		public ImageView firstPhoto;
	}
}
