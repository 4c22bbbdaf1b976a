/*
 * Wraps an Apache Commons Net FTP client to list and fetch sound files from one fixed server
 * directory. getFTPConn must run first: it connects, enters passive mode, logs in and records in
 * isDirChanged whether moving into the sound directory worked. Most listing methods check the
 * connection and that flag before listing. Listings drop names already held locally, directories
 * and the end chime file. downloadFile copies one remote file into a local directory, and
 * releaseConnection logs out and disconnects. Failures come back as codes, null or false, never as
 * exceptions.
 */
package com.garravan.android.ambiscience.puresleeplite.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class AmbiFTPClient extends FTPClient{
	/**
	 * Set only by getFTPConn; wavFileNameList, getFTPFiles and arrayLstFileName list nothing while
	 * it is false.
	 */
	public boolean isDirChanged=false;
	/**
	 * Holds the stream of the latest downloadFile call, which closes it in its finally block.
	 */
	public FileOutputStream fos = null;
      
      public int getFTPConn(){
         //Connect to the server  
          int errorNo =0;
         try {
			  connect(InetAddress.getByName(Const.FTP_URL));
			  enterLocalPassiveMode();  
		      boolean boolLogin=login(Const.FTP_USER, Const.FTP_PASSWORD); 
		      isDirChanged=changeWorkingDirectory(Const.FTP_WAV_PATH);
		      
		    if (boolLogin) {
		    	
		    System.out.println("Connecting to host "+InetAddress.getByName(Const.FTP_URL));
		    System.out.println("User "+Const.FTP_USER+" login OK");  
		    }else{
		    	errorNo=201;
		    }
           }
         catch (Exception e) {
        	 errorNo=401;
				e.printStackTrace();
		
		}
		return errorNo;
      }
    
    
    /**
     * Returns null when not connected, when the directory change failed, or on any exception,
     * including a null strExistingFile. Example: local {a.wav}, remote {a.wav, b.wav,
     * endchime.wav, folder} gives {b.wav}.
     */
    public String[] wavFileNameList(String[] strExistingFile){
    	String[] strWavList=null;
    	 ArrayList<String> newFileList = new ArrayList<String>();
    	 try {
    		 System.out.println("\t[ File Name List Called ]\t");
    		 if(isConnected()){
    			 System.out.println("[ Ftp Connection Done ] "+isConnected());
    			 if(isDirChanged){
    				 System.out.println(" [Changed Directory ] "+isDirChanged );
    				 for(String strExist:strExistingFile){
    					 System.out.println(" [ Existing File Name ] :"+strExist);
    				 }
    				 FTPFile[] ftpfile=listFiles();    				 
    				 List<String> existingFileList=Arrays.asList(strExistingFile);
    				 for (int j=0;j < ftpfile.length;j++){
    					  // indexOf returns -1 only when no local name is exactly equal, matching
    					  // case, to the remote one.
    					  if(existingFileList.indexOf(ftpfile[j].getName())==-1){
    						  System.out.println("[ Available File Name ] "+ftpfile[j].getName());
    						  if(!ftpfile[j].isDirectory() && !ftpfile[j].getName().equals("endchime.wav")){ /* skip directories and the end chime */
    						      newFileList.add(ftpfile[j].getName());
    						  }
    					  }
    				 }
    				 strWavList = new String[newFileList.size()];
    				 newFileList.toArray(strWavList);
    				 return strWavList;
    			 }
    		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return strWavList;
    }
    
    /**
     * Returns 0, including when there is no connection and nothing is done, or -1 if logout or
     * disconnect throws.
     */
    public int releaseConnection(){
    	int errorNo=0;
    	try {
    		if(isConnected()){
    			  System.out.println("ReleaseConnection is Connected ::"+isConnected());
    				// A rejected logout is tried once more, and the second result is ignored.
    				if(!logout()){
    				logout();
    				}
    				disconnect();
    				System.out.println(" ****************  Now ReleaseConnection  ***************** ");    				
		        }
		}catch (Exception e) {
			errorNo=-1;
			e.printStackTrace();
		}
    	return errorNo;
    }
    
    /**
     * Does not check the connection or isDirChanged. Sizes follow the server's listing order, not
     * the order of strCurrentFileName, and names missing on the server add no entry.
     */
    public Long[] getFileSize(String[] strCurrentFileName){
    	Long[] lngFileSize=null;
    	ArrayList<Long> fileSizeList = new ArrayList<Long>();
    	try {
    		FTPFile[] ftpfiles=listFiles();
    		List<String> currentFileList=Arrays.asList(strCurrentFileName);
    		for (int j=0;j < ftpfiles.length;j++){
    			if(currentFileList.indexOf(ftpfiles[j].getName())!=-1){
    				System.out.println("[ Available File Size ] "+ftpfiles[j].getSize());
    				fileSizeList.add(ftpfiles[j].getSize());
    			}
    		}
    		lngFileSize = new Long[fileSizeList.size()];
    		fileSizeList.toArray(lngFileSize);
    		return lngFileSize;
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return lngFileSize;
    }
    
    /**
     * Returns null when not connected or when the directory change failed.
     */
    public FTPFile[] getFTPFiles(){
    	FTPFile[] ftpFiles = null;
    	try {
    		if(isConnected()){												
				if (isDirChanged) {
						ftpFiles = listFiles();
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ftpFiles;
    }
    
    /**
     * Returns true only when the transfer ran and completePendingCommand confirmed it. The whole
     * file is buffered in memory before it is written; intLength only sizes the initial buffer.
     */
    public boolean downloadFile(Context context,String strDestination,String strFileName,int intLength){
		 System.out.println("Strat Downloading .....");	   
		 long total = 0;
		 boolean boolDone = false;
		 InputStream is = null; 
		 // Rejects the name before any local file is created or opened.
		 if (!isPlainFileName(strFileName)) {
			 return boolDone;
		 }
		 try {		
					 fos = new FileOutputStream(new File(strDestination,strFileName));
					 ByteArrayOutputStream bos = new ByteArrayOutputStream(intLength);
					 byte[] b = new byte[1024];
					 if(isConnected()){
						 is = retrieveFileStream(strFileName);
						 int byteRead = 0; 
						 while ((byteRead = is.read(b))!= -1){
							 bos.write(b,0,byteRead); 
							 total = total + byteRead;
							 System.out.println("Download Bytes "+total);
						 }	
						 fos.write(bos.toByteArray());
						 is.close();
						 // The stream must be closed before the server's final reply is read, or
						 // the control connection is left waiting.
						 boolDone = completePendingCommand();
					 }
		} catch (Exception e) {							
			e.printStackTrace();
		} finally{
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e) {
	            }
	        }
	        if (fos != null) {
	            try {
	                fos.close();
	            } catch (IOException e) {
	            }
	        }
	        // Any partial or empty local file is removed, so a failed call leaves nothing behind.
	        if (!boolDone) {
	            new File(strDestination,strFileName).delete();
	        }
		 }
	return boolDone;	 
  }		
   /**
    * Accepts only a single path segment: "rain.wav" passes, while "", ".", "..", "a/b" and any
    * name holding the platform separator fail.
    */
   private static boolean isPlainFileName(String strName) {
	   return strName != null && strName.length() > 0
			   && !strName.equals(".") && !strName.equals("..")
			   && strName.indexOf('/') == -1 && strName.indexOf(File.separatorChar) == -1;
   }
   /**
    * Works like wavFileNameList but returns unchecked DataModel entries carrying name and size,
    * and returns an empty list, never null, on failure.
    */
   public ArrayList<DataModel> arrayLstFileName(String[] strExistingFile){
   	ArrayList<DataModel> newFileList = new ArrayList<DataModel>();
	 FTPFile[] ftpFiles;
   	try {
   		 System.out.println("\t[ File Name List Called ]\t");
   		 if(isConnected() && isDirChanged){
   			 System.out.println("[ Ftp Connection Done ] "+isConnected());
   			 System.out.println(" [Changed Directory ] "+isDirChanged );
   			 ftpFiles=listFiles(); 
   			 System.out.println("[ FTP FILE LENGTH  ]"+listFiles().length);
   			 List<String> existingFileList=Arrays.asList(strExistingFile);
   			 for (int j=0;j < ftpFiles.length;j++){
   				if(existingFileList.indexOf(ftpFiles[j].getName())==-1){
   					DataModel dm= new DataModel();
   					if(!ftpFiles[j].isDirectory() && !ftpFiles[j].getName().equals("endchime.wav")){
   						dm.setStrName(ftpFiles[j].getName());
   						dm.setLngSize(ftpFiles[j].getSize());
   						newFileList.add(dm);
   					}
   				}
   			 }
   			 return newFileList;
   		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
   	return newFileList;
   }
}
