// Replacement of the photo selector's PhotoSelectorActivity: a grid of the phone's images; up to the
// "key_max" extra can be ticked, and "完成" returns them as the "photos" extra (ArrayList of PhotoModel).
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {
	private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
	private final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
	private int max, cell;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra("key_max", 1);
		cell = getResources().getDisplayMetrics().widthPixels / 3;
		// All images go into one grid, newest first, whereas the library's selector also lets the
		// user switch between albums and preview photos.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				photos.add(new PhotoModel(c.getString(0)));
			}
			c.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		final BaseAdapter adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener((parent, view, position, id) -> {
			PhotoModel p = photos.get(position);
			if (!selected.remove(p)) {
				if (selected.size() >= max) {
					Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
					return;
				}
				selected.add(p);
			}
			adapter.notifyDataSetChanged();
			btnOk.setText("完成(" + selected.size() + "/" + max + ")");
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		btnOk = new Button(this);
		btnOk.setText("完成(0/" + max + ")");
		btnOk.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra("photos", selected));
			finish();
		});
		root.addView(btnOk);
		setContentView(root);
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 格子: 缩略图 + 右上角的勾选框
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout view = (FrameLayout) convertView;
			if (view == null) {
				view = new FrameLayout(PhotoSelectorActivity.this);
				view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
				ImageView iv = new ImageView(PhotoSelectorActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.addView(iv);
				CheckBox cb = new CheckBox(PhotoSelectorActivity.this);
				cb.setClickable(false);
				cb.setFocusable(false);
				view.addView(cb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
			}
			PhotoModel p = photos.get(position);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(p.getOriginalPath(), o);
			o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / cell);
			o.inJustDecodeBounds = false;
			((ImageView) view.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(p.getOriginalPath(), o));
			((CheckBox) view.getChildAt(1)).setChecked(selected.contains(p));
			return view;
		}
	}
}
