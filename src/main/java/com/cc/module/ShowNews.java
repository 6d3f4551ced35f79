/*
 * Builds the app's dialogs, toasts and news-log updates, and runs the file actions those dialogs
 * confirm: deleting checked mods, renaming a mod, changing the scan path and restoring a backed-up
 * data file. Methods meant for worker threads post a Runnable through runOnUiThread, so the view
 * work happens on the UI thread. The other methods build and show dialogs directly, so they belong
 * on the UI thread already. The static StringBuilder sb is a news log shared by every
 * AppendNewsRunnable, so saved lines build up across calls. The restore flow shows a
 * non-cancelable progress dialog and copies the backup on a worker thread. It then posts the
 * dismissal and a success dialog back to the UI thread.
 */
package com.cc.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.tmi.R;
import com.cc.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

//显示弹窗
//和在消息TextView中显示更新信息
public class ShowNews {
    /**
     * Shared news log. Only AppendNewsRunnable writes to it, and only when onlyShow is false;
     * nothing in this class ever clears it.
     */
    private static StringBuilder sb = new StringBuilder();

    /**
     * Inflates the get_more_mod layout and wires its two buttons to open fixed pages in the
     * browser. The dialog adds no buttons of its own.
     */
    public static void GetMoreMods(Activity a) {
        AlertDialog.Builder mAD = new AlertDialog.Builder(a);
        LinearLayout me = (LinearLayout) a.getLayoutInflater()
                .inflate(R.layout.get_more_mod, null);
        Button qun = me.findViewById(R.id.getmodsQun);
        Button pan = me.findViewById(R.id.getmodsPan);
        qun.setOnClickListener(new OpenGroupListener(a));
        pan.setOnClickListener(new OpenTiebaListener(a));
        mAD.setView(me);
        mAD.show();
    }

    /**
     * 弹出还原备份提示
     */
    public static void ShowBackObbData(final Activity activity) {
        // Confirming hands off to RestoreConfirmListener, which checks for the backup file only
        // when the button is clicked, not when the dialog opens.
        final AlertDialog.Builder mOpenDialogBd = new AlertDialog.Builder(activity);
        try {
            mOpenDialogBd.setTitle("还原数据包");
            mOpenDialogBd.setMessage("确定开始从备份还原数据包？");
            mOpenDialogBd.setPositiveButton("确定", new RestoreConfirmListener(activity));
            mOpenDialogBd.setNegativeButton("取消", null);
            mOpenDialogBd.show();
        } catch (Exception e) {
            // Reports, through ShowErr, any exception thrown while building or showing the dialog.
            ShowNews.ShowErr(activity, "未知错误: " + e.getMessage());
        }
    }

    /**
     * 弹出删除的提示
     *
     * @param a        主Activity
     * @param data     Mod列表，删除其中选中的项
     * @param delnamel 需要删除的Mod的名称列表
     * @param adapter  用来更新Listview的适配器
     */
    public static void ShowDelete(Activity a, List<ModData> data, List<String> delnamel, BaseAdapter adapter) {
        // delnamel only feeds the message text. What actually gets deleted is decided later by
        // each ModData's check flag in DeleteModsListener, so the caller must keep the two in
        // agreement.
        AlertDialog.Builder mAD = new AlertDialog.Builder(a);
        mAD.setTitle("提示");
        // Shows the list's toString form, for example "[a, b]", next to how many names it holds.
        mAD.setMessage("确定删除" + delnamel.toString() + "这" + delnamel.size() + "个文件吗？");
        mAD.setPositiveButton("确定", new DeleteModsListener(data, adapter));
        mAD.setNegativeButton("取消", null);
        mAD.show();
    }

    /**
     * 用于在线程中弹出一个窗口
     *
     * @param a  主activity
     * @param s1 标题
     * @param s2 内容
     */
    public static void ShowDiaInUiThread(final Activity a, final String s1, final String s2) {
        // Can be called from a worker thread: the dialog is built later on the UI thread, so this
        // returns before the dialog appears.
        a.runOnUiThread(new ShowDialogRunnable(a, s1, s2));
    }

