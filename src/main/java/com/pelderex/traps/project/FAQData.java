/*
 * Holds one answer and question pair and parses a list of them from a server string. Parceling
 * writes and reads answer then question, and getListFAQdata fills new instances through the
 * setters.
 */
package com.pelderex.traps.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;

public class FAQData implements Parcelable {
	
	private String answer;
	private String question;
	
	public FAQData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match readFromParcel: answer first, then question.
		dest.writeString(answer);
		dest.writeString(question);
	}
	
	public static final Parcelable.Creator<FAQData> CREATOR = new Creator<FAQData>() {
		
		@Override
		public FAQData[] newArray(int size) {
			return new FAQData[size];
		}
		
		@Override
		public FAQData createFromParcel(Parcel source) {
			return new FAQData(source);
		}
	};
	
	private FAQData(Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		answer = in.readString();
		question = in.readString();
	}
	
	public void setAnswer(String p_answer){
		answer = p_answer;
	}
	
	public String getAnswer(){
		return answer;
	}
	
	public void setQuestion(String p_question){
		question = p_question;
	}
	
	public String getQuestion(){
		return question;
	}
	
	/**
	 * Drops the first three characters, then splits records with Utils.getArrayInput mode 2 and
	 * fields with mode 5. A single piece yields an empty list because sizeST must exceed one; data
	 * shorter than three characters makes substring throw.
	 */
	public static ArrayList<FAQData> getListFAQdata(String data){
        String[] st1, st2;
        ArrayList<FAQData> faqList = new ArrayList<FAQData>();
        
        // each record: answer, question
        
        data = data.substring(3);
        st1 = Utils.getArrayInput(data, 2);
	    int sizeST = st1.length;
	    
	    if (sizeST > 1) {
            for(String st : st1){
            	if (!"".equals(st)){
	    			st2 = Utils.getArrayInput(st, 5);
	                
	                // Records without exactly two fields are skipped; the first field is taken as
	                // the answer.
	                if(st2.length == 2){
			    		FAQData obj = new FAQData();
			    		
			    		String answer = st2[0].trim();
			    		// After trimming, every occurrence of this character is removed from both
			    		// fields.
			    		answer = answer.replace("\u00c2", "");
			    		obj.setAnswer(answer);
			    		
			    		String question = st2[1].trim();
			    		question = question.replace("\u00c2", "");
			    		obj.setQuestion(question);
			    		
			    		faqList.add(obj);
            		}
            	}
            }
        }
        return faqList;
	}
	
}
