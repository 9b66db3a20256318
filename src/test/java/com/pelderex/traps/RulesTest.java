/*
 * Checks the rules the screens rely on directly, without Host's server. Utils is tested for
 * Base64, separators, response codes, numbers and dates. Contact, Message and FAQData lists are
 * parsed from server text built by record, and the Parcelable types are written to and read back
 * from a Parcel. Settings are saved to and loaded from the "mSettings" preferences.
 * SystemConnectivity and TrapsConnectivity are run against Robolectric's network and telephony
 * shadows. Each test builds its own input.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.project.Contact;
import com.pelderex.traps.project.FAQData;
import com.pelderex.traps.project.Message;
import com.pelderex.traps.project.SettingData;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.project.TrapsConnectivity;
import com.pelderex.traps.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules that the screens rest on: the server's text, the settings and the connectivity checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * As record lays them out, R3 opens each record and R2 ends each field; getArrayInput splits
	 * on R3 in mode 1.
	 */
	private static final String R3 = "\u00c2\u00b3|", R2 = "\u00c2\u00b2|";

	/**
	 * Encodes a field the way the parsers expect names, states and messages to arrive.
	 */
	private static String b64(String text) throws Exception {
		return Utils.setTextBase64(text);
	}

	/**
	 * For fields "a" and "b" this gives R3 + "a" + R2 + "b" + R2, so every field, the last
	 * included, ends with R2.
	 */
	private static String record(String... fields) {
		return R3 + String.join(R2, fields) + R2;
	}

	@Test
	public void utilsBase64SeparatorsAndResponses() throws Exception {
		// "~~~" is the bytes 0x7E 0x7E 0x7E, whose standard Base64 is "fn5+". The expected
		// "fn5|\n" has '|' in place of '+' and ends with a line break.
		assertEquals("fn5|\n", Utils.setTextBase64("~~~"));
		// Round-tripping "Ñandú" shows that non-ASCII text survives encoding and decoding.
		assertEquals("~~~ Ñandú", Utils.getTextBase64(Utils.setTextBase64("~~~ Ñandú")));
		// The parsers decode states and messages after convertString(..., 4).
		assertEquals("Ñandú", Utils.getTextBase64(Utils.convertString(b64("Ñandú"), 4)));
		// An unknown mode such as 9 gives null, as mode 7 does for getArrayInput.
		assertNull(Utils.convertString("x", 9));
		assertEquals("abcdefghij", Utils.convertString("abcdefghij", 1));
		assertEquals("Ñandú", Utils.convertString("Ñandú", 2));
		assertArrayEquals(new String[] { "suc", "a", "b" }, Utils.getArrayInput("suc" + R3 + "a" + R3 + "b" + R3, 1));
		assertArrayEquals(new String[] { "x", "y" }, Utils.getArrayInput("xÃ" + R2 + "y", 2));
		// Mode 3 splits on '_'.
		assertArrayEquals(new String[] { "a", "b" }, Utils.getArrayInput("a_b", 3));
		assertNull(Utils.getArrayInput("a", 7));
		// getResponse reads the code from the leading letters and ignores what follows, so
		// "sucXYZ" is SUCCESS and "abcXYZ" gives -1.
		String[] keys = { "suc", "err", "non", "blo", "pen", "upd", "abc" };
		int[] codes = { Utils.SUCCESS, Utils.ERROR, Utils.NONE, Utils.BLOCKED, Utils.PENDING, Utils.UPDATE, -1 };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(codes[i], Utils.getResponse(keys[i] + "XYZ"));
		}
		// Spaces become "&nbsp;".
		assertEquals("a&nbsp;b", Utils.getStringToURL("a b"));
	}

	@Test
	public void utilsNumbersAndDates() {
		// A leading minus sign and leading zeros are accepted; null, empty text, a lone minus, a
		// plus sign and letters are refused.
		assertTrue(Utils.isNumber("-12") && Utils.isNumber("007"));
		for (String no : new String[] { null, "", "-", "+5", "1a" }) {
			assertFalse(Utils.isNumber(no));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Each time is set a minute back, so none of them is in the future at the moment of the
		// check.
		long day = 86400000L, now = System.currentTimeMillis();
		String today = format.format(new Date(now - 60000)), yesterday = format.format(new Date(now - day - 60000));
		String older = format.format(new Date(now - 3 * day));
		// Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are HH:mm. Today gives only that, and a
		// trailing " UTC" is tolerated. Yesterday gets "Ayer, " before the time, and three days
		// back keeps the date and the minutes.
		assertEquals(today.substring(11, 16), Utils.compareDate(today + " UTC"));
		assertEquals("Ayer, " + yesterday.substring(11, 16), Utils.compareDate(yesterday));
		assertEquals(older.substring(0, 16), Utils.compareDate(older));
		// The hour is read both before and after getNow, so a run that crosses the hour still
		// passes.
		int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int hour = Integer.parseInt(Utils.getNow(0).substring(11, 13));
		assertTrue(hour == before || hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void contactListParsing() throws Exception {
		// A reply with no "suc" code, such as "none", gives an empty list.
		assertTrue(Contact.getListContact("none", null).isEmpty());
		// The first record is complete, the second has id "x12345" and friend state "z", and the
		// third has only two fields.
		String data = "suc" + record("1000002", b64("Bob "), "bob", b64("Working "), "2", "3")
				+ record("x12345", b64("Cid"), " ", b64("Away"), "z", "0") + record("short", "record");
		ArrayList<Contact> contacts = Contact.getListContact(data, null);
		assertEquals(2, contacts.size());
		Contact bob = contacts.get(0);
		assertEquals("1000002", bob.getUser_id());
		// Names and states keep their trailing spaces after decoding.
		assertEquals("Bob ", bob.getUser_name());
		assertEquals("bob", bob.getUser_avatar());
		assertEquals("Working ", bob.getUser_state());
		assertEquals(2, bob.getUser_friend_state());
		assertEquals(3, bob.getUser_amount_message());
		// Non-digits are stripped from the id, a state that is not a number becomes 0, and the
		// two-field record is dropped.
		assertEquals("12345", contacts.get(1).getUser_id());
		assertEquals(0, contacts.get(1).getUser_friend_state());
		// setCleanAvatar blanks only the avatar field; text without records, such as "none", comes
		// back unchanged.
		ArrayList<Contact> clean = Contact.getListContact(Contact.setCleanAvatar(data), null);
		assertEquals("1000002", clean.get(0).getUser_id());
		assertEquals("", clean.get(0).getUser_avatar().trim());
		assertEquals("Working ", clean.get(0).getUser_state());
		assertEquals("none", Contact.setCleanAvatar("none"));
	}

	@Test
	public void messageAndFaqParsing() throws Exception {
		// The second record's id field is " ", which is read as 0.
		String data = "suc" + record("2026-12-01 10:00:00", "1", b64("Hi"), "n", "4")
				+ record("2026-12-01 10:01:00", "2", b64("Look"), "photo", " ");
		ArrayList<Message> messages = Message.getListMessage(data);
		assertEquals(2, messages.size());
		assertEquals("Hi", messages.get(0).getMessage());
		assertEquals(4, messages.get(0).getID());
		assertEquals(2, messages.get(1).getType());
		assertEquals("photo", messages.get(1).getName_image());
		assertEquals(0, messages.get(1).getID());
		// This text has no "suc" code and its opening R3 is cut off, so nothing is parsed.
		assertTrue(Message.getListMessage(record("2026-12-01 10:00:00", "1", b64("Hi"), "n", "1").substring(3)).isEmpty());
		// Here R2 separates entries and R3 joins the answer to the question inside an entry, so
		// the lone "bad" entry is dropped.
		ArrayList<FAQData> faq = FAQData.getListFAQdata("suc" + R2 + "Yes\u00c2\u00b3|Free?" + R2 + "bad" + R2);
		assertEquals(1, faq.size());
		assertEquals("Yes", faq.get(0).getAnswer());
		assertEquals("Free?", faq.get(0).getQuestion());
		assertTrue(FAQData.getListFAQdata("suc" + "A\u00b3|Q").isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T roundTrip(T object, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		object.writeToParcel(parcel, 0);
		// The Parcel is rewound to the start; otherwise the read would begin where the write
		// ended.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	@Test
	public void parcelsKeepTheirFields() {
		Contact contact = new Contact(null);
		contact.setUser_id("1000002");
		contact.setUser_name("Bob");
		contact.setUser_friend_state(5);
		contact.setUser_amount_message(3);
		Contact c = roundTrip(contact, Contact.CREATOR);
		// One string compares all four fields at once: "1000002" + "Bob" + 5 + 3.
		assertEquals("1000002Bob53", c.getUser_id() + c.getUser_name() + c.getUser_friend_state() + c.getUser_amount_message());
		Settings settings = new Settings(null, 1);
		settings.setUser_id("1000001");
		settings.setPassword("secret");
		settings.setUser_time_limit(4);
		Settings s = roundTrip(settings, Settings.CREATOR);
		// The trailing 1 comes from getPassword_protect, which is never set on this object.
		assertEquals("1000001secret41", s.getUser_id() + s.getPassword() + s.getUser_time_limit() + s.getPassword_protect());
		SettingData data = new SettingData();
		data.setLabel("State");
		data.setOption(1);
		data.setType(5);
		SettingData d = roundTrip(data, SettingData.CREATOR);
		assertEquals("State15", d.getLabel() + d.getOption() + d.getType());
		FAQData faq = new FAQData();
		faq.setAnswer("Yes");
		faq.setQuestion("Free?");
		FAQData f = roundTrip(faq, FAQData.CREATOR);
		assertEquals("YesFree?", f.getAnswer() + f.getQuestion());
	}

	@Test
	public void settingsSaveAndLoad() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mSettings", 0);
		Settings settings = new Settings(prefs, 1);
		settings.saveCredential("1000001");
		settings.setUser_nick_name("Neo", false);
		settings.setUser_state("Away", false);
		settings.setPassword_protect(0);
		settings.saveSettings();
		settings.saveURL("chatserver.example", "http://chatserver.example/Cheaters/insert");
		// Nick name and user id are stored as the Base64 of the value plus a trailing space.
		assertEquals(Utils.setTextBase64("Neo "), prefs.getString("account_nick_name", ""));
		assertEquals(Utils.setTextBase64("1000001 "), prefs.getString("account_username", ""));
		// A Settings built with 2 reads the stored values back, and the trailing spaces come off
		// again: "Neo ", stored, loads as "Neo".
		Settings loaded = new Settings(prefs, 2);
		assertEquals("1000001", loaded.getUser_id());
		assertEquals("Neo", loaded.getUser_nick_name(false));
		assertEquals("Away", loaded.getUser_state(false));
		assertEquals(0, loaded.getPassword_protect());
		assertEquals("http://chatserver.example/Cheaters/insert", loaded.getURL_connect());
		SettingData option = new SettingData();
		option.setOption(1);
		// With option 1, setChecked flips the check: the first call leaves it unchecked and the
		// second leaves it checked.
		option.setChecked();
		assertFalse(option.getChecked());
		option.setChecked();
		assertTrue(option.getChecked());
		option.setOption(3);
		option.setChecked();
		// With option 3, setChecked leaves the option value unchanged.
		assertEquals(3, option.getOption());
	}

	@Test
	public void connectivityFollowsTheNetworks() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// By default the shadowed networks report a connection to both checks.
		assertTrue(SystemConnectivity.isConnectivity(context) && TrapsConnectivity.isConnected(context));
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, true,
				NetworkInfo.State.DISCONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, 1, 0, true,
				NetworkInfo.State.CONNECTING);
		// With mobile down and wifi still connecting, SystemConnectivity counts as connected; with
		// both down, it does not.
		shadowOf(cm).setNetworkInfo(0, down);
		shadowOf(cm).setNetworkInfo(1, wifi);
		assertTrue(SystemConnectivity.isConnectivity(context));
		shadowOf(cm).setNetworkInfo(1, down);
		assertFalse(SystemConnectivity.isConnectivity(context));
		// A device without a mobile radio has only wifi.
		shadowOf(cm).setNetworkInfo(0, null);
		shadowOf(cm).setNetworkInfo(1, wifi);
		assertTrue(SystemConnectivity.isConnectivity(context));
		// TrapsConnectivity returns false when there is no active network, even though wifi is
		// still connecting.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(TrapsConnectivity.isConnected(context));
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// EDGE counts as edge and not as UMTS; LTE counts as UMTS for both classes.
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertTrue(SystemConnectivity.isEdge(context) && TrapsConnectivity.isEdge(context));
		assertFalse(SystemConnectivity.isUmts(context) || TrapsConnectivity.isUmts(context));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(SystemConnectivity.isUmts(context) && TrapsConnectivity.isUmts(context));
	}
}
