/*
 * Shows a list of setting rows, each bound to one ModData item with a title, a state line and a
 * checkbox. getView inflates a row, fills both texts from the item's name and state, then calls
 * OnListener to set visibility and attach a click listener chosen by the item's name. A click
 * flips the item's check flag, reads the settings file at the item's path, and writes "true" or
 * "false" for the key only if the file already has that key. The listener classes share this read,
 * toggle and write sequence; CheckItemClickListener takes the key as an argument, and each of the
 * others fixes one key.
 */
package com.cc.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cc.tmi.R;

import java.util.List;
import java.util.Map;

public class SettingAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ModData> mList;
	private int[] viewIds;
	private int layout;

	/**
	 * layout is the row layout resource; viewIds holds the title and description view ids, so it needs
	 * at least two entries.
	 */
	public SettingAdapter(Activity context, List<ModData> list, int layout,
			int[] viewIds) {
		this.mContext = context;
		this.mList = list;
		this.viewIds = viewIds;
		this.layout = layout;
	}

	// 设置监听器
	public void OnListener(ViewHolder mViewHolder, int position) {
		// The update-check and feedback rows match none of the named branches below, so their
		// checkbox gets no listener; it and the description are hidden and the title is moved to y
		// = 35.
		ModData bean = mList.get(position);
		if (bean != null) {
			if (bean.getName().equals("检查更新")
					|| bean.getName().equals("意见反馈")) {
				// 如果是检查更新或意见反馈，隐藏复选框和说明
				mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
				mViewHolder.mSmallTv.setVisibility(View.INVISIBLE);
				mViewHolder.mTextView.setY(35);
			}
			// A fresh row is built on each bind, so the box is set from the stored flag every
			// time.
			mViewHolder.mCheckBox.setChecked(bean.getCheck());// 设置已有的CheckBox状态
			// The displayed name doubles as the settings-file key, so the two must match exactly;
			// a name outside this chain leaves the checkbox with no listener.
			if (bean.getName().equals("高级安装模式")) {
				// 如果是高级安装模式
				initCheck(mViewHolder.mCheckBox, bean, "高级安装模式");
			} else if (bean.getName().equals("备份数据包")) {
				// 如果是备份数据包
				initCheck(mViewHolder.mCheckBox, bean, "备份数据包");
			} else if (bean.getName().equals("读取自带MOD")) {
				// 如果是读取自带MOD
				initCheck(mViewHolder.mCheckBox, bean, "读取自带MOD");
			} else if (bean.getName().equals("自动启动饥荒")) {
				// 如果是自动启动饥荒
				initCheck(mViewHolder.mCheckBox, bean, "自动启动饥荒");
			} else if (bean.getName().equals("自动搜索MODS")) {
				// 如果是自动搜索MODS
				initCheck(mViewHolder.mCheckBox, bean, "自动搜索MODS");
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = new ViewHolder();
		// A new row is inflated on every call and the passed convertView is replaced, so each
		// row's holder and listener are fresh.
		convertView = (LayoutInflater.from(mContext)).inflate(layout, null);
		// viewIds[0] is the title view and viewIds[1] the description view.
		mViewHolder.mTextView = (TextView) convertView.findViewById(viewIds[0]);
		mViewHolder.mSmallTv = (TextView) convertView.findViewById(viewIds[1]);
		// This id comes from R rather than viewIds, so any layout passed in must contain
		// setting_item_checkBox.
		mViewHolder.mCheckBox = (CheckBox) convertView
				.findViewById(R.id.setting_item_checkBox);
		mViewHolder.mTextView.setText(mList.get(position).getName());
		mViewHolder.mSmallTv.setText(mList.get(position).getState());
		convertView.setTag(mViewHolder);
		// 设置监听
		this.OnListener(mViewHolder, position);
		return convertView;
	}

	/**
	 * Binds the click to a listener that toggles bean and updates the key name in bean's settings
	 * file.
	 */
	public void initCheck(CheckBox mCheckBox, ModData bean, String name) {
		// 设置点击事件
		mCheckBox
				.setOnClickListener(new CheckItemClickListener(bean, name));
	}

	class ViewHolder {
		TextView mTextView;
		TextView mSmallTv;
		CheckBox mCheckBox;
	}

	/**
	 * 点击CheckBox事件的监听器
	 */
	class CheckItemClickListener implements OnClickListener {
		private final ModData dataBean;
		private final String name;
		/**
		 * Holds only the last file read; it is reloaded on every click.
		 */
		private Map<String, Object> map;

		CheckItemClickListener(ModData dataBean, String name) {
			this.dataBean = dataBean;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// The file is read before the flag changes. Example: check true and the key present
			// gives check false and a write of "false". With the key absent, only the in-memory
			// flag flips.
			map = WriteSetting.readSetting(dataBean.getPath(), "UTF-8");
			if (dataBean.getCheck()) {
				//如果是选中状态
				dataBean.setCheck(false);
				if (map.get(name) != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), name, "false",
							"UTF-8");
				}
			} else {
				//如果未选中
				dataBean.setCheck(true);
				if (map.get(name) != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), name, "true",
							"UTF-8");
				}
			}
		}
	}
	
	/**
	 * 点击CheckBox事件的监听器
	 */
	class BackupClickListener implements OnClickListener {
		/**
		 * Same toggle as CheckItemClickListener, with the backup key fixed.
		 */
		private final ModData dataBean;
		private Map<String, Object> map;

		BackupClickListener(ModData dataBean) {
			this.dataBean = dataBean;
		}

		@Override
		public void onClick(View v) {
			// 读取设置文件并赋予给map
			map = WriteSetting.readSetting(dataBean.getPath(), "UTF-8");
			if (dataBean.getCheck()) {
				// 如果是选中状态
				dataBean.setCheck(false);
				if (map.get("备份数据包") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "备份数据包",
							"false", "UTF-8");
				}
			} else {
				// 如果未选中
				dataBean.setCheck(true);
				if (map.get("备份数据包") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "备份数据包",
							"true", "UTF-8");
				}
			}
		}
	}
	
	/**
	 * 点击CheckBox事件的监听器
	 */
	class ReadBuiltInModClickListener implements OnClickListener {
		/**
		 * Same toggle, with the built-in MOD key fixed.
		 */
		private final ModData dataBean;
		private Map<String, Object> map;

		ReadBuiltInModClickListener(ModData dataBean) {
			this.dataBean = dataBean;
		}

		@Override
		public void onClick(View v) {
			map = WriteSetting.readSetting(dataBean.getPath(), "UTF-8");
			if (dataBean.getCheck()) {
				// 如果是选中状态
				dataBean.setCheck(false);
				if (map.get("读取自带MOD") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "读取自带MOD",
							"false", "UTF-8");
				}
			} else {
				// 如果未选中
				dataBean.setCheck(true);
				if (map.get("读取自带MOD") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "读取自带MOD",
							"true", "UTF-8");
				}
			}
		}
	}
	
	/**
	 * 点击CheckBox事件的监听器
	 */
	class AutoStartClickListener implements OnClickListener {
		/**
		 * Same toggle, with the auto-start key fixed.
		 */
		private final ModData dataBean;
		private Map<String, Object> map;

		AutoStartClickListener(ModData dataBean) {
			this.dataBean = dataBean;
		}

		@Override
		public void onClick(View v) {
			map = WriteSetting.readSetting(dataBean.getPath(), "UTF-8");
			if (dataBean.getCheck()) {
				// 如果是选中状态
				dataBean.setCheck(false);
				if (map.get("自动启动饥荒") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "自动启动饥荒",
							"false", "UTF-8");
				}
			} else {
				// 如果未选中
				dataBean.setCheck(true);
				if (map.get("自动启动饥荒") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "自动启动饥荒",
							"true", "UTF-8");
				}
			}
		}
	}
	
	/**
	 * 点击CheckBox事件的监听器
	 */
	class AutoSearchClickListener implements OnClickListener {
		/**
		 * Same toggle, with the auto-search key fixed.
		 */
		private final ModData dataBean;
		private Map<String, Object> map;

		AutoSearchClickListener(ModData dataBean) {
			this.dataBean = dataBean;
		}

		@Override
		public void onClick(View v) {
			map = WriteSetting.readSetting(dataBean.getPath(), "UTF-8");
			if (dataBean.getCheck()) {
				// 如果是选中状态
				dataBean.setCheck(false);
				if (map.get("自动搜索MODS") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "自动搜索MODS",
							"false", "UTF-8");
				}
			} else {
				// 如果未选中
				dataBean.setCheck(true);
				if (map.get("自动搜索MODS") != null) {
					WriteSetting.ModifySetting(dataBean.getPath(), "自动搜索MODS",
							"true", "UTF-8");
				}
			}
		}
	}

}
