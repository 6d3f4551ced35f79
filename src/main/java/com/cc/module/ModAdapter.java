/*
 * Binds ModData entries to rows that show an icon, a name, a state text and a check box, and
 * attaches listeners on each bind. Tapping the check box flips the entry's check flag, tapping the
 * name opens ModInfoActivity with a path, and a long press on the name starts a rename through
 * ShowNews.ShowReName. For an entry whose state is "T咪", the archive is first decrypted to a
 * ".bak" copy. The timi folder and modinfo.lua are then extracted beside it so the activity can
 * read them. The AlertDialog passed in is shown as a loading notice and is dismissed here only on
 * failure.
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
import com.cc.utils.FileEncryptUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.util.List;

public class ModAdapter extends BaseAdapter{
	private Activity activity;
	private List<ModData> data;
	/**
	 * Ids of the icon, name, state and check box, read at fixed indexes 0 to 3.
	 */
	private int[] viewIds;
	private int layout;
	private BaseAdapter adapter;
	private AlertDialog adRef;
	

	
	
	
public ModAdapter(Activity activity, List<ModData> modData, int layout,
			int[] viewIds,AlertDialog ad) {
		
		this.activity = activity;
		this.data = modData;
		this.viewIds = viewIds;
		this.layout = layout;
		this.adRef=ad;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int paramInt) {
		return data.get(paramInt);
	}
	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	class ViewHolder {
		ImageView imageView;
		TextView modsName;
		TextView modsState;
		CheckBox mCheckBox;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(layout, null);
			holder.imageView = (ImageView) convertView
					.findViewById(viewIds[0]);
			holder.modsName = (TextView) convertView
					.findViewById(viewIds[1]);
			holder.modsState = (TextView) convertView
					.findViewById(viewIds[2]);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(viewIds[3]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setImage(holder.imageView, position);
		holder.modsName.setText(data.get(position).getName());
		holder.modsState.setText(data.get(position).getState());
		// Listeners are made again on each bind so that a recycled row acts on the entry at its
		// current position.
		OnListener(holder,position);
		return convertView;
	}
	
	
	/**
	 * 复选框事件监听类
	 */
	class CheckToggleListener implements View.OnClickListener {
		private final ModData dataBean;

		CheckToggleListener(ModData dataBean) {
			this.dataBean = dataBean;
		}

		@Override
		public void onClick(View v) {
			// Only the model changes here. The box toggles its own look on click, and getView
			// applies getCheck again when the row is rebound.
			if (dataBean.getCheck()) {
				dataBean.setCheck(false);
			} else {
				dataBean.setCheck(true);
			}
		}
	}
	/*
	 * 点击显示信息
	 */
	class  ModInfoClickListener  implements View.OnClickListener {
		private final ModData dataBean;
		
		ModInfoClickListener(ModData dataBean){
			this.dataBean = dataBean;
		}

		@Override
		public void onClick(View v) {
			
			
			// An entry whose state is "修改文件" gets a notice instead of the info screen.
			if(!dataBean.getState().equals("修改文件")){
			try {
				adRef.setTitle("提示");
				adRef.setMessage("正在加载MOD信息 请稍候---");
				adRef.setCancelable(false);  
				adRef.show();
				
				if(dataBean.getState().equals("T咪")){
					// Decrypts into "<path>.bak", leaving the original archive untouched.
					FileEncryptUtils.decrypt(dataBean.getPath(), dataBean.getPath()+".bak", 4);
					String tmp="";//所在目录
					String main="";//压缩包内的主目录名
					// tmp is the parent directory with its trailing slash, and main is the first
					// archive entry cut at its last "/". A first entry of "MyMod/" in
					// /sd/mods/x.zip gives the path /sd/mods/MyMod. With no "/" in the path, both
					// stay empty.
					if(dataBean.getPath().lastIndexOf("/") != -1){
						tmp=dataBean.getPath() .substring(0,dataBean.getPath().lastIndexOf("/")+1);
						List<String> list=ZipUtils.getZipTFLD(dataBean.getPath()+".bak", true);
						main=list.get(0);
						main=main.substring(0, main.lastIndexOf("/"));
					}
					// Only main/timi/ and main/modinfo.lua are extracted into tmp.
					ZipUtils.unZipFile(dataBean.getPath()+".bak", tmp,main+"/timi/");
					ZipUtils.unZipFile(dataBean.getPath()+".bak", tmp,main+"/modinfo.lua");
					System.out.println(tmp+main);
					
					Intent intent = new Intent(activity, ModInfoActivity.class);
					intent.putExtra("path",tmp+main); //将目录地址传递给mod详细信息活动
	                activity.startActivity(intent); //启动Intent 
	                
					// The .bak copy is deleted after startActivity is called; the extracted files
					// stay for the activity.
					new File(dataBean.getPath()+".bak").delete();
				}else {
					Intent intent = new Intent(activity, ModInfoActivity.class);
					intent.putExtra("path",dataBean.getPath()); 
	                activity.startActivity(intent); 
				}
			
			} catch (Exception e) {
				adRef.dismiss();
				ShowNews.ShowDiaInUiThread(activity, "出错", "读取T咪出错!!!");
				e.printStackTrace();
			}
	       }else {
	    	   ShowNews.ShowDiaInUiThread(activity, "提示", "修改文件不支持显示文件说明!!!");
	       }
	        
			
		}
	}
	/*
	 * 长按重命名
	 */
	class  ModRenameLongClickListener  implements View.OnLongClickListener {
		private final ViewHolder holder;
		private final ModData dataBean;
		
		ModRenameLongClickListener(ViewHolder holder,ModData dataBean){
			this.holder = holder;
			this.dataBean = dataBean;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the name's click listener does not also
			// fire.
			ShowNews.ShowReName(activity, holder.modsName, dataBean);
			return true;
		}
	}
	
	
	private void OnListener(ViewHolder holder,int position) {
		ModData dataBean = data.get(position);
		// A null entry returns early and leaves the recycled row's earlier listeners in place.
		if (dataBean == null) {
			return;
		}
		holder.mCheckBox.setChecked(dataBean.getCheck());
		holder.mCheckBox.setOnClickListener(new CheckToggleListener(dataBean));
		holder.modsName.setOnClickListener(new ModInfoClickListener(dataBean));
		holder.modsName.setOnLongClickListener(new ModRenameLongClickListener(holder,dataBean));
	}
	
	

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	

	/**
	 * 根据是否为文件夹设置ImageView的图片
	 * @param imageView
	 * @param position
	 */
	public void setImage(ImageView imageView,int position) {
	    
		final ModData bean=data.get(position);
		
		
		
		// Checks the disk each time the row is bound: a directory gets the folder image, and
		// anything else, including a missing path, gets the file image.
		if(new File(bean.getPath()).isDirectory()){
				imageView.setImageResource(R.mipmap.fdr);//设置文件夹
		}else {
			
			imageView.setImageResource(R.mipmap.fcf);//设置普通文件
		}
	}
	
	
	
	
	
}
