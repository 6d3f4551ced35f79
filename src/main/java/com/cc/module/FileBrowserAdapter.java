/*
 * Binds a list of ModData entries to rows of a file-browser list, where each entry's name is the
 * shown file name and its state holds a filesystem path. getView inflates the row layout only for
 * a new row and caches its three child views in a ViewHolder. It then fills in the name through
 * subStringInView, a description from the path's last-modified time (plus the size for files), and
 * an icon that inView picks from the extension. A state equal to the literal string "null" marks
 * an entry with no real path.
 */
package com.cc.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.tmi.R;
import com.cc.utils.CharUtils;
import com.cc.utils.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class FileBrowserAdapter extends BaseAdapter{
	private Activity mContext;
	private List<ModData> mList;
	/**
	 * Ids of the row's image, name and description views, in that order; getView reads the first
	 * three entries.
	 */
	private int[] viewIds;
	private int layoutId;
	/**
	 * One Calendar reused for every row; each bind sets it from that row's timestamp before
	 * reading it.
	 */
	private Calendar cal=Calendar.getInstance();
	private BaseAdapter adapter;
	

	public FileBrowserAdapter(Activity context,List<ModData> list,int resId, int[] ids) {
		this.mContext=context;
		this.mList=list;
		this.viewIds=ids;
		this.layoutId=resId;

	
	}
	
	/**
	 * Kept in the row view's tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder
	{
		TextView mTextView; 
		ImageView mImaView;
		TextView  mDecText;	
		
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Advanced on each lookup, so the holder fields take ids 0, 1 and 2 in turn.
		int i=0;
	    if (convertView == null)  
        {  
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(layoutId,null);
            holder.mImaView = (ImageView) convertView  
                    .findViewById(viewIds[i++]);  
            holder.mTextView = (TextView) convertView  
                    .findViewById(viewIds[i++]);  
            holder.mDecText = (TextView) convertView  
                    .findViewById(viewIds[i++]);  
            convertView.setTag(holder);  
        } else  
        {  
            holder = (ViewHolder) convertView.getTag();  
        }  	     
	    
	    
		//调用subString裁减文件名
		holder.mTextView.setText(subStringInView(mList.get(position).getName()));
		// Keeps the untruncated name on the view, since the shown text may end in "...".
		holder.mTextView.setTag(mList.get(position).getName());
	
		String path = mList.get(position).getState();
		String info="";
		File file=new File(path);
		//获取最后修改时间
		long time= file.lastModified();
		cal.setTimeInMillis(time);
		// A directory shows only its date, and an existing file shows the date, a space and the
		// size from GetFileSize. A path that is neither gets no text set here.
		if(new File(path).isDirectory()){
			info=cal.getTime().toLocaleString();
			holder.mDecText.setText(info);
		}else {
			if (new File(path).exists()) {
			 info=cal.getTime().toLocaleString();
			 StringBuffer sb=new StringBuffer();
			 sb.append(info).append(" ").append(FileUtils.GetFileSize(new File(path), true));
			 holder.mDecText.setText(sb.toString());
	
					}
		}
		// The literal string "null", not a null reference. The description is blanked and shrunk
		// to 1 pixel, and every other row is set back to 30 pixels because recycled rows keep the
		// earlier height.
		if(path.equals("null")){
			holder.mDecText.setText("");
			holder.mDecText.setHeight(1);
		}else {
			holder.mDecText.setHeight(30);
		}
		
		//根据文件后辍名来设置icon
		inView(path, mList.get(position).getName(), holder.mImaView);	
		return convertView;
	}
	/**
	 * 获取后辍名来设置icon
	 * 
	 * @param path
	 * @param child
	 * @param imgView
	 */
	public void inView(String path, String child, ImageView imgView) {
		// The extension is the text after the last dot, lower-cased, so "Map.ZIP" gives "zip" and
		// the archive icon. A name with no dot gets an empty extension and the default icon.
		String simpleFileName = "";
		if (child.lastIndexOf(".") == -1) {
			simpleFileName = "";
		} else {
			simpleFileName = child
					.substring(child.lastIndexOf(".") + 1).toLowerCase();// 获取文件后缀
		}

		// Checked before the extension, so a folder named "a.zip" still gets the folder icon.
		if (path.equals("null") || new File(path).isDirectory()) {// 指定目录
			imgView.setBackgroundResource(R.mipmap.filesystem_icon_folder);
		} else if (simpleFileName.equals("ppt")) {// PPT文件

			imgView.setBackgroundResource(R.mipmap.filesystem_icon_ppt);
		} else if (simpleFileName.equals("apk")) {// APK文件
			imgView.setBackgroundResource( R.mipmap.filesystem_icon_apk);
		} else if (simpleFileName.equals("mp3") || simpleFileName.equals("ogg")
				|| simpleFileName.equals("wav")) {// 音乐文件
			imgView.setBackgroundResource( R.mipmap.filesystem_icon_music);
		} else if (simpleFileName.equals("jpg") || simpleFileName.equals("jpeg")
				|| simpleFileName.equals("png")) {// 图片
			imgView.setBackgroundResource( R.mipmap.filesystem_icon_photo);
		} else if (simpleFileName.equals("txt") || simpleFileName.equals("log")) {// 文本文件
			imgView.setBackgroundResource( R.mipmap.filesystem_icon_text);
		} else if (simpleFileName.equals("html")) {// HTML网页
			imgView.setBackgroundResource( R.mipmap.filesystem_icon_web);
		} else if (simpleFileName.equals("zip") || simpleFileName.equals("7z")
				|| simpleFileName.equals("rar")||simpleFileName.equals("gzip")
				||simpleFileName.equals("jar")
				) {// 压缩
			imgView.setBackgroundResource( R.mipmap.filesystem_icon_rar);
		} else if (simpleFileName.equals("pdf")) {// PDF文件
			imgView.setBackgroundResource(R.mipmap.filesystem_icon_pdf);
		}else if (simpleFileName.equals("link")) {// 链接文件
			imgView.setBackgroundResource(R.mipmap.filesystem_icon_link);
		}else if (simpleFileName.equals("xml")) {// xml文件
			imgView.setBackgroundResource(R.mipmap.filesystem_icon_xml);
		}else if (simpleFileName.equals("mp4")||simpleFileName.equals("rmvb")
				   ||simpleFileName.equals("avi")||simpleFileName.equals("mtv")
				   ||simpleFileName.equals("wmv")) {// 视频文件
			imgView.setBackgroundResource(R.mipmap.filesystem_icon_music);
		}else if (simpleFileName.equals("doc")||simpleFileName.equals("xls")
				   ||simpleFileName.equals("xmls")) {// word文件
			imgView.setBackgroundResource(R.mipmap.filesystem_icon_word);
		}else {
			imgView.setBackgroundResource( R.mipmap.filesystem_icon_default);
		}

	}
    
	/**
	 * 设置adapter
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	
	/**
	 * 对于内容在view中横向显示的子字符串
	 * @param str
	 * @return
	 */
	public String subStringInView(String str){
		String s=str;
		// Names that CharUtils.isChinese accepts are cut at 42 characters and others at 65, with
		// "..." added. A 70-character Latin name becomes its first 65 characters plus "...", 68 in
		// all, and names at or under the limit are returned unchanged.
		if(CharUtils.isChinese(str)){
			if(str.length()>42){
				s=str.substring(0, 42)+"...";
			}
		}else {
			if(str.length()>65){
				s=str.substring(0, 65)+"...";
			}
		}
			
		return s;
	}
	

}
