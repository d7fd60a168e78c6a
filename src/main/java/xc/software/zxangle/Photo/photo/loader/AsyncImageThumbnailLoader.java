/*
 * Loads grid thumbnails off the UI thread. loadImage records which photo ID each cell should now
 * show, then either serves a cached drawable at once or shows the placeholder and queues a
 * request; it also starts the single worker thread on first use. The worker drains the queue and
 * skips positions outside the window set by setFirstID and setCount. For each remaining request it
 * builds the drawable with getDrawable, stores it in ThumbnailCache and posts it to the UI thread,
 * but only if the cell still maps to the same ID. setWidth and setCol must be set before
 * getDrawable runs, because they define the thumbnail size, and clear() empties the cache and
 * interrupts the worker.
 */
package xc.software.zxangle.Photo.photo.loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import xc.software.zxangle.Photo.photo.AlbumAT;
import xc.software.zxangle.Photo.photo.PhotoConfig;
import xc.software.zxangle.Photo.photo.PhotoOneGridItem;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.R;

public class AsyncImageThumbnailLoader {
	private ThumbnailCache cache;
	private Activity activity;

	private AlbumAT.PhotoList list = null;
	private Bitmap cameraBitmap;
	private Bitmap nullBitmap;
	/**
	 * Shared between loadImage, which adds, and the worker, which polls; every add and poll
	 * happens under its lock, and notifyAll wakes the waiting worker.
	 */
	Queue<MyThumbnail> queue = new LinkedList<MyThumbnail>();

	private LoadImageThread loadImageThread;
	private int firstID = 0;
	private int count = 20;
	private int width;
	private int col;
	private int angle;
	/**
	 * Last ID requested for each cell. Grid cells are recycled, so the worker checks this map to
	 * drop results for a cell that now shows another photo.
	 */
	private Map<PhotoOneGridItem, Long> viewID;

	private Drawable cameraDrawable;
	private Drawable nullDrawable;

	public AsyncImageThumbnailLoader(Activity context, Drawable holder) {
		viewID = Collections.synchronizedMap(new HashMap<PhotoOneGridItem, Long>());
		cache = new ThumbnailCache();
		this.activity = context;
		loadImageThread = new LoadImageThread(context);
		loadImageThread.setPriority(Thread.NORM_PRIORITY);
		nullDrawable = holder;
		cameraDrawable = context.getResources().getDrawable(R.drawable.album_camera);
	}
	
	public boolean isSelected(Long ID) {
		return list == null ? false : list.isSelected(ID);
	}

	public void setList(AlbumAT.PhotoList list) {
		this.list = list;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public void setFirstID(int firstID) {
		this.firstID = firstID;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void loadImage(Long ID, PhotoOneGridItem item, int angle, int position) {
		// Recorded before the cache lookup, so any older request still queued for this recycled
		// cell becomes stale.
		viewID.put(item, ID);
		Drawable b = cache.get(ID);

		if (b != null) {
			item.setDrawable(b, false);
			if (list != null)
				item.setSelect(isSelected(ID));
		} else {
			item.setNullDrawable(nullDrawable);
			synchronized (queue) {
				queue.add(new MyThumbnail(ID, item, angle, position));
				queue.notifyAll();
			}
		}
		// A Thread can be started only once, so the worker is started only while its state is
		// still NEW.
		if (this.loadImageThread.getState() == Thread.State.NEW) {
			this.loadImageThread.start();
		}
	}

	public Drawable getDrawable(Long ID, int angle) {
		Drawable drawable;
		if (ID == -1 && angle == -30)
			drawable = cameraDrawable;
		else {
			String path = PhotoConfig.PHOTO_THUMBNAIL_PATH + "/" + ID;
			File file 	= new File(PhotoConfig.PHOTO_THUMBNAIL_PATH + "/", ID + "");

			BitmapOperation bo = new BitmapOperation();
			BitmapFactory.Options opt = new BitmapFactory.Options();

			// An existing file means the square thumbnail was built and saved on an earlier pass,
			// so it is decoded straight from disk.
			if (!file.isFile()) {
				Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), ID,
								MediaStore.Images.Thumbnails.MINI_KIND, opt);
				// 取不到缩略图 (如文件损坏) 时显示占位图
				if (b == null)
					return nullDrawable;
				int photoWidth = b.getWidth();
				int photoHeight = b.getHeight();
				int minSide = Math.min(photoWidth, photoHeight);

				Matrix m = new Matrix();
				if (angle != 0)
					m.setRotate(angle);
				// Scales the square's side to width/col. For example, width 1080, col 3 and a
				// 512×384 thumbnail give minSide 384 and a factor of 1080/(384·3) = 0.9375, so the
				// 384-pixel square becomes 360 pixels.
				m.postScale(width / (minSide * 1.0f * col), width/ (minSide * 1.0f * col));

				// Crops the centred square of the shorter side; for 512×384 the source square
				// starts at x = (512−384)/2 = 64, y = 0.
				if(photoHeight<=photoWidth)
					b = Bitmap.createBitmap(b, (photoWidth - photoHeight) / 2, 0, photoHeight, photoHeight, m, true);
				else
					b = Bitmap.createBitmap(b, 0, (photoHeight-photoWidth)/2, photoWidth, photoWidth, m, true);
					
				// Saved under the photo ID, so the next request for this photo takes the file
				// branch.
				bo.saveImage(b, PhotoConfig.PHOTO_THUMBNAIL_PATH + "/",ID + "");

				drawable = new BitmapDrawable(b);
			} else {
				drawable = Drawable.createFromPath(path);
			}
		}
		return drawable;
	}

