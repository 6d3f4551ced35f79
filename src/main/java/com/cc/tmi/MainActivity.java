/*
 * Shows two pages, built from the decor views of InstallActivity and DeleteActivity started
 * through a LocalActivityManager, under a pair of tab titles with a cursor image that slides
 * between them. It also runs a background scan for mod zips and folders under a scan path.
 * onCreate builds the views, reads the settings file to pick findpath, and may start the scan at
 * once; the menu's search dialog can also start it through runThread. The scan thread walks the
 * tree with findfile, copying matches into the app's external files "manage" folder, deleting the
 * originals and counting them in size, then refreshes InstallActivity's list on the UI thread. The
 * volatile flags runStarte and exitThread are shared by the UI thread, the scan thread and
 * StopWaitThread.
 */
package com.cc.tmi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cc.module.ShowNews;
import com.cc.module.VerificationMod;
import com.cc.module.WriteSetting;
import com.cc.utils.FileBrowser;
import com.cc.utils.FileUtils;
import com.cc.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements Runnable {
	Context context = null;
	LocalActivityManager manager = null;
	ViewPager pager = null;
	TabHost tabHost = null;
	// 下划线
	private ImageView cursor;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int selectedColor;
	private int unSelectedColor;
	/**
	 * Counts the files and folders moved by the current scan. run resets it and reports it in its
	 * closing toast.
	 */
	private int size = 0;
	private long beginTime;
	/**
	 * True while a scan is marked running. runThread sets it before starting the thread, run sets
	 * it again and clears it when done, StopWaitThread waits on it, and onPrepareOptionsMenu uses
	 * it to choose between the search and pause items.
	 */
	private volatile boolean runStarte = false;
	/**
	 * Set by StopThread so that findfile returns at its next check; StopWaitThread clears it after
	 * the scan ends, so a later scan is not cut short at once.
	 */
	private volatile boolean exitThread = false;

	TextView t1;
	TextView t2;
	TextView t3;
	String findpath;
	Map<String, Object> map;
	String settingPath = null;
	Integer pass = 0;

	// 初始化下方横线图片
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.mipmap.tab_selected_bg).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor inside the first half of the screen: with screenW 1080 and bmpW 200,
		// offset is (540 - 200) / 2 = 170.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Handles clicks on a tab title: index 0 or 1 recolours the two titles and moves the pager,
	 * and onPageSelected then animates the cursor when the page actually changes.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				t1.setTextColor(selectedColor);
				t2.setTextColor(unSelectedColor);
				break;
			case 1:
				t2.setTextColor(selectedColor);
				t1.setTextColor(unSelectedColor);
				break;
			}
			pager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * These initializers run when the listener is constructed, so offset and bmpW must already
		 * be set; initView therefore calls InitImageView before initPagerViewer. With offset 170
		 * and bmpW 200, one is 540.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Each case slides the cursor from the old page's x position to the new one's; for
			// example, going from 0 to 1 translates it from 0 to one.
			switch (arg0) {
			case 0:
				t1.setTextColor(selectedColor);
				t2.setTextColor(unSelectedColor);
				if (currIndex == 1)
					animation = new TranslateAnimation(one, 0, 0, 0);
				else if (currIndex == 2)
					animation = new TranslateAnimation(two, 0, 0, 0);
				break;
			case 1:
				t2.setTextColor(selectedColor);
				t1.setTextColor(unSelectedColor);
				if (currIndex == 0)
					animation = new TranslateAnimation(0, one, 0, 0);
				else if (currIndex == 2)
					animation = new TranslateAnimation(two, one, 0, 0);
				break;
			}
			currIndex = arg0;
			// Without fill-after, the cursor would jump back to its matrix position once the 300
			// ms animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);

		}

	}

	/**
	 * Serves the fixed list of page views. instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject is an identity test.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but keeps it in the list, so the same view can be
			// added again later.
			container.removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * Raises exitThread and shows a non-cancelable dialog; StopWaitThread closes the dialog once
	 * run has cleared runStarte.
	 */
	private void StopThread() {
		exitThread = true;
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("信息");
		ad.setMessage("正在暂停 请稍候--------");
		ad.setCancelable(false);
		ad.show();
		new StopWaitThread(ad).start();
	}

	// 等待搜索线程结束后关闭提示框
	class StopWaitThread extends Thread {
		private final AlertDialog ad;

		StopWaitThread(AlertDialog alert) {
			ad = alert;
		}

		@Override
		public void run() {
			// Spins without sleeping until the scan thread clears runStarte; the field is
			// volatile, so this thread sees the change.
			while (runStarte) {
			}
			ad.dismiss();
			// Cleared only after the scan has stopped, so the next findfile call is not stopped on
			// entry.
			exitThread = false;
		}
	}

	private void runThread() {
		// Only starts a search while no search is marked as running, and marks it at once.
		if (!runStarte) {
			runStarte = true;
			new Thread(this).start();
		}
	}

	/**
	 * A long press on the path view passes that view to ShowNews.ShowRePath.
	 */
	class RepathLongClickListener implements View.OnLongClickListener {
		private final TextView path;

		RepathLongClickListener(TextView gpath) {
			path = gpath;
		}

		@Override
		public boolean onLongClick(View p1) {
			ShowNews.ShowRePath(MainActivity.this, path);
			return true;
		}
	}

	class OpenBrowserClickListener implements View.OnClickListener {
		private final TextView path;

		OpenBrowserClickListener(TextView gpath) {
			path = gpath;
		}

		@Override
		public void onClick(View p1) {
			FileBrowser.OpenBrowser(MainActivity.this, path);
		}
	}

	/**
	 * Resets the scan path to the first external storage path with a trailing slash, shows it, and
	 * stores it under the setting key that SearchClickListener reads back. getExtSDCardPaths must
	 * return at least one path here.
	 */
	class RepathClickListener implements View.OnClickListener {
		private final TextView path;

		RepathClickListener(TextView gpath) {
			path = gpath;
		}

		@Override
		public void onClick(View v) {
			findpath = SDCardUtils.getExtSDCardPaths().get(0) + "/";
			path.setText(findpath);
			WriteSetting.ModifySetting(settingPath, "扫描路径", findpath, "UTF-8");
		}
	}

	class SearchClickListener implements View.OnClickListener {
		private final AlertDialog ad;

		SearchClickListener(AlertDialog dia) {
			ad = dia;
		}

		/**
		 * Rereads the settings, because the dialog's other listeners may have changed the path. If
		 * the stored path is a directory, it is scanned. If it is an existing file, it is copied
		 * into manage, deleted, and the list is refreshed with no scan. If the path is missing, a
		 * toast is shown and the first storage path is scanned; with no key at all, the first
		 * storage path is scanned.
		 */
		@Override
		public void onClick(View v) {
			boolean islst = false;
			map = WriteSetting.readSetting(settingPath, "UTF-8");
			if (map.get("扫描路径") != null) {
				String fpath = map.get("扫描路径").toString();
				if (new File(fpath).exists()) {
					if (new File(fpath).isDirectory()) {
						findpath = fpath;
					} else {
						String fotPath = getExternalFilesDir(null).getPath() + "/manage/";
						FileUtils.copyFile(fpath, fotPath + new File(fpath).getName());
						new File(fpath).delete();
						islst = true;
					}
				} else {
					ShowNews.ShowToaInUiThread(MainActivity.this, "扫描路径不存在 自动扫描内部储存目录");
					findpath = SDCardUtils.getExtSDCardPaths().get(0) + "/";
				}
			} else {
				findpath = SDCardUtils.getExtSDCardPaths().get(0) + "/";
			}
			if(islst){
				ShowNews.ShowDiaInUiThread(MainActivity.this, "提示", "文件添加成功");
				InstallActivity.reData(InstallActivity.getLData());
				InstallActivity.getAdapter().notifyDataSetChanged();
			}
			else
				runThread();
			ad.dismiss();
		}

	}

	/**
	 * Each page is a child activity's decor view, and the strings "InstallActivity" and
	 * "DeleteActivity" are its ids in the LocalActivityManager. The page listener is created here,
	 * after InitImageView has run.
	 */
	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.viewpage);
		ArrayList<View> list = new ArrayList<View>();

		// context must already be set; onCreate assigns it before calling initView.
		Intent in = new Intent(context, InstallActivity.class);
		list.add(getView("InstallActivity", in));
		in = new Intent(context, DeleteActivity.class);
		list.add(getView("DeleteActivity", in));

		PagerAdapter pAdapter = new MyPagerAdapter(list);
		pager.setAdapter(pAdapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private View getView(String id, Intent intent) {
		// startActivity returns the child activity's Window, and its decor view becomes the page.
		return manager.startActivity(id, intent).getDecorView();
	}

	private void initTextView() {
		t1 = (TextView) findViewById(R.id.id_install_title);
		t2 = (TextView) findViewById(R.id.id_delete_title);
		t1.setTextColor(selectedColor);
		t2.setTextColor(unSelectedColor);

		t1.setText("安装MOD");
		t2.setText("卸载MOD");

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * The colours are read first because initTextView applies them, and InitImageView comes before
	 * initPagerViewer because the page listener reads offset and bmpW when it is built.
	 */
	private void initView() {

		selectedColor = getResources().getColor(R.color.tv_pre);
		unSelectedColor = getResources().getColor(R.color.tv_normal);
		InitImageView();
		initTextView();
		initPagerViewer();
	}

	public void exit() {
		// Needs two presses within 2000 ms. beginTime starts at 0, so the first press always shows
		// the toast; a second press 1500 ms later exits, but one 2500 ms later only shows the
		// toast again.
		if ((System.currentTimeMillis() - beginTime) > 2000) {
			ShowNews.ShowToaInUiThread(MainActivity.this, "再点击一次退出");
			beginTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back never reaches super.onKeyDown; it goes to exit, and the method returns false.
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Toolbar tbToolbar = (Toolbar) findViewById(R.id.toolbar);
		tbToolbar.setTitle(R.string.app_name);
		tbToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
		setActionBar(tbToolbar);
		context = this;
		manager = new LocalActivityManager(this, true);
		// dispatchCreate has to run before initView starts the child activities through manager.
		manager.dispatchCreate(savedInstanceState);
		initView();
		// A limit of 2 keeps both pages alive, so destroyItem is not reached in normal paging.
		pager.setOffscreenPageLimit(2);
		try {
			settingPath = getExternalFilesDir(null).getPath() + "/.setting";
			pass = 0;
			map = WriteSetting.readSetting(settingPath, "UTF-8");
			// The stored scan path is used only when it exists on disk. Otherwise, or with no stored
			// key, the first external storage path is used.
			if (map.get("扫描路径") != null) {
				String fpath = map.get("扫描路径").toString();
				if (new File(fpath).exists()) {
					findpath = fpath;
				} else
					findpath = SDCardUtils.getExtSDCardPaths().get(0) + "/";
			} else
				findpath = SDCardUtils.getExtSDCardPaths().get(0) + "/";
			Intent in=getIntent();
			if(in!=null){
				String updatelog=in.getStringExtra("update");
				if(updatelog!=null&&!updatelog.equals(""))
					ShowNews.ShowDiaInUiThreadNoButton(this,"更新日志",updatelog);
			}
			// Auto search runs only when the stored value is exactly "true". runStarte is not set
			// before the thread starts; run sets it as its first step.
			if (map.get("自动搜索MODS") != null
					&& map.get("自动搜索MODS").toString().equals("true")) {
				if (!runStarte)
					new Thread(this).start();
			}
			
		} catch (Exception e) {
			// Any exception while reading the settings shows a dialog, waits 1.5 s, then finishes
			// and ends the process.
			ShowNews.ShowDiaInUiThread(this, "提示", "初始化失败 程序即将退出");
			try {
				Thread.sleep(1500);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			finish();
			System.exit(0);
		}
	}

	/**
	 * All three path listeners share pathView, so a changed path shows in the dialog.
	 * SearchClickListener gets the dialog so it can close it after acting.
	 */
	public void searchMods() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		RelativeLayout rLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.search_path, null);
		TextView pathView = (TextView) rLayout
				.findViewById(R.id.search_path_path);
		// Without a stored "扫描路径" the path the search would use is shown.
		map = WriteSetting.readSetting(settingPath, "UTF-8");
		pathView.setText(map.get("扫描路径") != null ? map.get("扫描路径").toString() : findpath);
		final Button searchButton = (Button) rLayout
				.findViewById(R.id.search_path_search);
		final TextView repathView = (TextView) rLayout
				.findViewById(R.id.search_path_repath);
		repathView.setOnClickListener(new RepathClickListener(pathView));
		pathView.setOnClickListener(new OpenBrowserClickListener(pathView));
		pathView.setOnLongClickListener(new RepathLongClickListener(pathView));
		searchButton.setOnClickListener(new SearchClickListener(ad));

		ad.setView(rLayout);
		ad.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	@Override
	protected void onResume() {
		// Closes any dialogs the child activities keep in their static adRef fields before this
		// activity resumes.
		if (InstallActivity.adRef != null)
			InstallActivity.adRef.dismiss();
		if (DeleteActivity.adRef != null)
			DeleteActivity.adRef.dismiss();
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.menu_getmods:
			ShowNews.GetMoreMods(this);
			flag = true;
			break;
		case R.id.menu_back_obb:
			ShowNews.ShowBackObbData(this);
			flag = true;
			break;
		case R.id.menu_search_mod:
			searchMods();
			flag = true;
			break;
		// The literal ids 133126 and 155 must match the ones passed to menu.add in
		// onPrepareOptionsMenu.
		case 133126:
			StopThread();
			flag = true;
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingActivity.class));
			flag = true;
			break;
		case R.id.menu_version:
			ShowNews.Version(this);
			flag = true;
			break;
		case 155:
			try {
				// Reads update.txt from assets; on failure, the stack trace is printed and the
				// item still counts as handled.
				String txtText = FileUtils.readFile(getResources().getAssets().open("update.txt"));
				ShowNews.ShowDiaInUiThread(this,"更新日志",txtText);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
			break;
		}
		return flag;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clears and rebuilds the menu each time it is prepared, so the second group shows pause
		// while runStarte is true and search otherwise.
		menu.clear();
		menu.add(0, R.id.menu_settings, 0, "设置");
		if (runStarte) {
			menu.add(1, 133126, 0, "暂停搜索");
		} else {
			menu.add(1, R.id.menu_search_mod, 0, "搜索MODS");
		}
		menu.add(2, R.id.menu_getmods, 0, "获取MODS");
		menu.add(3, R.id.menu_back_obb, 0, "数据包还原");
		menu.add(4, 155, 0, "更新日志");
		menu.add(5, R.id.menu_version, 0, "关于");
		return true;
	}

	public void findfile(String path) {
		try {
			// exitThread is checked on entry and again before listing, so a pause takes effect at
			// the next entry reached.
			if (exitThread)
				return;
			File oFile = new File(path);
			String fotPath = getExternalFilesDir(null).getPath() + "/manage/";
			String suffix = "";
			// Takes the text after the last dot: "a.b.ZIP" gives "ZIP", which matches
			// case-insensitively, and a name without a dot gives "".
			if (oFile.getName().lastIndexOf(".") != -1)
				suffix = oFile.getName().substring(
						oFile.getName().lastIndexOf(".") + 1);
			if ((!oFile.isDirectory() && !oFile.getName().startsWith("."))
					&& suffix.equalsIgnoreCase("zip")) {
				if (VerificationMod.ZipIsMod(oFile.getPath()) > 0) {
					// 文件复制部分
					FileUtils.copyFile(oFile.getPath(),
							fotPath + oFile.getName());
					oFile.delete();
					size++;
				}

			} else if (oFile.isDirectory() && !oFile.getName().startsWith(".")) {
				if (exitThread)
					return;
				// 获得文件列表
				String[] fList = oFile.list();
				// File.list returns null for an unreadable directory. The loop then throws, and
				// the catch below shows an error dialog and ends only this call, so the caller's
				// loop goes on.
				for (int i = 0; i < fList.length; i++) {
					File fFile = new File(path + "/" + fList[i]);
					String fdname = "";
					if (fFile.getName().lastIndexOf(".") != -1)
						fdname = fFile.getName().substring(
								fFile.getName().lastIndexOf(".") + 1);
					// Skips hidden names and any path containing "com.cc.tmi". For children,
					// unlike the root path, a zip that fails ZipIsMod gets a second check with
					// ZipIsOtherFile.
					if (fFile.getPath().indexOf("com.cc.tmi") != -1
							|| fFile.getName().startsWith("."))
						continue;
					if ((!fFile.isDirectory() && !fFile.getName().startsWith("."))
							&& fdname.equalsIgnoreCase("zip")) {
						if (VerificationMod.ZipIsMod(fFile.getPath()) > 0) {
							// 文件复制部分
							FileUtils.copyFile(fFile.getPath(),
									fotPath + fFile.getName());
							fFile.delete();
							size++;
						} else {
							if (VerificationMod.ZipIsOtherFile(fFile.getPath()) > 0) {
								// 文件复制部分
								FileUtils.copyFile(fFile.getPath(),
										fotPath + fFile.getName());
								fFile.delete();
								size++;
							}
						}
					} else {
						// A folder that DirIsMod accepts is copied whole and deleted; any other
						// folder is searched recursively.
						if (fFile.isDirectory()) {
							if (VerificationMod.DirIsMod(fFile.getPath())) {
								// 文件复制部分
								size++;
								FileUtils.copyFolder(fFile.getPath(),
										fotPath + fFile.getName());
								FileUtils.deleteDir(fFile);
							} else {
								findfile(fFile.getPath());
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ShowNews.ShowDiaInUiThread(this, "扫描出错", "错误原因:" + ex.getMessage());
		}
	}

	@Override
	public void run() {
		ShowNews.ShowToaInUiThread(this,"开始后台搜索MOD");
		// size is reset before the walk, so the toast reports only this scan. The list refresh is
		// posted to the UI thread before runStarte is cleared, and the refresh may run after it is
		// cleared.
		runStarte = true;
		size = 0;
		findfile(findpath);
		runOnUiThread(new RefreshListRunnable());
		runStarte = false;
		ShowNews.ShowToaInUiThread(this,"搜索完成 本次共找到" + size + "个文件");
	}

	/**
	 * Reloads InstallActivity's data and notifies its adapter; run posts it with runOnUiThread
	 * because it touches the adapter.
	 */
	class RefreshListRunnable implements Runnable {
		@Override
		public void run() {
			InstallActivity.reData(InstallActivity.getLData());
			InstallActivity.getAdapter().notifyDataSetChanged();
		}
	}
}
