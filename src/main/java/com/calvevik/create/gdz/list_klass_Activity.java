/*
 * Lists the classes returned by querySet.getKlass as tappable rows, each with an image and a
 * label, plus an info icon. Tapping a row stores that class through querySet.setSelClass and opens
 * list_subjects_Activity. The info icon opens info_Activity. colum_sel and click keep track of the
 * tapped row so onPause can clear its grey highlight.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.querySet;

import java.util.ArrayList;

public class list_klass_Activity extends Activity implements OnClickListener {
	/**
	 * img is indexed by row position, not by class value, so getKlass must return at most seven
	 * entries.
	 */
	private int[] allClass, img = { R.drawable.ic_5class, R.drawable.ic_6class,
			R.drawable.ic_7class, R.drawable.ic_8class, R.drawable.ic_9class,
			R.drawable.ic_10class, R.drawable.ic_11class, };
	private TableLayout tl_subjects;
	private ArrayList<RelativeLayout> rl_colums_klass;
	private RelativeLayout colum_sel;
	private TextView tv_class_name;
	private ImageView iv_info;
	private boolean click;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.back_page);
		load();
	}

	@Override
	public void onClick(View v) {
		if (v == iv_info) {
			Intent intent_info = new Intent(this, info_Activity.class);
			startActivity(intent_info);
		} else {
			// Views are matched by reference against the rows built in load.
			for (RelativeLayout colum : rl_colums_klass) {
				if (colum == v) {
					colum_sel = colum;
					colum.setBackgroundResource(R.drawable.back_grey_round);
					// The tag is the class value, autoboxed; toString followed by parseInt gives
					// the int back.
					querySet.setSelClass(Integer.parseInt(colum.getTag()
							.toString()));
					Intent intent = new Intent(this,list_subjects_Activity.class);
					Bundle bundle = new Bundle();
					// The bundle is empty; the chosen class reaches the next screen through
					// querySet instead.
					intent.putExtras(bundle);
					startActivity(intent);
					click = true;
					break;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// click is not cleared here, so once a row has been tapped, every later pause clears
		// colum_sel's background again.
		if (click) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Color.alpha(100) is 0, so the background becomes fully transparent.
			colum_sel.setBackgroundColor(
					Color.alpha(100));
		}
	}

	/**
	 * Adds rows without clearing the table first, so a second call would append a second set of
	 * rows.
	 */
	public void load() {
		allClass = querySet.getKlass();
		tl_subjects = (TableLayout) findViewById(R.id.tl_subjects);
		tl_subjects.setBackgroundResource(R.drawable.back_sub_round);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		tv_class_name.setText(getResources().getString(R.string.app_name));
		fonts.setFontPala(getAssets(), tv_class_name);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_info.setVisibility(View.VISIBLE);
		iv_info.setOnClickListener(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		rl_colums_klass = new ArrayList<RelativeLayout>();
		for (int i = 0; i < allClass.length; i++) {
			View itemView = inflater.inflate(R.layout.colum_klass, null);
			// The divider above the first row is hidden.
			if (i == 0) {
				ImageView iv_div_line = (ImageView) itemView
						.findViewById(R.id.iv_dividing_line);
				iv_div_line.setVisibility(View.INVISIBLE);
			}
			rl_colums_klass.add((RelativeLayout) itemView
					.findViewById(R.id.rl_colum_sub));
			rl_colums_klass.get(i).setTag(allClass[i]);
			rl_colums_klass.get(i).setOnClickListener(this);
			ImageView iv_sub = (ImageView) itemView.findViewById(R.id.iv_sub);
			iv_sub.setImageResource(img[i]);
			TextView tv_sub = (TextView) itemView.findViewById(R.id.tv_sub2);
			// The value is followed by a space, ahead of the separate class label in tv_sub.
			tv_sub.setText(allClass[i] + " ");
			fonts.setFontArial(getAssets(), tv_sub);
			tv_sub = (TextView) itemView.findViewById(R.id.tv_sub);
			tv_sub.setText(getResources().getString(R.string.klass));
			fonts.setFontArial(getAssets(), tv_sub);
			tl_subjects.addView(itemView,
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
		}
	}
}
