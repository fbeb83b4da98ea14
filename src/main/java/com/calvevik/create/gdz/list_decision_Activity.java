/*
 * Shows one book's list of exercises and handles buying, downloading and deleting that book.
 * onCreate reads the book, subject and page offset from the intent, and load() picks a layout from
 * the book's status. versionDemo lays out a locked grid, while versionFull lays out a paged grid
 * with pagination bars above and below it. onClick routes taps to purchase, to page changes (by
 * restarting this activity with a new offset), to delete, or to the exercise screen. purchase
 * downloads and unpacks the book's ZIP on a worker thread and posts UI updates back through
 * mHandler.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.querySet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * All clicks from the purchase, delete, page and exercise buttons come to the single onClick
 * below, which tells them apart by comparing view references.
 */
public class list_decision_Activity extends Activity implements OnClickListener {

	private Button b_purchase, b_delete;
	/**
	 * Filled by querySet.getBookTitle: index 0 is the name, 1 is the info text and 2 is the status
	 * string that load() checks.
	 */
	private String[] book_title;
	/**
	 * Button ids inside one inflated grid row, so each row holds at most four exercise buttons.
	 */
	private final int[] buttons = {R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4};
	private final String UrlFile = "http://books.example/9/";
	/**
	 * Both are set only in onClick just before purchase(), so the worker thread reads the values
	 * from that tap.
	 */
	private String UrlFulFile, FileName;
	private String rootDir;
	/**
	 * _page is an exercise offset, always a multiple of 120 when set by this class's page buttons,
	 * not a page number.
	 */
	private int _book, _subject, _page;
	private TextView tv_class_name, tv_progress;
	private TableLayout tl_subjects;
	private ArrayList<Button> but_decisions, b_page_l, b_page_r;
	private LayoutInflater inflater;
	private View pagination;
	private LinearLayout ll_for_dot;
	String LOG_TAG="list_decision_Activity";
	/**
	 * Cleared while a download runs so that onKeyDown swallows Back, and restored at the end of
	 * the worker thread.
	 */
	Boolean backButt=true;
	/**
	 * Number of exercises opened in demo mode, and the row count asked of querySet there.
	 */
	private final int numBook=5;
	private ProgressBar progresBar;
	private String TEXT;
	/**
	 * Created during field initialisation on the UI thread, so runnables the worker posts here run
	 * on the main thread.
	 */
	private     Handler mHandler = new Handler();
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_page);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_class_name.setVisibility(View.INVISIBLE);
        Bundle bundle;
        // Without extras, _page keeps its field default of 0, so the first page is shown.
        if (getIntent().getExtras() != null) {
        	bundle = this.getIntent().getExtras();
            _subject = bundle.getInt("_subject");
            _page = bundle.getInt("_page");
            _book = bundle.getInt("_book");
        }else{
        	_book = 0;
        	_subject = 0;
        }
        // Per-book storage folder under the app's external files dir, e.g. book 7 gives ".../.7/"
        // with a trailing slash that later concatenations rely on.
        rootDir = new File(getExternalFilesDir(null), "."+_book)+"/";
        load();
        
    }
    
	/**
	 * Rebuilds the whole list from scratch, and is called again after purchase and delete, so it
	 * clears the table first; a status other than "0", "1" or "2" leaves the table empty.
	 */
	private void load(){
        book_title = querySet.getBookTitle(_book, and_id());
	    but_decisions = new ArrayList<Button>();
        tl_subjects = (TableLayout)findViewById(R.id.tl_subjects);
	    inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tl_subjects.removeAllViewsInLayout();

	    if(book_title[2].equals("0") || book_title[2].equals("2")){ //тот случае если книга не куплена
	    	versionDemo();
	    }else if(book_title[2].equals("1")){ //тот случае если книга куплена
			versionFull();
	    }
	}
	
	/**
	 * Always shows 16 slots: the first numBook get real exercises, and the rest get a lock image
	 * instead of a click listener.
	 */
	private void versionDemo(){
		b_purchase = (Button)findViewById(R.id.b_purchase);
		b_purchase.setVisibility(View.VISIBLE);
		b_purchase.setOnClickListener(this); //тык по кнопке покупки
		b_delete = (Button)findViewById(R.id.b_delete);
		b_delete.setClickable(false);
		b_delete.setVisibility(View.INVISIBLE);
		ScrollView scrollView = (ScrollView)this.findViewById(R.id.ScrollView1);
		scrollView.setBackgroundResource(R.drawable.back_sub_round);
		
		//получаем все задания только первой страницы працесс всегда 5
		String[][] exersizes = querySet.getExersizes(_book, "0,"+numBook);
		View itemView = inflater.inflate(R.layout.colum_purchase_title_page, null);
		TextView tv_book_name = (TextView)itemView.findViewById(R.id.tv_book_name);
        tv_book_name.setText(book_title[0]);
        fonts.setFontArial(getAssets(), tv_book_name, fonts.BOLD);
		TextView tv_book_info = (TextView)itemView.findViewById(R.id.tv_book_info);
        tv_book_info.setText(book_title[1]);
        fonts.setFontArial(getAssets(), tv_book_info, fonts.BOLD);
		tl_subjects.addView(itemView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		int[] button_loc_arr= {R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4};
     	// Fixed slot count, so 16/4 gives exactly 4 rows.
     	double count_exisize=16; //количество упражнений
     	double count_colum=Math.ceil(count_exisize/4);
     	int exerciseIndex=0;
     	for(int i=0; i<count_colum; i++){
     		itemView = inflater.inflate(R.layout.colum_purchase_page, null);
       		// Each pass adds exactly one button, so a button's index in but_decisions always
       		// equals exerciseIndex, and onClick relies on that.
       		for(int j=0; j<4 && exerciseIndex<count_exisize; j++, exerciseIndex++){
				but_decisions.add((Button)itemView.findViewById(buttons[j]));
				but_decisions.get(exerciseIndex).setVisibility(View.VISIBLE);
       			// Only indexes below numBook have rows in exersizes; reading a higher index would
       			// go past the 5 returned rows.
       			if(exerciseIndex<numBook){
       				//добавляем кнопки и слушатель
					but_decisions.get(exerciseIndex).setText(""+(exerciseIndex+1));
					but_decisions.get(exerciseIndex).setTag(exersizes[exerciseIndex][0]); //тайным образом сохраняем id задения в теге калнопка
					but_decisions.get(exerciseIndex).setOnClickListener(this); //добавляем слушатель, в onClick прочитаем тайный id и передадим его другой активити
       			}else{
       				//замок
       				ImageView imageView = (ImageView)itemView.findViewById(button_loc_arr[j]);
       				imageView.setVisibility(View.VISIBLE);
       			}
    		}
       		tl_subjects.addView(itemView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
     	}
	}
	
	/**
	 * Builds a page of up to 120 exercises between two pagination bars; b_page_l and b_page_r each
	 * get index 0 for the top bar and 1 for the bottom bar.
	 */
	private void versionFull(){
		b_purchase = (Button)findViewById(R.id.b_purchase);
		b_purchase.setClickable(false);
		b_purchase.setVisibility(View.INVISIBLE);
		
		b_delete = (Button)findViewById(R.id.b_delete); //удаление книги
		b_delete.setVisibility(View.VISIBLE);
		b_delete.setOnClickListener(this);
		
		ScrollView scrollView = (ScrollView)this.findViewById(R.id.ScrollView1);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		
		//будем выбирать на каждой "страние" 120 упражнеий, с постраничной навигацией.
		String[][] exersizes = querySet.getExersizes(_book, _page+",120");
		
		// Page count, e.g. 250 exercises gives ceil(2.08) = 3 pages.
		double count = Math.ceil(querySet.getCountExisize(_book)/120.0);
		pagination = inflater.inflate(R.layout.pagination, null);
		b_page_l = new ArrayList<Button>();
		b_page_r = new ArrayList<Button>();
		b_page_l.add((Button)pagination.findViewById(R.id.b_page_l));
		b_page_l.get(0).setOnClickListener(this);
		b_page_r.add((Button)pagination.findViewById(R.id.b_page_r));
		b_page_r.get(0).setOnClickListener(this);
		ll_for_dot = (LinearLayout)pagination.findViewById(R.id.ll_for_dot);
		// Must run before the bottom bar is inflated, since pagin adds its dots to whatever
		// ll_for_dot currently points to.
		pagin(count, _page, 0);
		
		tl_subjects.addView(pagination, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		View itemView = inflater.inflate(R.layout.colum_purchase_title_page, null);
		TextView tv_book_name = (TextView)itemView.findViewById(R.id.tv_book_name);
        tv_book_name.setText(book_title[0]);
        fonts.setFontArial(getAssets(), tv_book_name, fonts.BOLD);
        MarginLayoutParams marginParams = new MarginLayoutParams(tv_book_name.getLayoutParams());
        marginParams.setMargins(0, 20, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
        tv_book_name.setLayoutParams(layoutParams);
		TextView tv_book_info = (TextView)itemView.findViewById(R.id.tv_book_info);
        tv_book_info.setText(book_title[1]);
		fonts.setFontArial(getAssets(), tv_book_info, fonts.BOLD);
		itemView.setBackgroundResource(R.drawable.back_sub_round_up); //закруглим углы говорим что будем закруглятся вверху
		tl_subjects.addView(itemView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
     	int exerciseIndex=0;
     	// Rows needed for this page, e.g. 10 exercises give 3 rows, the last holding two buttons.
     	double countRow=Math.ceil(exersizes.length/4.0), countRes;
     	countRes=exersizes.length;
     	for(int i=0; i<countRow; i++){
     		itemView = inflater.inflate(R.layout.colum_purchase_page, null);
       		for(int j=0; j<4 && exerciseIndex<countRes; j++, exerciseIndex++){
				but_decisions.add((Button)itemView.findViewById(buttons[j]));
				but_decisions.get(exerciseIndex).setVisibility(View.VISIBLE);
				// Column 1 equal to "0" means only column 2 is shown; otherwise the label is
				// column 1, a line break, then column 2.
				but_decisions.get(exerciseIndex).setText(exersizes[exerciseIndex][1].equals("0")?exersizes[exerciseIndex][2]:exersizes[exerciseIndex][1]+"\n"+exersizes[exerciseIndex][2]);
				but_decisions.get(exerciseIndex).setTag(exersizes[exerciseIndex][0]); //тайным образом сохраняем id задения в теге калнопка
				but_decisions.get(exerciseIndex).setOnClickListener(this); //добавляем слушатель, в onClick прочитаем тайный id и передадим его другой активити
    		}
       		
       		// The last row gets the rounded bottom corners that close the card whose title row has
       		// rounded top corners.
       		if(i==countRow-1){
       			itemView.setBackgroundResource(R.drawable.back_sub_round_down);
       			itemView.setPadding(30, 0, 30, 30);
       		}else{
       			itemView.setBackgroundColor(Color.WHITE);
       		}
       		tl_subjects.addView(itemView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
     	}
     	// A second bar is inflated for below the grid, and ll_for_dot is reassigned so pagin draws
     	// into that one.
     	pagination = inflater.inflate(R.layout.pagination, null);
		b_page_l.add((Button)pagination.findViewById(R.id.b_page_l));
		b_page_l.get(1).setOnClickListener(this);
		b_page_r.add((Button)pagination.findViewById(R.id.b_page_r));
		b_page_r.get(1).setOnClickListener(this);
		ll_for_dot = (LinearLayout)pagination.findViewById(R.id.ll_for_dot);
		pagin(count, _page, 1);
		tl_subjects.addView(pagination, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Turns the offset into a page index and draws one dot per page, highlighting the current one;
	 * side picks which bar's arrows to change.
	 */
	private void pagin(double count, int page, int side){
		// E.g. offset 240 becomes page 2, while offset 0 stays 0.
		if (page>0){
			page=page/120;
		}
		
		// The arrow checks sit inside the loop, so with count 0 neither arrow is turned off and no
		// dots are drawn.
		for(int i=0; i<count; i++){
			if(page==0 && i==0){
				b_page_l.get(side).setBackgroundResource(R.drawable.button_page);
				b_page_l.get(side).setClickable(false);
			}
			// On the last page the right arrow is greyed and made unclickable, e.g. page 2 of 3
			// pages when i is 2.
			if(page+1==count && i+1==count){
				b_page_r.get(side).setBackgroundResource(R.drawable.button_page);
				b_page_r.get(side).setClickable(false);
			}
			
			//в цикле создается точка для паминации
			LinearLayout linear = new LinearLayout(this);
			linear.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f)); 
			linear.setGravity(Gravity.CENTER);
			ImageView image = new ImageView(this);
			image.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
			
			// Only the dot whose index equals the current page gets the selected drawable.
			if(i==page){
				image.setImageDrawable(getResources().getDrawable(R.drawable.pagination_sel));
			}else{
				image.setImageDrawable(getResources().getDrawable(R.drawable.pagination));
			}
			linear.addView(image);
			ll_for_dot.addView(linear);
		}
	}
	
	/**
	 * Page buttons open a new instance of this activity with the offset moved by 120 rather than
	 * redrawing in place.
	 */
	@Override
	public void onClick(View v) {
		if (v==b_purchase){
			//покупка книги
			FileName = _book+".ZIP";
        	UrlFulFile = UrlFile+FileName;
        	// b_page_l stays null in demo mode, so the null checks keep the get(0) and get(1)
        	// calls from running there.
        	purchase();
		}else if(b_page_l!=null && ( v==b_page_l.get(0) ||  v==b_page_l.get(1) )){
			//переход на предыдующею страницу
			Intent list_decision = new Intent(list_decision_Activity.this, list_decision_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("_subject", _subject);
            bundle.putInt("_book", _book);
            bundle.putInt("_page", _page-120);
            list_decision.putExtras(bundle);
            startActivity(list_decision);
		}else if(b_page_r != null && ( v==b_page_r.get(0) ||  v==b_page_r.get(1) ) ){
			//переход на следущию страницу
			Intent list_decision = new Intent(list_decision_Activity.this, list_decision_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("_subject", _subject);
            bundle.putInt("_book", _book);
            bundle.putInt("_page", _page+120);
            list_decision.putExtras(bundle);
            startActivity(list_decision);
		}else if(v==b_delete){
			//удаление книго
			delete();
		}else{ 
			//переходим на выбранное упражнение
			for(int i=0; i<but_decisions.size(); i++)
			if (v==but_decisions.get(i)){
				String id_exesize = but_decisions.get(i).getTag().toString();
				Intent list_decision = new Intent(list_decision_Activity.this, out_exersize_Activity.class);
                Bundle bundle = new Bundle();
                // Passes the book's status from book_title[2] to the exercise screen as an int, so
                // that string must be numeric.
                bundle.putInt("book_val", Integer.parseInt(book_title[2]));
                bundle.putInt("_book", _book);
                bundle.putInt("id_exesize", Integer.parseInt(id_exesize));
                bundle.putInt("num_book", i);
                list_decision.putExtras(bundle);
                startActivity(list_decision);
				break;
			}
		}
	}
	
	/**
	 * The device's Settings.Secure ANDROID_ID, passed to querySet both when reading the book's
	 * status and when marking it bought.
	 */
	private String and_id(){
		return Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	}

	/**
	 * Creates the whole path if it is missing; the result of mkdirs is not checked, so a failure
	 * shows up later when a file is opened.
	 */
	public void checkAndCreateDirectory(String dirName){
	    File new_dir = new File( dirName );
	    if( !new_dir.exists() ){
	        new_dir.mkdirs();  
	    }
	}
	
	 // блокируем кнопку
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean consumed=false;
       // Only the first Back press is checked, and while backButt is false it is consumed so the
       // user cannot leave during a download.
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
           if (!backButt){
        	   consumed=true;
        	   Log.d("list_decision", "KEYCODE_BACK");
        	   return consumed;
           }
       }
       consumed=super.onKeyDown(keyCode, event);
       return consumed;
   }
   
	/**
	 * Swaps the list for a progress view, then downloads the ZIP into rootDir, unpacks it there
	 * and marks the book bought in querySet. Whether it succeeds or fails, the worker deletes the
	 * ZIP, reloads the list and re-enables Back.
	 */
	public void purchase (){
    	//покупка книги
		backButt=false;
		b_purchase.setVisibility(View.INVISIBLE);
		tl_subjects.removeAllViewsInLayout();
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.colum_purchase_title_page, null);
		TextView tv_book_name = (TextView)itemView.findViewById(R.id.tv_book_name);
        tv_book_name.setText(book_title[0]);
        fonts.setFontArial(getAssets(), tv_book_name, fonts.BOLD);
		TextView tv_book_info = (TextView)itemView.findViewById(R.id.tv_book_info);
        tv_book_info.setText(book_title[1]);
        fonts.setFontArial(getAssets(), tv_book_info, fonts.BOLD);
		tl_subjects.addView(itemView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		itemView = inflater.inflate(R.layout.load_page, null);
		progresBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
	    tv_progress = (TextView)itemView.findViewById(R.id.tv_progress);
		TextView tv_thanks = (TextView)itemView.findViewById(R.id.tv_thanks);
        fonts.setFontArial(getAssets(), tv_thanks, fonts.BOLD);
        fonts.setFontArial(getAssets(), tv_progress, fonts.BOLD);
	    TextView tv_please = (TextView)itemView.findViewById(R.id.tv_please);
	    fonts.setFontArial(getAssets(), tv_please, fonts.BOLD);
		tl_subjects.addView(itemView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		progresBar.setProgress(0);
		progresBar.setMax(100);
    	// Запускаем воркер
    	Thread background = new Thread(new Runnable() {
	
		// All steps share one try, so a failed download, an unpack error or a rejected entry path
		// all skip setPurchaseBook and take the error path.
		public void run() {
			try {
						URL url = new URL(UrlFulFile);
		
						/** Open a connection to that URL. */
						HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
						ucon.setRequestMethod("GET");
					    ucon.connect();
	
						int lenghtOfFile = ucon.getContentLength();
						/** This will be useful to display download percentage
						 * might be -1: server did not report the length */
						
		
					checkAndCreateDirectory(rootDir);
					// The archive is saved as rootDir plus FileName, e.g. ".../.7/7.ZIP", and
					// later reopened by that same concatenated path.
					FileOutputStream out = new FileOutputStream(new File(rootDir, FileName));
						InputStream in = ucon.getInputStream();
		
						byte[] buffer = new byte[1024];
		
						long total = 0;
						
						int len = 0;
				    	while( (len = in.read(buffer)) > 0){ 
				    		total += len; //total = total + len
							// The download fills the first half of the bar: for a 2000-byte file,
							// 1000 bytes read gives 50*1000/2000 = 25. When the server reports no
							// length (-1), it stays at 0.
							int progress = lenghtOfFile > 0 ? (int)(50*total/lenghtOfFile) : 0;
							// Показываем пользователю, что мы что-то сделали.
	                        TEXT = progress+" %";
				            // TEXT is a shared field that mWaitRunnable reads later on the UI
				            // thread, so the label may show a newer value than the one set here.
				            mHandler.postDelayed(mWaitRunnable, 0);
	                        progresBar.setProgress(progress);
				            out.write(buffer, 0, len);
				        	}
						out.close();
						in.close();
						ucon.disconnect();
					////////////////////////////Разархивация
					FileInputStream fin = new FileInputStream( rootDir+FileName );
				    ZipInputStream zin = new ZipInputStream(fin);
				    ZipEntry ze = null;
				    // читаем данные из ZIP
				    while ((ze = zin.getNextEntry()) != null) {
				      Log.v("Decompress", "Unzipping " + ze.getName());
				      // если это папка, то создаем такую папку в каталоге получателе
				      if(ze.isDirectory()) {
				    	  checkAndCreateDirectory( entryFile(ze.getName()).getPath() );
				        // если это файл, то записывем его на диск
				      } else {
				        FileOutputStream fout = new FileOutputStream(entryFile(ze.getName()));
				        byte[] buffy = new byte[1024];
				        int ln = 0;
				        while((ln = zin.read(buffy)) > 0) {
				        	// total keeps counting from the downloaded size, so unpacked bytes
				        	// push the figure past 50 and can exceed 100 when the content is
				        	// larger than the ZIP.
				        	total += ln; //total = total + len
							int progress = lenghtOfFile > 0 ? (int)(50*total/lenghtOfFile) : 0;
							// Показываем пользователю, что мы что-то сделали.
							if(progress<101){
								TEXT = progress+" %";
							}
				            mHandler.postDelayed(mWaitRunnable, 0);
	                        progresBar.setProgress(progress);
				        	fout.write(buffy, 0, ln);
				        }
				        zin.closeEntry();
				        fout.close();
				      }
				    }
				    zin.close();
					//////////////////////////Разархивация
				    querySet.setPurchaseBook(_book, and_id());
			} catch (final Exception e) {
				// On failure mNotifi is queued before mLoad below, so the error path deletes the
				// book's files and shows the error message before the list reloads.
				Log.d(LOG_TAG, String.valueOf(e.getMessage()));
				mHandler.postDelayed(mNotifi, 0);
			}
			// Runs on both paths, so the downloaded archive never stays on disk after the worker
			// ends.
			File f = new File(rootDir+FileName);
			f.delete();
			mHandler.postDelayed(mLoad, 0);
			backButt=true;
		}
	});
	background.start();
    }
	
	/**
	 * Resolves an entry name under rootDir and throws if the canonical path falls outside it, e.g.
	 * "../x.db" is rejected; an entry that resolves to rootDir itself is allowed.
	 */
	private File entryFile(String name) throws IOException {
		File base = new File(rootDir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		// The separator is appended so that a sibling folder whose name starts with the same text
		// does not pass the prefix test.
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Entry outside target directory: " + name);
		}
		return target;
	}
	
	/**
	 * Removes the files directly inside rootDir plus the book number, without going into
	 * subfolders, then clears the book in querySet and redraws.
	 */
	private void delete(){
		File dir = new File(rootDir+_book);
		if (dir.isDirectory()){
	        	String[] children = dir.list();
	        	for (int i =0; i<children.length; i++){
	        		new File(dir,children[i]).delete();
	        	}
		}
    	// Runs even when the folder is missing, so the database entry is always removed.
    	querySet.delete(_book);
		load();
	}
	
	/**
	 * Posted from the worker thread so that the progress label is written on the UI thread.
	 */
	private final Runnable mWaitRunnable = new Runnable() {
		public void run() {
			tv_progress.setText(TEXT);
		}
	};
	
	/**
	 * Error path: wipes the book's files and record, then shows a short message.
	 */
	private final Runnable mNotifi = new Runnable() {
		public void run() {
			delete();
			notification.show_short(getApplication(), getResources().getString(R.string.errorDL));
		}
	};
	
	/**
	 * Posted at the end of every download attempt so the list is rebuilt from the book's current
	 * status.
	 */
	private Runnable mLoad = new Runnable() {
		public void run() {
			load();
		}
	};
	
}
