/*
 * Describes one recommended item, with its name, image, playback URL, category type and action
 * details, and parcels it for passing between Android components. RecommendAdapter uses the type
 * field as the marker drawable's level. writeToParcel and CREATOR share one fixed field order,
 * which mixes string and int fields.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RecommendBean implements Parcelable {

	/**
	 * Values for type. RecommendAdapter passes type straight through as a drawable level, so these
	 * numbers are what the marker drawable receives.
	 */
	public static final int TYPE_VIDEO_PACKAGE = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_GRAPHIC = 2;
	public static final int TYPE_GOODS = 3;
	public static final int TYPE_APP = 4;
	public static final int TYPE_AD = 5;
	public static final int TYPE_VIDEO = 6;
	
	public String id;
	public String imageUrl;
	public String name;
	public String playUrl;
	public int type;// 0.视频包、1.音频, 2.图文，3.商品，4.App, 5.广告, 6.视频
	public String appPackName;
	public String action;
	public int urlType;
	/**
	 * Defaults to "0" and is parceled as a string.
	 */
	public String isBuy="0";
	/**
	 * Null by default, and it stays null through writeBundle and readBundle.
	 */
	public Bundle bundle=null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel exactly, including where the two int fields sit
		// among the strings. A mismatch shifts every later read.
		dest.writeString(id);
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(playUrl);
		dest.writeInt(type);
		dest.writeString(appPackName);
		dest.writeString(action);
		dest.writeInt(urlType);
		dest.writeString(isBuy);
		dest.writeBundle(bundle);
	}
	public static final Parcelable.Creator<RecommendBean> CREATOR = new Parcelable.Creator<RecommendBean>() {  
	    
        public RecommendBean createFromParcel(Parcel source) {  
        	RecommendBean vacItem = new RecommendBean();  
        	vacItem.id = source.readString();
        	vacItem.imageUrl = source.readString();
        	vacItem.name = source.readString();
        	vacItem.playUrl = source.readString();
        	vacItem.type = source.readInt();
        	vacItem.appPackName = source.readString();
        	vacItem.action = source.readString();
        	vacItem.urlType = source.readInt();
        	vacItem.isBuy= source.readString();
        	// Reads the bundle with the class loader that loaded Bundle, mirroring the final
        	// writeBundle call.
        	vacItem.bundle = source.readBundle(Bundle.class.getClassLoader());
            return vacItem;  
        }  
          
        public RecommendBean[] newArray(int size) {  
            return new RecommendBean[size];  
        }  
    } ;
}
