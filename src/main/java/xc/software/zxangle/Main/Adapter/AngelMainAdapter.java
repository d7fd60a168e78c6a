/*
 * Binds a list of AngelMainMod records to list rows, reusing each inflated row through a
 * ViewHolder kept in the view's tag. getView fills the labelled text fields, loads the photo
 * through one BitmapUtils built in the constructor, and shows or hides three indicators from the
 * record's flags and data state. The adapter keeps the caller's list reference rather than a copy,
 * so getCount follows that list's current size.
 */
package xc.software.zxangle.Main.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.Common.VerifyClass;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.R;

public class AngelMainAdapter extends BaseAdapter {

	Context context;// 上下文环境
	private List<AngelMainMod> mods;
	/**
	 * One image loader shared by every row, created once with the adapter's context.
	 */
	BitmapUtils bitmapUtils;

	public AngelMainAdapter(Context _ctx, List<AngelMainMod> mods) {
		this.context = _ctx;
		this.mods = mods;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// Reads the caller's list directly; edits to it take effect in the view after the adapter
		// is notified.
		return mods.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its children looked up; a recycled row brings its
		// holder back from the tag, so every field below must be set on each call or the previous
		// position's values stay visible.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.item_angel_main_listview, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) v.findViewById(R.id.angel_list_name);
			holder.tvSex = (TextView) v.findViewById(R.id.angel_list_sex);
			holder.tvAddress = (TextView) v
					.findViewById(R.id.angel_list_address);
			holder.tvTime = (TextView) v.findViewById(R.id.angel_list_time);
			holder.tvType = (TextView) v.findViewById(R.id.angel_list_type);
			holder.tvMark = (TextView) v.findViewById(R.id.angel_list_mark);
			holder.tvIsClothingLine = (TextView) v.findViewById(R.id.angel_list_same);
			holder.imgyzd = (ImageView) v.findViewById(R.id.angel_list_yzd);
			holder.imgPhoto = (ImageView) v.findViewById(R.id.angel_list_image);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		AngelMainMod mod = mods.get(position);
		holder.tvName.setText("小名: " + mod.getNameShorthand());
		holder.tvSex.setText("性别: " + mod.getSex());
		holder.tvAddress.setText("走失位置: " + mod.getLostAddress());
		// Lost time is rendered by AppComm with the pattern "yyyy-MM-dd HH:mm".
		holder.tvTime.setText("走失时间: "
				+ AppComm.getDateFormatLong(mod.getLostTime(), "yyyy-MM-dd HH:mm"));
		holder.tvMark.setText(mod.getRemark());
		String imgurl = mod.getImages();
		// VerifyClass.isEmpty picks the branch; a non-empty value is loaded without its last
		// character, e.g. a 10-character string loads its first 9.
		if (!VerifyClass.isEmpty(imgurl)) {
			bitmapUtils.display(holder.imgPhoto,
					imgurl.substring(0, imgurl.length() - 1));
		} else {
			// 复用的行换回默认图，不留上一条的照片
			holder.imgPhoto.setImageResource(R.drawable.angel_img);
		}
		// The unread flag alone decides whether tvType shows; both branches set visibility because
		// the row may be recycled.
		if(mod.isIsNoRead()){
			holder.tvType.setVisibility(View.VISIBLE);
		}else{
			holder.tvType.setVisibility(View.GONE);
		}
		// Inverse logic: tvIsClothingLine is visible when the flag is false and hidden when it is
		// true.
		if(mod.isIsClothingLine()){
			holder.tvIsClothingLine.setVisibility(View.GONE);
		}else{
			holder.tvIsClothingLine.setVisibility(View.VISIBLE);
		}
		// imgyzd shows only when the data state is exactly the string "5"; any other value hides
		// it.
		if (mod.getDataState().equals("5")) {
			holder.imgyzd.setVisibility(View.VISIBLE);
		} else {
			holder.imgyzd.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs once per row, not once per
	 * bind.
	 */
	private class ViewHolder {
		TextView tvName, tvSex, tvAddress, tvTime, tvType, tvMark, tvIsClothingLine;
		ImageView imgyzd, imgPhoto;
	}
}
