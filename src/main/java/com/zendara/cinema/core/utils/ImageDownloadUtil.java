/*
 * Downloads an image over HTTP into the common external-storage folder as a .jpg. For a foreground
 * download it shows a small centered progress dialog and asks the media scanner to index the file.
 * setFileName, called before download(), picks the next file's name and whether its path is
 * recorded through AuthUtils; the name is used once and then cleared. download() starts
 * DownloadImageTask unless one is running. onProgressUpdate moves the bar and closes the dialog at
 * 100, and onPostExecute runs onCancelled to reset the busy flag and dismiss the dialog, then
 * toasts and broadcasts for foreground downloads.
 */
package com.zendara.cinema.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.views.ZendaRaProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载操作类
 */

public class ImageDownloadUtil {
    private Context mContext;
    private DownloadImageTask task;
    /**
     * Set when a task is started and cleared when it ends or is cancelled; while it is set,
     * download() starts no new task.
     */
    private boolean isExe = false;
    /**
     * Built by createProgressBar for foreground downloads only.
     */
    private ZendaRaProgressBar mProgressBar;
    private Dialog mDialog;
    /**
     * Used by the next task for its file name and then set to null, so later downloads fall back
     * to a timestamp name.
     */
    private String fileName;
    /**
     * Unlike fileName, this stays set until the next setFileName call, so every later download
     * records its path too.
     */
    private boolean is_save = false;

    /**
     * Set per download() call; onPostExecute reads it to decide whether to toast and scan.
     */
    private boolean isDownloadOnly = false;


    public ImageDownloadUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 下载进度条
     */
    private void createProgressBar() {
        // With no context, no dialog is made, and the progress and dismiss calls skip it through
        // their null checks.
        if (mContext != null) {
            mDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            mProgressBar = (ZendaRaProgressBar) LayoutInflater.from(mContext).inflate(R.layout.download_progress_bar, null);
            // The 0 to 100 range matches the percentages the task publishes.
            mProgressBar.setMinMaxValue(0f, 100f);
            mProgressBar.setHeaderInfo("");
            mProgressBar.setBottomInfo("");
            mProgressBar.setShaderColor(new int[]{mContext.getResources().getColor(R.color.app_border_color),
                    mContext.getResources().getColor(R.color.app_border_color)});
            final Window window = mDialog.getWindow();
            window.setContentView(mProgressBar);
            window.setBackgroundDrawableResource(R.drawable.circle_progress_bar_bg);

            WindowManager.LayoutParams lp = window.getAttributes();
            // A 70 dp square, converted to pixels.
            lp.width = ViewUtils.dip2px(mContext, 70f);
            lp.height = ViewUtils.dip2px(mContext, 70f);
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
            mDialog.show();
        }
    }

    /**
     * 取消下载图片
     */
    public void cancelDownloadImage() {
        // isExe is set only together with task in download(), so task is non-null here. Cancelling
        // routes to onCancelled, which dismisses the dialog.
        if (isExe) {
            task.cancel(true);
        }

    }

    /**
     * 下载图片
     *
     * @param urlString 路径
     */
    public void download(String urlString, boolean isDownloadOnly) {
        if (!isExe) {
            task = new DownloadImageTask();
            task.execute(urlString);
            // execute() is called on the main thread and onPostExecute runs later on that same
            // thread, so the flag and isDownloadOnly are set before the task can read them.
            isExe = true;
            this.isDownloadOnly = isDownloadOnly;
            //如果不是后台下载图片，才弹进度条
            if (!isDownloadOnly) {
                createProgressBar();
            }
        }
    }

    /**
     * Call before download() so the task picks these values up when it names the file.
     */
    public void setFileName(String fileName, boolean is_save) {
        this.fileName = fileName;
        this.is_save = is_save;
    }

    /**
     * 图片下载异步任务
     */
    class DownloadImageTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            InputStream is = null;
            FileOutputStream fos = null;
            File file = null;
            String fileURL = params[0];
            try {

                HttpURLConnection conn;
                // Follows 302 redirects through the Location header; any code other than 200 or
                // 302 ends the loop with file still null.
                do {
                    URL url = new URL(fileURL);
                    conn = (HttpURLConnection) url
                            .openConnection();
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
                            root.mkdirs();
                        }

                        //创建图片
                        String file_name = System.currentTimeMillis() + ".jpg";
                        // A name given through setFileName is used once and cleared, so a second
                        // download does not overwrite the same file.
                        if (fileName != null) {
                            file_name = fileName + ".jpg";
                            fileName = null;
                        }
                        file = new File(root, file_name);

                        fos = new FileOutputStream(file);
                        // -1 when the server sends no Content-Length.
                        long length = conn.getContentLength();

                        byte[] buffer = new byte[1024];
                        int len = 0;
                        int total = 0;
                        while ((len = is.read(buffer)) != -1) {
                            total += len;
                            // Truncated percentage: 30720 of 61440 bytes gives 50.
                            int progress = (int) ((float) total / length * 100);
                            // No length (-1) gives no percentage to show.
                            if (length > 0) {
                                publishProgress(progress);
                            }
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        if (is_save) {
                            // The path is recorded once the whole body has been written.
                            AuthUtils.saveAdvertImgPath(Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName() + "/" + file_name);
                        }
                    } else if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) { // 重定向
                        fileURL = conn.getHeaderField("Location");
                    }
                } while (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP);


            } catch (Exception e) {
                e.printStackTrace();
                // A download that broke off gives no file, so it is not reported as done.
                file = null;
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

            // Null when no 200 response was reached or the transfer threw.
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // onCancelled is reused here to clear isExe and dismiss the dialog on every finish,
            // successful or not.
            onCancelled();

            if (result != null) {
                if (!isDownloadOnly) {
                    ToastSingleton.getSingleton().showToast("下载完成");
                    //图片添加到图库中
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(result));
                    mContext.sendBroadcast(intent);
                }
            }

        }

        @Override
        protected void onCancelled() {
            // Also run by onPostExecute, so the dialog goes whether the download ended or failed.
            isExe = false;
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread, so the dialog's bar can be updated directly.
            if (mProgressBar != null) {
                mProgressBar.setProgress(values[0]);
            }
            // The dialog closes once exactly 100 is published, when the bytes read reach the
            // reported length; without a length it closes when the task ends.
            if (values[0] == 100) { //100的时候，取消进度条
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }
    }
}
