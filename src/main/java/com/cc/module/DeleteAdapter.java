/*
 * Supplies list rows for mods, each showing an icon, the mod name, its state and a checkbox.
 * getView inflates a row once and caches its views in a ViewHolder through the view tag, then
 * OnListener binds the checkbox and name to the row's ModData. Ticking the checkbox flips the
 * check flag in the caller's list, and tapping the name shows the given dialog as a loading notice
 * before opening ModInfoActivity.
 */
package com.cc.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.tmi.ModInfoActivity;
import com.cc.tmi.R;

import java.util.List;

/**
 * List rows for mods, each with a checkbox. viewIds holds four view ids in order: image, name, state,
 * checkbox.
 */
public class DeleteAdapter extends BaseAdapter {
	private List<ModData> data;  
	private int[] viewIds;
	private int layout;
	private Activity activity;
	private AlertDialog adRef;
	public DeleteAdapter(Activity mActivity, List<ModData> data, int layout, int[] viewIds, AlertDialog ad) { 
		this.activity = mActivity;
		this.data = data;
		this.viewIds = viewIds;
		this.layout = layout;
		this.adRef = ad;
	}  
	class ModInfoClickListener implements View.OnClickListener{
		private final ModData dataBean;
		ModInfoClickListener(ModData dataBean){
			this.dataBean = dataBean;
		}
		@Override
		public void onClick(View v) {
			// Nothing in this class dismisses the dialog after showing it.
			adRef.setTitle("提示");
			adRef.setMessage("正在加载MOD信息 请稍候---");
			adRef.setCancelable(false);
			adRef.show();
			Intent intent = new Intent(activity, ModInfoActivity.class);
			// ModInfoActivity receives the mod's path inside the archive, e.g. mods/foo for a mod
			// named foo.
			intent.putExtra("path", "mods/" + dataBean.getName());
			activity.startActivity(intent);
		}
	}
	
	class CheckToggleListener implements View.OnClickListener{
		private final ModData dataBean;
		CheckToggleListener(ModData dataBean){
			this.dataBean = dataBean;
		}
		@Override
		public void onClick(View v){
			// Toggles the model rather than reading the checkbox, so the list held by the caller
			// records the choice.
			if(dataBean.getCheck()){
				dataBean.setCheck(false);
			}else{
				dataBean.setCheck(true);
			}
		}
	}
	
	public void OnListener(final ViewHolder holder, final int i){
			final ModData modData = data.get(i);
			if(modData != null){
				// A recycled row may still show another mod's state, so the checkbox is reset from
				// the model on every bind.
				holder.mCheckBox.setChecked(modData.getCheck());
				holder.mCheckBox.setOnClickListener(new CheckToggleListener(modData));
				holder.modsName.setOnClickListener(new ModInfoClickListener(modData));
			}
	}
	
	@Override  
	public int getCount() {  
		return data.size();  
	}  
	
	@Override  
	public Object getItem(int i) {  
		return data.get(i);  
	}  
	
	@Override  
	public long getItemId(int i) {  
		return i;  
	}  
	
	@Override  
	public View getView(final int i, View view, ViewGroup viewGroup) {  
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the layout root's parameters are not resolved against
			// the list.
			view = LayoutInflater.from(activity).inflate(layout, null);
			holder.imageView = (ImageView) view.findViewById(viewIds[0]);
			holder.modsName = (TextView) view.findViewById(viewIds[1]);
			holder.modsState = (TextView) view.findViewById(viewIds[2]);
			holder.mCheckBox = (CheckBox) view.findViewById(viewIds[3]);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
			holder.imageView.setImageResource(R.mipmap.fdr);
			holder.modsName.setText(data.get(i).getName());
			holder.modsState.setText(data.get(i).getState());
			OnListener(holder,i);
		return view;  
	}  
	
	 class ViewHolder {
		ImageView imageView;
		TextView modsName;
		TextView modsState;
		CheckBox mCheckBox;
	}
}
