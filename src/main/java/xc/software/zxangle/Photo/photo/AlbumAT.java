/*
 * Lets the user pick images from device albums in a grid, or take a photo, and returns the choice
 * to the caller through setResult. init loads the albums with ImageMsgLoader, adds the merged
 * album under ALL, and shows it; showAlbum builds a new AlbumAdapter each time the user picks a
 * folder. The selected PhotoList is shared with the thumbnail loader and survives folder changes.
 * Confirming decodes each chosen image, saves a reduced PNG copy and returns paths and ids, while
 * a camera shot returns at once with its path and rotation.
 */
package xc.software.zxangle.Photo.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.Photo.photo.adapter.AlbumAdapter;
import xc.software.zxangle.Photo.photo.adapter.AlbumDirAdapter;
import xc.software.zxangle.Photo.photo.loader.AsyncImageThumbnailLoader;
import xc.software.zxangle.Photo.photo.loader.ImageMsgLoader;
import xc.software.zxangle.R;

/**
 * 相册选图。extras: isMore 显示勾选框, photo_size 最多可选张数。
 * 拍照返回 action=camera, path, angle；确定返回 action=album, num, img<i>, id<i>，
 * 并为每张图保存 PHOTO_MASS_DECREMENT_PATH/<id>.png 供上传。
 */
public class AlbumAT extends BaseActivity {
	/**
	 * Request code of the camera intent; onActivityResult reacts only to this code.
	 */
	private static final int CAMERA_CODE = 1;
	private static final String ALL = "所有图片";

	private GridView gridView;
	private ListView dirList;
	private Button btnDir, btnOk;

	private boolean isMore;
	private int photoSize;
	/**
	 * Keyed by album name. The folder list's click handler casts each item to String and looks it
	 * up here, so that adapter's items must be these keys.
	 */
	private Map<String, Album> albums;
	private Album album;
	private AlbumAdapter adapter;
	private AsyncImageThumbnailLoader asy;
	private Drawable nullDrawable = new ColorDrawable(Color.LTGRAY);
	/**
	 * Shared with asy and kept across showAlbum calls, so photos chosen in one folder stay chosen
	 * after switching to another.
	 */
	private PhotoList selected = new PhotoList();
	/**
	 * Set just before the camera starts and read back in onActivityResult.
	 */
	private String cameraPath;

	/**
	 * 已勾选的图片，按勾选先后
	 */
	public static class PhotoList extends ArrayList<Photo> {
		/**
		 * Linear search by ID. The list never grows past photoSize, because onItemClick refuses
		 * new photos at the limit.
		 */
		int indexOf(long ID) {
			for (int i = 0; i < size(); i++)
				if (get(i).getID() == ID)
					return i;
			return -1;
		}

		/**
		 * Takes a boxed Long, so a null argument throws when it is unboxed.
		 */
		public boolean isSelected(Long ID) {
			return indexOf(ID.longValue()) >= 0;
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_album_at);
	}

	@Override
	protected void init() {
		titleBar = new TitleBar(mContext, TitleBar.TITLE_ONLY_BACK);
		titleBar.setTitleName("选择图片");
		isMore = getIntent().getBooleanExtra("isMore", false);
		// Defaults to one image when the caller gives no limit.
		photoSize = getIntent().getIntExtra("photo_size", 1);

		gridView = (GridView) findViewById(R.id.album_grid);
		dirList = (ListView) findViewById(R.id.album_dir_list);
		btnDir = (Button) findViewById(R.id.album_dir_btn);
		btnOk = (Button) findViewById(R.id.album_ok_btn);

		ImageMsgLoader loader = new ImageMsgLoader(this);
		albums = loader.loadImage();
		// AlbumDirAdapter 把合并相册列在第一位，要求它也在表中
		albums.put(ALL, loader.loadAllImage());
		asy = new AsyncImageThumbnailLoader(this, nullDrawable);
		asy.setList(selected);
		dirList.setAdapter(new AlbumDirAdapter(this, albums));
		// 先设好适配器：设置滚动监听时会立即回调 onScroll
		showAlbum(albums.get(ALL));
	}

