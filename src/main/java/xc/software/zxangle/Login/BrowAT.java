/*
 * Shows a three-page swipeable intro with a row of dot indicators, then leaves for the login
 * screen. init looks up the views and calls initViewPager, which builds the pages, the page-change
 * listener and one dot per page. setEvent wires the skip text and the go button, which only
 * appears on the last page. Either tap records through AppUT and replaces this screen with
 * LoginAT.
 */
package xc.software.zxangle.Login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import xc.software.zxangle.App.AppUT;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.R;

public class BrowAT extends BaseActivity implements View.OnClickListener {

	private ViewPager viewpager;
	private LinearLayout viewGroup;
	private TextView tv_jump;
	private Button btn_go;
	// 导航小圆点
	private List<ImageView> nvImageViewList = new ArrayList<ImageView>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go:
			// Both cases do the same thing: call setOneOpen, open LoginAT, then finish so that
			// Back from the login screen does not return here.
			AppUT.getInstance().setOneOpen();
			startActivity(new Intent(mContext, LoginAT.class));
			finish();
			break;
		case R.id.tv_jump:
			AppUT.getInstance().setOneOpen();
			startActivity(new Intent(mContext, LoginAT.class));
			finish();
			break;
		default:
			break;
		}

	}

	private void initViewPager() {
		// The page count comes from this array's length, and the dot loop below uses the same
		// length, so pages and dots stay one-to-one by index.
		int[] imageResIds = new int[] { R.drawable.menu_background,
				R.drawable.menu_background, R.drawable.menu_background };
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView imageView = new ImageView(BrowAT.this);
			imageView.setImageResource(imageResIds[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(imageView);
		}
		viewpager.setAdapter(new MyPagerAdapter(mContext, views));
		
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The selected dot gets the focus drawable and every other index gets the blur
				// drawable, so exactly one dot is highlighted.
				nvImageViewList.get(position).setBackgroundResource(
						R.drawable.banner_dian_focus);
				for (int i = 0; i < nvImageViewList.size(); i++) {
					if (position != i) {
						nvImageViewList.get(i).setBackgroundResource(
								R.drawable.banner_dian_blur);
					}
				}
				// With three pages the last index is 3 - 1 = 2, so the go button shows at position
				// 2 and hides at positions 0 and 1. Before any selection its visibility is
				// whatever the layout sets.
				if (position==nvImageViewList.size()-1) {
					btn_go.setVisibility(View.VISIBLE);
				}else {
					btn_go.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		viewpager.setCurrentItem(0);
		
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView imageView = new ImageView(BrowAT.this);
			// LayoutParams sizes are in pixels, so each dot is 20 by 20 px with a 20 px left
			// margin that spaces the dots apart.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(20, 0, 0, 0);
			imageView.setLayoutParams(params);
			nvImageViewList.add(imageView);
			// Dot 0 starts focused to match the first page set by setCurrentItem(0).
			if (i == 0) {
				nvImageViewList.get(i).setBackgroundResource(
						R.drawable.banner_dian_focus);
			} else {
				nvImageViewList.get(i).setBackgroundResource(
						R.drawable.banner_dian_blur);
			}
			viewGroup.addView(nvImageViewList.get(i));
		}
		
	}

	/**
	 * Pages come from a fixed list of views built in advance. instantiateItem adds the view itself
	 * and returns it as the page key, isViewFromObject checks identity against that key, and
	 * destroyItem removes the same view, so views are reused rather than rebuilt.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List<View> views = new ArrayList<View>();
		private Context mContext;

		public MyPagerAdapter(Context mContext, List<View> views) {
			super();
			this.mContext = mContext;
			this.views = views;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager viewPager = (ViewPager) container;
			viewPager.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

	}

	/**
	 * This screen sends no HTTP requests, so the callbacks required by BaseActivity have no work
	 * to do.
	 */
	@Override
	public void success(String result, int taskkey) {

	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {

	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_brow);
	}

	@Override
	protected void init() {
		AppUT.getInstance().setWindowMetrics(this);
		viewpager = (ViewPager) findViewById(R.id.vPager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		btn_go = (Button) findViewById(R.id.btn_go);
		initViewPager();

	}

	@Override
	protected void setEvent() {
		tv_jump.setOnClickListener(this);
		btn_go.setOnClickListener(this);
	}

	@Override
	protected void setData() {
	}

}
