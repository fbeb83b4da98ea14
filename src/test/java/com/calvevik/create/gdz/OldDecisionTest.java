/*
 * Drives list_decision_Activity, which switches from demo mode to full mode on the same screen
 * instead of opening another. A successful purchase must grow the table, make status "1" and give
 * exercise buttons that open downloaded images. Delete returns the screen to demo mode. A failed
 * download, as for book 65, must leave it in demo mode with status "0".
 */
package com.calvevik.create.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The older decision screen, demo mode, its own download, full mode and delete. */
public class OldDecisionTest extends ScreenTest {

	@Test
	public void buyingSwitchesToFullModeAndOpensDownloadedExercise() throws Exception {
		// In demo mode the table has five rows, and row 2 shows its lock.
		list_decision_Activity screen = open(list_decision_Activity.class, book(1, 0));
		TableLayout table = screen.findViewById(R.id.tl_subjects);
		assertEquals(5, table.getChildCount());
		assertEquals(View.VISIBLE, table.getChildAt(2).findViewById(R.id.iv_2).getVisibility());
		screen.findViewById(R.id.b_purchase).performClick();
		// The download runs in the background; the test waits until the status is "1" and the
		// delete button has appeared.
		waitFor(() -> "1".equals(status(1)) && screen.findViewById(R.id.b_delete).getVisibility() == View.VISIBLE);
		assertEquals(1 + 1 + 30 + 1, table.getChildCount());
		assertFalse(screen.findViewById(R.id.b_page_l).isClickable());
		// This button must open the downloaded 6.png, so the file must exist and be the URL the
		// web view loads.
		table.getChildAt(3).findViewById(R.id.b_2).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		WebView answer = Robolectric.buildActivity(out_exersize_Activity.class, view).setup().get()
				.findViewById(R.id.webview);
		File file = new File(answers(1), "6.png");
		assertTrue(file.isFile());
		assertEquals("file://" + file, shadowOf(answer).getLastLoadedUrl());
		// Delete sets status "2", shows the purchase button again and removes the downloaded file.
		screen.findViewById(R.id.b_delete).performClick();
		assertEquals("2", status(1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.b_purchase).getVisibility());
		assertFalse(file.exists());
	}

	@Test
	public void failedDownloadShowsErrorAndStaysInDemoMode() throws Exception {
		list_decision_Activity screen = open(list_decision_Activity.class, book(65, 0));
		// The failed download must show errorDL and keep the purchase button visible.
		screen.findViewById(R.id.b_purchase).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(app.getString(R.string.errorDL), ShadowToast.getTextOfLatestToast());
		assertEquals("0", status(65));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.b_purchase).getVisibility());
	}
}
