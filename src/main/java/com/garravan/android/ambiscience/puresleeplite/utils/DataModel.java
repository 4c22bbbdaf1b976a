/*
 * Holds one downloadable sound: its file name, its size in bytes from the server listing, and
 * whether the user selected it. Both constructors start it unchecked, and the size stays null
 * until set.
 */
package com.garravan.android.ambiscience.puresleeplite.utils;

public class DataModel {
	private String  strName;
	private boolean boolChecked;
	/**
	 * DownloadFTP unboxes this for checked entries, so every checked entry needs a size.
	 */
	private Long  lngSize;
	public DataModel(String strName){
		this.strName=strName;
		this.boolChecked=false;
	}
	
	public DataModel(){
		this.boolChecked=false;
	}
	
	public String getStrName() {
		return strName;
	}



	public void setStrName(String strName) {
		this.strName = strName;
	}



	public boolean isBoolChecked() {
		return boolChecked;
	}



	public void setBoolChecked(boolean boolChecked) {
		this.boolChecked = boolChecked;
	}

	public Long getLngSize() {
		return lngSize;
	}

	public void setLngSize(Long lngSize) {
		this.lngSize = lngSize;
	}
	
	
}
