/*
 * Lists the mod names found in the pack at a path read from the app's settings file, and lets the
 * user tick rows and delete them. The path and the mod list are static, so the static getData and
 * reData helpers, the adapter, the delete worker and the install screen all use one list object,
 * which is refilled in place rather than replaced. Loading, refresh and deletion each do the file
 * work off the UI step, then return to the UI thread to notify the adapter. initPath must run
 * before any listing, since every listing reads the path it sets.
 */
package com.cc.tmi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.module.DeleteAdapter;
import com.cc.module.DeleteMods;
import com.cc.module.ModData;
import com.cc.module.ShowNews;
import com.cc.module.WriteSetting;
import com.cc.utils.ScreenUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeleteActivity extends Activity
		implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Pack path read by the static listing helpers; it keeps its last value when the setting is
	 * absent or empty.
	 */
	private static String Ds_Obb_Path;
	private String fileName;
	/**
	 * A single list object shared with the adapter; code changes it in place so the adapter shows
	 * the changes after notifyDataSetChanged.
	 */
	private static List<ModData> data;
	private static DeleteAdapter adapter;
	private ListView listview;
	private LinearLayout ll;
	private Map<String,Object> map;
	private CheckBox manage_cb;
	private TextView manage_text;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Dialog created in onCreate and handed to the adapter built in LoadListRunnable.
	 */
	public static AlertDialog adRef = null;

	class LoadListRunnable implements Runnable{
		@Override
		public void run()
	{
			// getData builds a new list, and the adapter built next holds that list.
			data = getData();
			final int[] viewIds = {R.id.mods_list_item_ImageView, R.id.mods_list_item_Name, R.id.mods_list_item_State, R.id.mods_list_item_ChechBox};
			adapter = new DeleteAdapter(DeleteActivity.this, data, R.layout.mod_listview_item, viewIds, adRef);
			listview.setAdapter(adapter);
		}
	}

    class RefreshThread extends Thread
	{
    	@Override
    	public void run()
		{
    		initPath();
    		// The shared list is cleared and refilled on the UI thread, where the adapter reads it.
    		runOnUiThread(new RefreshDoneRunnable());
		}

		class RefreshDoneRunnable implements Runnable{
        	@Override
        	public void run()
        	{
        		reData(data);
        		adapter.notifyDataSetChanged();
        		swipeLayout.setRefreshing(false);
        }
    	}
	}

	public void initPath()
	{
		try
		{
			// The settings file sits under the app's external files directory as "<dir>/.setting".
			String df = getExternalFilesDir(null) + "/.setting";
			File dr = new File(df);

			if (dr.exists())
			{
				map = WriteSetting.readSetting(df, "UTF-8");

				// Only a non-null, non-empty value replaces the stored path.
				if (map.get("饥荒数据路径") != null && !map.get("饥荒数据路径").equals(""))
				Ds_Obb_Path = (String) map.get("饥荒数据路径");

				// fileName is the text after the last slash, so "/a/b/data.obb" gives "data.obb";
				// a path with no slash leaves fileName as it was.
				if (Ds_Obb_Path != null && Ds_Obb_Path.lastIndexOf("/") != -1)
					fileName = Ds_Obb_Path.substring(Ds_Obb_Path.lastIndexOf("/")+1);
			}
		}
		catch (Exception e)
		{
			ShowNews.ShowDiaInUiThread(this, "错误", "读取配置信息出错！！！");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_main);
		initPath();

		manage_cb = (CheckBox) this.findViewById(R.id.delete_cb);
		manage_text = (TextView) this.findViewById(R.id.delete_button);
		// The delete button gets the screen width left after the checkbox and a 90 dp margin. For
		// example, 1080 px minus a 100 px checkbox minus 270 px (90 dp at density 3) gives 710 px.
		int wth = ScreenUtils.getScreenWidth(this);
		int result = wth - ScreenUtils.getWidth(manage_cb) - ScreenUtils.dp2px(this, 90);
		setViewWidth(manage_text, result);
		adRef = new AlertDialog.Builder(this).create();
		
		 infoView();
		 OnListener();
	}
	
	public void OnListener()
	{
		listview.setOnItemClickListener(new ModItemClickListener());
		manage_cb.setOnClickListener(new ManageCheckListener());
		manage_text.setOnClickListener(new DeleteClickListener());
	}

	public void infoView()
	{
		// The load is posted before listview is looked up, but it runs on this thread's looper
		// after onCreate returns, and by then listview is set.
		new Handler().postDelayed(new LoadListRunnable(), 100);
		listview = (ListView) this.findViewById(R.id.delete_list);
		ll = (LinearLayout) this.findViewById(R.id.delete_ll);
		swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.delete_sw);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeLayout.setDistanceToTriggerSync(350);
		swipeLayout.setSize(SwipeRefreshLayout.LARGE);
	}

	class ModItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Tapping a row flips its checked state.
			if (data.get(position).getCheck() == true)
			{
				data.get(position).setCheck(false);
			}
			else 
			{
				data.get(position).setCheck(true);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	class ManageCheckListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// When the header box becomes checked, each row's state is inverted rather than set:
			// rows A checked and B unchecked become A unchecked and B checked. Unchecking the
			// header clears every row.
			if (manage_cb.isChecked() == true)
			{
				for (int i = 0; i < data.size(); i++)
				{
					if (data.get(i).getCheck() == true)
					{
						data.get(i).setCheck(false);
					}
					else 
					{
						data.get(i).setCheck(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
			else 
			{
				for (int i = 0; i < data.size(); i++)
				{
					data.get(i).setCheck(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	class DeleteClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			// The header box is reset on each delete tap, whether or not anything is deleted.
			manage_cb.setChecked(false);

			if (data != null && data.size() > 0)
			{
				List<String> ldc = new ArrayList<String>();

				// Walking from the end stops removals from shifting rows not yet visited. With
				// rows 1 and 2 checked in a list of 3, index 2 goes first, then index 1, and ldc
				// holds their names in that reverse order.
				for (int i = data.size()-1; i >= 0; i--)
				{
					if (data.get(i).getCheck() == true)
					{
						ldc.add(data.get(i).getName());
						// Checked entries leave the list now, and the adapter is told right after the
						// loop.
						data.remove(i);
					}
				}

				adapter.notifyDataSetChanged();

				// When nothing was checked, the list is unchanged and no worker starts.
				if (ldc.size() < 1)
				{
					ShowNews.ShowDiaInUiThread(DeleteActivity.this, "小提示", "没有选择删除的MOD哦~");
					return;
				}

				// This local dialog shadows the static adRef. It cannot be cancelled, so it stays
				// up until DeleteDoneRunnable or DeleteFailedRunnable dismisses it.
				AlertDialog adRef = new AlertDialog.Builder(DeleteActivity.this).create();
				adRef.setTitle("删除中");
				String messag= "正在删除" + ldc.toString() + "这" + ldc.size() + "个MOD";
				adRef.setMessage(messag);
				adRef.setCancelable(false);
				adRef.show();
				new DeleteThread(ldc,adRef).start();
			}
		}

		class DeleteThread extends Thread
		{
			private final List<String> ldc;
			private final AlertDialog adRef;
			DeleteThread(List<String> ldc,AlertDialog adRef)
			{
				this.ldc = ldc;
				this.adRef = adRef;
			}
			@Override
			public void run()
			{
				try
				{
					// The worker receives the pack path, the chosen names and the shared list;
					// both outcomes go back to the UI thread to update views.
					DeleteMods.deleteMod(Ds_Obb_Path, ldc, data, DeleteActivity.this);
					DeleteActivity.this.runOnUiThread(new DeleteDoneRunnable(adRef));
				}
				catch (Exception e)
				{
					// The error dialog is posted first, then the list reload and dialog dismissal.
					ShowNews.ShowDiaInUiThread(DeleteActivity.this, "删除出错", "错误原因: " + e.getMessage());
					DeleteActivity.this.runOnUiThread(new DeleteFailedRunnable(adRef));
				}
			}
			
			/**
			 * The pack is left as it was, so the rows come back from it and the progress dialog
			 * closes.
			 */
			class DeleteFailedRunnable implements Runnable
			{
				private final AlertDialog adRef;

				DeleteFailedRunnable(AlertDialog adRef)
				{
					this.adRef = adRef;
				}
				@Override
				public void run()
				{
					reData(data);
					adapter.notifyDataSetChanged();
					adRef.dismiss();
				}
			}

			class DeleteDoneRunnable implements Runnable
			{
				private final AlertDialog adRef;

				DeleteDoneRunnable(AlertDialog adRef)
				{
					this.adRef = adRef;
				}
				@Override
				public void run()
				{
					adapter.notifyDataSetChanged();
					// The install screen's shared list is refilled from the pack too, so both
					// screens show the same mods after a delete.
					InstallActivity.reData(InstallActivity.getLData());
					InstallActivity.getAdapter().notifyDataSetChanged();
					adRef.dismiss();
					ShowNews.ShowDiaInUiThread(DeleteActivity.this, "提示", "MOD删除成功!");
				}
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// The listing runs off the UI thread, and RefreshDoneRunnable stops the spinner once the
		// list is refilled.
		new RefreshThread().start();
	}

	public void setViewHeight(View v, int H)
	{
		// The cast requires v to carry RelativeLayout params; any other kind throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.height = H;
		v.setLayoutParams(params);
	}

	public void setViewWidth(View v, int W)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.width = W;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		v.setLayoutParams(params);
	}

	/**
	 * Builds a new list with one unchecked row for each name that ZipUtils.getAllMods returns for
	 * the current path, all with the same caption. If the listing throws, the exception is
	 * swallowed and the still-empty list is returned.
	 */
	public static List<ModData> getData()
	{
		List<ModData> mod = null;

		try
		{
			mod = new ArrayList<ModData>();
			List<String> list = ZipUtils.getAllMods(Ds_Obb_Path);

			for (String s : list)
			{
				mod.add(new ModData(s, "点击查看详情", Ds_Obb_Path,false));
			}
			return mod;
		}
		catch (Exception e)
		{
			e.getMessage();
		}

		return mod;
	}

	/**
	 * Refills the given list in place, so every holder of that object sees the new rows, and
	 * returns that same list. The list is cleared before the listing runs, so a failed listing
	 * leaves it empty.
	 */
	public static List<ModData> reData(List<ModData> data)
	{
		try
		{
			data.clear();
			List<String> list = ZipUtils.getAllMods(Ds_Obb_Path);

			for (String s : list)
			{
				data.add(new ModData(s, "点击查看详情", Ds_Obb_Path,false));
			}
			
			return data;
		}
		catch (Exception e)
		{
			e.getMessage();
		}

		return data;
	}
	
	/**
	 * Static accessors give other screens the shared list and adapter.
	 */
	public static List<ModData> getLData()
	{
		return data;
	}
	
	public static DeleteAdapter getAdapter()
	{
		return adapter;
	}
}
