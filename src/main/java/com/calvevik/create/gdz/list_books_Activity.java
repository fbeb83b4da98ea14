/*
 * Lists the books for the class from querySet.getSelClass() and for the subject passed in the
 * launching intent, with one inflated row per book. load() runs on every onStart and rebuilds the
 * rows, keeping the row views in rl_colum_sub in the same order as the books array, so a row index
 * is also a books index. A row click greys that row, stores its index in _book and opens one of
 * three screens chosen by the book's columns 2 and 4; onPause then resets that row's background.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.querySet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class list_books_Activity extends Activity implements OnClickListener {

	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Set by a row click; onPause checks it before restoring the background of the row at _book.
	 */
	private Boolean click = false;

	private int _class;
	private int _subject;
	private int _book;

	/**
	 * Per book: column 0 name, 1 info text, 2 status code ("0", "1" or "2"), 3 id used for the
	 * cover file name and the row tag, 4 an integer sent as _type_out.
	 */
	private String[][] books;

	private ImageView iv_info;

	private TextView tv_class_name;

	private TableLayout tl_subjects;
	private ArrayList<RelativeLayout> rl_colum_sub;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.back_page);
		// This local shadows the field, which is assigned later in load().
		TableLayout tl_subjects = (TableLayout) findViewById(R.id.tl_subjects);
		tl_subjects.setBackgroundResource(R.drawable.back_sub_round);

		// With no extras the subject defaults to 0.
		if (getIntent().getExtras() != null) {
			_subject = getIntent().getExtras().getInt("_subject");
		} else
			_subject = 0;

	}

	public void onStart() {
		super.onStart();

		// Running load() here rebuilds rl_colum_sub whenever the activity becomes visible, so row
		// indexes keep matching the freshly queried books.
		load();

	}

	public void onPause() {
		super.onPause();

		if (click) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Color.alpha(100) yields 0, so the row background becomes fully transparent.
			rl_colum_sub.get(_book).setBackgroundColor(Color.alpha(100));
		}

	}

	public void onClick(View v) {

		if (v == iv_info) {
			Intent mIntent = new Intent(this, info_Activity.class);
			startActivity(mIntent);
		} else {
			// The field _book is the loop counter, and the return below keeps it at the clicked
			// row's index.
			for (_book = 0; _book < rl_colum_sub.size(); _book++) {
				if (rl_colum_sub.get(_book) == v) {

					rl_colum_sub.get(_book).setBackgroundResource(
							R.drawable.back_grey_round);
					click = true;

					// Status "0" or "2" opens the demo screen, and "1" opens the purchase screen
					// when column 4 is "1" or the first screen otherwise; any other status opens
					// nothing, though the row stays greyed.
					if (books[_book][2].equals("0")
							|| books[_book][2].equals("2")) {
						Intent mIntent = new Intent(this,
								list_decision_demo_Activity.class);

						Bundle bundle = new Bundle();
						bundle.putInt("_subject", _subject);
						// The _book extra is the book id taken from the row tag (column 3), not
						// the row index.
						bundle.putInt("_book", Integer.parseInt(rl_colum_sub
								.get(_book).getTag().toString()));
						bundle.putInt("_type_out",
								Integer.parseInt(books[_book][4]));
						mIntent.putExtras(bundle);

						startActivity(mIntent);
					} else if (books[_book][2].equals("1")) {
						if (books[_book][4].equals("1")) {
							Intent mIntent = new Intent(this,
									list_decision_purch_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("_subject", _subject);
							bundle.putInt("_book", Integer.parseInt(rl_colum_sub
									.get(_book).getTag().toString()));

							mIntent.putExtras(bundle);
							startActivity(mIntent);
						} else {
							Intent mIntent = new Intent(this,
									list_decision_first_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("_subject", _subject);
							bundle.putInt("_book", Integer.parseInt(rl_colum_sub
									.get(_book).getTag().toString()));
							bundle.putInt("_type_out",
									Integer.parseInt(books[_book][4]));
							mIntent.putExtras(bundle);
							startActivity(mIntent);
						}
					}
					// _book keeps the index of the clicked row for onPause
					return;

				}
			}
		}
	}

	private void load() {

		_class = querySet.getSelClass();

		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_info.setVisibility(View.VISIBLE);
		iv_info.setOnClickListener(this);

		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		tv_class_name.setText(_class + " "
				+ getResources().getString(R.string.klass));
		fonts.setFontPala(getAssets(), tv_class_name);

		tl_subjects = (TableLayout) findViewById(R.id.tl_subjects);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tl_subjects.removeAllViewsInLayout();
		// The device's ANDROID_ID is passed to the query along with class and subject.
		books = querySet.getListBooks(_class, _subject, and_id());

		AssetManager am = getAssets();
		InputStream istr;

		rl_colum_sub = new ArrayList<RelativeLayout>();

		for (int i = 0; i < books.length; i++) {

			View row = vi.inflate(R.layout.colum_books, null);

			// The first row hides its dividing line, so no line is drawn above the top of the
			// list.
			if (i == 0) {
				ImageView iv_dividing_line = (ImageView) row
						.findViewById(R.id.iv_dividing_line);
				iv_dividing_line.setVisibility(View.INVISIBLE);
			}

			ImageView iv_book = (ImageView) row.findViewById(R.id.iv_book);
			Bitmap tmpl = null;

			// If the asset cannot be opened, tmpl stays null and the row shows no cover.
			try {
				int bId = Integer.parseInt(books[i][3]);
				// some covers are stored as JPEG, the rest as PNG
				if (bId == 7 || bId == 21 || bId >= 65) {
					istr = am.open("book_img/" + bId + ".jpg");
					tmpl = BitmapFactory.decodeStream(istr);
				} else {
					istr = am.open("book_img/" + bId + ".png");
					tmpl = BitmapFactory.decodeStream(istr);
				}
				istr.close();
			} catch (IOException e) {
			}

			iv_book.setImageBitmap(tmpl);

			TextView tv_book_name = (TextView) row.findViewById(R.id.tv_book_name);
			tv_book_name.setText(books[i][0]);
			fonts.setFontArial(getAssets(), tv_book_name);


			TextView tv_book_info = (TextView) row.findViewById(R.id.tv_book_info);
			tv_book_info.setText(books[i][1]);
			fonts.setFontArial(getAssets(), tv_book_info);


			// Status "1" or "2" shows the purchased marker.
			if (books[i][2].equals("1") || books[i][2].equals("2")) {
				ImageView iv_purchased = (ImageView) row
						.findViewById(R.id.iv_purchased);
				iv_purchased.setVisibility(View.VISIBLE);
			}

			rl_colum_sub.add((RelativeLayout) row.findViewById(R.id.rl_colum_sub));
			// The tag holds the id string, which onClick parses back to an int.
			rl_colum_sub.get(i).setTag(books[i][3]);
			rl_colum_sub.get(i).setOnClickListener(this);

			tl_subjects.addView(row, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

	}

	/**
	 * Returns the device's Settings.Secure.ANDROID_ID string.
	 */
	private String and_id() {

		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

}
