/*
 * Shows one page of a book's exercises as a grid of buttons, between a pager at the top and one at
 * the bottom. The intent supplies _page (an item offset), the book, the section and _type_out; a
 * value above 1 limits the queries to that section. Page size and column count are picked from the
 * screen size. The paging buttons shift _page by one page and call load again, which rebuilds the
 * whole table. An exercise button opens out_exersize_Activity with that exercise's id. Delete asks
 * for confirmation before removing the book's files and record.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.querySet;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class list_decision_purch_Activity extends Activity implements
		OnClickListener {
	private String[] book_title;
	private TableLayout tl_subjects;
	/**
	 * b_page_l and b_page_r each hold two buttons: index 0 belongs to the top pager and index 1 to
	 * the bottom pager.
	 */
	private ArrayList<Button> but_decisions, b_page_l, b_page_r;
	private TextView tv_class_name;
	private LayoutInflater inflater;
	/**
	 * _page is an item offset, which moves in steps of count_row, not a page number.
	 */
	private int _subject, _book, _section, _type_out, _page;
	private View pagination;
	String LOG_TAG = "list_decision_Activity";
	Boolean backButt = true;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private Button b_purchase, b_delete;
	private LinearLayout ll_for_dot;
	/**
	 * Items per page. Because it is a float, the query limit string reads, for example, "0,120.0"
	 * when _page is 0.
	 */
	private float count_row;
	private int count_colum;
	private File rootDir;
	/**
	 * Ids of the eight buttons in one grid row layout; only the first count_colum of them are
	 * filled.
	 */
	private final int[] buttons = { R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4,
			R.id.b_5, R.id.b_6, R.id.b_7, R.id.b_8 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.back_page);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		tv_class_name.setVisibility(View.INVISIBLE);
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			_subject = bundle.getInt("_subject");
			_page = bundle.getInt("_page");
			_book = bundle.getInt("_book");
			_type_out = bundle.getInt("_type_out");
			_section = bundle.getInt("_section");
		}
		rootDir = new File(getExternalFilesDir(null),"."+_book);
		
		load();
	}

	private void load() {
		// Normal, small and large screens get 4 columns and 120 items per page. Every other size
		// class gets 8 columns and 280 items per page.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
			count_colum = 4;
			count_row = 10 * 12;
		} else {
			count_colum = 8;
			count_row = 20 * 14;
		}
		book_title = querySet.getBookTitle(_book, and_id());
		but_decisions = new ArrayList<Button>();
		tl_subjects = (TableLayout) findViewById(R.id.tl_subjects);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// load runs again on each page change, so this clears the old rows. but_decisions and the
		// pager lists are recreated below, so their indices restart at 0.
		tl_subjects.removeAllViewsInLayout();
		b_purchase = (Button) findViewById(R.id.b_purchase);
		b_purchase.setClickable(false);
		b_purchase.setVisibility(View.INVISIBLE);
		b_delete = (Button) findViewById(R.id.b_delete);
		// The delete button is shown here only for _type_out below 2, but its listener is attached
		// in every case.
		if(_type_out<2)
		b_delete.setVisibility(View.VISIBLE);
		b_delete.setOnClickListener(this);
		tl_subjects.setBackgroundColor(Color.TRANSPARENT);
		String[][] exersizes;
		double s_back;
		if (_type_out > 1) {
			exersizes = querySet.getExersizes(_book, _page + ","+ count_row, _section);
			s_back = querySet.getCountExisize(_book, _section);
		} else {
			exersizes = querySet.getExersizes(_book, _page + "," + count_row);
			s_back = querySet.getCountExisize(_book);
		}

		// Number of pages; for example, 250 exercises at 120 per page gives ceil(2.08) = 3.
		double count = Math.ceil(s_back / count_row);
		pagination = inflater.inflate(R.layout.pagination, null);
		b_page_l = new ArrayList<Button>();
		b_page_r = new ArrayList<Button>();
		b_page_l.add((Button) pagination.findViewById(R.id.b_page_l));
		b_page_l.get(0).setOnClickListener(this);
		b_page_r.add((Button) pagination.findViewById(R.id.b_page_r));
		b_page_r.get(0).setOnClickListener(this);
		ll_for_dot = (LinearLayout) pagination.findViewById(R.id.ll_for_dot);
		// pagin reads b_page_l and b_page_r at index n, so the buttons must be added to the lists
		// first.
		pagin(count, _page, 0);
		tl_subjects.addView(pagination,
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		View itemView = inflater.inflate(R.layout.colum_purchase_title_page,
				null);
		TextView tv_book_name = (TextView) itemView
				.findViewById(R.id.tv_book_name);
		tv_book_name.setText(book_title[0]);
		fonts.setFontArial(getAssets(), tv_book_name);
		// Copies the title's existing layout params to add a 20-pixel top margin, then wraps them
		// as LinearLayout params.
		LayoutParams lp = tv_book_name.getLayoutParams();
		MarginLayoutParams params = new MarginLayoutParams(lp);
		params.setMargins(0, 20, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				params);

		tv_book_name.setLayoutParams(layoutParams);
		TextView tv_book_info = (TextView) itemView
				.findViewById(R.id.tv_book_info);
		tv_book_info.setText(book_title[1]);
		fonts.setFontArial(getAssets(), tv_book_info);
		itemView.setBackgroundResource(R.drawable.back_sub_round_up);
		tl_subjects.addView(itemView,
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		int count_b = 0;
		// Number of grid rows; for example, 10 exercises in 4 columns gives 3 rows holding 4, 4
		// and 2. With no exercises there are no grid rows at all.
		double koll_col = Math.ceil(exersizes.length / (double) count_colum);
		for (int i = 0; i < koll_col; i++) {
			itemView = inflater.inflate(R.layout.colum_purchase_page, null);
			// count_b runs across all rows, so each button's index in but_decisions equals its row
			// in exersizes. onClick sends that index as num_book.
			for (int j = 0; j < count_colum && count_b < exersizes.length; j++, count_b++) {
				but_decisions
						.add((Button) itemView.findViewById(buttons[j]));
				but_decisions.get(count_b).setVisibility(View.VISIBLE);
				but_decisions.get(count_b).setText(
						exersizes[count_b][1].equals("0")? exersizes[count_b][2]:(exersizes[count_b][1]+"\n"+exersizes[count_b][2]));
				but_decisions.get(count_b)
						.setTag(exersizes[count_b][0]);
				but_decisions.get(count_b).setOnClickListener(this);
			}
			// Only the last grid row gets the rounded-bottom background, which pairs with the
			// rounded-top title row.
			if (i == koll_col-1)
				itemView.setBackgroundResource(R.drawable.back_sub_round_down);
			else
				itemView.setBackgroundColor(Color.WHITE);
			tl_subjects.addView(itemView,
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
		}

		// The bottom pager is built the same way and is stored at index 1 of both button lists.
		pagination = inflater.inflate(R.layout.pagination, null);
		b_page_l.add((Button) pagination.findViewById(R.id.b_page_l));
		b_page_l.get(1).setOnClickListener(this);
		b_page_r.add((Button) pagination.findViewById(R.id.b_page_r));
		b_page_r.get(1).setOnClickListener(this);
		ll_for_dot = (LinearLayout) pagination.findViewById(R.id.ll_for_dot);
		pagin(count, _page, 1);
		tl_subjects.addView(pagination,
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
	}

	private void pagin(double count, int page, int n) {
		// Turns the offset into a page index; for example, _page 240 with 120 per page gives page
		// 2.
		if (page > 0)
			page = (int) (page / count_row);
		for (int i = 0; i < count; i++) {
			// On the first page the left button gets the button_page background and becomes
			// unclickable, and on the last page the right button does the same. When count is 0
			// the loop does not run, so neither button is changed.
			if (page == 0 && i == 0) {
				b_page_l.get(n).setBackgroundResource(R.drawable.button_page);
				b_page_l.get(n).setClickable(false);
			}
			if (page + 1 == count && i + 1 == count) {
				b_page_r.get(n).setBackgroundResource(R.drawable.button_page);
				b_page_r.get(n).setClickable(false);
			}
			// One dot per page, each in its own LinearLayout. Its pixel size depends on the exact
			// densityDpi: 8×5 at 120, 13×8 at 160, and 20×10 otherwise.
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			ImageView image = new ImageView(this);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.densityDpi == 120)// ldpi
				image.setLayoutParams(new LinearLayout.LayoutParams(8, 5));
			else if (metrics.densityDpi == 160)// mdpi
				image.setLayoutParams(new LinearLayout.LayoutParams(13, 8));
			else
				image.setLayoutParams(new LinearLayout.LayoutParams(20, 10));
			if (i == page) {
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.pagination_sel));
			} else
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.pagination));
			ll.addView(image);

			ll_for_dot.addView(ll);

		}
	}

	@Override
	public void onClick(View v) {
		// The null checks only guard calls made before the first load. Paging comes before the
		// delete and exercise cases.
		if (b_page_l != null && (v == b_page_l.get(0) || v == b_page_l.get(1))) {
			// One page back; pagin makes this button unclickable on the first page.
			_page = _page - (int) (count_row);
			load();
		} else if (b_page_r != null
				&& (v == b_page_r.get(0) || v == b_page_r.get(1))) {
			_page = _page + (int) (count_row);
			load();
		} else if(v!=b_delete){
			for (int i = 0; i < but_decisions.size(); i++) {
				if (v == but_decisions.get(i)) {
					Intent intent = new Intent(this, out_exersize_Activity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("book_val",
							Integer.parseInt(book_title[2]));
					bundle.putInt("_book", _book);
					bundle.putInt("id_exesize", Integer.parseInt(but_decisions
							.get(i).getTag().toString()));
					// This index counts within the current page only, not across all pages.
					bundle.putInt("num_book", i);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
			}
		}else{
			// The confirmation cannot be dismissed with back; only "yes" leads to delete().
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(
						getResources().getString(R.string.dletAlt))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(
										R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {
										delete();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The device's ANDROID_ID, used in the book title query.
	 */
	private String and_id() {
		return android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}
	
	private void delete(){
		// The same rootDir/<book> folder as the section list screen; only its direct entries are
		// deleted.
		File dir = new File(rootDir,_book+"");
		if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
		}
		querySet.delete(_book);
		// Unlike the section list screen, this intent adds no _type_out extra.
		Intent intent = new Intent(this,list_decision_demo_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("_subject", _subject);
		bundle.putInt("_book", _book);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
