/*
 * Robolectric tests for the photo module: picking from an album backed by a fake MediaStore,
 * saving camera shots, reading EXIF angles and sampling bitmaps down, and viewing local and served
 * images. The nested Media provider answers every query with one row per file in the static phone
 * list and records in scanned the argument of its last call. albumPicksOnePhoto therefore sets
 * phone before registering the provider and later writes its camera JPEG to scanned. image writes
 * an opaque random-pixel file to the app files directory, and the two size helpers read dimensions
 * back from a file or a drawable.
 */
package xc.software.zxangle.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.R;
import xc.software.zxangle.Photo.photo.AlbumAT;
import xc.software.zxangle.Photo.photo.CameraFinishAT;
import xc.software.zxangle.Photo.photo.ImagePreViewAT;
import xc.software.zxangle.Photo.photo.ImageShower;
import xc.software.zxangle.Photo.photo.Photo;
import xc.software.zxangle.Photo.photo.PhotoALbumOneAT;
import xc.software.zxangle.Photo.photo.PhotoConfig;
import xc.software.zxangle.Photo.photo.PhotoOneGridItem;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.Photo.photo.loader.AsyncImageThumbnailLoader;

public class PhotoTest extends AppTestBase {
	/**
	 * Static because Robolectric builds the provider itself; it must be set before any query,
	 * which reads its size.
	 */
	static List<File> phone;
	/**
	 * Argument of the latest call to the provider; the camera part of the album test writes its
	 * JPEG to this path.
	 */
	static String scanned;

