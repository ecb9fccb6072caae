package com.ralvoria.mobileportal.lib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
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
	
	public interface OnProgressUpdateListener extends EventListener {
		void onProgressUpdate(int percentageDownloaded);
	}

	OnProgressUpdateListener mOnProgressUpdateListener;
	
	public void setOnProgressUpdateListener(OnProgressUpdateListener listener){
		mOnProgressUpdateListener = listener;
	}
	
	public  File Download(String fileUrl, String fileNameWithPath) {
		
		if (TextUtils.isEmpty(fileNameWithPath)) {

		} else {

			File file = new File(fileNameWithPath);

			// already downloaded
			if (file.exists()) {
				return new File(fileNameWithPath);
			}
		}

		try {
			File filePath = new File(new File(fileNameWithPath)
					.getParent());
			filePath.mkdirs();
			URL url = new URL(fileUrl);

			URLConnection conexion = url.openConnection();
			conexion.connect();

			// downlod the file
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(fileNameWithPath);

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
		}

		return new File(fileNameWithPath);
	}
	
	public void DownloadAndExecute(Context context,String apkUrl) throws IOException{
		
		try{
			String[] apkUrlArray = TextUtils.split(apkUrl, "/");
			
			String apkFileName = apkUrlArray[apkUrlArray.length-1];
			
			String downloadPath = Environment.getExternalStorageDirectory()+"/download/";
			
			File apkFileDir = new File(downloadPath);
			apkFileDir.mkdirs();
	        
	        URL url = new URL(apkUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            File outputFile = new File(apkFileDir, apkFileName);
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int fileLength = connection.getContentLength();
            int downloadLength = 0;
            int bufferLength = 0;
            
            while ((bufferLength = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bufferLength);
                downloadLength += bufferLength;
                
                // update the progressbar //
                int progress = (int) (downloadLength * 100L / fileLength);
                
                if(mOnProgressUpdateListener!=null){
                	
                	mOnProgressUpdateListener.onProgressUpdate(progress);
                }
            }
            fos.close();
            is.close();
            connection.disconnect();

            // install the downloadable apk //
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(downloadPath+apkFileName)), "application/vnd.android.package-archive");
            context.startActivity(intent);

		}catch (IOException e) {
			e.printStackTrace();
			
			throw e;
		}
		
	}
	
}
