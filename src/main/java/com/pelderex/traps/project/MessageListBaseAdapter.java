/*
 * Binds Message objects to chat_msg_row views as chat bubbles: the type picks background and side,
 * the image name picks between showing the text or a downloaded picture, and the date passes
 * through Utils.compareDate before display. Rows are recycled through a ViewHolder tag, and add
 * appends to the list the adapter reads.
 */
package com.pelderex.traps.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderex.traps.R;
import com.pelderex.traps.service.ImageDownloader;
import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;

public class MessageListBaseAdapter extends BaseAdapter {
	
	private static final String TAG = MessageListBaseAdapter.class.getSimpleName();
	/**
	 * Static, so all adapter instances share one list; each constructor call replaces it and add
	 * writes into it.
	 */
	private static ArrayList<Message> detailsArrayList;

	private LayoutInflater l_Inflater;
	private final ImageDownloader imageDownloader = new ImageDownloader();

	public MessageListBaseAdapter(Context context, ArrayList<Message> results) {
		detailsArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return detailsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Message message;
		int type;
		
		message = detailsArrayList.get(position);
		type = message.getType();
		
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.chat_msg_row, null);
			holder = new ViewHolder();
			holder.txt_itemMessage = (TextView) convertView.findViewById(R.id.textQuestion);
			
			holder.txt_itemDate = (TextView) convertView.findViewById(R.id.textResponse);
			
			holder.txt_itemText = (TextView) convertView.findViewById(R.id.chatmessagetext);
			
			holder.itemImage = (ImageView) convertView.findViewById(R.id.imageChat);
			
			holder.itemllGroup = (RelativeLayout) convertView.findViewById(R.id.llGroup);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// New params are built for each row so an alignment rule from a recycled row does not
		// carry over.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT,
			        RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Type 1 uses the incoming background aligned right, and type 2 the outgoing one aligned
		// left.
		if(type == 1){
  			holder.itemllGroup.setBackgroundResource(R.drawable.incoming_message_bg);
  			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
  		} else if (type == 2) {
  			holder.itemllGroup.setBackgroundResource(R.drawable.outgoing_message_bg);
  			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
  		} else {
  			// Other types keep the recycled row's background and get wrap-content params with no
  			// alignment rule.
  			Log.e(TAG, "type unknow");
  		}
		holder.itemllGroup.setLayoutParams(params);
  		
		String name = message.getName_image().trim();
		// A blank name or "n" means text only: the text view is shown and the image hidden, with a
		// placeholder set so a recycled row drops its old picture. Any other name is fetched as a
		// .jpg and hides the text.
		if ("".equals(name) || "n".equals(name)) {
			holder.itemImage.setImageResource(R.drawable.ic_menu_refresh);
			holder.txt_itemMessage.setText(message.getMessage());
			holder.txt_itemMessage.setVisibility(View.VISIBLE);
			holder.itemImage.setVisibility(View.GONE);
		} else {
			String urls = "http://images.example/Cheaters/imgs/"+name+".jpg";
			imageDownloader.download(urls, holder.itemImage);
			holder.itemImage.setVisibility(View.VISIBLE);
			holder.txt_itemMessage.setVisibility(View.GONE);
		}
		
		
		String date = message.getDate();
  		
		// The raw date string is replaced by whatever Utils.compareDate returns for it.
		date = Utils.compareDate(date);
  		
  		holder.txt_itemDate.setText(date);
	
		
		return convertView;
	}
	
	/**
	 * Appends to the shared static list, so getCount and getView see the new item on their next
	 * call.
	 */
	public void add(Message message){
		detailsArrayList.add(message);
	}

	static class ViewHolder {
		TextView txt_itemMessage;
		TextView txt_itemDate;
		ImageView itemImage;
		
		TextView txt_itemText;
		RelativeLayout itemllGroup;
	}
}
