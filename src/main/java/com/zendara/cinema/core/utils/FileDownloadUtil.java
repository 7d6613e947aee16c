/*
 * Downloads an APK over HTTP into a folder on external storage, shows its progress in a
 * notification, and then hands the file to the package installer. download() first checks for an
 * earlier file whose size matches the length cached under "APK_SIZE" and whose signatures match
 * the running app's; if one is found, it installs that file without going to the network.
 * Otherwise it starts FileDownLoadTask, unless one is already running. The task's onPreExecute
 * builds the notification, the background loop follows 302 redirects, writes the file and
 * refreshes the notification, and onPostExecute clears the notification and installs. fileName,
 * set by download(), is shared by the task and the install path.
 */
package com.zendara.cinema.core.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Apk下载操作类
 */

public class FileDownloadUtil {
    /**
     * Created in the task's onPreExecute and used afterwards by its background loop, onPostExecute
     * and onCancelled; both stay null until the first download starts.
     */
    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
    private FileDownLoadTask mTask;
    /**
     * Set when a task is started and cleared when it ends or is cancelled; while it is set,
     * download() starts no new task.
     */
    private boolean isExe = false;
    /**
     * Name of the APK inside the common folder; set by download() and read by installApk,
     * getApkSize and the task when it creates the file.
     */
    private String fileName;


    public FileDownloadUtil(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * 取消下载
     */
    public void cancelDownload() {
        // cancel(true) interrupts the background thread, and AsyncTask then runs onCancelled
        // instead of onPostExecute, which removes the notification and clears isExe.
        if (isExe && mTask != null) {
            mTask.cancel(true);
        }

    }

    /**
     * 下载Apk
     *
     * @param urlString 路径
     * @param fileName  文件名字
     */
    public void download(String urlString, String fileName) {
        this.fileName = fileName;
        File f = new File(Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName(), fileName);
        // The Content-Length stored by an earlier download; it is null if no download has stored
        // it yet.
        Long apk_size = (Long) CacheUtils.get("APK_SIZE", Long.class);
        // apk_size is checked for null before it is unboxed for the comparison. Example: cached
        // 20480000 with a 20480000-byte file installs at once, while a file cut short at 10000000
        // bytes is fetched again.
        if (f.exists() && apk_size != null && apk_size == getApkSize() && hasOwnSignature(f)) { //如果文件已存在，就直接安装
            installApk();
        } else {
            // A second call made while a task runs starts nothing.
            if (!isExe) {
                mTask = new FileDownLoadTask();
                mTask.execute(urlString);
                isExe = true;
            }
        }
    }

    /**
     * 安装Apk
     */
    private void installApk() {
        File apk = new File(Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName() + "/" + fileName);
        // The signature is checked again right before install, and a file that fails is deleted,
        // so the next download() fetches a fresh copy.
        if (!hasOwnSignature(apk)) {
            apk.delete();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String uriString = "file://" + Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName() + "/" + fileName;
            intent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName() + "/" + fileName);
            if (file.exists()) {
                openFile(file, mContext);
            }
        }
    }

    /**
     * 判断Apk文件的签名是否与当前应用一致
     */
    private boolean hasOwnSignature(File apk) {
        try {
            // Returns true only when the archive parses and carries at least one signature, and
            // its signature array equals the installed app's, element by element and in order. An
            // unreadable file makes getPackageArchiveInfo return null, which gives false.
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取Apk文件大小
     */
    private long getApkSize() {
        // Returns the byte count that FileInputStream.available() reports for the file, or 0 when
        // the file is missing or cannot be read.
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName() + "/" + fileName);
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            long size = fis.available();
            fis.close();
            return size;
        } catch (IOException e) {

        }
        return 0;
    }

    /**
     * 根据file文件的路径直接去打开指定文件。
     *
     * @param file 文件的路径
     */
    private void openFile(File file, Context mcontext) {
        // If no activity handles the file's type, startActivity throws; the exception is caught
        // and a toast is shown instead.
        Intent intent = new Intent();
        // 设置该标志就代表着是在新的Task当中去启动一个Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置Intent的动作
        intent.setAction(Intent.ACTION_VIEW);
        // 获取文件file的MIME类型
        String type = getMIMEType(file);
        // 设置intent的data和type属性。
        intent.setDataAndType(Uri.fromFile(file), type);
        // 跳转
        try {
            mcontext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastSingleton.getSingleton().showToast("没有找到打开此类文件的程序");
        }
    }