	public void clear() {
		cache.clear();
		// 结束加载线程, 不再持有 activity
		loadImageThread.interrupt();
	}

	class LoadImageThread extends Thread {
		Activity activity;

		public LoadImageThread(Activity activity) {
			this.activity = activity;
		}

		public void run() {
			while (true) {
				try {
					while (true) {
						if (queue.size() > 0) {
							
							final MyThumbnail thumbnail;
							synchronized (queue) {
								thumbnail = queue.poll();
							}

							// Requests for cells that have scrolled out of the window are dropped
							// without decoding. With firstID 60 and count 15, positions 45 to 90
							// pass, since the upper bound uses at least 30.
							if (thumbnail.position >= firstID - count
								&& thumbnail.position <= firstID+ Math.max(count, 30)) {
								
								cache.put(thumbnail.ID,
										getDrawable(thumbnail.ID, thumbnail.angle));

								Long id = viewID.get(thumbnail.item);
								// Skips posting when the cell was recycled for another photo while
								// this one was decoding.
								if (id!=null&&id.equals(thumbnail.ID)) {
									Runnable applyThumbnail = new Runnable() {

										@Override
										public void run() {
											// The cache holds soft references, so the drawable may
											// have been collected before this runs; the else
											// branch then rebuilds it on the UI thread.
											Drawable drawable = cache.get(id);
											if (drawable != null) {												
												thumbnail.item.setDrawable(drawable, false);
											} else {	
												drawable = getDrawable(thumbnail.ID,thumbnail.angle);
												cache.put(thumbnail.ID, drawable);
												thumbnail.item.setDrawable(drawable);
											}
											if (list != null)
												thumbnail.item.setSelect(isSelected(thumbnail.ID));
										}
									};
									activity.runOnUiThread(applyThumbnail);
								}
							}
						}
						// Sleeps until loadImage adds an entry and calls notifyAll; checked under the
						// lock, so an entry added just before the wait is not missed.
						synchronized (queue) {
							if (queue.size() == 0) {
								queue.wait();
							}
						}
					}
				} catch (InterruptedException e) {
					// clear() interrupts the thread when the activity is destroyed: it ends here.
					return;
				}
			}
		}
	}

	/**
	 * One queued request: the photo ID, the target cell, the rotation angle and the grid position
	 * used for the window check.
	 */
	class MyThumbnail {
		public Long ID;
		public PhotoOneGridItem item;
		public int angle, position;

		public MyThumbnail(Long ID, PhotoOneGridItem item, int angle, int position) {
			this.ID = ID;
			this.item = item;
			this.angle = angle;
			this.position = position;
		}
	}

	class ThumbnailStack {
		Stack<MyThumbnail> stack = new Stack<MyThumbnail>();

		/**
		 * Removes only the first entry aimed at the given cell, comparing cells by identity.
		 */
		public void remove(PhotoOneGridItem iView) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).item == iView) {
					stack.remove(i);
					break;
				}
			}
		}
	}
}
