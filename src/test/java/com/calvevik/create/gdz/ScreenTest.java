/*
 * Base for Robolectric screen tests: once per JVM it starts the local book server and makes it the
 * HTTP proxy, and before each test it makes a new database and hands it to querySet by reflection.
 * Tests then open screens with extras from book or books, follow the screens the app starts, drive
 * downloads with buy and waitFor, and check status, answer files, texts and dialogs.
 */
package com.calvevik.create.gdz;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calvevik.create.gdz.db.DatabaseHelper;
import com.calvevik.create.gdz.db.querySet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** Starts the book server replacement once and creates the database as the splash does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	protected Application app;

	@BeforeClass
	public static void bookServer() throws Exception {
		// The proxy property doubles as a started flag, so later test classes reuse the first
		// server; port 0 lets the system choose a free port, read back from the bound address.
		if (System.getProperty("http.proxyPort") == null) {
			int port = BookServer.start(0, new File("stubs/books")).getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
	}

	/**
	 * Each test is a new start of the app: its database is created anew, and querySet, whose
	 * class stays loaded between tests, is pointed at it as a new process would be.
	 */
	@Before
	public void database() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (DatabaseHelper.getDb() != null) {
			DatabaseHelper.getDb().close();
		}
		new DatabaseHelper(app);
		// The field is static (it is set on a null target), so renaming querySet.database makes
		// every test fail here.
		Field database = querySet.class.getDeclaredField("database");
		database.setAccessible(true);
		database.set(null, DatabaseHelper.getDb());
	}

	protected static <T extends Activity> T open(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup() runs create, start and resume, so the screen's views exist when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the app started last. */
	protected <T extends Activity> T follow(Class<T> screen) {
		// The intent is consumed, so a second follow gets the next screen the app started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Buys a book through the demo screen's own download path and waits for its end. */
	protected list_decision_demo_Activity buy(int book, int typeOut) throws InterruptedException {
		list_decision_demo_Activity demo = open(list_decision_demo_Activity.class, book(book, typeOut));
		demo.findViewById(R.id.b_purchase).performClick();
		// Peek leaves the intent in place for follow; if neither happens within about 10 seconds,
		// buy still returns and the test's own checks decide.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		return demo;
	}

	protected static Bundle book(int book, int typeOut) {
		Bundle extras = new Bundle();
		extras.putInt("_book", book);
		extras.putInt("_type_out", typeOut);
		return extras;
	}

	protected static list_books_Activity books(int subject) {
		Bundle extras = new Bundle();
		extras.putInt("_subject", subject);
		return open(list_books_Activity.class, extras);
	}

	protected String status(int book) {
		String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Index 2 of the row for this book and device ID is read as the status.
		return querySet.getBookTitle(book, androidId)[2];
	}

	protected File answers(int book) {
		// Book 12 gives <external files dir>/.12/12.
		return new File(app.getExternalFilesDir(null), "." + book + "/" + book);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void answer(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks before each 100 ms sleep and idles the main looper so posted callbacks run; after
		// 100 rounds it returns without failing.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
