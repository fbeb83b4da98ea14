/*
 * Shows the subjects of the class stored in querySet's selClass row as a table of tappable rows
 * and opens list_books_Activity for the chosen one. load reads the class and its subjects, then
 * inflates one colum_subjects row per subject and tags it with the subject id. onClick matches the
 * tapped view against those rows, highlights it and sends the tag as "_subject". onPause clears
 * the highlight once a row has been chosen.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.querySet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class list_subjects_Activity extends Activity implements View.OnClickListener {
	
	/**
	 * Class name as returned by getSelClass, used both in the header text and in the subject
	 * query.
	 */
	private int _class; 
	/**
	 * Rows from querySet.getSubjects: [id, name, image file name].
	 */
	private String[][] _subject;
	private ImageView iv_info;
	private TextView tv_class_name;
	private TableLayout tl_subjects;
	private ArrayList<RelativeLayout> rl_colums_sub;
	private RelativeLayout colum_sel;
	
	/**
	 * Set once a subject row has been tapped, so onPause only touches colum_sel after it has been
	 * assigned.
	 */
	private Boolean click = false;
	
	//==============================================================================================
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.back_page);
	        load();
	    }	
	
	//==============================================================================================
	
	@Override
	public void onClick(View v) {
		
		if (v == iv_info) {
			startActivity(new Intent(this, info_Activity.class));
		} else { 
			// Compares by identity against the stored rows; the tag set in load holds the subject
			// id string, which parseInt turns into the extra, so tag "4" sends 4.
			for(RelativeLayout colum: rl_colums_sub){
				if(colum == v){
					/*selection*/
					colum_sel = colum;	
					colum.setBackgroundResource(R.drawable.back_grey_round);
					
					Intent intent = new Intent(this , list_books_Activity.class);
					
					/* send _subject with Intent */
					Bundle bundle_3 = new Bundle();
					bundle_3.putInt("_subject", Integer.parseInt(colum_sel.getTag().toString()));
					intent.putExtras(bundle_3);
					
					startActivity(intent);
					
					click = true;
					break;
				}
			}
		}
	}
	
	//==============================================================================================
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(click){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			                                           
			// Color.alpha(100) is 0, so this sets a fully transparent background and removes the
			// grey highlight applied in onClick.
			colum_sel.setBackgroundColor(Color.alpha(100));
		}		
	}
			
	//**********************************************************************************************
				
	private void load () {
		/*background*/
		tl_subjects = (TableLayout) findViewById(R.id.tl_subjects);
		tl_subjects.setBackgroundResource(R.drawable.back_sub_round);

		/*get param*/
		_class = querySet.getSelClass();
		
		/*get subject's array*/
		_subject = querySet.getSubjects(_class);
		
		/*button info*/
		iv_info =  (ImageView) findViewById(R.id.iv_info);
		iv_info.setVisibility(View.VISIBLE);
		iv_info.setOnClickListener(this);
		
		/*class name*/
		tv_class_name =   (TextView) findViewById(R.id.tv_class_name);
		tv_class_name.setText(( _class + " " + getResources().getString(R.string.klass) ));
		/*set font*/
		fonts.setFontPala(getAssets(), tv_class_name);
		
		/*setting table*/
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		rl_colums_sub = new ArrayList<RelativeLayout>(); 
		for(int i =0; i< _subject.length; i++){
			View v = factory.inflate(R.layout.colum_subjects, null);
			
			// The first row hides its dividing line so the table does not start with a separator.
			if(i==0){
				ImageView iv_dividing_line =  (ImageView) v.findViewById(R.id.iv_dividing_line);
				iv_dividing_line.setVisibility(View.INVISIBLE);
			}
			
			rl_colums_sub.add((RelativeLayout) v.findViewById(R.id.rl_colum_sub));
			rl_colums_sub.get(i).setTag(	_subject[i][0]	);
			
			/*set listener*/
			rl_colums_sub.get(i).setOnClickListener(this);
			
			TextView tv_sub =  (TextView) v.findViewById(R.id.tv_sub);
			tv_sub.setText( _subject[i][1] );
			/*set font*/
			fonts.setFontArial(getAssets(), tv_sub);

			ImageView iv_sub =  (ImageView) v.findViewById(R.id.iv_sub);
			
			/*set image*/
		    InputStream iStream = null;
			// The image file name comes from column 2 and is looked up under subjects_img in the
			// assets; an open failure is ignored and leaves iStream null.
			try {
				iStream = getAssets().open("subjects_img/" + _subject[i][2]);
			} catch (IOException e) {
			}
			iv_sub.setImageBitmap(BitmapFactory.decodeStream(iStream));
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
				}
			}

			
        	// Each row fills the table width and takes the height of its own content.
        	LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	tl_subjects.addView(v, tlp);
		} 
	}//end load
}
