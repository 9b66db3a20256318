/*
 * Downloads one image per call in the background and shows it on the given ImageView. Each task
 * GETs the URL with a new DefaultHttpClient and decodes the body only on a 200 reply. The bitmap
 * is set on the UI thread in onPostExecute, and any failure leaves the view unchanged.
 */
package com.pelderex.traps.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.pelderex.traps.utils.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads images in the background and shows each on its ImageView.
 */
public class ImageDownloader {

	private static final String TAG = LogUtils.makeLogTag(ImageDownloader.class);

	public void download(String url, ImageView imageView) {
		// Each call starts its own task, and earlier tasks for the same view are not cancelled.
		new BitmapDownloaderTask(imageView).execute(url);
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;

		BitmapDownloaderTask(ImageView p_imageView) {
			imageView = p_imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(params[0]));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Only a 200 reply is decoded, and other statuses fall through to null.
					return BitmapFactory.decodeStream(response.getEntity().getContent());
				}
			} catch (Exception e) {
				Log.w(TAG, "Error downloading " + params[0] + ": " + e);
			}
			// Returns null both for a non-200 status and after a logged exception.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves whatever the view already shows.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
