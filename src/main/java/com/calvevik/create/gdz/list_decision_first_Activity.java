/*
 * Shows one book's title block and a list of its sections, with one row per row returned by
 * querySet.getSectionFP. _book and _subject come from the launching intent. They feed the database
 * queries, the files folder and the intents this screen starts. Tapping a section row opens
 * list_decision_purch_Activity for that section with _type_out 2. The delete button removes the
 * book's files and its database record, then moves to list_decision_demo_Activity. onClick stores
 * the tapped row's index in book_i and sets click, and onPause later uses both to clear that row's
 * grey highlight.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.querySet;

import java.io.File;
import java.util.ArrayList;

public class list_decision_first_Activity extends Activity implements OnClickListener {
	private String[] book_title;
	private TableLayout tl_subjects;
	private ArrayList<RelativeLayout> rl_colum_sub;
	private TextView tv_class_name;
	private LayoutInflater inflater;
	private int _subject, _book;
	String LOG_TAG = "list_decision_Activity";
	Boolean backButt = true;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private Button b_purchase, b_delete;
	private boolean click = false;
	/**
	 * Per-book folder under the app's external files directory, named with a dot before the book
	 * id; for example, book 7 gives ".7".
	 */
	private File rootDir;
	private int book_i;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.back_page);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		tv_class_name.setVisibility(View.INVISIBLE);
		// Without extras, _subject and _book stay 0, so the queries and rootDir use book 0.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			_subject = bundle.getInt("_subject");
			_book = bundle.getInt("_book");
		}
		rootDir = new File(getExternalFilesDir(null),"."+_book);

		load();
	}

	private void load() {
		// load reads book_title[0] as the name and book_title[1] as the info line, so the query
		// must return at least two entries.
		book_title = querySet.getBookTitle(_book, and_id());
		tl_subjects = (TableLayout) findViewById(R.id.tl_subjects);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Clears any earlier rows so the table is rebuilt rather than appended to.
		tl_subjects.removeAllViewsInLayout();
		b_purchase = (Button)findViewById(R.id.b_purchase);
		b_purchase.setClickable(false);
		b_purchase.setVisibility(View.INVISIBLE);
		b_delete = (Button)findViewById(R.id.b_delete);
		b_delete.setVisibility(View.VISIBLE);
		b_delete.setOnClickListener(this);
		tl_subjects.setBackgroundResource(R.drawable.back_sub_round);
		View itemView = inflater.inflate(R.layout.colum_purchase_title_page,
				null);
		TextView tv_book_name = (TextView) itemView
				.findViewById(R.id.tv_book_name);
		tv_book_name.setText(book_title[0]);
		fonts.setFontArial(getAssets(), tv_book_name);
		TextView tv_book_info = (TextView) itemView
				.findViewById(R.id.tv_book_info);
		tv_book_info.setText(book_title[1]);
		fonts.setFontArial(getAssets(), tv_book_info);
		tl_subjects.addView(itemView,
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		rl_colum_sub = new ArrayList<RelativeLayout>();
		// Each FP row needs at least four columns: three text parts, and in [3] a section id that
		// onClick parses as an int.
		String FP[][] = querySet.getSectionFP(_book);
		for (int i = 0; i < FP.length; i++) {
			itemView = inflater.inflate(R.layout.colum_paragr, null);
			if (i == 0) {
				ImageView iv_div_line = (ImageView) itemView
						.findViewById(R.id.iv_dividing_line);
				iv_div_line.setVisibility(View.INVISIBLE);
			}
			TextView tv_sub = (TextView) itemView.findViewById(R.id.tv_sub);

			String text = "";
			// Each line is added only if the one before it is non-empty. For example,
			// {"A","B","",..} gives a coloured "A", a line break, then "B". If FP[i][0] is empty,
			// the row shows blank text.
			if (!FP[i][0].equals("")) {
				text = "<font color=\"#57648d\" >" + FP[i][0] + "</font>";
				if (!FP[i][1].equals("")) {
					text = text + "<br/>" + FP[i][1];
					if (!FP[i][2].equals("")) {

						text = text + "<br/>" + "<font color=\"#505050\">"
								+ FP[i][2] + "</font>";
					}
				}
			}
			tv_sub.setText(Html.fromHtml(text));
			tv_sub.setVisibility(View.VISIBLE);

			// The position in rl_colum_sub matches FP row i, and onClick and onPause rely on this
			// through book_i.
			rl_colum_sub.add((RelativeLayout) itemView
					.findViewById(R.id.rl_colum_sub));

			rl_colum_sub.get(i).setTag(FP[i][3]);

			rl_colum_sub.get(i).setOnClickListener(this);
			tl_subjects.addView(itemView,
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onClick(View v) {
		if(v!=b_delete){
		// book_i is a field so onPause can find the tapped row; break leaves it on that row. With
		// no match it ends equal to the list size, but click stays false, so onPause does not read
		// it.
		for (book_i = 0; book_i < rl_colum_sub.size(); book_i++) {
			if (rl_colum_sub.get(book_i) == v) {
				rl_colum_sub.get(book_i).setBackgroundResource(
						R.drawable.back_grey_round);
				Intent intent = new Intent(this,
						list_decision_purch_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("_subject", _subject);
				bundle.putInt("_book", _book);
				// parseInt throws NumberFormatException if the tag is not a plain integer.
				bundle.putInt("_section", Integer.parseInt(rl_colum_sub.get(
						book_i).getTag().toString()));
				bundle.putInt("_type_out", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				click = true;
				break;
			}
		}}else delete();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs only after a row tap started the next screen. It waits 100 ms on the UI thread,
		// then sets the background to Color.alpha(100), which is the top byte of 100, that is 0, a
		// transparent colour.
		if (click) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			rl_colum_sub.get(book_i).setBackgroundColor(
					Color.alpha(100));
			click=false;
		}
	}

	/**
	 * The device's ANDROID_ID, passed into the book title query.
	 */
	private String and_id() {
		return android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Creates the whole path if it is absent; the result of mkdirs is not checked.
	 */
	public void checkAndCreateDirectory(String dirName){
	    File new_dir = new File( dirName );
	    if( !new_dir.exists() )
	        new_dir.mkdirs();
	}
	private void delete(){
		// The target is rootDir/<book>, for example ".7/7". Only the folder's direct entries are
		// deleted, and the folder itself is kept.
		File dir = new File(rootDir,_book+"");
		if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
		}
		// The record is removed after the files. The demo screen is then opened with _type_out 2,
		// and finish() drops this screen from the back stack.
		querySet.delete(_book);
		Intent intent = new Intent(this,list_decision_demo_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("_subject", _subject);
		bundle.putInt("_book", _book);
		bundle.putInt("_type_out", 2);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
