/*
 * Covers the browse path from splash to book list. The splash test deletes the database file to
 * show that the splash recreates it. The list tests set the selected class through querySet, tap
 * rows and check the started screen's class and extras. Bought books are prepared with buy(...)
 * and must carry the bought mark.
 */
package com.calvevik.create.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.calvevik.create.gdz.db.DatabaseHelper;
import com.calvevik.create.gdz.db.querySet;

import org.junit.Test;

/** Splash, class list, subject list, book list. */
public class BrowseTest extends ScreenTest {

	@Test
	public void splashCreatesDatabaseAndOpensClassListAfterTwoSeconds() throws Exception {
		// The old handle proves that the splash builds a new helper, which replaces the static
		// handle.
		Object before = DatabaseHelper.getDb();
		app.deleteDatabase("gdz.db");
		GDZ_AndroidActivity splash = open(GDZ_AndroidActivity.class, null);
		assertTrue(app.getDatabasePath("gdz.db").exists());
		assertNotSame(before, DatabaseHelper.getDb());
		Thread.sleep(1000);
		// Nothing may start within the first second; waitFor then expects the class list, with the
		// splash finishing.
		assertNull(shadowOf(app).peekNextStartedActivity());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(list_klass_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void touchOnSplashOpensClassListAtOnce() throws Exception {
		// An array so that the lambda can record the error; the default handler catches failures
		// of the splash's own thread and is restored afterwards.
		Throwable[] uncaught = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
		GDZ_AndroidActivity splash = open(GDZ_AndroidActivity.class, null);
		long touched = System.currentTimeMillis();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Under one second shows that the touch skips the wait.
		assertTrue(System.currentTimeMillis() - touched < 1000);
		assertEquals(list_klass_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Gives the splash thread time to end before checking for an error.
		Thread.sleep(300);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull("the splash thread ends without an error", uncaught[0]);
	}

	@Test
	public void classListShowsClassesAndStoresTheTappedOne() {
		list_klass_Activity list = open(list_klass_Activity.class, null);
		TableLayout table = list.findViewById(R.id.tl_subjects);
		// Seven classes starting at 5, so the row at index 4 is class 5 + 4 = 9, the value stored
		// after tapping it.
		assertEquals(7, table.getChildCount());
		View first = table.getChildAt(0);
		assertEquals("5 ", text(first, R.id.tv_sub2));
		assertEquals("класс", text(first, R.id.tv_sub));
		ImageView icon = first.findViewById(R.id.iv_sub);
		assertEquals(R.drawable.ic_5class, shadowOf(icon.getDrawable()).getCreatedFromResId());
		table.getChildAt(4).findViewById(R.id.rl_colum_sub).performClick();
		assertEquals(9, querySet.getSelClass());
		assertEquals(list_subjects_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.iv_info).performClick();
		assertEquals(info_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void subjectListShowsSubjectsOfStoredClassAndOpensBooks() {
		querySet.setSelClass(7);
		list_subjects_Activity list = open(list_subjects_Activity.class, null);
		assertEquals("7 класс", text(list.getWindow().getDecorView(), R.id.tv_class_name));
		TableLayout table = list.findViewById(R.id.tl_subjects);
		assertEquals(2, table.getChildCount());
		assertEquals("Алгебра", text(table.getChildAt(0), R.id.tv_sub));
		assertEquals("Физика", text(table.getChildAt(1), R.id.tv_sub));
		// The subject row must get an icon.
		assertNotNull(((ImageView) table.getChildAt(1).findViewById(R.id.iv_sub)).getDrawable());
		table.getChildAt(1).findViewById(R.id.rl_colum_sub).performClick();
		Intent books = shadowOf(app).getNextStartedActivity();
		assertEquals(list_books_Activity.class.getName(), books.getComponent().getClassName());
		assertEquals(3, books.getIntExtra("_subject", 0));
	}

	@Test
	public void bookListShowsCoversAndOpensDemoForBookNotBought() {
		querySet.setSelClass(10);
		TableLayout table = books(2).findViewById(R.id.tl_subjects);
		assertEquals(1, table.getChildCount());
		View row = table.getChildAt(0);
		assertEquals("Алгебра 10-11 класс", text(row, R.id.tv_book_name));
		// book 7 has its cover as .jpg
		assertTrue(((ImageView) row.findViewById(R.id.iv_book)).getDrawable() instanceof BitmapDrawable);
		// Not bought, so the bought mark stays hidden and the row opens the demo with _book 7 and
		// _type_out 1.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_purchased).getVisibility());
		row.findViewById(R.id.rl_colum_sub).performClick();
		Intent demo = shadowOf(app).getNextStartedActivity();
		assertEquals(list_decision_demo_Activity.class.getName(), demo.getComponent().getClassName());
		assertEquals(7, demo.getIntExtra("_book", 0));
		assertEquals(1, demo.getIntExtra("_type_out", 0));
	}

	@Test
	public void boughtBooksAreMarkedAndOpenTheListTheirTypeChooses() throws Exception {
		buy(1, 1);
		buy(2, 2);
		// Drops the screens the two purchases started, so the next read sees only the tap's
		// screen.
		shadowOf(app).clearNextStartedActivities();
		querySet.setSelClass(8);
		// The first book row from books(2) under class 8 is bought and must open the full list.
		View flat = ((TableLayout) books(2).findViewById(R.id.tl_subjects)).getChildAt(0);
		assertEquals(View.VISIBLE, flat.findViewById(R.id.iv_purchased).getVisibility());
		flat.findViewById(R.id.rl_colum_sub).performClick();
		assertEquals(list_decision_purch_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The first row from books(3) must open the section list.
		View sectioned = ((TableLayout) books(3).findViewById(R.id.tl_subjects)).getChildAt(0);
		sectioned.findViewById(R.id.rl_colum_sub).performClick();
		assertEquals(list_decision_first_Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