    /**
     * 根据文件路径获取文件的mine_type的类型。
     *
     * @param file 文件路径
     */
    private String getMIMEType(File file) {
        String type = "";
        // 根据路径来获取文件的后缀MineType，首先获取File名字
        String fName = file.getName();
        // 获取文件名当中的后缀
        String fileEndName = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        // MimeTypeMap returns null for an extension it does not know.
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileEndName);

        return type;
    }

    /**
     * 文件下载异步任务
     */
    class FileDownLoadTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            InputStream is = null;
            FileOutputStream fos = null;
            File file = null;
            String fileURL = params[0];
            try {

                HttpURLConnection conn;
                // Each pass opens a new connection to fileURL. A 302 response replaces fileURL
                // with the Location header and loops again; any code other than 200 or 302 ends
                // the loop with file still null.
                do {
                    URL url = new URL(fileURL);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    // A connect or read that stalls for 5 s throws, and the catch below handles
                    // it.
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(false);
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 成功
                        is = conn.getInputStream();


                        // 目标文件
                        File root = new File(Environment.getExternalStorageDirectory(),
                                CommonUtil.getCommonFileName());
                        if (!root.exists()) {
                            // mkdirs also creates any missing parent folders.
                            root.mkdirs();
                        }

                        //创建文件
                        file = new File(root, fileName);

                        fos = new FileOutputStream(file);
                        // getContentLength gives -1 when the server sends no length. The value is
                        // cached so download() can compare it with a file on disk later.
                        long length = conn.getContentLength();
                        CacheUtils.put("APK_SIZE", length); //把Apk大小存到缓存中

                        byte[] buffer = new byte[1024];
                        int len = 0;
                        int total = 0;
                        int progress_before = 0;
                        while ((len = is.read(buffer)) != -1) {
                            total += len;
                            // The percentage is truncated toward zero: 512000 of 2048000 bytes
                            // gives 25. With a length of -1 it comes out negative, which the check
                            // below filters out.
                            int progress = (int) ((float) total / length * 100);
                            publishProgress(progress);
                            fos.write(buffer, 0, len);

                            // 每4%刷新一次通知栏进度 (none without a length)
                            if (length > 0 && progress_before != progress && (progress % 4) == 0) {
                                RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                                        R.layout.download_progressbar);
                                mBuilder.setContent(contentView);
                                contentView.setTextViewText(R.id.download_title, "更新 (" + progress + "%)");
                                contentView.setProgressBar(R.id.download_progress, 100, progress, false);
                                // Id 1 replaces the notification posted in onPreExecute rather
                                // than adding a second one.
                                mManager.notify(1, mBuilder.build());

                                progress_before = progress;
                            }

                        }
                        fos.flush();
                        fos.close();
                    } else if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) { // 重定向
                        fileURL = conn.getHeaderField("Location");
                    }
                } while (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP);


            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                    if (null != fos) {
                        fos.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // Null when no 200 response was reached, or when an exception came before the file was
            // created.
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // The progress notification is removed before the installer opens.
            mManager.cancel(1);

            isExe = false;
            if (result != null) {
                installApk();
            }


        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so its notification and busy flag go here.
            mManager.cancel(1);
            isExe = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Published values are not shown here; the notification is updated directly from the
            // background loop.
            super.onProgressUpdate(values);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so mManager and mBuilder
            // exist before the loop uses them.
            mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8.0 a notification without a channel is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mManager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
            }
            // The channel id matches the channel created just above.
            mBuilder = new NotificationCompat.Builder(mContext, "download");
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.download_progressbar);
            contentView.setProgressBar(R.id.download_progress, 100, 0, false);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT).setSmallIcon(R.mipmap.notify)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.cinema_icon))
                    .setColor(mContext.getResources().getColor(R.color.topBar_color))
                    .setWhen(System.currentTimeMillis()).setTicker("已开始下载，请耐心等待！")
                    .setContent(contentView);
            // Posted under id 1, the same id the progress updates and the cancel calls use.
            mManager.notify(1, mBuilder.build());


        }
    }
}
