/*
 * Holds one category entry as five public strings and flattens them into a Parcel so it can travel
 * in an Intent. The CREATOR rebuilds the entry by reading the strings back.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类信息（综合包的分类导航），可通过Intent传递
 */
public class ClassInfo implements Parcelable {
	public String id;
	public String classid;
	public String name;
	public String classkeyid;
	public String keyid;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getClasskeyid() {
		return classkeyid;
	}
	public String getKeyid() {
		return keyid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay id, classid, name, classkeyid, keyid, because createFromParcel
		// reads by position; changing one side only would shift every later field.
		dest.writeString(id);
		dest.writeString(classid);
		dest.writeString(name);
		dest.writeString(classkeyid);
		dest.writeString(keyid);
	}

	public static final Parcelable.Creator<ClassInfo> CREATOR = new Parcelable.Creator<ClassInfo>() {
		@Override
		public ClassInfo createFromParcel(Parcel source) {
			ClassInfo info = new ClassInfo();
			info.id = source.readString();
			info.classid = source.readString();
			info.name = source.readString();
			info.classkeyid = source.readString();
			info.keyid = source.readString();
			return info;
		}

		@Override
		public ClassInfo[] newArray(int size) {
			return new ClassInfo[size];
		}
	};
}
