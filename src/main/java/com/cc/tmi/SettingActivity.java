/*
 * Shows and edits the app's settings, which live in a key/value file named .setting under the
 * app's external files directory. onCreate creates that file with defaults if it is missing and
 * loads it once into map. It then fills the path text and builds the row list from map, so map
 * must be loaded before getData runs. Tapping a toggle row flips that row's check flag and writes
 * the new value to the file, while the two action rows start an update check or a feedback dialog.
 * Tapping the path text opens a file browser, and long-pressing it opens a dialog that saves a
 * typed path.
 */
package com.cc.tmi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.module.ModData;
import com.cc.module.SettingAdapter;
import com.cc.module.WriteSetting;
import com.cc.utils.FileBrowser;
import com.pgyersdk.feedback.PgyFeedback;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	private ListView list=null;
  /**
   * Read once in onCreate and never refreshed, so after a toggle it still holds the startup
   * values; the toggles use it only to see whether a key exists.
   */
  private Map<String,Object> map;
  private String settingPath;
	/**
	 * The same list the adapter displays, so a click position indexes straight into it.
	 */
	private List<ModData> data;
	private SettingAdapter adapter;
  private TextView obb_path;
	/**
	 * Adds one toggle row per known key present in map, in fixed order, checked only when the
	 * stored value equals the string "true". A missing key adds no row, so a file holding only
	 * 备份数据包=false yields that one unchecked row plus the two action rows. Any exception, including
	 * one from a null map, is swallowed and the rows added so far are returned.
	 */
	public List<ModData> getData() {
		List<ModData> Data=null;
		try {
			Data = new   ArrayList<ModData>();	
      if(map.get("高级安装模式")!=null){
			if(map.get("高级安装模式").equals("true")){
        Data.add(
        new ModData("高级安装模式","安装后无法删除 支持安装修改文件",settingPath,true));
			}else{
        Data.add(
        new ModData("高级安装模式","安装后无法删除 支持安装修改文件",settingPath,false));
			}}
      if(map.get("备份数据包")!=null){
			if(map.get("备份数据包").equals("true")){
        Data.add(
        new ModData("备份数据包","安装MOD之前都会备份数据包",settingPath,true));
			}else{
        Data.add(
        new ModData("备份数据包","安装MOD之前都会备份数据包",settingPath,false));
			}}
      if(map.get("读取自带MOD")!=null){
			if(map.get("读取自带MOD").equals("true")){
        Data.add(
        new ModData("读取自带MOD","每次打开软件都会载人自带MODS",settingPath,true));
			}else{
        Data.add(
        new ModData("读取自带MOD","每次打开软件都会载人自带MODS",settingPath,false));
			}}
      if(map.get("自动启动饥荒")!=null){
      if(map.get("自动启动饥荒").equals("true")){
        Data.add(
        new ModData("自动启动饥荒","MOD安装后自动启动饥荒",settingPath,true));
      }else{
        Data.add(
        new ModData("自动启动饥荒","MOD安装后自动启动饥荒",settingPath,false));
      }}
      if(map.get("自动搜索MODS")!=null){
		      if(map.get("自动搜索MODS").equals("true")){
            Data.add(
            new ModData("自动搜索MODS","软件启动时自动扫描内部存储下的MOD",settingPath,true));
			    }else{
            Data.add(
            new ModData("自动搜索MODS","软件启动时自动扫描内部存储下的MOD",settingPath,false));
          }
      
		      }
      // The two action rows carry no path and start unchecked; the click handler recognises them
      // by name and never toggles them.
      Data.add(
      new ModData("检查更新"," ",false));
      Data.add(
      new ModData("意见反馈"," ",false));
		} catch (Exception ex) {	 ex.getMessage();
		}	return Data;
	}
	
	/**
	 * Flips the row's state, and saves the new value only when the key was in the map at startup.
	 * The map is read once in onCreate and not updated here, so the row object holds the current
	 * state.
	 */
	public void initCheck(ModData modData,String key){
			if (modData.getCheck()) {
				modData.setCheck(false);
        if(map.get(key)!=null){
        WriteSetting.ModifySetting(modData.getPath(),key,"false","UTF-8");
				}
      } else {
				modData.setCheck(true);
        if(map.get(key)!=null){
        WriteSetting.ModifySetting(modData.getPath(),key,"true","UTF-8");
        }
      }
		}
		/**
		 * Dispatches on the row's name rather than its position, so keys absent from the file
		 * shift no actions; a name matching no branch does nothing.
		 */
		class ListItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {		       ModData modData = data.get(position);
				if (modData.getName().equals("高级安装模式")) {	initCheck(modData,"高级安装模式");
          }else if(modData.getName().equals("备份数据包"))
          {    initCheck(modData,"备份数据包");
            } else if(modData.getName().equals("读取自带MOD"))
            {initCheck(modData,"读取自带MOD");
              }else if(modData.getName().equals("自动启动饥荒"))
              {initCheck(modData,"自动启动饥荒");
                }else if(modData.getName().equals("自动搜索MODS"))
                {initCheck(modData,"自动搜索MODS");
                  }else if(modData.getName().equals("检查更新"))
                  {updata();
                    }else if(modData.getName().equals("意见反馈"))
                    {PgyFeedback.getInstance().showDialog(SettingActivity.this);
                      }
				// Redraws the list so a check flag flipped by initCheck becomes visible.
				adapter.notifyDataSetChanged();
			} }
		/**
		 * A plain tap only opens the file browser; nothing is read back from it here.
		 */
		class ObbPathClickListener implements View.OnClickListener {
			@Override
			public void onClick(View view) {	FileBrowser.OpenBrowser(SettingActivity.this);
        
			} class ObbPathBrowserConfirmListener implements DialogInterface.OnClickListener {
        /**
         * Holds the dialog's input box so the confirm handler can read the text after the user
         * edits it.
         */
        EditText editText;
        ObbPathBrowserConfirmListener(EditText edit)
        {editText=edit;
        }
            @Override
            public void onClick(DialogInterface dialog, int which) {
             // Sets the shown path first and then saves the TextView's text, so screen and file
             // hold the same string; unlike the toggles, this write does not depend on the key
             // being in map.
             obb_path.setText(editText.getText().toString());
             WriteSetting.ModifySetting(settingPath,
            "饥荒数据路径",obb_path.getText().toString(),"UTF-8");
          }} } class BrowserClickListener implements View.OnClickListener {
        /**
         * Performs the same action as the tap handler on the path text.
         */
        @Override
        public void onClick(View view) {
          FileBrowser.OpenBrowser(SettingActivity.this);
        }}
  class ObbPathLongClickListener implements View.OnLongClickListener {
       public boolean onLongClick(View v) {
         AlertDialog.Builder builder=new AlertDialog.Builder(SettingActivity.this);
         
           builder.setTitle("请指定新的路径");
           // Prefilled with the current path so the user edits it rather than retyping it.
           EditText editText=new EditText(SettingActivity.this);
           editText.setText(obb_path.getText());
           builder.setView(editText);
                  builder.setPositiveButton("确定",new ObbPathConfirmListener(editText));
                  // A null listener still closes the dialog, leaving the stored path unchanged.
                  builder.setNegativeButton("取消",null);
                  builder.show();
               // Returning true consumes the long press, so the tap listener on the same view does
               // not also open the file browser.
               return true;
             }
       class ObbPathConfirmListener implements DialogInterface.OnClickListener {
        EditText editText;
        ObbPathConfirmListener(EditText edit)
        {editText=edit;
        }
            @Override
            public void onClick(DialogInterface dialog, int which) {
              obb_path.setText(editText.getText().toString());
              // Writes the new path but leaves map untouched, so map keeps the startup value of
              // 饥荒数据路径 for the rest of this activity.
              WriteSetting.ModifySetting(settingPath,"饥荒数据路径",obb_path.getText().toString(),"UTF-8");
         
    }}}
    /**
     * Writes out the toggle-and-save steps inline in each branch instead of calling initCheck,
     * then redraws the list.
     */
    class ToggleItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {		       ModData modData = data.get(position);
				if (modData.getName().equals("高级安装模式")) {
					if (modData.getCheck()) {
						modData.setCheck(false);
            if(map.get("高级安装模式")!=null){
              WriteSetting.ModifySetting(modData.getPath(),"高级安装模式","false","UTF-8");
            }
          } else {
           modData.setCheck(true);
           if(map.get("高级安装模式")!=null){
            WriteSetting.ModifySetting(modData.getPath(),"高级安装模式","true","UTF-8");
          }
        }
          }else if(modData.getName().equals("数据包备份"))
          { if (modData.getCheck()) {
            modData.setCheck(false);
            
            if(map.get("备份数据包")!=null){
              WriteSetting.ModifySetting(modData.getPath(),"备份数据包","false","UTF-8");
            }
          } else {
            modData.setCheck(true);
            
            if(map.get("备份数据包")!=null){
              WriteSetting.ModifySetting(modData.getPath(),"备份数据包","true","UTF-8");
            }
          }
            } else if(modData.getName().equals("读取自带MOD"))
            { if (modData.getCheck()) {
                modData.setCheck(false);
                
                if(map.get("读取自带MOD")!=null){
                  WriteSetting.ModifySetting(modData.getPath(),"读取自带MOD","false","UTF-8");
                }
              } else {
                modData.setCheck(true);
                
                if(map.get("读取自带MOD")!=null){
                  WriteSetting.ModifySetting(modData.getPath(),"读取自带MOD","true","UTF-8");
                }
              }
              }else if(modData.getName().equals("自动启动饥荒"))
              {
                if (modData.getCheck()) {
                  modData.setCheck(false);
                  if(map.get("自动启动饥荒")!=null){
                  WriteSetting.ModifySetting(modData.getPath(),"自动启动饥荒","false","UTF-8");
                  }
                } else {
                  modData.setCheck(true);
                  if(map.get("自动启动饥荒")!=null){
                  WriteSetting.ModifySetting(modData.getPath(),"自动启动饥荒","true","UTF-8");
                  }
                }
                }else if(modData.getName().equals("自动搜索MODS"))
                {
                  if (modData.getCheck()) {
                    modData.setCheck(false);
                    if(map.get("自动搜索MODS")!=null){
                    WriteSetting.ModifySetting(modData.getPath(),"自动搜索MODS","false","UTF-8");
                    }
                  } else {
                    modData.setCheck(true);
                    if(map.get("自动搜索MODS")!=null){
                    WriteSetting.ModifySetting(modData.getPath(),"自动搜索MODS","true","UTF-8");
                    }
                  }
                  }else if(modData.getName().equals("检查更新"))
                  {updata();
                    }else if(modData.getName().equals("意见反馈"))
                    {PgyFeedback.getInstance().showDialog(SettingActivity.this);
                      }
				adapter.notifyDataSetChanged();
			} }
		
		
	
    /**
     * The check runs asynchronously; its outcome arrives through one of the two callbacks below.
     */
    public void updata() {
      PgyUpdateManager.register(this, null, 
        new  UpdateCheckListener());
    } class UpdateCheckListener extends UpdateManagerListener {
      public void onNoUpdateAvailable() {
        Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
      }   public void onUpdateAvailable(final String result) {
			 // The dialog's single button sits in the negative slot but starts the download;
			 // closing the dialog any other way downloads nothing.
			 new AlertDialog.Builder(SettingActivity.this)
        .setTitle("更新")
        .setMessage("有新版本可以更新")
        .setNegativeButton("确定", new
         UpdateDownloadClickListener(result))
        .show();
      }   class UpdateDownloadClickListener implements DialogInterface.OnClickListener
          {
         /**
          * Keeps the raw response text so it is parsed only when the user confirms.
          */
         private final String result;  UpdateDownloadClickListener(String result) {
          this.result = result;
        }
               public void onClick(DialogInterface dialog, int which) {
          try {
            // Expects an object such as {"code":"0","data":{"downloadURL":"…"}}: code "0" starts
            // the download, any other code does nothing, and malformed text or a missing field
            // throws JSONException, which is only printed.
            JSONObject json=new JSONObject(result);
            String code=json.getString("code");
            if("0".equals(code)){
            JSONObject jsonData = json.getJSONObject("data");
            String downloadURL = jsonData.getString("downloadURL");
            startDownloadTask(SettingActivity.this, downloadURL);}
            
          }
          catch(JSONException ex) {ex.printStackTrace();
           
          } }}}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) { ADRTLogCatReader.onContext(this, "com.aide.ui");  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
     // The file lives in the app-specific external directory, so it is removed when the app is
     // uninstalled.
     settingPath=this.getExternalFilesDir(null)+"/.setting";
   // On first run this writes a default file so the read below has something to load.
   if(!new  File(settingPath).exists()){WriteSetting.writeSetting(settingPath,SettingActivity.this);
    }
    // Must come before getData, since every toggle row is derived from this map.
    map=WriteSetting.readSetting(settingPath,"UTF-8");	list = (ListView) findViewById(R.id.SettingListView);
    obb_path=(TextView)findViewById(R.id.as_obb);
    // When no path is stored, the layout's own text stays.
    if(map.get("饥荒数据路径")!=null){
    obb_path.setText(map.get("饥荒数据路径").toString());}
		data = getData();
		adapter = new SettingAdapter(this, 
     data,
     R.layout.setting_listview_item,new int[] {R.id.setting_item_title,R.id.setting_item_text});
		list.setAdapter(adapter);
		// The adapter was given data itself, so the position passed to the listener indexes the
		// same list.
		list.setOnItemClickListener(new ListItemClickListener());
    
    // A long press edits the path by hand, and a plain tap opens the browser.
    obb_path.setOnLongClickListener(new ObbPathLongClickListener());
    obb_path.setOnClickListener(new ObbPathClickListener());
  }
  
}
