/*
 * doInBackground reads the first URL into memory on a worker thread, publishing percent progress
 * when the length is known, and decodes the bytes into a bitmap. onProgressUpdate and
 * onPostExecute run on the UI thread and update the bar and the view. Any failure yields null: the
 * bar still ends at 100 and the view is left unchanged.
 */
package com.daldevo.android.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the UI thread, showing progress on the bar. The image goes into an
 * ImageView, or becomes the background of any other view. The handler is not used.
 */
public class DownLoadImageTask extends AsyncTask<String, Integer, Bitmap> {

	private final Context context;
	private final View view;
	private final ProgressBar progressBar;

	public DownLoadImageTask(Context context, View view, ProgressBar progressBar, Handler handler) {
		this.context = context;
		this.view = view;
		this.progressBar = progressBar;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Connect and read each time out after 5 seconds, and the exception leads to a null
			// result.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			// Content-Length, or -1 when the server does not send it; then no progress is
			// published until onPostExecute.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
				if (length > 0) {
					// For example, with length 4096, 1024 bytes read so far gives 25.
					publishProgress(out.size() * 100 / length);
				}
			}
			in.close();
			byte[] data = out.toByteArray();
			// decodeByteArray gives null for data that is not an image, which ends like a failed
			// download.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressBar.setProgress(values[0]);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Set to 100 even when the download or decode failed.
		progressBar.setProgress(100);
		if (bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
