/*
 * Turns a list of HeroMainMod records into list rows, recycling row views through a ViewHolder
 * stored in the view tag. Each bind sets the name, an image loaded by the shared BitmapHelp loader
 * or a default drawable, labelled count, time and rank text, and a level strip built by LevelShow.
 * Empty values get a fallback rather than being skipped, so a recycled row never keeps text or
 * images from an earlier position.
 */
package xc.software.zxangle.Main.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xc.software.zxangle.Common.BitmapHelp;
import xc.software.zxangle.Main.Model.HeroMainMod;
import xc.software.zxangle.Main.Util.LevelShow;
import xc.software.zxangle.R;

public class HeroMainAdapter extends BaseAdapter {

	Context context;// 上下文环境
	private List<HeroMainMod> mods;

	public HeroMainAdapter(Context _ctx, List<HeroMainMod> mods) {
		this.context = _ctx;
		this.mods = mods;
	}

	@Override
	public int getCount() {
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
		// Inflation and child lookups happen only for a new row; recycled rows take the holder
		// from the tag.
		if(v==null){
			v=LayoutInflater.from(context).inflate(R.layout.item_hero_main_listview, null);
			holder=new ViewHolder();
			holder.img=(ImageView) v.findViewById(R.id.hero_item_img);
			holder.name=(TextView) v.findViewById(R.id.hero_item_content_name);
			holder.personNum=(TextView) v.findViewById(R.id.hero_item_person_num);
			holder.stime=(TextView) v.findViewById(R.id.hero_item_stime);
			holder.qtime=(TextView) v.findViewById(R.id.hero_item_qtime);
			holder.num=(TextView) v.findViewById(R.id.hero_item_num);
			holder.levellay=(LinearLayout) v.findViewById(R.id.levellay);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		HeroMainMod mod=mods.get(position);
		holder.name.setText(mod.getUserName());
		// TextUtils.isEmpty treats null and "" alike, so both show the default drawable.
		if(!TextUtils.isEmpty(mod.getImage())){
			BitmapHelp.getBitmapUtils(context).display(holder.img, mod.getImage());
		}else{
			holder.img.setImageResource(R.drawable.angel_img);
		}
		// An empty count prints "0人", while the empty time and rank fields below print only their
		// label.
		if(!TextUtils.isEmpty(mod.getSumCount())){
			holder.personNum.setText("学习雷锋: "+mod.getSumCount()+"人");
		}else{
			holder.personNum.setText("学习雷锋: 0人");
		}
		if(!TextUtils.isEmpty(mod.getMinUsing())){
			holder.qtime.setText("最快寻亲: "+mod.getMinUsing());
		}else{
			holder.qtime.setText("最快寻亲: ");
		}
		if(!TextUtils.isEmpty(mod.getSumUsing())){
			holder.stime.setText("总用时: "+mod.getSumUsing());
		}else{
			holder.stime.setText("总用时: ");
		}
		// The strip is emptied before LevelShow.create is called with it, so a recycled row starts
		// from no child views; an empty level is passed as "0".
		if (!TextUtils.isEmpty(mod.getLeve())) {
			holder.levellay.removeAllViewsInLayout();
			LevelShow.create(mod.getLeve(), holder.levellay, context);
		} else {
			holder.levellay.removeAllViewsInLayout();
			LevelShow.create("0", holder.levellay, context);
		}
		if(!TextUtils.isEmpty(mod.getOrderLeve())){
			holder.num.setText("总排名: "+mod.getOrderLeve());
		}else{
			holder.num.setText("总排名: ");
		}
		return v;
	}
	
	/**
	 * Holds the looked-up children of one row layout for reuse across binds.
	 */
	private class ViewHolder{
		ImageView img;
		TextView name,personNum;
		TextView stime,qtime,num;
		LinearLayout levellay;
	}
}
