/*
 * Tests the info screen, its share dialog and its options menu. share opens a fresh info screen,
 * taps the share button and picks an item of the latest dialog. In these tests item 0 gives a mail
 * chooser, 1 and 3 open link intents, and 2 opens a sign-in dialog whose answer the tests give
 * with answer(...).
 */
package com.calvevik.create.gdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;

import com.calvevik.create.gdz.db.querySet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Info screen, sharing, options menu. */
public class InfoTest extends ScreenTest {

	@Test
	public void infoScreenShowsTextsAndLinksOpenBrowser() {
		info_Activity info = open(info_Activity.class, null);
		View screen = info.getWindow().getDecorView();
		assertEquals("Информация", text(screen, R.id.tv_class_name));
		assertTrue(text(screen, R.id.tv_info).contains("открыты бесплатно, полный"));
		assertEquals("Студия\nСайт студии и все ее приложения", text(screen, R.id.tv_info_arty));
		// The info screen hides its purchase button.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.b_purchase).getVisibility());
		info.findViewById(R.id.ll_ideal).performClick();
		assertView("http://www.studio.example/ru/ideal");
		info.findViewById(R.id.ll_trans).performClick();
		assertView("http://www.studio.example/ru/transurfing");
		info.findViewById(R.id.ll_arty).performClick();
		assertView("http://www.studio.example/ru");
	}

	@Test
	public void shareByEmailTwitterAndVk() {
		share(0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", mail.getType());
		assertEquals(app.getString(R.string.name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		share(1);
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://twitter.com/intent/tweet?text=ГДЗ"));
		share(3);
		String vk = shadowOf(app).getNextStartedActivity().getDataString();
		assertTrue(vk.startsWith("http://vk.com/share.php?title=ГДЗ%20для%20Android&description="));
		assertTrue(vk.endsWith("&noparse=true"));
	}

	@Test
	public void emailWithoutMailProgramShowsError() {
		// With activity checking on, starting an intent that no activity resolves fails, so the
		// mail path must show emailError.
		shadowOf(app).checkActivities(true);
		share(0);
		assertEquals(app.getString(R.string.emailError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookSignsInSavesCredentialsAndPosts() {
		info_Activity info = share(2);
		// Accepting sign-in must post, show massPost and save an access token.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.massPost), ShadowToast.getTextOfLatestToast());
		assertNotNull(app.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE)
				.getString("access_token", null));
		// Once credentials are saved, sharing again must open no new dialog and adds one more
		// toast, making 2.
		AlertDialog signIn = dialog();
		info.share(null);
		assertSame(signIn, dialog());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void facebookSignInCancelledShowsError() {
		share(2);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.massError2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuStoresChosenClassAndOpensItsSubjects() {
		int[] items = { R.id.nineKlass, R.id.tenKlass, R.id.elevenKlass };
		for (int i = 0; i < items.length; i++) {
			shadowOf(open(info_Activity.class, null)).clickMenuItem(items[i]);
			// The items are in class order, so item i stores class 9 + i: 9, 10, 11.
			assertEquals(9 + i, querySet.getSelClass());
			list_subjects_Activity subjects = follow(list_subjects_Activity.class);
			assertEquals((9 + i) + " класс", text(subjects.getWindow().getDecorView(), R.id.tv_class_name));
			assertTrue(((TableLayout) subjects.findViewById(R.id.tl_subjects)).getChildCount() > 0);
		}
	}

	/**
	 * The index follows the order the tests rely on: 0 mail, 1 and 3 links, 2 sign-in. Idling runs
	 * whatever the pick posted.
	 */
	private info_Activity share(int item) {
		info_Activity info = open(info_Activity.class, null);
		info.findViewById(R.id.b_soc_set).performClick();
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return info;
	}

	private void assertView(String url) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
