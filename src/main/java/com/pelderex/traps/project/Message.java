/*
 * Holds one chat message's id, date, type, text and image name, and parses a list of them from a
 * delimited string. getListMessage splits the input into records and fields with Utils, decodes
 * the text, and fills instances through the setters; view logs each field.
 */
package com.pelderex.traps.project;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pelderex.traps.utils.LogUtils;
import com.pelderex.traps.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class Message {

	private static final String TAG = LogUtils.makeLogTag(Message.class);
	private int ID;
	private String date;
	private int type;
	private String message;
	private String name_image;
	
	public Message() {
	}
	
	public void setID(int p_id) {
		ID = p_id;
	}
	
	public int getID() {
		return ID;
	}
	
	public void setDate(String p_date) {
		date = p_date;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setType(int p_type) {
		type = p_type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setMessage(String p_message){
		message = p_message;
	}
	
	public String getMessage(){
		return message;
	}
	public void setName_image(String p_name_image){
		name_image = p_name_image;
	}
	
	public String getName_image(){
		return name_image;
	}
	
	public void view(){
		Log.i(TAG+" ID:", String.valueOf(getID()));
		Log.i(TAG+" type:", String.valueOf(getType()));
		Log.i(TAG+" date:", getDate());
		Log.i(TAG+" message:", getMessage());
		Log.i(TAG+" name image:", getName_image());
	}
	
	public static ArrayList<Message> getListMessage(String data) {
        String[] st1, st2;
        ArrayList<Message> messageList = new ArrayList<Message>();
        
	    //date+type+message+name_image+ID|
	    //date+type+message+name_image+|
        
        st1 = Utils.getArrayInput(data, 1);
	    
	    // i counts pieces from 1, so the first piece is always skipped whatever it contains.
	    int i = 1;
	    String sms = null;
	    for (String st : st1) {
  			if (i > 1 && !"".equals(st)) {
  				st2 = Utils.getArrayInput(st, 2);
  				
  				if (st2.length == 5) {
  					Message obj = new Message();
		    		
  					obj.setDate(st2[0]); //p_date
  					
		    		// A non-numeric type throws NumberFormatException, which ends parsing of the
		    		// whole list.
		    		obj.setType(Integer.valueOf(st2[1])); //p_type
		    		
		    		String s = Utils.convertString(st2[2], 4);
		    		// If decoding throws, sms keeps the previous record's text, or null for the
		    		// first record.
		    		try {
		    			sms = Utils.getTextBase64(s);
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, "Not support encoding.");
					}
		    		obj.setMessage(sms); //p_message
		    		
		    		obj.setName_image(st2[3].trim()); //p_name_image
		    		
		    		// A blank ID leaves ID at zero; a non-blank, non-numeric one throws
		    		// NumberFormatException.
		    		if(!st2[4].trim().isEmpty()){
					    obj.setID(Integer.valueOf(st2[4].trim())); //p_id
		    		}
		    		
		    		messageList.add(obj);
  				}
  			}
            i++;
        }
        
        return messageList;
	    }
}
