/*
 * Shows a modal file-browser dialog over the device's first external storage path and writes the
 * chosen folder or file path back into a text field and into a settings file. Both OpenBrowser
 * overloads fill the same static fields, build the initial list with getFileData, and attach
 * listeners that move between folders through reFileData. The title view's tag holds the full
 * current path that every listener reads and updates. Because all state is static, only one dialog
 * can be tracked at a time, and opening a new one replaces the previous dialog's references.
 */
package com.cc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.module.FileBrowserAdapter;
import com.cc.module.ModData;
import com.cc.module.ShowNews;
import com.cc.module.WriteSetting;
import com.cc.tmi.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileBrowser {

	/**
	 * Saved when a folder is entered: the first visible row and the pixel offset of its top. They
	 * are restored on going back up; only the most recent descent is kept.
	 */
	private static int index, top=0;
	private static View view;
	//顶级SD卡路径
	private static String SD_Path;
	//消息提示布尔值
	private static boolean boo = true;
	// 数据集
	private static List<ModData> data;
	// 绑定控件
	private static ListView listview;
	/**
	 * Kept static so that reFileData can call notifyDataSetChanged on the same list the ListView
	 * shows.
	 */
	private static FileBrowserAdapter adapter;
	/**
	 * findpath is the text field outside the dialog that seeds the starting folder and receives
	 * the confirmed path. title's tag holds the full path, while its text shows a shortened tail.
	 */
	private static TextView findpath, title;
	private static Activity activity;
	/**
	 * 打开浏览器界面(OBB浏览)
	 * @param activity
	 */
	public static void OpenBrowser(Activity activity){
		/**
		 * 获取顶级SD卡路径
		 */
		SD_Path = SDCardUtils.getExtSDCardPaths().get(0)+"/";
		/**
		 * 传入上下文对象
		 */
		FileBrowser.activity=activity;
		/**
		 * 创建浏览器对话框"file_browser"布局包含有LIstView和标题
		 */
		view = activity.getLayoutInflater().inflate(R.layout.file_browser, null);
		/**
		 * 获取标题
		 */
		title=(TextView) view.findViewById(R.id.dir_title);
		/**
		 * 获取LIstView控件
		 */
		listview = (ListView) view.findViewById(R.id.dir_listview);
		/**
		 * 绑定控件路径文本框
		 */
		findpath=(TextView) activity.findViewById(R.id.as_obb);
		/**
		 * 获取初始文件列表
		 */
		data = getFileData();
		/**
		 * 创建适配器并设置到LIstView控件
		 */
		adapter = new FileBrowserAdapter(activity, data,R.layout.file_browser_item,
				new int[] { R.id.file_image_title, R.id.file_name, R.id.file_time });
		// findpath, title and SD_Path must be assigned before getFileData above, because it reads
		// and writes all three.
		listview.setAdapter(adapter);
		/**
		 * 构建对话框并监听LIstView
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// With cancel disabled, only the two buttons close the dialog; 取消 closes it without
		// writing anything.
		builder.setCancelable(false);
		builder.setView(view);
		builder.setPositiveButton("确定", new ConfirmListener());
		builder.setNegativeButton("取消", null);
		builder.show();
		// Listeners are attached after show(); they act only on the static fields set above.
		listview.setOnItemClickListener(new ItemClickListener());
		title.setOnLongClickListener(new CopyPathListener());
	}
	/**
	 * 重载打开浏览器方法(文件扫描)
	 * @param activity
	 * @param findpath
	 */
	public static void OpenBrowser(Activity activity, TextView findpath){
		/**
		 * 获取顶级SD卡路径
		 */
		SD_Path = SDCardUtils.getExtSDCardPaths().get(0)+"/";
		/**
		 * 传入上下文对象
		 */
		FileBrowser.activity=activity;
		/**
		 * 创建浏览器对话框"file_browser"布局包含有LIstView和标题
		 */
		view = activity.getLayoutInflater().inflate(R.layout.file_browser, null);
		/**
		 * 获取标题
		 */
		title=(TextView) view.findViewById(R.id.dir_title);
		/**
		 * 获取LIstView控件
		 */
		listview = (ListView) view.findViewById(R.id.dir_listview);
		/**
		 * 绑定控件路径文本框
		 */
		FileBrowser.findpath=findpath;
		/**
		 * 获取初始文件列表
		 */
		data = getFileData();
		/**
		 * 创建适配器并设置到LIstView控件
		 */
		adapter = new FileBrowserAdapter(activity, data,R.layout.file_browser_item,
				new int[] { R.id.file_image_title, R.id.file_name, R.id.file_time });
		listview.setAdapter(adapter);
		/**
		 * 构建对话框并监听LIstView
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setView(view);
		builder.setPositiveButton("确定", new ConfirmScanListener());
		builder.setNegativeButton("取消", null);
		builder.show();
		listview.setOnItemClickListener(new ItemClickScanListener());
		title.setOnLongClickListener(new CopyPathScanListener());
	}
	/** 
	 * 自定义文件夹结合文件集合排序 
	 */
	public static List<String> arrSort(String[] arr, String adress) {
		// Directories and files are collected separately so that all folders come before all files
		// in the result.
		List<String> list1 = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		List<String> listsum = new ArrayList<String>();
		// A null array (for example an unreadable folder) or an empty one gives an empty list.
		if (arr != null && arr.length > 0) {

			for (int i = 0; i < arr.length; i++) {
				String s = arr[i];
				// adress must end with "/" for this join to form a valid child path; every caller
				// passes such a prefix.
				String iu = adress + s;
				if (new File(iu).isDirectory()) {
					list1.add(s);
				} else {
					list2.add(s);
				}
			}
			// Each group is ordered by Chinese-locale collation. Example: {"b.txt", "Music",
			// "a.txt"} with Music a folder gives Music, a.txt, b.txt.
			if (list1 != null && list1.size() > 1) {
				Collections.sort(list1, Collator.getInstance(Locale.CHINA));
			}
			if (list2 != null && list2.size() > 1) {
				Collections.sort(list2, Collator.getInstance(Locale.CHINA));
			}
			for (String s : list1) {
				listsum.add(s);
			}
			for (String s : list2) {
				listsum.add(s);
			}
		}
		return listsum;
	}
	
	/**
	 * 打开浏览器图片
	 * @param activity
	 * @param Title
	 */
	public void openImg(Activity activity, String Title) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(Intent.createChooser(intent, Title), 2);//选图片
	}
	
	/**
	 * 构建文本字符串
	 * @param s
	 * @return
	 */
	public static String subString(String s) {
		// Keeps the head of the text: a 40-character string becomes its first 36 characters plus
		// "..." (39 in total).
		if (s.length() > 36) {
			s = s.substring(0, 36) + "...";
		}
		return s;
	}
	
	/**
	 * 构建文本字符串
	 * @param s
	 * @return
	 */
	public static String subStringInView(String s) {
		// Keeps the tail instead, so the deepest folder stays visible. A 45-character path becomes
		// "..." plus its last 30 characters.
		if (s.length() > 30) {
			s = "..." + s.substring(s.length()-30);
		}
		return s;
	}
	
	/**
	 * 文本复制到剪贴板(in)
	 * @param s
	 * @param ctx
	 */
	public static void copy(String s, Activity ctx) {
		// The text is trimmed before it goes onto the clipboard.
		ClipboardManager systemService = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		systemService.setText(s.trim());
	}

	/**
	 * 获取文本(in)
	 * @param ctx
	 * @return
	 */
	public static String paste(Context ctx) {
		ClipboardManager systemService = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		String Text = systemService.getText().toString();
		return Text.trim();
	}

	/**
	 * 获取文件数据集
	 * 
	 * @return
	 */
	private static List<ModData> getFileData(){
		// Any exception is swallowed, and the list built up to that point is returned.
		List<ModData> data=null;
		try {
			//创建数据集(添加上一级目录)
			data=new ArrayList<ModData>();
			//获取当前已有的文本框路径(调用设置路径)
			String findText=findpath.getText().toString();
			//如果是根目录则不添加"返回上一级"选项
			if(!findText.equals("/")){
				// The back entry is added for any field text other than exactly "/", including
				// empty text. Its path value is the string "null".
				data.add(new ModData(".../返回上一级", "null", false));
			}
			String[] names;
			//如果activity中没有相应路径或路径为空
			if(findText==null || findText.equals("")){
				//赋值路径
				title.setTag(SD_Path);
				// An empty field starts the browser at the top storage path.
				title.setText(subStringInView(SD_Path.toString()));
				//读取当前路径下所有文件
				names = new File(SD_Path).list();
				//赋值
				findText = SD_Path;
			}else{
				//如果存在路径、判断路径是否存在
				if(new File(findText).exists()){
					//如果是文件夹路径
					if(new File(findText).isDirectory()){
						// A folder typed without its trailing "/" gets one, since child paths are built
						// on it.
						if(!findText.endsWith("/"))
							findText=findText+"/";
						//赋值 并 读取此路径下所有文件
						title.setTag(findText);
						title.setText(subStringInView(findText.toString()));
						names = new File(findText).list();
					//不是文件夹路径(是文件路径)
					}else{
						//赋值、读取、赋值
						title.setTag(findText);
						title.setText(subStringInView(findText.toString()));
						// For a file path, the tag keeps the file itself, so confirming returns
						// the file. The list shows its parent: "/sdcard/a/x.obb" lists
						// "/sdcard/a", and findText becomes "/sdcard/a/".
						names= new File(findText.substring(0, findText.lastIndexOf("/"))).list();
						findText=findText.substring(0, findText.lastIndexOf("/")+1);
					}
				}else{
					//文框路径非法赋予默认顶级SD卡路径(无访问权限)
					title.setTag(SD_Path);
					title.setText(subStringInView(SD_Path.toString()));
					names = new File(SD_Path).list();
					findText = SD_Path;
				}
			}
			// Each row stores its name and the full path built from the slash-terminated folder.
			for (String s : arrSort(names, findText)) {
				ModData md = new ModData(s, findText + s, false);
				data.add(md);
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return data;
	}

	/**
	 * 刷新文件数据
	 * 
	 * @param data
	 * @param findText
	 */
	private static void reFileData(List<ModData> data,String findText){
		try {
			// findText must end with "/", since child paths below are built by plain
			// concatenation.
			String[] names = new File(findText).list();
			// boo is static and is set false here, so the no-permission toast appears at most
			// once. The list then holds only the back entry.
			if(names==null && boo){
				boo=false;
				ShowNews.ShowToaInUiThread(activity, "此路径没有访问权限");
			}
			// The static list is cleared while the data parameter is filled. Callers always pass
			// that same static list, which the adapter displays.
			FileBrowser.data.clear();
			//创建数据集(添加上一级目录)
			//如果是根目录则不添加"返回上一级"选项
			if(!findText.equals("/")){
				data.add(new ModData(".../返回上一级", "null", false));
			}
			//赋值
			title.setTag(findText);
			title.setText(subStringInView(findText.toString()));
			for (String s : arrSort(names, findText)) {
				ModData md = new ModData(s, findText + s, false);
				data.add(md);
			}
			// The adapter is notified after the list is complete, so the ListView redraws once.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * 确定监听接口类
	 * 
	 *
	 */
	static class ConfirmListener implements DialogInterface.OnClickListener {
		/**
		 * Copies the tag (full path) into the field and stores it in the .setting file under the
		 * app's external files folder, with key 饥荒数据路径.
		 */
		public void onClick(DialogInterface dialog, int which) {
			//返回路径(路径返回给文本框)
			findpath.setText(title.getTag().toString());
			//写入设置
			WriteSetting.ModifySetting(activity.getExternalFilesDir(null).getPath()+"/.setting", "饥荒数据路径", title.getTag().toString(), "UTF-8");
		}
	}

	/**
	 * 浏览监听接口类
	 * 
	 *
	 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * The clicked row's name comes from the tag on its file_name view, not from its displayed
		 * text.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			//获取点击项的值
			String name = ((TextView) view.findViewById(R.id.file_name))
					.getTag().toString();
			//获取标题(路径)
			String findText=title.getTag().toString();
			//判断点选项是"上一级"还是文件夹
			if (name.equals(".../返回上一级")) {
				if(!findText.equals("/")){
					//返回上一级并恢复列表位置
					if(FileUtils.getCharNumInString(findText,"/")==2){
						// Two slashes means one level below root, e.g. "/sdcard/" goes up to "/".
						reFileData(data, "/");
						listview.setSelectionFromTop(index, top);
					}else{
						// The trailing slash is dropped and the path is then cut after the
						// previous slash: "/storage/emulated/0/" becomes "/storage/emulated/0" and
						// then "/storage/emulated/".
						findText=findText.substring(0, findText.lastIndexOf("/"));
						int num=findText.lastIndexOf("/")+1;
						findText=findText.substring(0, num);
						reFileData(data, findText);
						listview.setSelectionFromTop(index, top);
					}
				}
			} else {
				//如果是文件夹,地址补全"/"，修改路径为点选项路径
				if (findText.endsWith("/")) {
					// When the tag already names a file, the file name is replaced rather than
					// appended, so picking a sibling file gives "/sdcard/a/y.obb".
					findText = findText + name;
				} else{
					findText = findText.substring(0, findText.lastIndexOf("/")+1);
					findText=findText + name;
				}
				//判断如果点选项是文件
				if(!new File(findText).isDirectory()){
					//只显示名称
					title.setTag(findText);
					// Choosing a file only updates the title; the list is not reloaded, and
					// confirming returns this file path.
					title.setText(subStringInView(findText));
				}else{
					//保存index和top的值
					FileBrowser.index=FileBrowser.listview.getFirstVisiblePosition();
					//创建子单位视图
					View item_child=FileBrowser.listview.getChildAt(0);
					//重置top值
					FileBrowser.top=(item_child==null)?0:item_child.getTop();
					//执行刷新界面                                
					reFileData(data, findText + "/");
				}
			}
		}
	}

	/**
	 * 复制监听接口类(Path)
	 * 
	 *
	 */
	static class CopyPathListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			//复制文本框的路径
			copy(title.getTag().toString(),activity);
			ShowNews.ShowToaInUiThread(activity, "已复制到剪贴板");
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	}
	/**
	 * 确定监听接口类
	 * 
	 *
	 */
	static class ConfirmScanListener implements DialogInterface.OnClickListener {
		/**
		 * Same as ConfirmListener, but the path is stored under the key 扫描路径.
		 */
		public void onClick(DialogInterface dialog, int which) {
			//返回路径(路径返回给文本框)
			findpath.setText(title.getTag().toString());
			//写入设置
			WriteSetting.ModifySetting(activity.getExternalFilesDir(null).getPath()+"/.setting", "扫描路径", title.getTag().toString(), "UTF-8");
		}
	}

	/**
	 * 浏览监听接口类
	 * 
	 *
	 */
	static class ItemClickScanListener implements AdapterView.OnItemClickListener {
		/**
		 * Navigation is identical to ItemClickListener and shares the same static index/top and
		 * list.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			//获取点击项的值
			String name = ((TextView) view.findViewById(R.id.file_name))
					.getTag().toString();
			//获取标题(路径)
			String findText=title.getTag().toString();
			//判断点选项是"上一级"还是文件夹
			if (name.equals(".../返回上一级")) {
				// Nothing happens at "/", since root has no parent.
				if(!findText.equals("/")){
					//返回上一级并恢复列表位置
					if(FileUtils.getCharNumInString(findText,"/")==2){
						reFileData(data, "/");
						listview.setSelectionFromTop(index, top);
					}else{
						findText=findText.substring(0, findText.lastIndexOf("/"));
						int num=findText.lastIndexOf("/")+1;
						findText=findText.substring(0, num);
						reFileData(data, findText);
						listview.setSelectionFromTop(index, top);
					}
				}
			} else {
				//如果是文件夹,地址补全"/"，修改路径为点选项路径
				if (findText.endsWith("/")) {
					// A slash-terminated tag is a folder, so the name is appended directly.
					findText = findText + name;
				} else{
					findText = findText.substring(0, findText.lastIndexOf("/")+1);
					findText=findText + name;
				}
				//判断如果点选项是文件
				if(!new File(findText).isDirectory()){
					//只显示名称
					title.setTag(findText);
					// The full file path goes into the tag; the text shows only its last 30
					// characters.
					title.setText(subStringInView(findText));
				}else{
					//保存index和top的值
					FileBrowser.index=FileBrowser.listview.getFirstVisiblePosition();
					//创建子单位视图
					View item_child=FileBrowser.listview.getChildAt(0);
					//重置top值
					FileBrowser.top=(item_child==null)?0:item_child.getTop();
					//执行刷新界面                                
					reFileData(data, findText + "/");
				}
			}
		}
	}

	/**
	 * 复制监听接口类(Path)
	 * 
	 *
	 */
	static class CopyPathScanListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			//复制文本框的路径
			copy(title.getTag().toString(),activity);
			ShowNews.ShowToaInUiThread(activity, "已复制到剪贴板");
			// Consumes the long press, as in CopyPathListener.
			return true;
		}
	}
}
