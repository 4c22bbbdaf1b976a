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
	public boolean isDirChanged=false;
	public FileOutputStream fos = null;
      
      public int getFTPConn(){
         //Connect to the server  
          int erroNo =0;
         try {
			  connect(InetAddress.getByName(Const.FTP_URL));
			  enterLocalPassiveMode();  
		      boolean boolLogin=login(Const.FTP_USER, Const.FTP_PASSWORD); 
		      isDirChanged=changeWorkingDirectory(Const.FTP_WAV_PATH);
		      
		    if (boolLogin) {
		    	
		    System.out.println("Connecting to host "+InetAddress.getByName(Const.FTP_URL));
		    System.out.println("User "+Const.FTP_USER+" login OK");  
		    }else{
		    	erroNo=201;
		    }
           }
         catch (Exception e) {
        	 erroNo=401;
				e.printStackTrace();
		
		}
		return erroNo;
      }
    
    
    public String[] wavFileNameList(String[] strExistingFile){
    	String[] strWavList=null;
    	 ArrayList<String> assestNewtList = new ArrayList<String>();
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
    				 List<String> assestExistList=Arrays.asList(strExistingFile);
    				 for (int j=0;j < ftpfile.length;j++){
    					  if(assestExistList.indexOf(ftpfile[j].getName())==-1){
    						  System.out.println("[ Available File Name ] "+ftpfile[j].getName());
    						  if(!ftpfile[j].isDirectory() && !ftpfile[j].getName().equals("endchime.wav")){ /* skip directories and the end chime */
    						      assestNewtList.add(ftpfile[j].getName());
    						  }
    					  }
    				 }
    				 strWavList = new String[assestNewtList.size()];
    				 assestNewtList.toArray(strWavList);
    				 return strWavList;
    			 }
    		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return strWavList;
    }
    
    public int releaseConnection(){
    	int errorNo=0;
    	try {
    		if(isConnected()){
    			  System.out.println("ReleaseConnection is Connected ::"+isConnected());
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
    
    public Long[] getFileSize(String[] strCurrentFileName){
    	Long[] lngFileSoze=null;
    	ArrayList<Long> assestNewtList = new ArrayList<Long>();
    	try {
    		FTPFile[] ftpfiles=listFiles();
    		List<String> assestExistList=Arrays.asList(strCurrentFileName);
    		for (int j=0;j < ftpfiles.length;j++){
    			if(assestExistList.indexOf(ftpfiles[j].getName())!=-1){
    				System.out.println("[ Available File Size ] "+ftpfiles[j].getSize());
    				assestNewtList.add(ftpfiles[j].getSize());
    			}
    		}
    		lngFileSoze = new Long[assestNewtList.size()];
    		assestNewtList.toArray(lngFileSoze);
    		return lngFileSoze;
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return lngFileSoze;
    }
    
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
    
    public boolean downloadFile(Context context,String strDestination,String strFileName,int intLength){
		 System.out.println("Strat Downloading .....");	   
		 long total = 0;
		 boolean boolDone = false;
		 InputStream is = null; 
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
	        if (!boolDone) {
	            new File(strDestination,strFileName).delete();
	        }
		 }
	return boolDone;	 
  }		
   private static boolean isPlainFileName(String strName) {
	   return strName != null && strName.length() > 0
			   && !strName.equals(".") && !strName.equals("..")
			   && strName.indexOf('/') == -1 && strName.indexOf(File.separatorChar) == -1;
   }
   public ArrayList<DataModel> arrayLstFileName(String[] strExistingFile){
   	ArrayList<DataModel> assestNewtList = new ArrayList<DataModel>();
	 FTPFile[] ftpFiles;
   	try {
   		 System.out.println("\t[ File Name List Called ]\t");
   		 if(isConnected() && isDirChanged){
   			 System.out.println("[ Ftp Connection Done ] "+isConnected());
   			 System.out.println(" [Changed Directory ] "+isDirChanged );
   			 ftpFiles=listFiles(); 
   			 System.out.println("[ FTP FILE LENGTH  ]"+listFiles().length);
   			 List<String> assestExistList=Arrays.asList(strExistingFile);
   			 for (int j=0;j < ftpFiles.length;j++){
   				if(assestExistList.indexOf(ftpFiles[j].getName())==-1){
   					DataModel dm= new DataModel();
   					if(!ftpFiles[j].isDirectory() && !ftpFiles[j].getName().equals("endchime.wav")){
   						dm.setStrName(ftpFiles[j].getName());
   						dm.setLngSize(ftpFiles[j].getSize());
   						assestNewtList.add(dm);
   					}
   				}
   			 }
   			 return assestNewtList;
   		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
   	return assestNewtList;
   }
}
