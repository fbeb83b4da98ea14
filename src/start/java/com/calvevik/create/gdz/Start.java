/*
 * run builds the launch intent and opens it, then loops over input lines. act applies a line to
 * the top screen. settle lets the app's threads and the main looper finish, then brings the screen
 * stack in line with what the app started or finished. show prints the top screen and refills the
 * numbered targets that act indexes on the next line. Intents without a component, such as a
 * chooser or a link, are printed instead of opened.
 */
package com.calvevik.create.gdz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app as Android would, with Robolectric as its host: the launcher activity is the
 * manifest's MAIN/LAUNCHER entry, or the screen named in start.screen ("list_decision_Activity
 * _book=1": a class of the app and its int extras). Each screen that opens is printed; a line on standard input acts
 * on it: a number taps that item, "t" touches the screen, "b" presses Back, "m" shows the options
 * menu and "m1".. picks from it, an empty line looks again, "q" quits.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Controllers in the order their screens opened; the last one is the screen on view, and
	 * settle removes any whose activity is finishing.
	 */
	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * The action for item n, as last printed, sits at index n - 1; show clears and refills the
	 * list, so numbers always match the latest printout.
	 */
	private final ArrayList<Runnable> targets = new ArrayList<>();
	private Application app;
	/**
	 * The menu built by the last "m", so that "m2" picks its second item; it stays null until "m"
	 * is used.
	 */
	private Menu menu;
	/**
	 * How many toasts have already been printed, so that settle prints only a newer one.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// An unset property gives [""], which leaves the manifest's launcher. For example,
		// "list_decision_Activity _book=1" gives the class name and one extra.
		String[] screen = System.getProperty("start.screen", "").trim().split("\\s+");
		if (!screen[0].isEmpty()) {
			new DatabaseHelper(app); // the database that the splash creates on the app's first start
			// The class name is resolved in this class's package, the app's package.
			launch = new Intent().setClassName(app, getClass().getPackage().getName() + "." + screen[0]);
			for (int i = 1; i < screen.length; i++) {
				String[] extra = screen[i].split("=");
				// Every extra is put as an int: "_book=1" puts _book = 1. A value that is not a
				// number, or a word without "=", throws.
				launch.putExtra(extra[0], Integer.parseInt(extra[1]));
			}
		}
		open(launch);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// The loop starts with an empty line, so the first pass only settles and shows. It ends on
		// "q" or at the end of input, when readLine returns null.
		for (String line = ""; line != null && !line.equals("q"); line = in.readLine()) {
			act(line.trim());
			settle();
			show();
			System.out.print("> ");
			System.out.flush();
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent) throws ClassNotFoundException {
		// With no component the intent is not a screen of the app: for a chooser the wrapped
		// intent's type and extras are printed, otherwise its data URI.
		if (intent.getComponent() == null) {
			Intent sent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("-> " + intent.getAction() + " " + (sent == null ? intent.getDataString()
					: sent.getType() + " " + sent.getExtras()));
			return;
		}
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// The old top is paused before setup creates and resumes the new screen, and stopped only
		// after that, in the order Android uses.
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, intent).setup();
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).stop();
		}
		stack.add(next);
	}

	/** Lets the app's own threads end, runs what they posted, then opens and closes screens. */
	private void settle() throws Exception {
		// Repeats until a pass leaves the stack size unchanged, for at most 10 passes; setting
		// size to -1 after opening a screen forces another pass, because the new screen may start
		// threads or screens of its own.
		for (int pass = 0, size = -1; pass < 10 && size != stack.size(); pass++) {
			size = stack.size();
			Thread.sleep(200);
			// Waits up to 150 × 100 ms = 15 s while any other thread is running app code.
			for (int i = 0; i < 150 && appThreadRunning(); i++) {
				Thread.sleep(100);
			}
			// Runs what was posted to the main looper, such as handler messages sent from the
			// app's threads.
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
				open(intent);
				size = -1;
			}
			// Goes from the top down, so removing entry i does not shift the lower entries still
			// to be checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					// The top screen was resumed, so it is paused and stopped before it is
					// destroyed; a lower screen was already stopped and is only destroyed.
					ActivityController<? extends Activity> gone = stack.remove(i);
					(wasTop ? gone.pause().stop() : gone).destroy();
					if (wasTop && !stack.isEmpty()) {
						// The screen that is uncovered is restarted and resumed, as when returning
						// to it.
						stack.get(stack.size() - 1).restart().resume();
					}
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Only the latest toast's text is available, so if several toasts appeared in one settle,
		// only the last is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private boolean appThreadRunning() {
		// This class is itself in the app's package, so the current thread is excluded; any other
		// thread with a frame of the app counts as running.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread()
						&& frame.getClassName().startsWith("com.calvevik.create.gdz.")) {
					return true;
				}
			}
		}
		return false;
	}

	private void act(String line) throws Exception {
		// With no screen there is nothing to act on; an empty line only re-shows the screen.
		if (stack.isEmpty() || line.isEmpty()) {
			return;
		}
		Activity a = top();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Back closes a showing dialog first, as it would on a device.
		if (line.equals("b") && dialog != null && dialog.isShowing()) {
			dialog.cancel();
		} else if (line.equals("b")) {
			// A down event and an up event together make one full press.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (line.equals("t")) {
			// A touch-down at (10, 10) on the top screen.
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		} else if (line.equals("m")) {
			// A fresh menu is built on every "m", so its items reflect the screen's current state.
			menu = new RoboMenu(a);
			a.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				System.out.println("[m" + (i + 1) + "] " + menu.getItem(i).getTitle());
			}
		} else if (line.startsWith("m") && menu != null && item(line.substring(1), menu.size()) >= 0) {
			a.onOptionsItemSelected(menu.getItem(item(line.substring(1), menu.size())));
		} else if (item(line, targets.size()) >= 0) {
			targets.get(item(line, targets.size())).run();
		} else {
			System.out.println("(no such item: " + line + ")");
		}
	}

	/** The index of item number n, or -1 when n is not the number of a shown item. */
	private static int item(String n, int count) {
		// At most 9 digits, so parseInt cannot overflow. With count 5, "3" gives 2, "7" gives -1
		// and "0" gives -1.
		int index = n.matches("\\d{1,9}") ? Integer.parseInt(n) - 1 : -1;
		return index < count ? index : -1;
	}

	private void show() {
		if (stack.isEmpty()) {
			System.out.println("(the app is closed)");
			return;
		}
		// Numbering restarts at 1 on every show.
		targets.clear();
		System.out.println("== " + top().getClass().getSimpleName() + " ==");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing alert dialog replaces the screen listing: only its list items and buttons are
		// printed and numbered.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			showDialog((AlertDialog) dialog);
			return;
		}
		// Insertion order keeps the rows in the order walk first reaches them.
		Map<View, StringBuilder> rows = new LinkedHashMap<>();
		walk(top().getWindow().getDecorView(), null, rows);
		for (StringBuilder row : rows.values()) {
			System.out.println(row.toString().trim());
		}
	}

	private void showDialog(final AlertDialog dialog) {
		System.out.println(shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		// Only a list dialog has items to number.
		CharSequence[] items = dialog.getListView() == null ? null : shadowOf(dialog).getItems();
		for (int i = 0; items != null && i < items.length; i++) {
			final int item = i;
			target(items[i], () -> shadowOf(dialog).clickOnItem(item));
		}
		// Only the positive and negative buttons are offered.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			final Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				target(button.getText(), button::performClick);
			}
		}
	}

	private void target(CharSequence text, Runnable action) {
		targets.add(action);
		System.out.println("[" + targets.size() + "] " + text);
	}

	/** Each row of a table goes on one line; a tappable view shows as one numbered item. */
	private void walk(View v, View row, Map<View, StringBuilder> rows) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A row starts at the root and at each child of a TableLayout or of a vertical
		// LinearLayout; every other view adds to the row it is in, so the cells of a table row
		// print on one line.
		if (row == null || v.getParent() instanceof TableLayout || (v.getParent() instanceof LinearLayout
				&& ((LinearLayout) v.getParent()).getOrientation() == LinearLayout.VERTICAL)) {
			row = v;
		}
		String item;
		// A view with a click listener becomes one item labelled by its whole subtree, and its
		// children are not walked.
		if (v.hasOnClickListeners()) {
			// A view the app made not clickable ignores a tap, as on a device.
			targets.add(() -> {
				if (v.isClickable()) {
					v.performClick();
				}
			});
			// Off items keep their number, so the numbering does not depend on clickability.
			item = "[" + targets.size() + "] " + label(v) + (v.isClickable() ? "" : " (off)");
		} else if (v instanceof ViewGroup && !(v instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				walk(((ViewGroup) v).getChildAt(i), row, rows);
			}
			return;
		} else {
			item = label(v);
		}
		if (!item.isEmpty()) {
			// Newlines become spaces so that a row stays on one line; two spaces separate its
			// items.
			rows.computeIfAbsent(row, r -> new StringBuilder()).append(item.replace('\n', ' ')).append("  ");
		}
	}

	private String label(View v) {
		if (v instanceof WebView) {
			return "WebView: " + shadowOf((WebView) v).getLastLoadedUrl();
		} else if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		} else if (v instanceof ImageView && v.getId() != View.NO_ID) {
			String name = v.getResources().getResourceEntryName(v.getId());
			// Only these image resource names get a word; any other image adds nothing.
			return name.matches("iv_\\d") ? "(locked)" : name.equals("iv_purchased") ? "(bought)"
					: name.equals("iv_info") ? "(info)" : "";
		} else if (!(v instanceof ViewGroup)) {
			return "";
		}
		// A group's label is the labels of its visible children, joined by spaces.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				all.append(label(child)).append(' ');
			}
		}
		return all.toString().trim();
	}
}
