/*
 * Downloads files over URL connections into local storage. Download saves to a given path and
 * reuses a file already there. DownloadAndExecute saves an APK under the external download folder,
 * reports percentage progress to an optional listener as it reads, and then asks the system to
 * open the file for installation. The listener is the only state kept between calls, so it must be
 * set before DownloadAndExecute to receive any updates.
 */
package com.ralvoria.mobileportal.lib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.EventListener;

public class DownloadHelper {
	
	/**
	 * Called on the downloading thread once per buffer read, with a value from 0 to 100.
	 */
	public interface OnProgressUpdateListener extends EventListener {
		void onProgressUpdate(int percentageDownloaded);
	}

	OnProgressUpdateListener mOnProgressUpdateListener;
	
	public void setOnProgressUpdateListener(OnProgressUpdateListener listener){
		mOnProgressUpdateListener = listener;
	}
	
	/**
	 * Returns the saved file, the existing file if the path already exists, or null on any
	 * failure. Because of the early return, an existing file is never checked or downloaded again.
	 */
	public  File Download(String fileUrl, String fileNameWithPath) {
		
		// An empty path skips the existence check; then new File("").getParent() is null, the File
		// constructor throws, and the method returns null.
		if (TextUtils.isEmpty(fileNameWithPath)) {

		} else {

			File file = new File(fileNameWithPath);

			// already downloaded
			if (file.exists()) {
				return new File(fileNameWithPath);
			}
		}

		InputStream input = null;
		OutputStream output = null;
		try {
			File filePath = new File(new File(fileNameWithPath)
					.getParent());
			// Creates any missing parent folders; its result is ignored, so folders that already
			// exist are fine.
			filePath.mkdirs();
			URL url = new URL(fileUrl);

			URLConnection conexion = url.openConnection();
			conexion.connect();

			// downlod the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(fileNameWithPath);

			// Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte file takes
			// three writes of 1024, 1024 and 452 bytes.
			byte data[] = new byte[1024];

			int count;
			while ((count = input.read(data)) != -1) {

				output.write(data, 0, count);
			}

			// flushing
			output.flush();
			// closing
			output.close();
			input.close();

		} catch (Exception e) {
			e.printStackTrace();
			// a failed download gives null and leaves no partial file that a later call would
			// take as already downloaded
			close(output);
			close(input);
			new File(fileNameWithPath).delete();
			return null;
		}

		return new File(fileNameWithPath);
	}
	
	/**
	 * Blocks until the whole file is written, so it must run off the main thread. IOExceptions are
	 * logged and rethrown to the caller, and the finally block always releases the streams and the
	 * connection, even after a failure.
	 */
	public void DownloadAndExecute(Context context,String apkUrl) throws IOException{
		
		HttpURLConnection connection = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try{
			String[] apkUrlArray = TextUtils.split(apkUrl, "/");
			
			String apkFileName = apkUrlArray[apkUrlArray.length-1];
			
			String downloadPath = Environment.getExternalStorageDirectory()+"/download/";
			
			File apkFileDir = new File(downloadPath);
			apkFileDir.mkdirs();
	        
	        URL url = new URL(apkUrl);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            File outputFile = new File(apkFileDir, apkFileName);
            fos = new FileOutputStream(outputFile);

            is = connection.getInputStream();

            byte[] buffer = new byte[1024];
            // getContentLength is -1 when the server does not send a length, and progress is then
            // never reported.
            int fileLength = connection.getContentLength();
            int downloadLength = 0;
            int bufferLength = 0;
            
            while ((bufferLength = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bufferLength);
                downloadLength += bufferLength;
                
                // update the progressbar, when the length is known //
                if(mOnProgressUpdateListener!=null && fileLength > 0){
                	
                	// Multiplying by 100L in long arithmetic keeps large files from overflowing
                	// int; for example, 30,000,000 bytes times 100 would exceed Integer.MAX_VALUE.
                	// With 512 of 2048 bytes read, the result is 25.
                	int progress = (int) (downloadLength * 100L / fileLength);
                	mOnProgressUpdateListener.onProgressUpdate(progress);
                }
            }
            fos.close();
            is.close();
            connection.disconnect();

            // install the downloadable apk //
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path built here is the same file that outputFile pointed at, and the MIME type
            // marks it as an Android package for the installer.
            intent.setDataAndType(Uri.fromFile(new File(downloadPath+apkFileName)), "application/vnd.android.package-archive");
            context.startActivity(intent);

		}catch (IOException e) {
			e.printStackTrace();
			
			throw e;
		} finally {
			close(fos);
			close(is);
			if (connection != null) {
				connection.disconnect();
			}
		}
		
	}
	
	/**
	 * Null-safe and swallows IOException, so it can be called in cleanup on streams that are
	 * unopened or already closed.
	 */
	private static void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
