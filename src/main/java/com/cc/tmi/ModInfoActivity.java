/*
 * Shows the details of one mod whose path comes in the starting intent: its metadata text, its
 * description file, and five preview slots in a carousel that turns by itself. onCreate binds the
 * views, then calls initMessage, which reads the intent path and fills the text fields.
 * initMessage picks one of three sources: an entry inside the data pack when the path starts with
 * "mods/", a plain directory, or a zip file. infoIma then loads the preview images from the same
 * source into list, and initImage turns list into pager pages and indicator dots. The fields path,
 * file, obbPath and dirName are set by initMessage and read by infoIma, so the calls must run in
 * that order.
 */
package com.cc.tmi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.module.ShowNews;
import com.cc.module.VerificationMod;
import com.cc.module.WriteSetting;
import com.cc.utils.BlurUtils;
import com.cc.utils.FileUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ModInfoActivity extends Activity {
	private TextView title, message, modName, modSize;
	/**
	 * dirName is the one top-level folder prefix inside a zip. It is set only on the ZipIsMod == 2
	 * branch of initMessage, and only when exactly one folder is found.
	 */
	private String path = "", dirName;
	private File file;
	private ImageView modImage, modback;
	/**
	 * Preview bitmaps in display order. infoIma fills this list and initImage reads it; it holds
	 * exactly five entries by the time the pages are built.
	 */
	private List<Bitmap> list = new ArrayList<Bitmap>();
	
	// 轮播图开始
	private ArrayList<ImageView> imageList;
	private ViewPager viewPager;
	private LinearLayout point_group;
	/**
	 * Index of the dot that is lit now. It starts at 0 because initImage lights the first dot.
	 */
	protected int lastPosition = 0;
	/**
	 * Cleared in onDestroy so the carousel handler stops queuing new page turns.
	 */
	private boolean isRunning = true;
	private Handler handler = new CarouselHandler();
	/**
	 * Delay in milliseconds between automatic page turns.
	 */
	private int time = 3000;
	/**
	 * Data pack path. initMessage sets it only for paths starting with "mods/", and infoIma reuses
	 * it.
	 */
	private String obbPath;

	/**
	 * Builds the info text one line at a time from a parsed modinfo map. A line is added only for
	 * keys whose values are non-null. The two DLC lines are always added, and each reads "unknown"
	 * unless its value's text is exactly "true" or "false".
	 */
	public static StringBuilder initMod(Map<String, Object> modinfo, String name)
	{
		StringBuilder messageinfo = new StringBuilder();

		messageinfo.append("文件名称: " + name + "\n");

		if (modinfo.get("--author") != null) {
			messageinfo.append("MOD原作者: " + modinfo.get("--author") + "\n");
		}

		if (modinfo.get("--name") != null) {
			messageinfo.append("MOD原名称: " + modinfo.get("--name") + "\n");
		}

		if (modinfo.get("name") != null) {
			messageinfo.append("MOD名称: " + modinfo.get("name") + "\n");
		}

		if (modinfo.get("author") != null) {
			messageinfo.append("MOD移植者: " + modinfo.get("author") + "\n");
		}

		if (modinfo.get("version") != null) {
			messageinfo.append("MOD版本: " + modinfo.get("version") + "\n");
		}

		if (modinfo.get("api_version") != null) {
			messageinfo.append("API版本: " + modinfo.get("api_version") + "\n");
		}

		if (modinfo.get("reign_of_giants_compatible") != null) {
			String compatible = modinfo.get("reign_of_giants_compatible").toString();

			if (compatible.equals("true")) {
				messageinfo.append("兼容巨人国DLC: 是\n");
			} else if (compatible.equals("false")) {
				messageinfo.append("兼容巨人国DLC: 否\n");
			} else {
				messageinfo.append("兼容巨人国DLC: 未知\n");
			}
		} else {
			messageinfo.append("兼容巨人国DLC: 未知\n");
		}

		if (modinfo.get("shipwrecked_compatible") != null) {
			String compatible = modinfo.get("shipwrecked_compatible").toString();

			if (compatible.equals("true")) {
				messageinfo.append("兼容海难DLC: 是\n");
			} else if (compatible.equals("false")) {
				messageinfo.append("兼容海难DLC: 否\n");
			} else {
				messageinfo.append("兼容海难DLC: 未知\n");
			}
		} else {
			messageinfo.append("兼容海难DLC: 未知\n");
		}

		// The link line is skipped when the value is an empty string as well as when the key is
		// missing.
		if ((modinfo.get("forumthread") != null) && (!modinfo.get("forumthread").toString().equals(""))) {
			messageinfo.append("相关链接: " + modinfo.get("forumthread") + "\n");
		}

		if (modinfo.get("description") != null) {
			String modus = modinfo.get("description").toString();
			// The regex matches a literal backslash followed by n, not a newline character. So a
			// description whose text is A\nB, with those two characters, becomes two lines, and
			// only the first gets the description label.
			String[] moduss = modus.split("\\\\n");

			for (int i = 0; i < moduss.length; i++) {
				if (i == 0) {
					messageinfo.append("MOD简介: " + moduss[i] + "\n");
				} else {
					messageinfo.append(moduss[i] + "\n");
				}
			}
			return messageinfo;
		}
		return messageinfo;
	}

	/**
	 * Tries to load mod_1.png through mod_5.png from the mod's timi folder. It reads from the data
	 * pack, a directory or a zip, chosen the same way as in initMessage. Missing images are
	 * skipped, and the list is padded afterwards.
	 */
	public void infoIma()
	{
		for (int i = 1; i < 6; i++) {
			ZipFile zipFile = null;
			try {
				if (path.startsWith("mods/")) {
					// The data pack is opened again for each image and closed in the finally block
					// below.
					zipFile = new ZipFile(obbPath);
				}
			} catch (IOException e2) {
				ShowNews.ShowDiaInUiThread(this, "出错了", "载人数据包出错: " + e2.getMessage());
				// If the data pack fails to open, the loop stops, but the padding below still
				// fills all five slots.
				break;
			}
			if (path.startsWith("mods/")) {
				try
				{
					ZipEntry zipEntry = zipFile.getEntry(path + "/timi/mod_" + i + ".png");
					if (zipEntry != null) {
						Bitmap bitmap = BitmapFactory.decodeStream(zipFile.getInputStream(zipEntry));
						list.add(bitmap);
					}
				} catch (IOException e) {
					ShowNews.ShowDiaInUiThread(this, "出错了", "出错了: " + e.getMessage());
				}
				finally {
					if (zipFile != null) {
						try {
							zipFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}

			}
			else if (file.isDirectory())
			{
				String infoIma = path + "/timi/mod_" + i + ".png";
				if (new File(infoIma).exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(infoIma);
					list.add(bitmap);
				}
			} else {
				try {
					java.util.zip.ZipFile zipFils = new java.util.zip.ZipFile(file);

					// When ZipIsMod returns 2, entries are looked up under the dirName folder
					// prefix; when it returns 1, at the archive root. Any other result adds
					// nothing.
					if (VerificationMod.ZipIsMod(path) == 2) {
						java.util.zip.ZipEntry zipEntry = zipFils.getEntry(dirName + "timi/mod_" + i + ".png");
						if (zipEntry != null) {
							Bitmap bitmap = BitmapFactory.decodeStream(zipFils.getInputStream(zipEntry));
							list.add(bitmap);
						}
					} else if (VerificationMod.ZipIsMod(path) == 1) {
						java.util.zip.ZipEntry zipEntry = zipFils.getEntry("timi/mod_" + i + ".png");
						if (zipEntry != null) {
							Bitmap bitmap = BitmapFactory.decodeStream(zipFils.getInputStream(zipEntry));
							list.add(bitmap);
						}
					}
					zipFils.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		// 不足五张时用损坏图补齐
		if (list.size() < 5) {
			// Each pass of the loop above adds at most one bitmap, so padding with the
			// damaged-image resource leaves exactly five. For example, two found images get three
			// copies of it.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.image_damage);
			while (list.size() < 5) {
				list.add(bitmap);
			}
			return;
		}
	}

	/**
	 * Builds one page and one indicator dot for each bitmap and lights only the first dot. It then
	 * starts the endless pager and queues the first timed page turn.
	 */
	public void initImage() {
		imageList = new ArrayList<ImageView>();
		int previousLighted = 1;
		for (Bitmap bitmap : list) {
			ImageView image = new ImageView(this);

			image.setImageBitmap(bitmap);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			imageList.add(image);

			ImageView point = new ImageView(this);
			// Each dot is 12 by 12 pixels, with a right and a bottom margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);

			params.rightMargin = 20;
			params.bottomMargin = 10;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.mipmap.protecteye_default_bkg);

			if (previousLighted == 1) {
				point.setBackgroundResource(R.mipmap.protecteye_blue_bkg);
				point.setEnabled(true);
				previousLighted++;
			} else {
				point.setEnabled(false);
			}
			point_group.addView(point);
		}

		viewPager.setAdapter(new MyPageAdapter());

		// 1073741823 is half of Integer.MAX_VALUE. Subtracting its remainder lands on a multiple
		// of the list size, so the first image shows and the user can swipe both ways. With five
		// images the start page is 1073741823 - 3 = 1073741820.
		viewPager.setCurrentItem(1073741823 - 1073741823 % imageList.size());
		viewPager.setOnPageChangeListener(new CarouselPageListener());
		// The message code 0 is never checked; CarouselHandler turns the page on any message.
		handler.sendEmptyMessageDelayed(0, time);
	}

	/**
	 * Reads the path extra and fills the name, size, icon, info text and description. It uses the
	 * data pack for "mods/" paths, the file system for directories, and a zip reader for anything
	 * else.
	 */
	public void initMessage() {
		Intent intent = getIntent();
		if (intent != null) {
			path = intent.getStringExtra("path");
			file = new File(path);
			getActionBar().setTitle("MOD信息");
			modName.setText(file.getName());

			if (file.isDirectory()) {
				// No size is computed for a directory; the label is fixed.
				modSize.setText("0B");
			} else {
				modSize.setText(FileUtils.GetFileSize(file, true));
			}

			if (path.startsWith("mods/")) {
				modImage.setBackgroundResource(R.mipmap.fdr);
			}
			else if (file.isDirectory()) {
				modImage.setBackgroundResource(R.mipmap.fdr);
			} else {
				modImage.setBackgroundResource(R.mipmap.fcf);
			}

			if (path.startsWith("mods/")) {
				try {
					// If the data pack is missing, the activity finishes; onCreate checks for that
					// before loading images.
					obbPath = WriteSetting.getDontStarveObbPath(this);
					if ((obbPath == null) || (!new File(obbPath).exists())) {
						ShowNews.ShowToaInUiThread(this, "未找到数据包");
						finish();
						return;
					}

					ZipFile obbzip = new ZipFile(obbPath);

					ZipEntry modinfo = obbzip.getEntry(path + "/modinfo.lua");
					if (modinfo != null) {
						Map modinfos = FileUtils.readModinfoFile(obbzip.getInputStream(modinfo));
						title.setText(initMod(modinfos, file.getName()).toString());
					} else {
						title.setText("暂无MOD信息!!!");
					}
					ZipEntry messages = obbzip.getEntry(path + "/timi/message.txt");
					if (messages != null) {
						String ddss = FileUtils.readFile(obbzip.getInputStream(messages));

						message.setText(ddss);
					} else {
						message.setText("暂无MOD介绍!!!");
					}
					obbzip.close();
				}
				catch (IOException e2)
				{
					ShowNews.ShowDiaInUiThread(this, "出错了", "载人数据包出错: " + e2.getMessage());
				}

			}
			else if (file.isDirectory()) {
				String path1 = path + "/modinfo.lua";
				if (new File(path1).exists()) {
					Map per = FileUtils.readModinfoFile(path1, "UTF-8");
					title.setText(initMod(per, file.getName()).toString());
				} else {
					title.setText("暂无MOD信息!!!");
				}
				String path2 = path + "/timi/message.txt";

				if (new File(path2).exists()) {
					String message2 = FileUtils.readFile(path2, "UTF-8").toString();
					message.setText(message2);
				} else {
					message.setText("暂无MOD介绍!!!");
				}
			} else {
				try {
					java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(path);

					if (VerificationMod.ZipIsMod(path) == 2) {
						List<String> dirna = ZipUtils.getZipTFLD(path, true);
						// Info is read only when exactly one top-level folder is found. Otherwise
						// both text fields keep their layout values and dirName stays unset.
						if (dirna.size() == 1) {
							dirName = dirna.get(0);

							java.util.zip.ZipEntry modinfo = zipFile.getEntry(dirName + "modinfo.lua");
							if (modinfo != null) {
								Map modinfos = FileUtils.readModinfoFile(zipFile.getInputStream(modinfo));
								title.setText(initMod(modinfos, file.getName()).toString());
							} else {
								title.setText("暂无MOD信息!!!");
							}

							java.util.zip.ZipEntry messages = zipFile.getEntry(dirName + "timi/message.txt");
							if (messages != null) {
								String message2 = FileUtils.readFile(zipFile.getInputStream(messages));
								message.setText(message2);
							} else {
								message.setText("暂无MOD介绍!!!");
							}
						}

					}
					else if (VerificationMod.ZipIsMod(path) == 1) {
						java.util.zip.ZipEntry modinfo = zipFile.getEntry("modinfo.lua");
						if (modinfo != null) {
							Map modinfos = FileUtils.readModinfoFile(zipFile.getInputStream(modinfo));
							title.setText(initMod(modinfos, file.getName()).toString());
						} else {
							title.setText("暂无MOD信息!!!");
						}

						java.util.zip.ZipEntry messages = zipFile.getEntry("timi/message.txt");
						if (messages != null) {
							String message2 = FileUtils.readFile(zipFile.getInputStream(messages));

							message.setText(message2);
						} else {
							message.setText("暂无MOD介绍!!!");
						}
					}
					zipFile.close();
				}
				catch (IOException e) {
					// Any read failure on a zip, including a file that is not a zip at all,
					// replaces the info text with the unrecognized-file message.
					title.setText("未识别文件");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 
		ADRTLogCatReader.onContext(this, "com.aide.ui");
	
		 
		super.onCreate(savedInstanceState);
	
		
	 
		
		 
		// The views must be bound before initMessage and initImage write to them.
		setContentView(R.layout.mod_info_main);
		
		title = (TextView)findViewById(R.id.mod_info_title);
		message = (TextView)findViewById(R.id.mod_info_message);
		modName = (TextView)findViewById(R.id.mod_info_mod_name);
		modSize = (TextView)findViewById(R.id.mod_info_size);
		modImage = (ImageView)findViewById(R.id.mod_info_mod_image);
		modback = (ImageView)findViewById(R.id.mod_info_mod_im);

		viewPager = ((ViewPager)findViewById(R.id.mod_info_viewPager));
		point_group = ((LinearLayout)findViewById(R.id.mod_info_point_group));
	 
		modback.setBackgroundResource(R.mipmap.title);
		initMessage();
		// initMessage closes the screen when there is no data pack to read.
		if (isFinishing())
			return;
 
		// infoIma needs the path, file, obbPath and dirName that initMessage set, and initImage
		// needs the list that infoIma fills.
		infoIma();
	  
		initImage();
		
		
	}

	@Override
	protected void onDestroy()
	{
		// Stops the turn loop. A message already queued still runs once, but it does not queue
		// another.
		isRunning = false;
		super.onDestroy();
	}

	/**
	 * Decodes a resource and blurs it with radius 25. The result is posted to the view's message
	 * queue, so the background is set on the UI thread.
	 */
	@SuppressWarnings("deprecation")
	public void setBackground(int resId, View v)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		Bitmap blurBitmap = BlurUtils.fastblur(this, bitmap, 25);

		BitmapDrawable drawable = new BitmapDrawable(blurBitmap);
		v.post(new BackgroundDrawableRunnable(v, drawable));
	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position to imageList by modulo, so the images
	 * repeat without end.
	 */
	private class MyPageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Every position with the same remainder uses the same ImageView, so it is added to
			// the container here and removed in destroyItem.
			container.addView(imageList.get(position % imageList.size()));
			return imageList.get(position % imageList.size());
		}
	}

	class CarouselHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) { viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			if (isRunning)
				handler.sendEmptyMessageDelayed(0, time);
		}
	}

	class BackgroundDrawableRunnable implements Runnable {
		private final View view;
		private final Drawable drawable;

		BackgroundDrawableRunnable(View view, Drawable drawable) {
			this.view = view;
			this.drawable = drawable;
		}

		@Override
		@SuppressWarnings("deprecation")
		public void run() {
			this.view.setBackgroundDrawable(this.drawable);
		}
	}

	class CarouselPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// The page position is reduced modulo the image count to find its dot. For example,
			// page 1073741821 with five images gives dot 1. That dot is lit, and the dot at
			// lastPosition is dimmed.
			int newPosition = position % imageList.size();

			point_group.getChildAt(newPosition).setEnabled(true);
			point_group.getChildAt(newPosition).setBackgroundResource(R.mipmap.protecteye_blue_bkg);
			point_group.getChildAt(lastPosition).setEnabled(false);
			point_group.getChildAt(lastPosition).setBackgroundResource(R.mipmap.protecteye_default_bkg);

			lastPosition = newPosition;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	}
}
