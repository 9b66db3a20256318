package com.pelderex.traps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import chatserver.TrapsServer;

import com.pelderex.traps.project.Contact;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.service.GCMIntentService;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tests: the server stand-in on fresh state, AsyncTasks run as they are
 * started, started activities and services run as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	/** Ann and Bob are friends, Bob sent Ann a picture; Ann asked Cid; Dan, Eve and Fay are alone. */
	static final String SEED = "user 1000001 Ann Hiking ann\nuser 1000002 Bob Working bob\n"
			+ "user 1000003 Cid Away n\nuser 1000004 Dan Here n\nuser 1000005 Eve There n\n"
			+ "user 1000006 Fay Alone n\nlink 1000001 1000002 2 2\nlink 1000001 1000003 1 5\n"
			+ "message 1000002 1000001 photo Look\n";
	static final String ANN = "1000001", BOB = "1000002", CID = "1000003", DAN = "1000004",
			EVE = "1000005", FAY = "1000006";
	static final String URL = "http://chatserver.example/Cheaters/insert";

	protected TrapsServer server;
	protected Application app;
	private final List<HttpServer> others = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Before
	public void startHost() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		Path dir = Files.createTempDirectory("traps");
		for (String name : new String[] { "ann", "bob", "photo" }) {
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg",
					new File(dir.toFile(), name + ".jpg"));
		}
		Path seed = Files.writeString(dir.resolve("seed.txt"), SEED);
		server = TrapsServer.start(dir, seed);
	}

	@After
	public void stopHost() {
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause().stop();
		}
		server.stop();
		others.forEach(other -> other.stop(0));
	}

	/** Points the stored account at a server on this machine that answers every request with body. */
	void serverAnswers(String body) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		other.start();
		others.add(other);
		String url = "http://localhost:" + other.getAddress().getPort() + "/Cheaters/insert";
		app.getSharedPreferences("mSettings", 0).edit().putString("url_connect", url).commit();
	}

	/** Stores an account as Login and CreateAccount leave it, with password "secret". */
	static void signIn(String id, int passwordProtect) {
		Settings settings = new Settings(RuntimeEnvironment.getApplication().getSharedPreferences("mSettings", 0), 1);
		settings.saveCredential(id);
		settings.saveURL("chatserver.example", URL);
		settings.setPassword("secret");
		settings.setFakePassword("decoy");
		settings.setPassword_protect(passwordProtect);
		settings.saveSettings();
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		// As on a device, an activity that finishes in onCreate is not started.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
			started.add(controller);
		}
		return controller.get();
	}

	/** The intent of the activity started last, or null; the ones started before it are dropped. */
	Intent next() {
		// Robolectric hands out the started activities newest first.
		Intent last = shadowOf(app).getNextStartedActivity();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return last;
	}

	/** The class name of the activity started last, or null. */
	String nextName() {
		Intent next = next();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Runs the activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	Activity follow() throws ClassNotFoundException {
		Intent intent = next();
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The contacts that a contact list shows. */
	static List<Contact> contacts(Activity list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.list)).getAdapter();
		List<Contact> contacts = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			contacts.add((Contact) adapter.getItem(i));
		}
		return contacts;
	}

	/** Each contact of a list as its name and friend state, such as "Bob2". */
	static String names(Activity list) {
		StringBuilder names = new StringBuilder();
		for (Contact contact : contacts(list)) {
			names.append(contact.getUser_name().trim()).append(contact.getUser_friend_state()).append(' ');
		}
		return names.toString().trim();
	}

	/** The visible texts of a view and of the views in it, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.add(String.valueOf(((TextView) view).getText()).trim());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The texts of row i of a screen's list, as its adapter draws it. */
	static List<String> row(Activity activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		return texts(list.getAdapter().getView(i, null, list));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the device one with Google's services, so that it has GCM. */
	static void installGcm() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
	}

	/** Runs each service that was started, to its end. */
	void runServices() {
		idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
					.startCommand(0, 1).get();
			shadowOf(ReflectionHelpers.<Looper>getField(service, "mServiceLooper")).idle();
			idle();
		}
	}
}
