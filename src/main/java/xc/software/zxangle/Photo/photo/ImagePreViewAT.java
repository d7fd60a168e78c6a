/*
 * Browses a set of images passed as numbered extras, using a strip of small thumbnails in ll and a
 * ViewPager of zoomable full pages. Both are built in one loop, so index i is the same image in
 * each. Tapping a thumbnail pages to it, and each page change moves the green highlight and
 * updates the (n/total) title. A full image is read from a cached file named by its id when that
 * file exists. Otherwise it is built from the source path and then saved under that name.
 */
package xc.software.zxangle.Photo.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.polites.android.GestureImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.R;

public class ImagePreViewAT extends FragmentActivity implements View.OnClickListener {
	private Activity activity = this;
	/**
	 * Full-size pages in the same order as the thumbnails in ll. The adapter hands out these same
	 * view instances, so each page is built once, up front.
	 */
	private List<GestureImageView> viewList;
	private ViewPager viewPager;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_main);
		TitleBar titleBar = new TitleBar(this, TitleBar.TITLE_ONLY_BACK);
		titleBar.setTitleName("浏览");

		final Intent intent = getIntent();
		// Number of images; path, angle, id and size are then read with suffixes 0 to total-1.
		// With 0 the pager is empty and the title reads (1/0).
		final int total = intent.getExtras().getInt("num");
		viewList = new ArrayList<GestureImageView>();
		ll = (LinearLayout) findViewById(R.id.image_preview_ll);

		viewPager = (ViewPager) findViewById(R.id.vpager);

		setTitle("(1/" + total + ")");
		for (int i = 0; i < total; i++) {
			String path = intent.getExtras().getString("path" + i);
			int angle = intent.getExtras().getInt("angle" + i);
			long id = intent.getExtras().getLong("id" + i);
			int size = intent.getExtras().getInt("size" + i);

			ImageView iv = new ImageView(this);
			iv.setOnClickListener(this);
			// The view id is set to the index so onClick can page straight to it.
			iv.setId(i);
			iv.setScaleType(ImageView.ScaleType.CENTER);

			// Looks the micro thumbnail up in MediaStore by id, so each id extra is used as a
			// MediaStore image id.
			Bitmap ssBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			Bitmap miniBitmap = new BitmapOperation().changeBitmap(ssBitmap, angle);

			iv.setImageBitmap(miniBitmap);

			// Only the first thumbnail starts highlighted, matching the pager's first page. The 5
			// px side padding lets the green background show as a frame.
			if (i == 0) {
				iv.setBackgroundColor(Color.GREEN);
				iv.setPadding(5, 5, 5, 5);
			} else {
				iv.setPadding(0, 5, 0, 5);
			}

			ll.addView(iv);

			GestureImageView pageView = new GestureImageView(this);

			Bitmap bm;

			// The standard copy is named by id alone. When that file is absent, the image is built
			// from the source path and saved, so later opens can decode it directly.
			File f = new File(PhotoConfig.PHOTO_STANDRAD_PATH + id);
			if (f.isFile()) {
				bm = BitmapFactory.decodeFile(PhotoConfig.PHOTO_STANDRAD_PATH + id);
			} else {
				bm = new BitmapOperation().getBitmap(path, size, angle, AngleApp.width_Window);

				new BitmapOperation().saveImage(bm, PhotoConfig.PHOTO_STANDRAD_PATH, id + "");
			}

			pageView.setImageBitmap(bm);

			viewList.add(pageView);
		}

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so an identity comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			// Views can be removed and added again because viewList keeps them alive across page
			// changes.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewList.get(position));
				return viewList.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				activity.setTitle("(" + (position + 1) + "/" + total + ")");
				// Child i of ll is taken to be thumbnail i, since the thumbnails were added in
				// index order and ll gets no other views here.
				for (int i = 0; i < viewList.size(); i++) {
					ImageView temp = (ImageView) ll.getChildAt(i);
					if (i == position) {
						temp.setBackgroundColor(Color.GREEN);
						temp.setPadding(5, 5, 5, 5);
					} else {
						temp.setBackgroundColor(Color.WHITE);
						temp.setPadding(0, 5, 0, 5);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		// The thumbnail's id holds its index, so this smooth-scrolls to the matching page; when
		// the page actually changes, onPageSelected moves the highlight.
		viewPager.setCurrentItem(v.getId(), true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home/up button closes the preview.
		case android.R.id.home:
			finish();
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

}
