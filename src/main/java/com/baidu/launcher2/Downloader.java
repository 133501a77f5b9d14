/*
 * Downloads one URL into a file under the external storage directory on an AsyncTask, reporting
 * percent progress and a success flag to an optional listener on the UI thread. Each call to
 * download creates a fresh task, so cancel and getmTaskSize only concern the latest one, and
 * cancel needs download to have been called first. A non-OK response, an I/O error or a
 * cancellation all yield false.
 */
package com.baidu.launcher2;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
   
	private OnDownloadListener mListener;
	private DownloadTask mDownloadTask;
	private double mTaskSize;
	interface OnDownloadListener{
		void onProgressUpdate(int progress);
		void onFinish(Boolean result);
	}
	
	public void setOnDownloadListener(OnDownloadListener l){
		mListener = l;
	}
	
	public boolean cancel(boolean mayInterruptIfRunning){
		return mDownloadTask.cancel(mayInterruptIfRunning);
	}
	
	/**
	 * Arguments are the URL, a directory relative to the external storage root (created if
	 * missing), and the file name, which replaces any existing file.
	 */
	public void download(String httpurl,String path,String filename){
		mDownloadTask = new DownloadTask();
		mDownloadTask.execute(httpurl,path,filename);
	}
	
    public class  DownloadTask  extends AsyncTask<String,Integer,Boolean> {
		
		@Override
		protected  Boolean doInBackground(String ...params){
			HttpURLConnection connection=null;
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				URL url=new URL(params[0]);
				connection=(HttpURLConnection)url.openConnection();
				if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK){
					return false;
				}
				
				File path = new File(Environment.getExternalStorageDirectory()+File.separator+params[1]);
				
				if(!path.exists()){
					path.mkdirs();
				}
				File file = new File(path,params[2]);
				if(file.exists()){
					file.delete();
				}
				
				int len;
				byte[] data =new byte[1024];
				in=new BufferedInputStream(connection.getInputStream());
				out = new BufferedOutputStream(new FileOutputStream(file));
				// getContentLength is -1 when the server gives no length, so mTaskSize can be -1
				// and progress then stays 0 until the final 100.
				double total = connection.getContentLength();
				mTaskSize = total;
				double sum=0;
				int progress=0;
				while ((len=in.read(data))!=-1) {
					// Cancellation is checked once per chunk of up to 1024 bytes and leaves the
					// partly written file in place.
					if(isCancelled()){
						return false;
					}
					out.write(data, 0, len);
					sum+=len;
					// For example, 512 of 2048 bytes read gives 25; an unknown length (-1) gives 0.
					progress=total>0?(int)(sum/total*100):0;
					
					publishProgress(progress);
				}
				out.close();
				publishProgress(100);
				return true;
			} catch (MalformedURLException e) {
				return false;
			} catch(IOException ex){
				return false;
			}finally{
				if(connection != null){
					connection.disconnect();
				}
				try {
					if(in != null){
						in.close();
					}
					if(out!=null){
						out.flush();
						out.close();
					}
				} catch (IOException e) {
				}
				
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			if(mListener != null){
				mListener.onFinish(result);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer...values){
			if(mListener != null){
				mListener.onProgressUpdate(values[0]);
			}
		}
	}
    
	public double getmTaskSize() {
		return mTaskSize;
	}
	

}