	@Override
	protected void setEvent() {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				adapter.setGridViewStatus(scrollState);
				// 拖动中只显示占位图，停下后再加载
				if (scrollState == SCROLL_STATE_IDLE)
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Passes the visible range to the adapter on every scroll.
				adapter.setGridView(firstVisibleItem, visibleItemCount);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In the merged album, grid position 0 is the camera cell, so photo positions
				// shift by one: position 3 maps to album.get(2).
				if (adapter.isAll() && position == 0) {
					openCamera();
					return;
				}
				Photo photo = album.get(position - (adapter.isAll() ? 1 : 0));
				int index = selected.indexOf(photo.getID());
				// Tapping a chosen photo removes it even at the limit, while a new photo beyond
				// photoSize is refused with a toast and its cell is left unchanged. index < 0
				// means the photo was just added, so setSelect(true) checks the cell; the cast
				// requires AlbumAdapter to supply PhotoOneGridItem views.
				if (index >= 0) {
					selected.remove(index);
				} else if (selected.size() >= photoSize) {
					showToast("最多只能选择" + photoSize + "张图片");
					return;
				} else {
					selected.add(photo);
				}
				((PhotoOneGridItem) view).setSelect(index < 0);
				showCount();
			}
		});

		btnDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The folder list toggles only when the merged album holds images.
				if (albums.get(ALL).size() > 0)
					dirList.setVisibility(dirList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAlbum(albums.get((String) parent.getItemAtPosition(position)));
				dirList.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.album_preview_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preview();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void setData() {
		showCount();
	}

	private void showAlbum(Album a) {
		album = a;
		// A new adapter per album. Selection state lives in selected, not in the adapter, so
		// switching folders keeps it.
		adapter = new AlbumAdapter(this, a, asy, isMore, AngleApp.width_Window);
		adapter.setNullDrawable(nullDrawable);
		gridView.setAdapter(adapter);
		btnDir.setText(a.getName());
	}

	private void showCount() {
		// With two images chosen and a limit of 9, the button reads 确定(2/9).
		btnOk.setText("确定(" + selected.size() + "/" + photoSize + ")");
	}

	// 拍照存入 CAMERA_SAVE_PATH
	private void openCamera() {
		// The millisecond timestamp gives each shot its own file name. The directory is created
		// before the camera writes to it.
		cameraPath = PhotoConfig.CAMERA_SAVE_PATH + System.currentTimeMillis() + ".jpg";
		new File(PhotoConfig.CAMERA_SAVE_PATH).mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to cameraPath, so onActivityResult
		// does not need the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
		startActivityForResult(intent, CAMERA_CODE);
	}

	private void preview() {
		if (selected.isEmpty()) {
			showToast("请先选择图片");
			return;
		}
		Intent intent = new Intent(mContext, ImagePreViewAT.class);
		// Extras are indexed from 0 to num-1: path0, angle0, id0, size0, path1 and so on.
		intent.putExtra("num", selected.size());
		for (int i = 0; i < selected.size(); i++) {
			Photo p = selected.get(i);
			intent.putExtra("path" + i, p.getPath());
			intent.putExtra("angle" + i, p.getAngle());
			intent.putExtra("id" + i, p.getID());
			intent.putExtra("size" + i, p.getSize());
		}
		startActivity(intent);
	}

	// 保存上传用压缩图并返回
	private void submit() {
		if (selected.isEmpty()) {
			showToast("请先选择图片");
			return;
		}
		BitmapOperation bo = new BitmapOperation();
		Intent data = new Intent();
		data.putExtra("action", "album");
		data.putExtra("num", selected.size());
		for (int i = 0; i < selected.size(); i++) {
			Photo p = selected.get(i);
			// The 4 * 1024 * 1024 byte cap allows about 1,048,576 pixels at 4 bytes each, for
			// example 1024x1024, and the result is then rotated by the photo's angle.
			Bitmap bm = bo.getBitmap(p.getPath(), 4 * 1024 * 1024, p.getAngle(), AngleApp.width_Window);
			if (bm == null) {
				showToast("图片读取失败");
				// A failed decode ends submit without setting a result. PNG copies already saved
				// for earlier images stay on disk.
				return;
			}
			// Named by photo ID, which the caller also receives as id<i>, so it can find the copy.
			bo.saveImageMassDecrement(bm, PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/", p.getID() + ".png");
			data.putExtra("img" + i, p.getPath());
			data.putExtra("id" + i, p.getID());
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled shot leaves this screen open for album picking.
		if (requestCode == CAMERA_CODE && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("action", "camera");
			result.putExtra("path", cameraPath);
			// The EXIF rotation of the new photo: 0, 90, 180 or 270.
			result.putExtra("angle", new BitmapOperation().readPictureDegree(cameraPath));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the thumbnail loader before the activity is torn down.
		asy.clear();
		super.onDestroy();
	}

	/**
	 * Required by BaseActivity. Nothing in this class sends a request, so the body is empty.
	 */
	@Override
	public void success(String result, int taskkey) {

	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {

	}
}
