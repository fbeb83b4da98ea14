/*
 * Each test opens one screen with extras from book(...), taps its views directly and reads the
 * next started activity from the shadow application, checking a started screen by its intent. The
 * purchase status read back is "0" before buying, "1" after a successful purchase and "2" after
 * deleting; downloaded answers are checked as files under answers(...). The store's report reaches
 * the app through BillingService, started as the store would start it.
 */
package com.calvevik.create.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.webkit.WebView;

import com.calvevik.create.gdz.db.DatabaseHelper;
import com.calvevik.create.gdz.db.querySet;
import com.calvevik.create.gdz.purchase.BillingHelper;
import com.calvevik.create.gdz.purchase.BillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Demo answers, buying, the store's report, full and section lists, exercise view. */
public class AnswersTest extends ScreenTest {

	@Test
	public void demoOpensFiveExercisesAndLocksTheRest() {
		list_decision_demo_Activity demo = open(list_decision_demo_Activity.class, book(1, 1));
		TableLayout table = demo.findViewById(R.id.tl_subjects);
		assertEquals("Алгебра 7-9 класс", text(table.getChildAt(0), R.id.tv_book_name));
		ArrayList<Button> open = exercises(demo);
		// The demo opens exactly five exercises, numbered 1 to 5.
		assertEquals(5, open.size());
		assertEquals("5", open.get(4).getText().toString());
		View second = table.getChildAt(2);
		assertEquals(View.GONE, second.findViewById(R.id.iv_1).getVisibility());
		View lock = second.findViewById(R.id.iv_2);
		assertEquals(View.VISIBLE, lock.getVisibility());
		// The lock has to cover the button, not just be visible: it needs a real width and a z
		// above b_2.
		assertTrue(lock.getWidth() > 1 && lock.getZ() > second.findViewById(R.id.b_2).getZ());
		assertEquals("Купить", ((Button) demo.findViewById(R.id.b_purchase)).getText().toString());
		// Tapping the third open button (index 2) must start the exercise view with these extras.
		open.get(2).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(out_exersize_Activity.class.getName(), view.getComponent().getClassName());
		assertEquals(3, view.getIntExtra("id_exesize", 0));
		assertEquals(2, view.getIntExtra("num_book", -1));
		assertEquals(0, view.getIntExtra("book_val", -1));
	}

