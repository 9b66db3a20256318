/*
 * Lists the account settings as eight rows, built again from Settings on every resume. A click is
 * routed by row position: rows 0, 1, 2 and 4 open editor screens, and rows 5 to 7 are type-5
 * option rows that are saved at once. The click switch depends on the order of the addRow calls,
 * so rows and positions must change together. On restart, password protection set to 1 sends the
 * user back through Account.
 */
package com.pelderex.traps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelderex.traps.R;
import com.pelderex.traps.project.SettingData;
import com.pelderex.traps.project.SettingListBaseAdapter;
import com.pelderex.traps.project.Settings;

import java.util.ArrayList;

/**
 * The account's settings. Editor rows open their screens; option rows toggle and are saved.
 */
public class SettingsList extends Activity {

	/**
	 * Created again in onResume and onRestart, so it always reflects the latest saved preferences.
	 */
	private Settings settingsAccount;
	/**
	 * Its positions are the ones the click switch handles.
	 */
	private ArrayList<SettingData> settingList;
	private SettingListBaseAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_list);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(optionSettingListener);
	}

	/**
	 * The rows are built again on every return, so values changed by an editor show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
		settingList = new ArrayList<SettingData>();
		// The false argument is passed to the getters as it stands.
		addRow(R.string.settings_nick_name, 1).setValue(settingsAccount.getUser_nick_name(false));
		addRow(R.string.settings_state, 1).setValue(settingsAccount.getUser_state(false));
		// Has no value, because it only opens the editor.
		addRow(R.string.settings_password, 2);
		// The avatar must stay at index 3, where SettingListBaseAdapter.setImage writes.
		addRow(R.string.settings_avatar, 3).setImage(settingsAccount.getUser_avatar());
		addRow(R.string.settings_fake_password, 4);
		// Rows 5, 6 and 7 are the three options written back on a click.
		addRow(R.string.settings_password_protect, 5).setOption(settingsAccount.getPassword_protect());
		addRow(R.string.settings_option_fake_password, 5).setOption(settingsAccount.getOption_fake_password());
		addRow(R.string.settings_notification, 5).setOption(settingsAccount.getUser_notification());
		adapter = new SettingListBaseAdapter(this, settingList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// With password protection on, returning here goes back through Account.
		settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
		if (settingsAccount.getPassword_protect() == 1) {
			startActivity(new Intent(this, Account.class));
			finish();
		}
	}

	/**
	 * Appends the row and returns it, so the caller can set a value, image or option in one
	 * statement.
	 */
	private SettingData addRow(int label, int type) {
		SettingData row = new SettingData();
		row.setLabel(getString(label));
		row.setType(type);
		settingList.add(row);
		return row;
	}

	private AdapterView.OnItemClickListener optionSettingListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Position 3, the avatar, has no case, so clicking it does nothing here.
			switch (position) {
				case 0:
					startActivity(new Intent(SettingsList.this, ChangeNickName.class));
					break;
				case 1:
					startActivity(new Intent(SettingsList.this, ChangeState.class));
					break;
				case 2:
					startActivity(new Intent(SettingsList.this, ChangePassword.class));
					break;
				case 4:
					startActivity(new Intent(SettingsList.this, ChangeFakePassword.class));
					break;
				case 5:
				case 6:
				case 7:
					// After setCheck, all three options are read back from the rows and written in
					// one save, so the stored values match the list.
					adapter.setCheck(position);
					settingsAccount.setPassword_protect(settingList.get(5).getOption());
					settingsAccount.setOption_fake_password(settingList.get(6).getOption());
					settingsAccount.setUser_notification(settingList.get(7).getOption());
					settingsAccount.saveSettings();
					break;
			}
		}
	};
}
