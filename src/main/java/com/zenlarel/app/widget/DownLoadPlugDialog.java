/*
 * Downloads an APK from the given link into the external Download folder while a dialog shows
 * progress, then opens the file with an install intent. The constructor builds the view and starts
 * a worker thread that runs down_file. That thread reports each stage through sendMsg codes, which
 * the handler turns into UI updates on the main thread, such as 0 to size the bar, 1 to move it, 2
 * to launch the installer and -3 to report failure. The cancel button sets stopRequested, which
 * the read loop checks after each chunk. When the force flag is set, failure or cancel also
 * finishes the activity and exits the process.
 */
package com.zenlarel.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlarel.app.R;
import com.zenlarel.app.utils.NetworkConnectUtil;
import com.zenlarel.app.utils.OpenIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadPlugDialog extends Dialog implements View.OnClickListener {

	private Context mActivity;
	private ProgressBar progressBar;
	private TextView progressTxt;
	private Button cancelBtn;
	/**
	 * 更新的连接
	 */
	private String mLink;
	/**
	 * 是否强制更新
	 */
	private boolean isForce;
	private int fileSize;// 文件总大小
	private int downLoadFileSize;// 已经下载的文件大小
	private String filename;// 文件名
	private Thread thread;
	/**
	 * Written by the UI thread in stopThread and read by the download thread, so volatile makes
	 * the cancel visible to the read loop.
	 */
	private volatile boolean stopRequested;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -3:
					DownLoadPlugDialog.this.cancel();
					Toast.makeText(mActivity, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
					if (isForce) {
						((Activity) mActivity).finish();
						System.exit(0);
					}
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(mActivity, error,Toast.LENGTH_LONG).show();
					break;
				case 0:
					// 给进度条最大赋值
					progressBar.setMax(fileSize + fileSize/90);
				case 1:
					// Below 5% the bar is pushed ahead by fileSize/15 so it visibly moves at once;
					// e.g. fileSize 9000 with 300 bytes read shows 900.
					if((double)downLoadFileSize/(double)fileSize < 0.05){
						int progress = downLoadFileSize + (fileSize/15);
						// 动态显示当前下载的字节数
						progressBar.setProgress(progress);
					}else{
						// 动态显示当前下载的字节数
						progressBar.setProgress(downLoadFileSize);
					}
					
					// Multiplying by 100L does the arithmetic in long so large byte counts cannot
					// overflow int; the text is capped at 99% because completion is signalled
					// separately by message 2.
					int downLoadPercent = (int) (downLoadFileSize * 100L / fileSize);
					// 动态显示当前下载百分比
					if (downLoadPercent >= 99) {
						progressTxt.setText("已下载" + 99 + "%");
					} else {
						progressTxt.setText("已下载" + downLoadPercent + "%");
					}
					break;
				case 2:
					DownLoadPlugDialog.this.cancel();
					Intent intent = OpenIntent.getApkFileIntent(new File(filename));
					mActivity.startActivity(intent);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	public DownLoadPlugDialog(Context context, String link, boolean force) {
		super(context, R.style.alertDialog_style);
		mActivity = context;
		mLink = link;
		isForce = force;
		setContentView(R.layout.dialog_download_plug);
		progressBar = findViewById(R.id.progress);
		progressTxt = findViewById(R.id.alert_dialog_msg);
		cancelBtn = findViewById(R.id.alert_dialog_undo_btn);
		cancelBtn.setOnClickListener(this);

		// An IOException while connecting or reading becomes message -3; the RuntimeExceptions
		// from down_file have already sent -3 themselves, so here they are only logged.
		thread = new Thread() {
			@Override
			public void run() {
				try {
					down_file(mLink, Environment.getExternalStorageDirectory()
							+ "/Download/");
				} catch (IOException e) {
					e.printStackTrace();
					sendMsg(-3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.alert_dialog_undo_btn) {
			stopThread();
		}
	}

	// 下载apk文件的函数
	public void down_file(String url, String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		// The file name is fixed, so each download overwrites the previous one in the same folder.
		filename = path + "yoyocard.apk";
		InputStream inputStream = null;
		URL url1 = new URL(url);
		URLConnection con = url1.openConnection();
		con.connect();
		int ch;
		inputStream = con.getInputStream();
		fileSize = con.getContentLength();
		// getContentLength gives -1 when the server sends no length, and progress divides by this
		// size, so the download is aborted first.
		if (fileSize <= 0) {
			sendMsg(-3);
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (inputStream == null) {
			sendMsg(-3);
			throw new RuntimeException("stream is null");
		}
		FileOutputStream outputStream = new FileOutputStream(filename);
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		sendMsg(0);
		// Connectivity is re-checked before every 1 KB read; if it drops, the loop exits to the
		// failure path below.
		while (NetworkConnectUtil.isNetworkConnected(mActivity)) {
			ch = inputStream.read(buf);
			if (ch != -1) {
				outputStream.write(buf, 0, ch);
				downLoadFileSize += ch;
				sendMsg(1);
			}
			// At end of stream the install message is sent only if no cancel was requested, so a
			// late cancel still closes both streams without installing.
			if (ch == -1 || stopRequested) {
				if (!stopRequested) {
					sendMsg(2);
				}
				try {
					outputStream.close();
					inputStream.close();
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				return;
			}
		}
		// 网络断开
		outputStream.close();
		inputStream.close();
		sendMsg(-3);
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void stopThread() {
		// The flag is set first so the worker stops at its next check before the partial file is
		// deleted.
		stopRequested = true;
		if (thread != null) {
			thread.interrupt();
		}
		cancel();
		// 删除已下载的文件
		File delFile = new File(filename);
		if (delFile.exists()) {
			delFile.delete();
		}
		if (isForce) {
			((Activity) mActivity).finish();
			System.exit(0);
		}
	}

}