	@Test
	public void buyingDownloadsUnzipsAndOpensFullList() throws Exception {
		list_decision_demo_Activity demo = buy(1, 1);
		// The progress text reads like "42 %".
		assertTrue(text(demo.getWindow().getDecorView(), R.id.tv_progress).matches("\\d+ %"));
		assertEquals(list_decision_purch_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", status(1));
		assertTrue(new File(answers(1), "130.png").isFile());
		// The downloaded archive must be gone once its answers are unpacked.
		assertFalse(new File(answers(1).getParentFile(), "1.ZIP").exists());
	}

	@Test
	public void failedDownloadShowsErrorAndLeavesBookNotBought() throws Exception {
		// Book 65's download is expected to fail, leaving status "0".
		buy(65, 2);
		assertEquals(app.getString(R.string.errorDL), ShadowToast.getTextOfLatestToast());
		assertEquals("0", status(65));
		ShadowToast.reset();
		// With no active network, buying book 1 fails as well, and no screen is started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		buy(1, 1);
		assertEquals(app.getString(R.string.errorDL), ShadowToast.getTextOfLatestToast());
		assertEquals("0", status(1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void storeReportRunsDownloadOnlyWhenPurchased() throws Exception {
		open(list_decision_demo_Activity.class, book(1, 1));
		// A canceled report must not change the status.
		report(BillingHelper.CANCELED);
		assertFalse(BillingHelper.latestPurchase.isPurchased());
		assertEquals("0", status(1));
		// A purchased report starts the download off the main thread, hence waitFor.
		report(BillingHelper.PURCHASED);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(list_decision_purch_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", status(1));
	}

	@Test
	public void fullListPagesAndDeletesAfterConfirmation() throws Exception {
		buy(1, 1);
		list_decision_purch_Activity list = follow(list_decision_purch_Activity.class);
		// 120 exercises on the first page plus 10 on the second gives 130, matching the 130.png
		// checked in the buying test.
		assertEquals(120, exercises(list).size());
		Button left = list.findViewById(R.id.b_page_l), right = list.findViewById(R.id.b_page_r);
		assertFalse(left.isClickable());
		assertTrue(right.isClickable());
		// On the last page the right arrow is no longer clickable, as the left one is not on the
		// first.
		right.performClick();
		assertEquals(10, exercises(list).size());
		assertFalse(list.findViewById(R.id.b_page_r).isClickable());
		list.findViewById(R.id.b_delete).performClick();
		// Declining the confirmation keeps the book bought; accepting sets status "2" and removes
		// the answer files.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", status(1));
		list.findViewById(R.id.b_delete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", status(1));
		assertFalse(new File(answers(1), "1.png").exists());
		list_decision_demo_Activity demo = follow(list_decision_demo_Activity.class);
		// A deleted book's demo offers downBook on its purchase button.
		assertEquals(app.getString(R.string.downBook), ((Button) demo.findViewById(R.id.b_purchase)).getText().toString());
		// With status "2", the book row must open the demo again, not the full list.
		querySet.setSelClass(7);
		books(2).findViewById(R.id.rl_colum_sub).performClick();
		assertEquals(list_decision_demo_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sectionListOpensExercisesOfOneSectionAndDeletes() throws Exception {
		buy(2, 2);
		list_decision_first_Activity sections = follow(list_decision_first_Activity.class);
		TableLayout table = sections.findViewById(R.id.tl_subjects);
		// Book 2's section list has four rows; row 2 joins chapter and paragraph with a newline.
		assertEquals(4, table.getChildCount());
		assertEquals("Глава 1. Движение\n§2. Ускорение", text(table.getChildAt(2), R.id.tv_sub));
		table.getChildAt(1).findViewById(R.id.rl_colum_sub).performClick();
		list_decision_purch_Activity section = follow(list_decision_purch_Activity.class);
		assertEquals(4, exercises(section).size());
		// A list opened for one section hides its delete button; deleting from the section list
		// sets status "2" and opens the demo with _type_out 2.
		assertEquals(View.INVISIBLE, section.findViewById(R.id.b_delete).getVisibility());
		sections.findViewById(R.id.b_delete).performClick();
		assertEquals("2", status(2));
		Intent demo = shadowOf(app).getNextStartedActivity();
		assertEquals(list_decision_demo_Activity.class.getName(), demo.getComponent().getClassName());
		assertEquals(2, demo.getIntExtra("_type_out", 0));
	}

	@Test
	public void sectionWithoutTitleShowsAnEmptyRow() {
		// A section with an empty title, paragraph and subparagraph must still get a row of its
		// own, with empty text.
		DatabaseHelper.getDb().execSQL("INSERT INTO section (book_id, title, paragraph, subparagraph) VALUES (?, ?, ?, ?)",
				new Object[] { 2, "", "", "" });
		list_decision_first_Activity sections = open(list_decision_first_Activity.class, book(2, 2));
		TableLayout table = sections.findViewById(R.id.tl_subjects);
		assertEquals(5, table.getChildCount());
		assertEquals("", text(table.getChildAt(4), R.id.tv_sub));
	}

	@Test
	public void exerciseViewShowsFreeImageOrDownloadedAnswer() throws Exception {
		Bundle extras = book(1, 1);
		extras.putInt("num_book", 2);
		WebView free = open(out_exersize_Activity.class, extras).findViewById(R.id.webview);
		// Before buying, the exercise view loads the image bundled in the assets.
		assertEquals("file:///android_asset/first_img/1/1_3.png", shadowOf(free).getLastLoadedUrl());
		// After buying, with book_val 1, the same screen loads the downloaded file for exercise
		// 125 instead.
		buy(1, 1);
		extras.putInt("book_val", 1);
		extras.putInt("id_exesize", 125);
		WebView bought = open(out_exersize_Activity.class, extras).findViewById(R.id.webview);
		assertEquals("file://" + new File(answers(1), "125.png"), shadowOf(bought).getLastLoadedUrl());
	}

	/**
	 * Depth-first order, so index i is the i-th exercise button on screen.
	 */
	private static ArrayList<Button> exercises(android.app.Activity screen) {
		ArrayList<Button> found = new ArrayList<>();
		collect(screen.findViewById(R.id.tl_subjects), found);
		return found;
	}

	private static void collect(View v, ArrayList<Button> found) {
		// The page arrows are buttons with listeners too, so they are excluded by id.
		if (v instanceof Button && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()
				&& v.getId() != R.id.b_page_l && v.getId() != R.id.b_page_r) {
			found.add((Button) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), found);
		}
	}

	/**
	 * Builds the service with the report intent and runs one start command, as the store would.
	 */
	private void report(int state) {
		Intent report = new Intent(app, BillingService.class)
				.putExtra(BillingService.PRODUCT_ID, "book1").putExtra(BillingService.PURCHASE_STATE, state);
		Robolectric.buildService(BillingService.class, report).create().startCommand(0, 1);
		// The handler message sent by BillingHelper runs only when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
