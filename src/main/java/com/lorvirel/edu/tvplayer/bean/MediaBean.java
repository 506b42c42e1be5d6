/*
 * Describes one playable media entry and lets it pass between Android components as a Parcel.
 * writeToParcel and CREATOR write and read the fields in one fixed order, and that order is the
 * only link between them.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {
	/**
	 * Values for urlType.
	 */
	public static final int URL_TYPE_VOD = 0;
	public static final int URL_TYPE_HTTP = 1;
	public static final int URL_TYPE_FILE = 2;
	public static final int URL_TYPE_DOD = 3;
	
	public String id;
	public String imageUrl;
	public String name;
	public String playUrl;
	
	public String buyAction;
	public int urlType;//0 vod,1 url, 2 file, 3 dod.
	/**
	 * Defaults to "0" and is parceled as a string.
	 */
	public String isBuy="0";
	public Bundle buyBundle=null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match createFromParcel exactly. A field added on only one side
		// shifts every later read.
		dest.writeString(id);
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(playUrl);
		dest.writeString(buyAction);
		dest.writeInt(urlType);
		dest.writeString(isBuy);
		dest.writeBundle(buyBundle);
	}
	public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {  
	    
        public MediaBean createFromParcel(Parcel source) {  
        	MediaBean vacItem = new MediaBean();  
        	vacItem.id = source.readString();
        	vacItem.imageUrl = source.readString();
        	vacItem.name = source.readString();
        	vacItem.playUrl = source.readString();
        	vacItem.buyAction = source.readString();
        	vacItem.urlType = source.readInt();
        	vacItem.isBuy = source.readString();
        	// Reads the bundle with the class loader that loaded Bundle. A null bundle written by
        	// writeBundle reads back as null.
        	vacItem.buyBundle =  source.readBundle(Bundle.class.getClassLoader());
            return vacItem;  
        }  
          
        public MediaBean[] newArray(int size) {  
            return new MediaBean[size];  
        }  
    } ;
}
