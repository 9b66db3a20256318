/*
 * Binds a list of Contact objects to rows of the contact_list_contact layout, showing name, status
 * text, a friend-state label and an avatar image. Rows are recycled through a ViewHolder kept as
 * the view tag, and avatars are fetched by the adapter's own ImageDownloader or replaced by a
 * placeholder.
 */
package com.pelderex.traps.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.traps.R;
import com.pelderex.traps.service.ImageDownloader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ContactListBaseAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares this list and the latest constructor call replaces
	 * it for all of them.
	 */
	private static ArrayList<Contact> detailsArrayList;

	private LayoutInflater l_Inflater;
	
	private final ImageDownloader imageDownloader = new ImageDownloader();

	public ContactListBaseAdapter(Context context, ArrayList<Contact> results) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int state;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.contact_list_contact, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView
					.findViewById(R.id.contactlistpseudo);
			holder.txt_itemMsg = (TextView) convertView
					.findViewById(R.id.contactlistmsgperso);
			holder.txt_itemState = (TextView) convertView
					.findViewById(R.id.contactMsg);
			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_itemName.setText(detailsArrayList.get(position).getUser_name());
		state = detailsArrayList.get(position).getUser_friend_state();
		String msg = null;
		// Friend state 1 shows "Pending", 5 shows "Confirm", and 2 shows the unread count only
		// when it is above zero; any other value leaves msg null, which clears text left on a
		// recycled row.
		switch (state) {
			case 1:
				
				msg = "Pending";
				
				break;
				
			case 2:
				if (detailsArrayList.get(position).getUser_amount_message() > 0) {
					msg = String.valueOf(detailsArrayList.get(position).getUser_amount_message());
				}
				
				break;
			case 5:
				
				msg = "Confirm";
				
				break;

			default:
				break;
		}
		holder.txt_itemState.setText(msg);
		holder.txt_itemMsg.setText(detailsArrayList.get(position).getUser_state());
		
		// Contacts from getListContact always carry a non-null avatar string; a null one would
		// throw NullPointerException at trim.
		String name = detailsArrayList.get(position).getUser_avatar();
		name = name.trim();
		// Blank avatar names start no download and show the placeholder. A non-blank name is put
		// into a fixed image path with a .jpg suffix.
		if (!name.isEmpty()) {
			String urls ="http://images.example/Cheaters/avtrs/"+name+".jpg";
			imageDownloader.download(urls, holder.itemImage);
		} else {
			holder.itemImage.setImageResource(R.drawable.my_avatar);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView txt_itemName;
		TextView txt_itemMsg;
		TextView txt_itemState;
		ImageView itemImage;
	}
	
	/**
	 * Exposes the same downloader instance that serves this adapter's rows.
	 */
	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}
}
