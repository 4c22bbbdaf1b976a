/*
 * Downloads the user's selected sound files over HTTP from Const.SOUND_URL as a background task
 * with a progress dialog. onPreExecute shows a dialog that cannot be cancelled and sums the sizes
 * of the checked entries. doInBackground then fetches each checked entry in turn into a temp file
 * in the music directory and renames it to its own name. Progress is the running byte count over
 * all files as a percentage of that sum. When every file succeeds, the home screen opens and the
 * calling activity finishes; otherwise the dialog just closes.
 */
package com.garravan.android.ambiscience.puresleeplite.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.garravan.android.ambiscience.puresleeplite.app.HomeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownloadFTP extends AsyncTask<Void,Integer, Integer>{
	private ProgressDialog mProgressDialog;
	private List<DataModel> listModel;
	private Context context;
	public FileOutputStream fos = null;
	private Activity activity;
	/**
	 * Sum of the checked entries' sizes, set in onPreExecute and used as the progress denominator.
	 */
	private Long lngTotalSize = 0L; //total File Size
	/**
	 * Bytes of files already downloaded in full, so the percentage keeps rising across files
	 * instead of restarting at zero.
	 */
	private long lngHoldData = 0; //total Downloading Bytes

	public DownloadFTP(Context cx,List<DataModel> listModel,Activity activity){
		this.context=cx;
		this.listModel=listModel;
		this.activity=activity;
	}
	   @Override
	    protected void onPreExecute() {

	        mProgressDialog = new ProgressDialog(context);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        
	        mProgressDialog.setTitle("Downloading......");
	        mProgressDialog.setCancelable(false);	
	        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  					
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) { // consume the Search key
					boolean flag = false;
	       	     	if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
		       	     	System.out.println(" [ SEARCH CALLED INSIDE DOWLOADING ]");
		       	     	flag = true;
		       	     }		
	       	     return flag;
			}				
        });
	      mProgressDialog.show();

	      /**
		    * ::::::::::::  CALCULATING TOTAL SIZE OF SELECTED FILE ::::::::::
		    */
			
						for(DataModel i :listModel){
							if(i.isBoolChecked()){
							// A checked entry with a null size throws here while unboxing.
							lngTotalSize = lngTotalSize + i.getLngSize();							 
							}			  	    
						}		
		System.out.println("[	SUM OF FILE SIZE  : ["+lngTotalSize+"] bytes] ");
	    }  
	
		@Override
		protected Integer doInBackground(Void... params) {
			int errorNo=0;
			try {
				for(DataModel i :listModel){
					if(i.isBoolChecked()){
						System.out.println("[FILE NAME : "+i.getStrName()+"]");
						System.out.println("[FILE SIZE : "+i.getLngSize()+"]");
						System.out.println("[FILE CHECKED : "+i.isBoolChecked()+"]");
						// Unsafe names are skipped without setting the error code.
						if(!isPlainFileName(i.getStrName())){
							System.out.println("[Skipping file name " + i.getStrName() + "]");
							continue;
						}
						boolean boolDone=downloadSoundFile(Const.SOUND_URL, Const.DATA_MUSIC,i.getStrName(),i.getLngSize().intValue());
						if(boolDone){
							// Every download writes to the same temp.wav, so this rename must
							// happen before the next download overwrites it.
							File file = new File(Const.DATA_MUSIC+"/"+"temp.wav");
						    File to = new File(Const.DATA_MUSIC+"/"+i.getStrName());
						    file.renameTo(to);
						} else {
							// One failed file marks the whole run failed, but later files are
							// still downloaded.
							errorNo=-1;
						}
						System.out.println("[Download Complete " + boolDone + " ,"+ i.getStrName() +"]");
					}
				}
			} catch (Exception e) {
				errorNo=-1;
				Log.error("DownloadFTP", e.toString());
			}
			
			return errorNo;

		}     
		@Override
	    protected void onPostExecute(Integer result) {
			mProgressDialog.dismiss();
	        // 0 only when no checked file failed and nothing threw.
	        if (result == 0) { 
	        	context.startActivity(new Intent(context,HomeView.class));
				activity.finish();
	        }
	        else if(result==-1){
	        	System.out.println("[Unable to download sound file ]");
	        }
	}
		
	@Override
	protected void onProgressUpdate(Integer... values) {
        // values[0] is a percentage from 0 to 100, which matches the dialog's default maximum of
        // 100.
        mProgressDialog.setProgress(values[0]);	
        
    }
	
	private static boolean isPlainFileName(String strName) {
		return strName != null && strName.length() > 0
				&& !strName.equals(".") && !strName.equals("..")
				&& strName.indexOf('/') == -1 && strName.indexOf(File.separatorChar) == -1;
	}

	  /* ::::::::::::::::::: DOWNLOAD SOUND FILE :::::::::::::::::::::::::: */
	public boolean downloadSoundFile(String strSource,String strDestination,String strFileName,int intLength ){
	      // Returns true only when the server answers 200 and the copy finishes without an
	      // exception; any other code returns false without creating temp.wav.
	      boolean boolDone = false;
		  long total = 0;
		  HttpURLConnection conn = null;
		  InputStream is = null;
		  FileOutputStream fos = null;
		  try {
			  URL url = new URL(strSource+strFileName);
			  System.out.println("[ URL CONNECTION ][ "+url+" ]");
			  conn = (HttpURLConnection)url.openConnection();
			  if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				  boolDone = true;
				  conn.connect();
				  // Is -1 when the server sends no length; it is only logged and never used in the
				  // progress math.
				  int totalSize = conn.getContentLength(); // getting  size of file
				  System.out.println(" [ getContentLength of File ]"+ Formatter.formatShortFileSize(context, totalSize));
				  is = conn.getInputStream();
				  System.out.println("total Size : " + totalSize);
				  System.out.println("File Destination "+strDestination+ "/" +"temp.wav");
				  fos = new FileOutputStream(strDestination+ "/" +"temp.wav");
				  byte[] buffer = new byte[2048];
				  int len = 0;
				  while((len = is.read(buffer)) != -1){
					  fos.write(buffer,0,len);
					  total = total + len;
					  // Example: sizes summing to 10,000,000, earlier files 4,000,000, and
					  // 1,000,000 read of this one give (1,000,000 + 4,000,000) * 100 / 10,000,000
					  // = 50. The arithmetic runs in long before the cast, so large totals do not
					  // overflow int.
					  publishProgress((int) ((total+lngHoldData)*100/lngTotalSize));
				  }
				  // Reached only after a full copy, so a file that fails partway adds nothing to
				  // the running total.
				  lngHoldData = lngHoldData + total;
				  System.out.println("[ TOTAL DOWNLOAD HOLD BYTES ] ["+lngHoldData +"]");
			  }
		  } catch (Exception e) {
			  boolDone = false;
			  Log.error("DownloadFTP, downloadSoundFile ",e);
		  } finally {
			  if (conn != null) {
				  conn.disconnect();
			  }
			  if (is != null) {
				  try {
					  is.close();
				  } catch (Exception e) {
				  }
			  }
			  if (fos != null) {
				  try {
					  fos.close();
				  } catch (Exception e) {

				  }
			  }
		}
		return boolDone;
   }
}