    public static void ShowDiaInUiThreadNoButton(final Activity a, final String s1, final String s2) {
        // Same as ShowDiaInUiThread, except the posted dialog has no buttons at all.
        a.runOnUiThread(new ShowDialogNoButtonRunnable(a, s1, s2));
    }

    /**
     * 弹出错误提示
     *
     * @param a 主activity
     * @param s 错误信息
     */
    public static void ShowErr(Activity a, String s) {
        // Builds and shows the dialog directly, so it must run on the UI thread. The restore
        // listeners call it from click handlers, which already run there.
        AlertDialog.Builder mErr = new AlertDialog.Builder(a);
        mErr.setTitle("错误");
        mErr.setIcon(R.drawable.theme_about_error_icon);
        mErr.setMessage(s);
        mErr.setPositiveButton("确定", null);
        mErr.show();
    }


    /**
     * 用于在线程中向消息TextView追加一条消息
     *
     * @param a    主Activity
     * @param s    需要添加的消息
     * @param onlyShow 为true时只显示不保存，否则追加保存后显示
     */
    public static void ShowMesInUiThread(final Activity a, final String s, final Boolean onlyShow) {
        // onlyShow must not be null, because run() unboxes it with booleanValue().
        a.runOnUiThread(new AppendNewsRunnable(a, onlyShow, s));
    }

    /**
     * 弹出重命名提示
     *
     * @param a  主activity
     * @param tv 显示Mod名称的textview
     * @param dc 选中的Mod项
     */
    public static void ShowReName(Activity a, TextView tv, ModData dc) {
        // The EditText starts with the current name. RenameModListener reads it only when OK is
        // pressed, so choosing cancel changes neither the file nor dc.
        AlertDialog.Builder mDialog = new AlertDialog.Builder(a);
        mDialog.setTitle("重命名为:");
        final EditText et = new EditText(a);
        et.setText(dc.getName());
        mDialog.setView(et);
        mDialog.setPositiveButton("确定", new RenameModListener(tv, et, dc));
        mDialog.setNegativeButton("取消", null);
        mDialog.show();
    }

