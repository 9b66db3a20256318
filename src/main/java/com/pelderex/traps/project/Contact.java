/*
 * Holds one contact's id, name, avatar name, status text, friend state and unread message count,
 * and builds lists of them from a delimited server string. getListContact checks the
 * four-character action prefix, splits the rest into records and fields with Utils, decodes name
 * and status, and fills Contact objects through the setters. setCleanAvatar walks the same format
 * and writes it back with each avatar field blanked. The Parcelable members write and read the six
 * scalar fields in one fixed order.
 */
package com.pelderex.traps.project;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelderex.traps.utils.LogUtils;
import com.pelderex.traps.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Contact implements Parcelable {
	
	private static final String TAG = LogUtils.makeLogTag(Contact.class);
	
	private String user_id;
	private String user_name;
	private String user_avatar;
	private String user_state;
	private int user_amount_message;
	private int user_friend_state;
	/**
	 * Loaded image for this contact; it is not written to the Parcel, so it is null after
	 * createFromParcel.
	 */
	private Drawable avatar;
	
	/**
	 * The Context argument is not stored or used; fields start as null strings and zero ints.
	 */
	public Contact(Context c) {
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match readFromParcel exactly, including friend state before the message
		// count.
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeString(user_avatar);
		dest.writeString(user_state);
		dest.writeInt(user_friend_state);
		dest.writeInt(user_amount_message);
	}
	
	public static final Parcelable.Creator<Contact> CREATOR = new Creator<Contact>() {
		
		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
		
		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}
	};
	
	private Contact(Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		user_id = in.readString();
		user_name = in.readString();
		user_avatar = in.readString();
		user_state = in.readString();
		user_friend_state = in.readInt();
		user_amount_message = in.readInt();
	}
	
	public void setUser_id(String p_id){
		user_id = p_id;
	}
	
	public String getUser_id(){
		return user_id;
	}
	
	public void setUser_name(String p_name){
		user_name = p_name;
	}
	
	public String getUser_name(){
		return user_name;
	}
	
	public void setUser_avatar(String p_avatar){
		user_avatar = p_avatar;
	}
	
	public String getUser_avatar(){
		return user_avatar;
	}
	
	public void setUser_state(String p_state){
		user_state = p_state;
	}
	
	public String getUser_state(){
		return user_state;
	}
	
	public void setUser_friend_state(int p_state){
		user_friend_state = p_state;
	}
	
	public int getUser_friend_state(){
		return user_friend_state;
	}
	
	public void setUser_amount_message(int p_amount_message){
		user_amount_message = p_amount_message;
	}
	
	public int getUser_amount_message(){
		return user_amount_message;
	}
	
	public void setAvatar(Drawable drawable) {
		avatar = drawable;
	}
	
	public Drawable getAvatar() {
		return avatar;
	}
	
	/**
	 * Returns an empty list when the first four characters are "none", when no pieces are found,
	 * or when Utils.getResponse reports NONE. data must hold at least four characters, or
	 * substring throws StringIndexOutOfBoundsException.
	 */
	public static ArrayList<Contact> getListContact(String data, Context c){
		int sizeST = 0;
        int response = 0;
        String[] st1, st2;
        String action;
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        
        // each record: id, user_name, avatar, state, user_friend_state, amount message
        
        action = data.substring(0, 4);
    	if(!action.contentEquals("none")) {
    		// Drops three characters, so the fourth character read into action stays at the start
    		// of the text that is split.
    		data = data.substring(3);
    		
		    st1 = Utils.getArrayInput(data, 1);
		    sizeST = st1.length;
		    
		    response = Utils.getResponse(action);
		    if (sizeST > 0 && response != Utils.NONE) {
	            int i = 1;
	            String value = null;
	        	for(String st : st1){
	        		if (i <= sizeST && !"".equals(st)){
            			st2 = Utils.getArrayInput(st, 2);
	                    
            			int sizeST2 = st2.length;
            			
            			// Records whose field count is not exactly six are skipped without
            			// logging.
            			if(sizeST2 == 6){
            	    		Contact obj = new Contact(c);
            	    		
            	    		String id = st2[0].trim();
            				// A six-character id loses its first character, e.g. "A12345" becomes
            				// "12345"; other lengths are kept as trimmed.
            				if(id.length() == 6){
            					id = id.substring(1);
            				}
            				obj.setUser_id(id); //p_id
            				
            				// If decoding throws, value keeps what it held before: null for the
            				// first record, otherwise a field left over from the previous record.
            				try {
            					value = Utils.getTextBase64(st2[1].trim()); //p_name
            				} catch (UnsupportedEncodingException e) {
            					Log.e(TAG, "Not supported encoding.");
            				}
            				obj.setUser_name(value);
            				
            				// The avatar name is stored untrimmed; ContactListBaseAdapter trims it
            				// before building the image URL.
            				obj.setUser_avatar(st2[2]); //p_avatar
            				
            				value = st2[3].trim();
            				// Status text goes through Utils.convertString with argument 4 before
            				// Base64 decoding, unlike the name.
            				value = Utils.convertString(value, 4);
            				try {
            					value = Utils.getTextBase64(value); //p_state
            				} catch (UnsupportedEncodingException e) {
            					Log.e(TAG, "Not supported encoding.");
            				}
            				obj.setUser_state(value);
            				
            				value = st2[4].trim();
		    				// A non-numeric friend state or message count leaves that field at its
		    				// default of zero.
		    				if (Utils.isNumber(value)) {
		    					obj.setUser_friend_state(Integer.valueOf(value)); //p_state_friend
		    				} else {
		    					Log.i(TAG, "Not is numeric user friend state");
		    				}
		    				
		    				value = st2[5].trim();
		    				if (Utils.isNumber(value)) {
		    					obj.setUser_amount_message(Integer.valueOf(value)); //p_amount_message
		    				}
		    				
		    				contactList.add(obj);
            			}
	        		}
	        		i++;
            	}
		    }
    	}
		return contactList;
	}
	
	/**
	 * Returns data unchanged when it starts with "none". Otherwise the output starts with the
	 * first three characters, followed by each record rewritten field by field with the avatar
	 * replaced.
	 */
	public static String setCleanAvatar(String data){
		int sizeST = 0;
        int response = 0;
        String[] st1, st2;
        String action;
        String newData;
        
        // rebuilds the contact list data with the avatar field blanked
        
        action = data.substring(0, 4);
    	if(!action.contentEquals("none")) {
    		
    		// The three-character prefix is kept, and the records are read after it.
    		newData = data.substring(0, 3);
    		data = data.substring(3);
    		
		    st1 = Utils.getArrayInput(data, 1);
		    sizeST = st1.length;
		    
		    response = Utils.getResponse(action);
		    if (sizeST > 0 && response != Utils.NONE) {
	            int i = 1;
	            String value = null;
	        	for(String st : st1){
	        		if (i <= sizeST && !"".equals(st)){
            			st2 = Utils.getArrayInput(st, 2);
	                    
            			int sizeST2 = st2.length;
            			
            			if(sizeST2 == 6){
            	    		
            	    		value = st2[0].trim();
            				// Every kept field is followed by the same separator literal; id and
            				// name are written raw, without the decoding getListContact applies.
            				newData += value+"\u00c2\u00b2|";
            				
            				value = st2[1].trim(); //p_name
            				newData += value+"\u00c2\u00b2|";
            				
            				// The avatar becomes a single space, so each record still has six
            				// fields.
            				newData += " \u00c2\u00b2|";
            				
            				value = st2[3].trim();
            				newData += value+"\u00c2\u00b2|";
            				
            				value = st2[4].trim();
            				newData += value+"\u00c2\u00b2|";
            				
		    				value = st2[5].trim();
		    				newData += value+"\u00c2\u00b2|";
            			}
	        		} if (i <= sizeST){
	        			newData += "\u00c2\u00b3|";
	        		}
	        		i++;
            	}
		    	// When there are no pieces, or the response is NONE, only the three-character prefix
		    	// is returned.
		    	return newData;
		    }
    	} else {
    		newData = data;
    	}
        return newData;
	}

}
