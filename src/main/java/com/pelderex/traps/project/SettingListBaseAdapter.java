/*
 * Binds a list of SettingData rows to settings_row views and uses each item's type to decide which
 * of the value text, the avatar image or the checkbox is visible. The list is held in a static
 * field, so each new adapter replaces the list that every instance reads. setCheck and setImage
 * change an item and then call notifyDataSetChanged, which makes the list view request its rows
 * again through getView. Row views are recycled, and a ViewHolder stored in each view's tag caches
 * the child lookups.
 */
package com.pelderex.traps.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.traps.R;
import com.pelderex.traps.service.ImageDownloader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SettingListBaseAdapter extends BaseAdapter {
	private static ArrayList<SettingData> detailsArrayList;
	private LayoutInflater l_Inflater;
	private final ImageDownloader imageDownloader = new ImageDownloader();

	public SettingListBaseAdapter(Context context, ArrayList<SettingData> results) {
		detailsArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return detailsArrayList.size();
	}

	public Object getItem(int position) {
		return detailsArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The position must be inside the list, otherwise ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public void setCheck(int position) {
		SettingData d = detailsArrayList.get(position);
		d.setChecked();
		notifyDataSetChanged();
	}
	
	/**
	 * This always changes the item at index 3, so the list must hold at least four items, and
	 * getView shows the image only if that item's type is 3.
	 */
	public void setImage(String image) {
		SettingData d = detailsArrayList.get(3);
		d.setImage(image);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means the list has no recycled view to offer, so a row is inflated
		// and its children are looked up once and stored in the tag.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.settings_row, null);
			holder = new ViewHolder();
			holder.txt_itemLabel = (TextView) convertView.findViewById(R.id.labelSettings);
			holder.txt_itemValue = (TextView) convertView.findViewById(R.id.valueSettings);
			holder.chkBx_itemOption = (CheckBox) convertView.findViewById(R.id.optionSettings);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.imageAvatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each type branch sets the visibility of all three optional views, so a recycled row does
		// not keep the layout of the row it showed before; a type outside 1 to 5 leaves that
		// earlier state in place.
		holder.txt_itemLabel.setText(detailsArrayList.get(position).getLabel());
		int type = detailsArrayList.get(position).getType();
		switch(type) {
			case 1: holder.txt_itemValue.setText(detailsArrayList.get(position).getValue());
				holder.txt_itemValue.setVisibility(View.VISIBLE);
				holder.itemImage.setVisibility(View.GONE);
				holder.chkBx_itemOption.setVisibility(View.GONE);
				break;
			case 2: holder.txt_itemValue.setVisibility(View.GONE);
				holder.itemImage.setVisibility(View.GONE);
				holder.chkBx_itemOption.setVisibility(View.GONE);
				break;
			case 3: holder.txt_itemValue.setVisibility(View.GONE);
				holder.itemImage.setVisibility(View.VISIBLE);
				holder.chkBx_itemOption.setVisibility(View.GONE);
				String name = detailsArrayList.get(position).getImage();
				name = name.trim();
				// A blank name skips the download and leaves whatever the ImageView already holds.
				if (!name.isEmpty()) {
					// The image URL is a fixed prefix, then the trimmed name, then ".jpg"; for
					// example, " abc " ends the path in "/abc.jpg".
					String urls = "http://app-host.example/Cheaters/avtrs/" + name + ".jpg";
					imageDownloader.download(urls, holder.itemImage);
				}
				break;
			case 4: holder.txt_itemValue.setVisibility(View.GONE);
				holder.itemImage.setVisibility(View.GONE);
				holder.chkBx_itemOption.setVisibility(View.GONE);
				break;
			case 5: holder.txt_itemValue.setVisibility(View.GONE);
				holder.itemImage.setVisibility(View.GONE);
				holder.chkBx_itemOption.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind so that a recycled checkbox writes to
				// the current position; it is attached before setChecked, so a state change there
				// also writes option 1 or 0 for this item.
				holder.chkBx_itemOption.setOnCheckedChangeListener(
					new CheckBox.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								detailsArrayList.get(position).setOption(1);
							} else {
								detailsArrayList.get(position).setOption(0);
							}
						}
					}
				);
				holder.chkBx_itemOption.setChecked(detailsArrayList.get(position).getChecked());
				break;
		}
		
		return convertView;
	}
	
	private View.OnClickListener checkListener = new View.OnClickListener() {
		public void onClick(View v) {
			SettingData data = (SettingData)v.getTag();
			Log.v("SettingListBAseAdapter OnClickListener", String.valueOf(data.getOption()));
		}
	}; 

	/**
	 * Holds the four child views of one row so that getView avoids calling findViewById again on
	 * recycled rows.
	 */
	static class ViewHolder {
		TextView txt_itemLabel;
		TextView txt_itemValue;
		CheckBox chkBx_itemOption;
		ImageView itemImage;
	}

}
