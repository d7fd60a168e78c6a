/*
 * Feeds a photo grid in which each cell is a PhotoOneGridItem whose image is requested from a
 * shared AsyncImageThumbnailLoader by photo ID, rotation angle and grid position. When the album
 * is the merged one built by ImageMsgLoader, position 0 is a camera cell and each later position
 * maps to album index position − 1. The owner passes the scroll state in through setGridViewStatus
 * and the visible range through setGridView. That range goes on to the loader, which uses it to
 * drop requests for cells that have scrolled away.
 */
package xc.software.zxangle.Photo.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import xc.software.zxangle.Photo.photo.Album;
import xc.software.zxangle.Photo.photo.Photo;
import xc.software.zxangle.Photo.photo.PhotoOneGridItem;
import xc.software.zxangle.Photo.photo.loader.AsyncImageThumbnailLoader;

public class AlbumAdapter extends BaseAdapter {

	private boolean isAll;

	private int gridViewStatus;
	private Context context;
	private Album album;
	private int firstViewID;
	private int count;
	private int winWidth;
	private AsyncImageThumbnailLoader asy;

	private Drawable nullDrawable;
	private Handler hander;
	private boolean isMore = false;

	public AlbumAdapter(Activity content, Album album,
			AsyncImageThumbnailLoader asy, int winWidth) {
		this.context = content;
		this.album = album;
		// The merged album is recognised by the name ImageMsgLoader gives it; any other name
		// yields no camera cell and no index shift.
		this.isAll = album.getName().equals("所有图片");
		this.winWidth = winWidth;
		this.asy = asy;
		// Sets up the shared loader for a 3-column grid across the full window width, so each
		// thumbnail is scaled to about winWidth/3 pixels. The visible window starts at 0 until
		// setGridView is called.
		this.asy.setCol(3);
		this.asy.setWidth(winWidth);
		this.asy.setFirstID(0);
	}

	public AlbumAdapter(Activity content, Album album,
			AsyncImageThumbnailLoader asy, boolean isMore, int winWidth) {
		this(content, album, asy, winWidth);
		this.isMore = isMore;
	}

	public void setNullDrawable(Drawable nullDrawable) {
		this.nullDrawable = nullDrawable;
	}

	public int getCount() {
		// One extra cell for the camera in the merged album: 10 photos give 11 cells, while an
		// ordinary album of 10 gives 10.
		return album.size() + (isAll ? 1 : 0);
	}

	public Photo getItem(int position) {
		// 合并相册的第 0 格是相机格, 其后的图片要减一
		return album.size() > 0 && !(isAll && position == 0) ? album.get(position - (isAll ? 1 : 0)) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isAll() {
		return isAll;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		PhotoOneGridItem myV = (PhotoOneGridItem) convertView;
		if (convertView == null) {
			myV = new PhotoOneGridItem(context);
			myV.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT));
		}

		if (position == 0 && isAll) {
			myV.hiddenPhotoSelect(false);
			// ID -1 with angle -30 is the pair that the loader's getDrawable maps to the camera
			// drawable instead of a thumbnail.
			asy.loadImage(-1l, myV, -30, position);
		} else {
			// While the finger drags the grid, cells only get the placeholder and nothing is
			// queued; a later getView call made in another scroll state queues the real loads.
			if (gridViewStatus == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				myV.setNullDrawable(nullDrawable);
			} else {
				myV.hiddenPhotoSelect(isMore);
				Long photoID = album.get(position - (isAll ? 1 : 0)).getID();
				int angle = album.get(position - (isAll ? 1 : 0)).getAngle();

				asy.loadImage(photoID, myV, angle, position);
			}
		}
		return myV;
	}

	public void setGridViewStatus(int status) {
		this.gridViewStatus = status;
	}

	/**
	 * Forwards the visible range to the loader, whose worker decodes only queued positions from
	 * firstID − count to firstID + max(count, 30).
	 */
	public void setGridView(int firstViewID, int count) {
		this.firstViewID = firstViewID;
		this.count = count;
		asy.setCount(count);
		asy.setFirstID(firstViewID);
	}
}
