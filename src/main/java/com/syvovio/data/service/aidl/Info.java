/*
 * Holds one displayable entry: title, description, image URL and size, and link type, code and
 * URL. It is flattened for Binder transfer as one string array. writeToParcel and CREATOR must
 * agree on the array layout. The Intent field is not part of that layout, so it has to travel
 * separately.
 */
package com.syvovio.data.service.aidl;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class Info implements Parcelable {
	public static Parcelable.Creator<Info> CREATOR = new Parcelable.Creator<Info>() {
		@Override
		public Info createFromParcel(Parcel source) {
			String[] parcel_source = source.readStringArray();
			// The array layout from writeToParcel is 0 title, 1 description, 2 imageUrl, 3
			// link_code, 4 link_type, 5 link_url, 6 width, 7 height. Index 4 is passed as
			// link_type, and index 3 is set on its own.
			Info info = new Info(parcel_source[0],parcel_source[1],parcel_source[2],parcel_source[4]);
			info.setLink_code(parcel_source[3]);
			info.setLink_url(parcel_source[5]);
			// The sizes were written with String.valueOf, so parseInt restores them; an array with
			// fewer than eight entries, or text that is not a number, throws here.
			info.setImageSize(Integer.parseInt(parcel_source[6]), Integer.parseInt(parcel_source[7]));
			return info;
		}
		
		@Override
		public Info[] newArray(int size) {
			return new Info[size];
		}
	};
	
	public static final String LINK_TYPE_SERVICE = "startService";
	public static final String LINK_TYPE_ACTIVITY = "startActivity";
	public static final String LINK_TYPE_BROADCAST = "sendBroadcast";
	
	private String title = null;
	private String imageUrl = null;
	/**
	 * The default image size is 230 by 350, and it stays whenever setImageSize receives 0 for that
	 * side.
	 */
	private int image_width = 230;
	private int image_height = 350;
	private String description = null;
	private String link_type = LINK_TYPE_ACTIVITY;
	private Intent intent = null;
	private String link_url;
	private String link_code = null;
	
	public Info() {
	}
	
	public Info(String title, String description, String imageUrl, String link_type) {
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		this.link_type = link_type;
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getLink_type() {
		return link_type;
	}
	
	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}
	
	public String getLink_url() {
		return link_url;
	}
	
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	
	public String getLink_code() {
		return link_code;
	}
	
	public void setLink_code(String link_code) {
		this.link_code = link_code;
	}
	
	/**
	 * A zero argument leaves that dimension unchanged, so setImageSize(0, 400) gives 230 by 400.
	 */
	public void setImageSize(int width, int height) {
		if(width != 0) {
			this.image_width = width;
		}
		if(height != 0) {
			this.image_height = height;
		}
	}
	
	public Intent getIntent() {
		return intent;
	}
	
	/**
	 * The argument is cast, so anything other than an Intent or null throws ClassCastException.
	 */
	public void setIntent(Object object) {
		this.intent = (Intent) object;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		final String[] val = {title,description,imageUrl,link_code,link_type,link_url,String.valueOf(image_width),String.valueOf(image_height)};
		dest.writeStringArray(val);
	}
}
