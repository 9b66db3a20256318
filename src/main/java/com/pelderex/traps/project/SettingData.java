/*
 * Holds one settings row (label, value, caption, image name, an option flag and a type) and passes
 * it between components as a Parcelable. The option field doubles as a check state, read by
 * getChecked and flipped by setChecked.
 */
package com.pelderex.traps.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelderex.traps.utils.LogUtils;

public class SettingData implements Parcelable {

	private static final String TAG = LogUtils.makeLogTag(SettingData.class);
	
	private String label;
	private String value;
	private String valueCaption;
	private String image;
	/**
	 * Serves as the check state when it is 0 or 1; setOption accepts any int.
	 */
	private int option;
	private int type;

	public SettingData() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match readFromParcel: four strings, then option, then type.
		dest.writeString(label);
		dest.writeString(value);
		dest.writeString(valueCaption);
		dest.writeString(image);
		dest.writeInt(option);
		dest.writeInt(type);
	}
	
	public static final Parcelable.Creator<SettingData> CREATOR = new Creator<SettingData>() {
		
		@Override
		public SettingData[] newArray(int size) {
			return new SettingData[size];
		}
		
		@Override
		public SettingData createFromParcel(Parcel source) {
			return new SettingData(source);
		}
	};
	
	private SettingData(Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		label = in.readString();
		value = in.readString();
		valueCaption = in.readString();
		image = in.readString();
		option = in.readInt();
		type = in.readInt();
	}
	
	public void setLabel(String p_label){	
		label = p_label;
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setValue(String p_value){
		value = p_value;
	}
	
	public String getValue(){
		return value;
	}
	
	public void setValueCaption(String p_valueCaption){
		valueCaption = p_valueCaption;
	}
	
	public String getValueCaption(){
		return valueCaption;
	}
	
	public void setImage(String p_image){
		image = p_image;
	}
	
	public String getImage(){
		return image;
	}
	
	public void setOption(int p_option){	
		option = p_option;
	}
	
	/**
	 * Flips option between 0 and 1; any other value, e.g. 2, is left unchanged.
	 */
	public void setChecked(){	
		if (option == 1) {
			option = 0;
		} else if (option == 0) {
			option = 1;
		}
	}
	
	/**
	 * True only when option is 1, so option 2 reads as unchecked.
	 */
	public boolean getChecked(){	
		boolean check = false;
		if (option == 1) {
			check = true;
		}
		return check;
	}
	
	public int getOption(){
		return option;
	}
	
	public void setType(int p_type){	
		type = p_type;
	}
	
	public int getType(){
		return type;
	}

}