	/** MediaStore for AlbumAT: one image row per file of phone, _id = index + 1; no thumbnails; notes a scanned file. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Records arg in scanned and answers with a fixed image content URI under EXTRA_STREAM,
		 * whatever the method name.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
			return out;
		}

		/**
		 * Ignores uri, selection and sort order, so every query sees all files in list order; each
		 * requested column is filled by name, and any column other than _data, _id, _size and
		 * orientation gets the text Camera, which the album then shows as a folder name.
		 */
		public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (int i = 0; i < phone.size(); i++) {
				MatrixCursor.RowBuilder row = c.newRow();
				for (String col : cols)
					row.add(col.equals("_data") ? phone.get(i).getPath() : col.equals("_id") ? i + 1 : col.equals("_size") ? phone.get(i).length() : col.equals("orientation") ? 0 : "Camera");
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	// 随机像素, 使 PNG 文件不因压缩而太小
	File image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
		// Seeded with the width, so two images of the same width get the same pixels; OR-ing
		// 0xff000000 makes every pixel fully opaque.
		int[] px = new int[w * h];
		Random r = new Random(w);
		for (int i = 0; i < px.length; i++)
			px[i] = r.nextInt() | 0xff000000;
		File f = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 100; PNG is lossless and ignores it, JPEG keeps as much detail as it can.
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(format, 100, out);
		}
		return f;
	}

	static int[] size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes only the header, so no pixels are allocated; if the file cannot be decoded both
		// fields are left at -1.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return new int[] { o.outWidth, o.outHeight };
	}

	static int[] size(Drawable d) {
		// Requires a BitmapDrawable; the viewers' drawables are cast directly.
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return new int[] { b.getWidth(), b.getHeight() };
	}

	@Test
	public void albumPicksOnePhoto() throws Exception {
		// Three files: a.png 200x150, b.png 150x200 and small.png 20x20, which the provider gives
		// _id 1, 2 and 3.
		phone = Arrays.asList(image("a.png", 200, 150, Bitmap.CompressFormat.PNG), image("b.png", 150, 200, Bitmap.CompressFormat.PNG),
				image("small.png", 20, 20, Bitmap.CompressFormat.PNG));
		// Registered under the media authority only after phone is set.
		Robolectric.setupContentProvider(Media.class, "media");
		// 图 1 取不到缩略图, 图 2 已有缩略图文件
		new BitmapOperation().saveImage(BitmapFactory.decodeFile(phone.get(1).getPath()), PhotoConfig.PHOTO_THUMBNAIL_PATH + "/", "2");
		// photo_size 1 caps the selection at one picture, as the later toast checks.
		ActivityController<AlbumAT> shown = Robolectric.buildActivity(AlbumAT.class, new Intent(app, AlbumAT.class).putExtra("isMore", true).putExtra("photo_size", 1)).setup();
		AlbumAT album = shown.get();
		GridView grid = album.findViewById(R.id.album_grid);
		assertEquals("所有图片", ((Button) album.findViewById(R.id.album_dir_btn)).getText().toString());
		// Three grid cells, with position 2 holding b.png, _id 2.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(phone.get(1).getPath(), ((Photo) grid.getItemAtPosition(2)).getPath());
		// The thumbnail saved as 2 matches b.png's _id; the cell's background becomes a
		// BitmapDrawable only once the loader finds it, so the test polls.
		waitFor(() -> ((PhotoOneGridItem) grid.getChildAt(2)).mImageView.getBackground() instanceof BitmapDrawable);
		album.findViewById(R.id.album_dir_btn).performClick();
		ListView dirs = album.findViewById(R.id.album_dir_list);
		assertEquals(View.VISIBLE, dirs.getVisibility());
		// Row 1 of the folder list is the Camera folder named by the provider's filler column; the
		// grid then shows two cells.
		dirs.performItemClick(null, 1, 1);
		assertEquals("Camera", ((Button) album.findViewById(R.id.album_dir_btn)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		album.findViewById(R.id.album_dir_btn).performClick();
		dirs.performItemClick(null, 0, 0);
		// Advances the main looper clock by one second so delayed main-thread work runs before the
		// count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, grid.getAdapter().getCount());
		// Selecting b.png fills the single slot, giving 1/1; a second pick raises the limit toast.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("确定(1/1)", ((Button) album.findViewById(R.id.album_ok_btn)).getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());

		album.findViewById(R.id.album_preview_btn).performClick();
		// The preview intent carries one entry indexed 0: the path, the provider _id and the _size
		// column, which the provider fills with the file length.
		Intent preview = next(album);
		assertEquals(ImagePreViewAT.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("num", 0));
		assertEquals(phone.get(1).getPath(), preview.getStringExtra("path0"));
		assertEquals(2, preview.getLongExtra("id0", 0));
		assertEquals(phone.get(1).length(), preview.getIntExtra("size0", 0));
		// The preview screen built from that intent shows (1/1) as its title.
		assertEquals("(1/1)", start(preview).getTitle().toString());

		// Confirming returns RESULT_OK with action album and img0/id0 for b.png, and leaves a copy
		// named by the _id, 2.png, at the full 150x200 size in the mass-decrement folder.
		album.findViewById(R.id.album_ok_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		Intent result = shadowOf(album).getResultIntent();
		assertEquals("album", result.getStringExtra("action"));
		assertEquals(1, result.getIntExtra("num", 0));
		assertEquals(phone.get(1).getPath(), result.getStringExtra("img0"));
		assertEquals(2, result.getLongExtra("id0", 0));
		assertTrue(Arrays.equals(new int[] { 150, 200 }, size(PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/2.png")));
		// 关闭后加载线程结束
		Field asy = AlbumAT.class.getDeclaredField("asy"), thread = AsyncImageThumbnailLoader.class.getDeclaredField("loadImageThread");
		// Reflection reaches the private loader field and its thread so the test can watch the
		// thread's life across destroy.
		asy.setAccessible(true);
		thread.setAccessible(true);
		Thread loader = (Thread) thread.get(asy.get(album));
		assertTrue(loader.isAlive());
		shown.destroy();
		// join waits at most 5000 ms, so a thread that never stops fails the assertion instead of
		// hanging the test.
		loader.join(5000);
		assertFalse(loader.isAlive());

		// 相机格
		AlbumAT again = start(new Intent(app, AlbumAT.class));
		((GridView) again.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
		// The click on position 0 starts an image-capture request for a result.
		ShadowActivity.IntentForResult camera = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 40x30 JPEG is moved to the path recorded in scanned and tagged with a 270-degree EXIF
		// orientation before the capture result arrives.
		assertTrue(image("shot.jpg", 40, 30, Bitmap.CompressFormat.JPEG).renameTo(new File(scanned)));
		ExifInterface exif = new ExifInterface(scanned);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
		exif.saveAttributes();
		// On RESULT_OK the album replies with action camera, that path and the angle 270 read from
		// EXIF.
		shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
		result = shadowOf(again).getResultIntent();
		assertEquals("camera", result.getStringExtra("action"));
		assertEquals(scanned, result.getStringExtra("path"));
		assertEquals(270, result.getIntExtra("angle", 0));
	}

	@Test
	public void cameraFinishSavesCopies() throws Exception {
		// A 200x150 JPEG is passed with angle 90 and size 4 << 20, which is 4194304.
		File shot = image("shot.jpg", 200, 150, Bitmap.CompressFormat.JPEG);
		Intent in = new Intent(app, CameraFinishAT.class).putExtra("path", shot.getPath()).putExtra("angle", 90).putExtra("size", 4 << 20);
		CameraFinishAT at = start(in);
		// The title bar's right button saves and returns; the returned id names every copy.
		at.findViewById(R.id.title_bar_right_menu).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
		Intent result = shadowOf(at).getResultIntent();
		long id = result.getLongExtra("id0", 0);
		assertEquals("album", result.getStringExtra("action"));
		assertEquals(1, result.getIntExtra("num", 0));
		assertEquals(PhotoConfig.PHOTO_STANDRAD_PATH + "/" + id, result.getStringExtra("img0"));
		// The 90-degree angle swaps the sides, so the standard copy and the PNG are both 150x200,
		// and the thumbnail is half of each side, 75x100.
		assertTrue(Arrays.equals(new int[] { 150, 200 }, size(result.getStringExtra("img0"))));
		assertTrue(Arrays.equals(new int[] { 150, 200 }, size(PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/" + id + ".png")));
		assertTrue(Arrays.equals(new int[] { 75, 100 }, size(PhotoConfig.PHOTO_THUMBNAIL_PATH + "/" + id)));
	}

	@Test
	public void bitmapReadsAngleAndSamplesDown() throws Exception {
		BitmapOperation bo = new BitmapOperation();
		String jpg = image("p.jpg", 400, 300, Bitmap.CompressFormat.JPEG).getPath();
		// A fresh JPEG has no orientation tag and reads as 0; after tagging ROTATE_90 it reads 90.
		assertEquals(0, bo.readPictureDegree(jpg));
		ExifInterface exif = new ExifInterface(jpg);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		assertEquals(90, bo.readPictureDegree(jpg));
		// Longest side capped at 200: 400x300 becomes 200x150, and with angle 90 the sides swap to
		// 150x200.
		Bitmap b = bo.getBitmap(jpg, 4 << 20, 0, 200);
		assertEquals(200, b.getWidth());
		assertEquals(150, b.getHeight());
		b = bo.getBitmap(jpg, 4 << 20, 90, 200);
		assertEquals(150, b.getWidth());
		assertEquals(200, b.getHeight());
		// Though a cap of 1000 would allow full size, 100000 as the second argument still brings
		// 400x300 down to a quarter of each side, 100x75.
		b = bo.getBitmap(jpg, 100000, 0, 1000);
		assertEquals(100, b.getWidth());
		assertEquals(75, b.getHeight());
	}

	@Test
	public void viewersShowLocalAndServedImages() throws Exception {
		File f = image("v.png", 64, 48, Bitmap.CompressFormat.PNG);
		// A one-element array lets the anonymous callback store the reply; waitFor polls until it
		// is set.
		String[] reply = { null };
		RequestParams params = new RequestParams();
		params.addBodyParameter("img", f);
		// Uploads the 64x48 PNG; the viewer below then expects the backend to serve it as
		// files/1.png.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, backend.url() + "User/UploadFile", params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> info) {
				reply[0] = info.result;
			}

			public void onFailure(HttpException error, String msg) {
			}
		});
		waitFor(() -> reply[0] != null);
		String url = backend.url() + "files/1.png";
		int[] wh = { 64, 48 };

		PhotoALbumOneAT one = start(new Intent(app, PhotoALbumOneAT.class).putExtra("url", url));
		ImageView shown = one.findViewById(R.id.image);
		// The image loads asynchronously; the wait ends only when the progress bar is gone and a
		// drawable is set, and that drawable's size must match the upload.
		waitFor(() -> one.findViewById(R.id.probar).getVisibility() == View.GONE && shown.getDrawable() != null);
		assertTrue(Arrays.equals(wh, size(shown.getDrawable())));
		// 手指轻微抖动的点击关闭查看器
		long t = System.currentTimeMillis();
		// Down at (20,20), a move to (23,21) 50 ms later and up at 100 ms: a drift of 3 px across
		// and 1 px down must still count as a tap.
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 23, 21, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 23, 21, 0));
		waitFor(one::isFinishing);

		// A local path with direction RIGHT is checked without waiting, so the image view, the
		// first child of the content root, must already hold the 64x48 bitmap.
		ImageShower local = start(new Intent(app, ImageShower.class).putExtra("url", f.getPath()).putExtra("direction", ImageShower.RIGHT));
		assertTrue(Arrays.equals(wh, size(((ImageView) ((ViewGroup) local.findViewById(android.R.id.content)).getChildAt(0)).getDrawable())));
		// A URL with a ../ segment and direction LEFT; this bitmap arrives later, hence the wait.
		ImageShower web = start(new Intent(app, ImageShower.class).putExtra("url", backend.url() + "../files/1.png").putExtra("direction", ImageShower.LEFT));
		ImageView iv = (ImageView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> Arrays.equals(wh, size(iv.getDrawable())));
	}
}