    /**
     * 弹出重新指定扫描路径的提示
     *
     * @param a  主activity
     * @param tv 显示路径的textview
     */
    public static void ShowRePath(Activity a, TextView tv) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(a);
        mDialog.setTitle("请指定新的路径:");
        final EditText et = new EditText(a);
        // Prefills the editor with the path currently shown in tv. On OK, ChangeScanPathListener
        // updates both the label and the saved setting.
        et.setText(tv.getText().toString());
        mDialog.setView(et);
        mDialog.setPositiveButton("确定", new ChangeScanPathListener(tv, et, a));
        mDialog.setNegativeButton("取消", null);
        mDialog.show();
    }

    /**
     * 在线程中弹出带退出按钮的提示
     *
     * @param a  MainActivity
     * @param s1 标题
     * @param s2 信息
     */
    public static void ShowTip(final Activity a, final String s1, final String s2) {
        // Posts a non-cancelable dialog whose only button finishes the activity and then calls
        // System.exit(0).
        a.runOnUiThread(new ShowExitDialogRunnable(a, s1, s2));
    }

    public static void ShowToaInUiThread(final Activity a, final String s) {
        // Shows a short toast from any thread by posting it to the UI thread.
        a.runOnUiThread(new ShowToastRunnable(a, s));
    }

    public static void Version(Activity a) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(a);
        mDialog.setTitle("软件版本");
        // The version text comes from the string resource, so changing the displayed version means
        // editing that resource.
        String ve = a.getString(R.string.version);
        mDialog.setMessage(("当前版本:" + ve) + " author: Alex Example");
        mDialog.setPositiveButton("确定", null);
        mDialog.show();
    }

    public static void openBrowser(String url, Activity a) {
        // Sends the URL as an ACTION_VIEW intent, so whichever installed app handles that URI
        // opens it. startActivity throws ActivityNotFoundException if no app handles it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        a.startActivity(intent);
    }

    /**
     * Writes to the news TextView, either as a one-off preview on top of the log or as a permanent
     * log line.
     */
    static class AppendNewsRunnable implements Runnable {
        private final Activity activity;
        private final Boolean onlyShow;
        private final String text;

        AppendNewsRunnable(Activity activity, Boolean onlyShow, String text) {
            this.activity = activity;
            this.onlyShow = onlyShow;
            this.text = text;
        }

        @Override
        public void run() {
            // Looks the view up on every run, so the activity's current layout must contain
            // install_mods_News.
            TextView mText = activity.findViewById(R.id.install_mods_News);
            // Example: with sb holding "a\n" and text "b", onlyShow true displays "a\nb" but keeps
            // sb unchanged. onlyShow false stores "a\nb\n" and displays that, so later messages
            // still show "b".
            if (onlyShow.booleanValue()) {
                mText.setText(sb + text);
            } else {
                sb.append(text + "\n");
                mText.setText(sb);
            }
        }

    }

    /**
     * Builds a non-cancelable error dialog whose single button ends the app. This is the same
     * dialog ShowExitDialogRunnable builds.
     */
    static class ExitDialogRunnable implements Runnable {
        private final Activity activity;
        private final String title;
        private final String message;

        ExitDialogRunnable(Activity activity, String s1, String s2) {
            this.activity = activity;
            this.title = s1;
            this.message = s2;
        }

        @Override
        public void run() {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
            mDialog.setIcon(R.drawable.theme_about_error_icon);
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            // Making the dialog non-cancelable means back or an outside touch cannot dismiss it;
            // the exit button is the only way out.
            mDialog.setCancelable(false);
            mDialog.setNegativeButton("退出", new ExitAppClickListener(activity));
            mDialog.show();
        }

        class ExitAppClickListener implements DialogInterface.OnClickListener {
            private final Activity activity;

            ExitAppClickListener(Activity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() starts closing the activity first, then System.exit(0) ends the whole
                // process, which also discards the in-memory sb log.
                activity.finish();
                System.exit(0);

            }
        }

    }

    /**
     * Restores dvobb.bak from the app's external files directory on a worker thread. The flow
     * matches RestoreConfirmListener.
     */
    static class RestoreBackupListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        RestoreBackupListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            File f = new File(activity.getExternalFilesDir(null).getPath() + "/dvobb.bak");
            if (f.exists()) {
                // The progress dialog is shown before the thread starts and is passed to it, so
                // the thread can dismiss it once copying ends.
                final AlertDialog ad = new AlertDialog.Builder(activity).create();
                ad.setTitle("信息");
                ad.setMessage("正在还原数据包 请稍候---");
                ad.setCancelable(false);//不能取消
                ad.show();
                new RestoreBackupThread(activity, ad).start();
            } else {
                // Without a backup file nothing is copied; the user only sees an error dialog.
                ShowErr(activity, "未找到备份的数据包");
            }
        }

        class RestoreBackupThread extends Thread {
            private final Activity activity;
            private final AlertDialog adRef;

            RestoreBackupThread(Activity activity, AlertDialog ad) {
                this.activity = activity;
                this.adRef = ad;
            }

            @Override
            public void run() {
                // The copy target is the settings entry "饥荒数据路径" from the .setting file, so the
                // backup is copied onto whatever path that entry holds.
                Map setting = WriteSetting.readSetting(activity.getExternalFilesDir(null).getPath() + "/.setting", "UTF-8");
                FileUtils.copyFile(activity.getExternalFilesDir(null).getPath() + "/dvobb.bak", setting.get("饥荒数据路径").toString());
                // The dismissal and the success dialog are both posted to the UI thread in this
                // order, so the success message appears after the progress dialog is queued to
                // close.
                activity.runOnUiThread(new DismissDialogRunnable(adRef));
                ShowDiaInUiThread(activity, "提示", "数据包还原成功");

            }

            /**
             * Carries the progress dialog to the UI thread so it can be dismissed there.
             */
            class DismissDialogRunnable implements Runnable {
                private final AlertDialog adRef;

                DismissDialogRunnable(AlertDialog ad) {
                    this.adRef = ad;
                }

                @Override
                public void run() {
                    adRef.dismiss();
                }

            }

        }

    }

    /**
     * Holds a message so it can be shown as a short toast on the UI thread.
     */
    static class ShowToastRunnable implements Runnable {
        private final Activity activity;
        private final String text;

        ShowToastRunnable(Activity activity, String s) {
            this.activity = activity;
            this.text = s;
        }

        @Override
        public void run() {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a titled message with a single OK button that just closes the dialog.
     */
    static class ShowDialogRunnable implements Runnable {
        private final Activity activity;
        private final String title;
        private final String message;
    
        ShowDialogRunnable(Activity activity, String s1, String s2) {
            this.activity = activity;
            this.title = s1;
            this.message = s2;
        }
    
        @Override
        public void run() {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.setPositiveButton("确定", null);
            mDialog.show();
        }
    
    }

    /**
     * Shows a titled message with no buttons.
     */
    static class ShowDialogNoButtonRunnable implements Runnable {
        private final Activity activity;
        private final String title;
        private final String message;

        ShowDialogNoButtonRunnable(Activity activity, String s1, String s2) {
            this.activity = activity;
            this.title = s1;
            this.message = s2;
        }

        @Override
        public void run() {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.show();
        }

    }

    /**
     * Shows a non-cancelable error dialog whose only button finishes the activity and terminates
     * the process.
     */
    static class ShowExitDialogRunnable implements Runnable {
        private final Activity activity;
        private final String title;
        private final String message;

        ShowExitDialogRunnable(Activity activity, String s1, String s2) {
            this.activity = activity;
            this.title = s1;
            this.message = s2;
        }

        @Override
        public void run() {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
            mDialog.setIcon(R.drawable.theme_about_error_icon);
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.setCancelable(false);
            mDialog.setNegativeButton("退出", new ErrorExitClickListener(activity));
            mDialog.show();
        }

        class ErrorExitClickListener implements DialogInterface.OnClickListener {
            private final Activity activity;

            ErrorExitClickListener(Activity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);

            }

        }

    }

    /**
     * Deletes from disk every ModData whose check flag is set, removes those entries from the
     * list, then refreshes the list view.
     */
    static class DeleteModsListener implements DialogInterface.OnClickListener {
        private final List<ModData> data;
        private final BaseAdapter adapter;

        DeleteModsListener(List<ModData> data, BaseAdapter adapter) {
            this.data = data;
            this.adapter = adapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Walks the list backwards so removing index i does not shift entries not yet visited.
            // Example: with four entries and 1 and 2 checked, index 2 goes first, then index 1,
            // leaving the original entries 0 and 3.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i).getCheck()) {
                    // Directories go through FileUtils.deleteDir and plain files through
                    // File.delete. The list entry is removed whatever either call reports.
                    if (new File(data.get(i).getPath()).isDirectory()) {
                        FileUtils.deleteDir(new File(data.get(i).getPath()));
                    } else {
                        new File(data.get(i).getPath()).delete();
                    }
                    data.remove(i);
                }
            }
            // A single notify after the loop refreshes the ListView for all the removals.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Opens a fixed chat-group page in the browser when its button is clicked.
     */
    static class OpenGroupListener implements View.OnClickListener {
        private final Activity activity;

        OpenGroupListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ShowNews.openBrowser("https://chat-group.example/join", activity);
        }

    }

    /**
     * Opens a fixed forum page in the browser when its button is clicked.
     */
    static class OpenTiebaListener implements View.OnClickListener {
        private final Activity activity;

        OpenTiebaListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ShowNews.openBrowser("http://forum.example/p/1000000000", activity);
        }

    }

    /**
     * Handles the OK button of ShowBackObbData: it checks for the backup file and starts the
     * restore thread if the file exists.
     */
    static class RestoreConfirmListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        RestoreConfirmListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // getExternalFilesDir(null) returns null when shared storage is unavailable, and
            // getPath() would then throw inside this click handler.
            String obbBack = activity.getExternalFilesDir(null).getPath() + "/dvobb.bak";
            File file = new File(obbBack);
            if (file.exists()) {
                final AlertDialog ad = new AlertDialog.Builder(activity).create();
                ad.setTitle("信息");
                ad.setMessage("正在还原数据包 请稍候---");
                ad.setCancelable(false);//不能取消
                ad.show();
                new ConfirmRestoreThread(activity, ad).start();
            } else {
                ShowErr(activity, "未找到备份的数据包");
            }
        }

        /**
         * Copies the backup onto the configured data path off the UI thread, then hands the dialog
         * work back to the UI thread.
         */
        class ConfirmRestoreThread extends Thread {
            private final Activity activity;
            private final AlertDialog adRef;

            ConfirmRestoreThread(Activity activity, AlertDialog ad) {
                this.activity = activity;
                this.adRef = ad;
            }

            @Override
            public void run() {
                // Reads the settings file as UTF-8 to find the destination stored under "饥荒数据路径".
                Map setting = WriteSetting.readSetting(activity.getExternalFilesDir(null).getPath() + "/.setting", "UTF-8");
                FileUtils.copyFile(activity.getExternalFilesDir(null).getPath() + "/dvobb.bak", setting.get("饥荒数据路径").toString());
                // Posts the dismissal before the success dialog, so they run on the UI thread in
                // that order.
                activity.runOnUiThread(new ConfirmDismissRunnable(adRef));
                ShowDiaInUiThread(activity, "提示", "数据包还原成功");
            }

            /**
             * Dismisses the progress dialog on the UI thread.
             */
            class ConfirmDismissRunnable implements Runnable {
                private final AlertDialog adRef;

                ConfirmDismissRunnable(AlertDialog ad) {
                    this.adRef = ad;
                }

                @Override
                public void run() {
                    adRef.dismiss();
                }

            }

        }

    }

    /**
     * Applies a new mod name to the label, the file on disk and the ModData entry.
     */
    static class RenameModListener implements DialogInterface.OnClickListener {
        private final TextView tv;
        private final EditText et;
        private final ModData dc;

        RenameModListener(TextView tv, EditText et, ModData dc) {
            this.tv = tv;
            this.et = et;
            this.dc = dc;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The label changes first, whatever the rename below returns.
            tv.setText(et.getText().toString());
            // Keeps the parent path including its trailing slash. For "/sd/mods/old" this gives
            // "/sd/mods/", and the target becomes "/sd/mods/" plus the typed name.
            String path = dc.getPath().substring(0, dc.getPath().lastIndexOf("/") + 1);
            File current_File = new File(dc.getPath());
            File rename_File = new File(path + et.getText());
            current_File.renameTo(rename_File);
            // dc takes the new name and path whatever renameTo returned, so later actions use the
            // new path.
            dc.setName(et.getText().toString());
            dc.setPath(path + et.getText());
        }

    }

    /**
     * Saves a new scan path both in the on-screen label and in the settings file.
     */
    static class ChangeScanPathListener implements DialogInterface.OnClickListener {
        private final TextView tv;
        private final EditText et;
        private final Activity activity;

        ChangeScanPathListener(TextView tv, EditText et, Activity activity) {
            this.tv = tv;
            this.et = et;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            tv.setText(et.getText().toString());
            // Saves the typed text under key "扫描路径" in the same .setting file the restore threads
            // read.
            WriteSetting.ModifySetting(activity.getExternalFilesDir(null).getPath() + "/.setting", "扫描路径", et.getText().toString(), "UTF-8");
        }
    }
}
