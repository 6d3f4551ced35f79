/*
 * Lists the mod folders and zip archives in the app's external "manage" folder, lets the user
 * check rows, and installs the checked ones into the data package whose path is read from the
 * ".setting" file. onCreate reads the settings, builds the list through isModOrOtherFile and wires
 * the buttons. An install click copies the checked entries into the "mods" staging folder, then
 * run() on a worker thread passes that folder to HandleMod and AddMods and always ends with
 * clearCache. The row list and adapter are static and are exposed through getLData and getAdapter,
 * so each refresh refills the same list object in place.
 */
package com.cc.tmi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.module.AddMods;
import com.cc.module.HandleMod;
import com.cc.module.ModAdapter;
import com.cc.module.ModData;
import com.cc.module.ShowNews;
import com.cc.module.VerificationMod;
import com.cc.module.WriteSetting;
import com.cc.utils.CompressUtil;
import com.cc.utils.FileEncryptUtils;
import com.cc.utils.FileUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so the activity itself is the install job handed to a new Thread, and
 * OnRefreshListener so a pull-down rescans the manage folder.
 */
public class InstallActivity extends Activity
implements Runnable, SwipeRefreshLayout.OnRefreshListener
{
	private SwipeRefreshLayout swipeLayout;
	private CheckBox select;
	private TextView install;
	private TextView delete;
	private TextView history;
	private TextView news;

	/**
	 * Set in onCreate; the static scan uses it as the owner of the dialog it may raise, so the
	 * scan must not run before onCreate assigns it.
	 */
	private static Activity activity;
	/**
	 * Built once in initListView over the list in data; refreshes call notifyDataSetChanged on it
	 * instead of replacing it.
	 */
	private static ModAdapter adapter = null;
	private ListView listview = null;
	/**
	 * The adapter shows this list, so reData clears and refills this same object and never assigns
	 * a new one.
	 */
	private static List<ModData> data = null;
	/**
	 * Staging folder "<external files>/mods": install copies checked entries here and clearCache
	 * deletes it.
	 */
	private static String AppModsPath;
	/**
	 * Folder whose entries become list rows; isModOrOtherFile also deletes entries here that are
	 * neither a folder nor a zip.
	 */
	private static String AppModManagePath;
	/**
	 * Read from the settings map by initPath, so it stays null until a ".setting" file supplies
	 * it.
	 */
	private static String Ds_Obb_Path;
	/**
	 * Last path segment of Ds_Obb_Path, e.g. "/a/b/data.obb" gives "data.obb".
	 */
	private String fileName = null;
	private Map<String, Object> map;
	/**
	 * startGame, advancedInstallation and backups are only written by initPath and stay false
	 * until a setting makes them true.
	 */
	private boolean startGame;
	private boolean advancedInstallation;
	private boolean backups;//备份一份数据包
	/**
	 * True while an install is being prepared or run; InstallClickListener refuses clicks while it
	 * is set.
	 */
	private boolean state;
	/**
	 * Created in onCreate before initListView, because the adapter receives it at construction.
	 */
	public static AlertDialog adRef;

	public static ModAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * Returns a new list, never null; if the scan throws part way, the rows gathered so far are
	 * returned.
	 */
	public static List<ModData> getData()
	{
		List<ModData> listData = null;
		try
		{
			listData = new ArrayList<ModData>();
			isModOrOtherFile(listData);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return listData;
	}

	public static List<ModData> getLData()
	{
		return data;
	}

	/**
	 * Sorts every entry of the manage folder into the list, and each new row starts unchecked. A
	 * row is "已安装" when its name is one of the mod folders ZipUtils.getAllMods lists in the data
	 * package, and "MOD" otherwise. Entries that are neither a folder nor a .zip are deleted from
	 * disk.
	 */
	public static void isModOrOtherFile(List<ModData> listData)
	{
		// A missing manage folder makes File.list return null, which throws here and is caught by
		// the try blocks in getData and reData.
		File file = new File(AppModManagePath);
		String[] list = file.list();
		// Names of mod folders already inside the data package; a row whose name or zip top folder
		// appears here is marked installed.
		List<String> dsmmPath = ZipUtils.getAllMods(Ds_Obb_Path);
		for (int i = 0; i < list.length; i++)
		{
			String modName = list[i];
			String modpathString = AppModManagePath + "/" + modName;
			// Extension after the last dot, e.g. "abc.zip" gives "zip"; a name with no dot leaves
			// it empty, so the entry cannot match the zip branch.
			String dirOrFile = "";
			if (modName.lastIndexOf(".") != -1)
			{
				dirOrFile = modName.substring(modName.lastIndexOf(".") + 1);
			}
			if (new File(modpathString).isDirectory())
			{
				// 判断mod目录是否是MOD
				if (VerificationMod.DirIsMod(modpathString))
				{
					if(dsmmPath.indexOf(modName) != -1)
					{
						listData.add(new ModData(modName, "已安装", modpathString, false));
					}
					else
					{
						listData.add(new ModData(modName, "MOD", modpathString, false));
					}


				}
			}// 判断文件是否是T咪MOD
			else if (dirOrFile.equalsIgnoreCase("zip"))
			{
				// Reads the last four bytes as text; archives ending in the four-character tag get
				// their own state and are not opened as zips.
				String tmi = FileEncryptUtils.readFileLastByte(modpathString, 4);
				if(tmi != null && tmi.equals("timi"))
				{
					listData.add(new ModData(modName, "T\u54aa", modpathString, false));
				}
				else if (VerificationMod.ZipIsMod(modpathString) == 2)//MOD不是T咪MOD
				{
					String mod = "";
					// The mod name is the first entry with its last character dropped, e.g.
					// "mymod/" gives "mymod"; an archive with no entries leaves it empty.
					List<String> modInfo = ZipUtils.getZipTFLD(modpathString, true);
					if (modInfo != null && modInfo.size()>0)
						mod = modInfo.get(0).substring(0, modInfo.get(0).length() - 1);

					if(dsmmPath.indexOf(mod) != -1)
					{
						listData.add(new ModData(modName, "已安装", modpathString, false));
					}
					else
					{
						listData.add(new ModData(modName, "MOD", modpathString, false));
					}


				}
				else if (VerificationMod.ZipIsMod(modpathString) == 1)
				{
					listData.add(new ModData(modName, "MOD", modpathString, false));
				}
				else if (VerificationMod.ZipIsMod(modpathString) == 3)
				{
					// On success the archive is unpacked and deleted, and no row is added in this
					// pass, so the user is asked to refresh.
					boolean b = CompressUtil.unSMod(modpathString);
					if(b)
					{
						ShowNews.ShowDiaInUiThread(activity, "提示", "MOD已解压处理 请刷新查看");
						new File(modpathString).delete();
					}
				}
				else if (VerificationMod.ZipIsOtherFile(modpathString) > 0)
				{
					listData.add(new ModData(modName, "修改文件", modpathString, false));
				}

			}// 如果非MOD非ZIP包则删除
			else
			{
				if (new File(modpathString).isDirectory())
				{
					FileUtils.deleteDir(new File(modpathString));
				}
				else
				{
					new File(modpathString).delete();
				}
			}

		}
	}

	/**
	 * Clears and refills the given list in place so an adapter bound to it stays valid; exceptions
	 * are swallowed, so the list may be left partly filled.
	 */
	public static List<ModData> reData(List<ModData> listData)
	{
		try
		{
			listData.clear();
			isModOrOtherFile(listData);

		}
		catch (Exception ex)
		{
			ex.getMessage();
		}

		return listData;
	}

	/**
	 * Must run after initListView, which assigns listview.
	 */
	public void OnListener()
	{
		listview.setOnItemClickListener(new ItemCheckListener());
		select.setOnClickListener(new SelectAllListener());
		install.setOnClickListener(new InstallClickListener());
		delete.setOnClickListener(new DeleteClickListener());
		history.setOnClickListener(new HistoryClickListener());
		news.setOnClickListener(new ClearNewsListener());
	}

	/*
	 * 清理缓存文件
	 */

	public void clearCache()
	{
		try
		{
			// Deletes the "other" and "mods" folders, the staging folder and a "main.obb" beside
			// the data package; each exception is only printed.
			String otherPath = getExternalFilesDir(null) + "/other";
			File fother	= new File(otherPath);
			if(fother.exists())
			{
				FileUtils.deleteDir(fother);
			}
			String modsPath = getExternalFilesDir(null) + "/mods";
			File fmods	= new File(modsPath);
			if(fmods.exists())
			{
				FileUtils.deleteDir(fmods);
			}			
			File file2 = new File(AppModsPath);
			if(file2.exists())
			{
				FileUtils.deleteDir(file2);
			}
			// Sibling path of the data package, e.g. "/a/b/data.obb" gives "/a/b/main.obb".
			String dvobbbakPathString = Ds_Obb_Path.substring(0, Ds_Obb_Path.lastIndexOf("/") + 1) + "main.obb";
			if(new File(dvobbbakPathString).exists())
			{
				new File(dvobbbakPathString).delete();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/*
	 * 初始化ListView
	 */

	public void initListView()
	{
		listview = (ListView) findViewById(R.id.install_mods_ListView);
		// getData needs Ds_Obb_Path and activity, so onCreate must call initPath and set activity
		// first.
		data = getData();
		int[] viewIds = new int[]{R.id.mods_list_item_ImageView, R.id.mods_list_item_Name, R.id.mods_list_item_State, R.id.mods_list_item_ChechBox};
		adapter = new ModAdapter(this, data, R.layout.mod_listview_item, viewIds, adRef);
		listview.setAdapter(adapter);
		adapter.setAdapter(adapter);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.install_mods_SwipeRefreshLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// The pull distance, 350 pixels, needed before a refresh starts.
		swipeLayout.setDistanceToTriggerSync(350);
		swipeLayout.setSize(SwipeRefreshLayout.LARGE);
	}

	/**
	 * Only changes fields when .setting exists. Any exception shows the error dialog. A flag whose
	 * key is missing keeps its earlier value.
	 */
	public void initPath()
	{
		try
		{
			File settingFile = new File(getExternalFilesDir(null) + "/.setting");
			if (settingFile.exists())
			{
				map = WriteSetting.readSetting(getExternalFilesDir(null) + "/.setting", "UTF-8");
				Ds_Obb_Path = (String) map.get("饥荒数据路径");
				if (Ds_Obb_Path != null && Ds_Obb_Path.lastIndexOf("/") != -1)
					fileName = Ds_Obb_Path.substring(Ds_Obb_Path.lastIndexOf("/") + 1);

				// Only the exact text "true" turns a flag on; any other value that is present
				// turns it off.
				if ("true".equals(map.get("自动启动饥荒")))
				{
					startGame = true;
				}
				else if (map.get("自动启动饥荒") != null)
				{
					startGame = false;
				}
				if ("true".equals(map.get("高级安装模式")))
				{
					advancedInstallation = true;
				}
				else if (map.get("高级安装模式") != null)
				{
					advancedInstallation = false;
				}
				if ("true".equals(map.get("备份数据包")))
				{
					backups = true;
				}
				else if (map.get("备份数据包") != null)
				{
					backups = false;
				}
			}
		}
		catch (Exception e)
		{
			ShowNews.ShowDiaInUiThread(this, "错误", "读取配置信息出错！！！");
		}
	}

	/**
	 * Run after HandleMod: deletes loose files from the staging folder but keeps "modsettings.lua"
	 * and every folder. The folder must exist, or File.list returns null.
	 */
	public void ishHaveOtherFile()
	{
		File file = new File(AppModsPath);
		String[] list = file.list();
		for (int i = 0; i < list.length; i++)
		{
			String modName = list[i];
			String modpathString = AppModsPath + "/" + modName;
			File modfile = new File(modpathString);
			if (!modfile.isDirectory() && !modfile.getName().equals("modsettings.lua"))
			{
				modfile.delete();
			}
		}
	}

	/*
	 * 初始化函数，扫描Mod目录下Mod
	 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Paths are set before initPath, and initPath runs before initListView so the first scan
		// sees the data package path.
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_main);
		//默认路径
		AppModsPath = getExternalFilesDir(null).getPath() + "/mods";
		AppModManagePath = getExternalFilesDir(null).getPath() + "/manage";
		initPath();

		select = (CheckBox) findViewById(R.id.install_mods_CheckBox);
		install = (TextView) findViewById(R.id.install_mods_Install);
		delete = (TextView) findViewById(R.id.install_mods_Delete);
		history = (TextView) findViewById(R.id.install_mods_History);
		news = (TextView) findViewById(R.id.install_mods_News);
		adRef = new AlertDialog.Builder(this).create();
		activity = this;
		//初始化ListView
		initListView();
		//添加监听器
		OnListener();
	}

	@Override
	public void onRefresh()
	{
		// The thread only rereads the settings; the rescan itself is posted back to the UI thread.
		new RefreshThread().start();
	}

	/**
	 * Install worker, started on a new thread by InstallClickListener. state is true from its
	 * start until it ends, and install clicks are refused during that time. The finally block
	 * clears the copied mods whether the install succeeded or failed.
	 */
	@Override
	public void run()
	{
		try
		{
			//初始化状态
			state = true;
			//计算安装所用时间
			long startTiem = System.currentTimeMillis();
			// With no path set, new File(null) throws NullPointerException, which the catch below
			// reports in a dialog.
			if (!new File(Ds_Obb_Path).exists())
			{
				ShowNews.ShowMesInUiThread(this, "未找到饥荒数据包 请检查路径", false);
				state = false;
			}
			else
			{
				//备份数据包
				if (backups)
				{
					ShowNews.ShowMesInUiThread(this, "开始备份数据包", false);
					// The copy to "dvobb.bak" is made before HandleMod changes the package, so it
					// holds the package as it was before this install.
					FileUtils.copyFile(Ds_Obb_Path, getExternalFilesDir(null) + "/dvobb.bak");
				}
				if (advancedInstallation)
				{
					//高级模式
					ShowNews.ShowMesInUiThread(this, "高级模式 --- 开始处理文件", false);
					HandleMod.Advanced(AppModsPath, Ds_Obb_Path, this);
				}
				else
				{
					//普通模式
					ShowNews.ShowMesInUiThread(this, "普通模式 --- 开始处理文件", false);
					HandleMod.Normal(AppModsPath, Ds_Obb_Path, this);
				}
				ishHaveOtherFile();
				ShowNews.ShowMesInUiThread(this, "文件处理完成", false);
				//添加mods均可生效Mod
				AddMods.appendDsmm(Ds_Obb_Path, this);
				long endTiem = System.currentTimeMillis();
				//显示安装耗时
				runOnUiThread(new InstallDurationReporter(endTiem, startTiem));
				//运行游戏
				if (startGame)
				{
					// When the game is launched, the list is not reloaded here; it is reloaded on
					// the next refresh.
					startActivity(this.getPackageManager().getLaunchIntentForPackage("com.kleientertainment.doNotStarvePocket"));
				}
				else
				{
					// Reloading touches adapters, so it is posted to the UI thread.
					runOnUiThread(new ReloadAfterInstallRunnable());
				}

				ShowNews.ShowMesInUiThread(this, "\n\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n", false);
				state = false;

			}
		}
		catch (Exception ex)
		{
			ShowNews.ShowDiaInUiThread(this, "出错了", "错误原因: " + ex.getMessage());
			state = false;
		}
		finally
		{
			// Clears the staging copies whether processing succeeded or threw, so the next install
			// starts from an empty staging folder.
			clearCache();
		}
	}

	public void setInVisible()
	{
		// Restores the list to full height and shows the action controls; the label change lets
		// HistoryClickListener tell the two layouts apart.
		setLayoutMaxHeight();
		news.setVisibility(View.INVISIBLE);
		select.setVisibility(View.VISIBLE);
		install.setVisibility(View.VISIBLE);
		delete.setVisibility(View.VISIBLE);
		history.setText("信息");
	}

	public void setLayoutHeightTen()
	{
		// The cast needs the swipe layout's parent to be a RelativeLayout; any other parent makes
		// getLayoutParams return a type that throws ClassCastException.
		ViewGroup.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) swipeLayout.getLayoutParams();
		layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// A 10-pixel height almost hides the list so the news text has room.
		layoutParams1.height = 10;
		swipeLayout.setLayoutParams(layoutParams1);
	}

	public void setLayoutMaxHeight()
	{
		ViewGroup.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) swipeLayout.getLayoutParams();
		layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
		swipeLayout.setLayoutParams(layoutParams1);
	}

	public void setVisible()
	{
		setLayoutHeightTen();
		news.setVisibility(View.VISIBLE);
		select.setVisibility(View.INVISIBLE);
		install.setVisibility(View.INVISIBLE);
		delete.setVisibility(View.INVISIBLE);
		history.setText("隐藏");
	}
	
	//下拉刷新数据
	class RefreshThread extends Thread
	{
		/**
		 * initPath runs first so the scan uses the current data package path. The list is refilled
		 * on the UI thread, where the adapter reads it, and the adapter is notified after that.
		 */
		public void run()
		{
			initPath();
			runOnUiThread(new RefreshUiRunnable());
		}
		//更新UI
		class RefreshUiRunnable implements Runnable
		{
			public void run()
			{
				reData(data);
				adapter.notifyDataSetChanged();
				swipeLayout.setRefreshing(false);
			}
		}
	}
	//列表点击监听
	class ItemCheckListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Flips the clicked row's check and redraws.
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
	//全选监听
	class SelectAllListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// Checking the box inverts every row rather than setting it, e.g. rows [checked,
			// unchecked] become [unchecked, checked]; unchecking clears all rows.
			if (select.isChecked())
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

		/**
		 * Shows the given name view's text as a toast when its view is clicked.
		 */
		class ModNameToastListener implements View.OnClickListener
		{
			private final TextView modsName;

			ModNameToastListener(TextView modsName)
			{
				this.modsName = modsName;
			}

			@Override
			public void onClick(View view)
			{
				ShowNews.ShowToaInUiThread(InstallActivity.this, modsName.getText().toString());
			}
		}
	}
	//安装监听
	class InstallClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// state is also set here before the worker starts, so a second click in that gap is
			// refused.
			if (state)
			{
				ShowNews.ShowDiaInUiThread(InstallActivity.this, "小提示", "正在安装MOD 请稍候再试");
			}
			else
			{
				select.setChecked(false);
				//刷新数据
				initPath();
				if (data != null && data.size() > 0)
				{
					List<ModData> removeModdata = new ArrayList<ModData>();
					//清理缓存
					clearCache();
					
					// Walks from the end, so removeModdata holds the checked rows in reverse list
					// order.
					for (int i = data.size() - 1; i >= 0; i--)
					{
						if (data.get(i).getCheck() == true)
						{
							//是否是修改文件
							if (data.get(i).getState().equals("修改文件") && advancedInstallation == false)
							{
								ShowNews.ShowMesInUiThread(InstallActivity.this, data.get(i).getName() + "是修改文件 普通安装模式不支持安装修改文件", false);
							}
							else
							{
								removeModdata.add(data.get(i));

							}
						}
					}
					//没有需要安装的MOD则不继续进行
					if (removeModdata.size() < 1)
					{
						ShowNews.ShowDiaInUiThread(InstallActivity.this, "小提示", "没有需要安装的MOD哦~");
					}
					else
					{
						setVisible();
						//创建mods目录
						File	file	= new File(AppModsPath);
						if(!file.exists()){
							new File(AppModsPath).mkdirs();
						}
						initPath();
						//复制MOD到软件mods目录
						for (ModData data : removeModdata)
						{
							if ((new File(data.getPath())).isDirectory())
							{
								FileUtils.copyFolder(data.getPath(), AppModsPath + "/" + data.getName());
							}
							else
							{
								FileUtils.copyFile(data.getPath(), AppModsPath + "/" + data.getName());
							}
						}
						
						try
						{
							//开始安装
							state = true;
							// Starts run() on a new thread with the staging folder already filled.
							new Thread(InstallActivity.this).start();
						}
						catch (Exception ex)
						{

						}
					}
				}
			}
		}

		/**
		 * Opens the info screen for a row; encrypted archives are first decrypted to "<path>.bak",
		 * and rows in the modification-file state only get a dialog.
		 */
		class ModInfoClickListener implements View.OnClickListener
		{
			private final ModData dataBean;

			ModInfoClickListener(ModData dataBean)
			{
				this.dataBean = dataBean;
			}

			@Override
			public void onClick(View view)
			{
				//若不是修改文件则可以点击显示信息
				if (!dataBean.getState().equals("修改文件"))
				{
					try
					{
						//点击如果是T咪文件则进行解密
						if(dataBean.getState().equals("T\u54aa"))
						{
							FileEncryptUtils.decrypt(dataBean.getPath(), dataBean.getPath() + ".bak", 4);
							String modPathString = "";
							String modName = "";
							if(dataBean.getPath().lastIndexOf("/") != -1)
							{
								modPathString = dataBean.getPath().substring(0, dataBean.getPath().lastIndexOf("/") + 1);
								String n = ZipUtils.getZipTFLD( dataBean.getPath() + ".bak" , true).get(0);
								// Mod name is the first entry up to its last slash, e.g. "m/"
								// gives "m"; it names the folder the two extractions below create.
								modName = n.substring(0, n.lastIndexOf("/"));
							}
							
							// Extracts only the tag folder and modinfo.lua into the archive's own
							// directory, and the info screen opens on that folder.
							ZipUtils.unZipFile(dataBean.getPath() + ".bak", modPathString, modName + "/timi/");
							ZipUtils.unZipFile(dataBean.getPath() + ".bak", modPathString, modName + "/modinfo.lua");
							//显示文件说明窗口
							System.out.println(modPathString + modName);
							Intent modInfoIntent = new Intent(InstallActivity.this, ModInfoActivity.class);
							modInfoIntent.putExtra("path", modPathString + modName);
							startActivity(modInfoIntent);
							// The decrypted copy is deleted once the info screen has been started.
							new File(dataBean.getPath() + ".bak").delete();
						}
						else
						{
							Intent modInfoIntent = new Intent(InstallActivity.this, ModInfoActivity.class);
							modInfoIntent.putExtra("path", dataBean.getPath());
							startActivity(modInfoIntent);
						}
					}
					catch (Exception e)
					{
						ShowNews.ShowDiaInUiThread(InstallActivity.this, "出错", "读取T\u54aa出错!!!");
						e.printStackTrace();
					}
				}
				else
				{
					ShowNews.ShowDiaInUiThread(InstallActivity.this, "提示", "修改文件不支持显示文件说明!!!");
				}
			}
		}

		class RenameLongClickListener implements View.OnLongClickListener
		{
			private final TextView tv;
			private final ModData dataBean;

			RenameLongClickListener(TextView tv, ModData dataBean)
			{
				this.tv = tv;
				this.dataBean = dataBean;
			}

			@Override
			public boolean onLongClick(View view)
			{
				// Returning true consumes the long click, so no normal click follows.
				ShowNews.ShowReName(InstallActivity.this, tv, dataBean);
				return true;
			}
		}
	}
	//删除数据监听
	class DeleteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if (data != null && data.size() > 0)
			{
				List<String> removeModname = new ArrayList<String>();
				// Collects names of checked rows; ShowDelete receives data and adapter so it can
				// update the list after deleting.
				for (int i = data.size() - 1; i >= 0; i--)
				{
					if (data.get(i).getCheck() == true)
					{
						removeModname.add(data.get(i).getName());
					}
				}
				if (removeModname.size() < 1)
				{
					ShowNews.ShowDiaInUiThread(InstallActivity.this, "小提示", "还没有选择要删除的哦~");
				}
				else
				{
					ShowNews.ShowDelete(InstallActivity.this, data, removeModname, adapter);
				}
				// Unchecks the select-all box whether or not anything was selected.
				select.setChecked(false);
			}
		}
	}
	//信息显示切换监听
	class HistoryClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// The button's label shows which layout is active, so the label alone decides which
			// layout to switch to.
			if (history.getText().equals("信息"))
			{
				setVisible();
			}
			else
			{
				setInVisible();
			}
		}
	}
	//记录显示监听
	class HistoryToggleListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if (history.getText().equals("信息"))
			{
				setVisible();
			}
			else
			{
				setInVisible();
			}
		}
		
		/**
		 * Redraws the list and stops the refresh spinner.
		 */
		class AdapterRefreshRunnable implements Runnable
		{
			public void run()
			{
				adapter.notifyDataSetChanged();
				swipeLayout.setRefreshing(false);
			}
		}
	}

	//清空信息
	class ClearNewsListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// Empties the news text shown in the collapsed layout.
			news.setText("");
		}
	}

	/**
	 * Built on the worker thread with both timestamps so the UI thread can report the difference.
	 */
	class InstallDurationReporter implements Runnable
	{
		private final long endTime;
		private final long startTime;

		InstallDurationReporter(long endTime, long startTime)
		{
			this.endTime = endTime;
			this.startTime = startTime;
		}

		@Override
		public void run()
		{
			ShowNews.ShowMesInUiThread(InstallActivity.this, "安装完成: 耗时" + (endTime - startTime) + "毫秒 请启动游戏查看", false);
			ShowNews.ShowDiaInUiThread(InstallActivity.this, "提示", "安装完成 请启动游戏查看");
		}

	}

	/**
	 * Rescans this list and DeleteActivity's static list after an install, then restores the full
	 * list layout.
	 */
	class ReloadAfterInstallRunnable implements Runnable
	{
		@Override
		public void run()
		{
			reData(data);
			adapter.notifyDataSetChanged();
			DeleteActivity.reData(DeleteActivity.getLData());
			DeleteActivity.getAdapter().notifyDataSetChanged();
			setInVisible();
		}

		/**
		 * Redraws the list and stops the refresh spinner.
		 */
		class RefreshDoneRunnable implements Runnable
		{
			@Override
			public void run()
			{
				adapter.notifyDataSetChanged();
				swipeLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Reports the same elapsed time and completion dialog as InstallDurationReporter.
	 */
	class InstallTimeReporter implements Runnable
	{
		private final long endTime;
		private final long startTime;

		InstallTimeReporter(long endTime, long startTime)
		{
			this.endTime = endTime;
			this.startTime = startTime;
		}

		@Override
		public void run()
		{
			ShowNews.ShowMesInUiThread(InstallActivity.this, "安装完成: 耗时" + (endTime - startTime) + "毫秒 请启动游戏查看", false);
			ShowNews.ShowDiaInUiThread(InstallActivity.this, "提示", "安装完成 请启动游戏查看");
		}
	}

	/**
	 * Performs the same reload as ReloadAfterInstallRunnable: both lists rescanned, then the full
	 * layout restored.
	 */
	class InstallReloadRunnable implements Runnable
	{
		@Override
		public void run()
		{
			reData(data);
			adapter.notifyDataSetChanged();
			DeleteActivity.reData(DeleteActivity.getLData());
			DeleteActivity.getAdapter().notifyDataSetChanged();
			setInVisible();
		}
	}

}
