/*
 * Loads a bitmap by a string key on a background thread and reports start, success or error to a
 * listener on the UI thread. onPreExecute signals the start, doInBackground looks the bitmap up
 * through ImageUtils' getBitmapFromMemCache and keeps any exception in a field, and onPostExecute
 * reads that field to choose the callback. The holder given to the constructor comes back
 * unchanged with the bitmap, so the caller can match the result to its target.
 */
package com.ralvoria.mary.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralvoria.mary.utils.ImageUtils;

public class ImageDownloadAsyncTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Exception Object to send to listener.
	 */
	private Exception _exception = null;

	/**
	 * Listener of the ImageDownloadAsyncTask events.
	 */
	private IImageDownloadAsyncTaskListener _listener;

	/**
	 * Not read by this task; it is passed back to the listener only on success.
	 */
	private Object _holder;

	public ImageDownloadAsyncTask(IImageDownloadAsyncTaskListener listener, Object holder) {
		_listener = listener;
		_holder = holder;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		_listener.onImageDownloadAsyncTaskStart();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bm = null;

		try {

			// Only params[0] is used; an empty params array throws here and is reported as an
			// error.
			bm = new ImageUtils().getInstace().getBitmapFromMemCache(params[0]);

		} catch (Exception e) {
			// Kept for onPostExecute, which runs on the UI thread and passes it to the listener.
			_exception = e;
		}

		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// An error wins over a result, and a null bitmap with no error calls no listener method at
		// all.
		if (_exception != null) {
			_listener.onImageDownloadAsyncTaskError(_exception);
		} else if (result != null) {
			_listener.onImageDownloadAsyncTaskEnded(result, _holder);
		}
	}

	/**
	 * Capture Events of The ImageDownloadAsyncTask execution.
	 */
	public interface IImageDownloadAsyncTaskListener {
		/**
		 * Called when a bitmap has been loaded.
		 */
		public void onImageDownloadAsyncTaskEnded(Bitmap bm, Object holder);

		/**
		 * Called When the task starts.
		 */
		public void onImageDownloadAsyncTaskStart();

		/**
		 * Called when loading the bitmap threw an exception.
		 */
		public void onImageDownloadAsyncTaskError(Exception exception);
	}
}
