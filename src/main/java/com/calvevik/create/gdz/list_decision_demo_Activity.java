/*
 * Shows a free preview of one book's exercises and, on request, downloads and unpacks the full
 * book. onCreate reads the subject, book and type from the intent extras and sets the per-book
 * folder. load() then builds a table with a title row and a grid of buttons: the first numBook
 * buttons open out_exersize_Activity, and the rest show lock images. purchase() is called from the
 * purchase button or from the billing handler. It swaps the grid for a progress view and starts a
 * worker thread that downloads the archive into rootDir, extracts it through entryFile, records
 * the purchase in querySet, and then posts mLoad to leave. The worker and the UI thread share
 * TEXT, backButt and the wake lock, and every UI change from the worker is posted through
 * mHandler.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevik.create.gdz.db.querySet;
import com.calvevik.create.gdz.purchase.BillingHelper;
import com.calvevik.create.gdz.purchase.BillingService;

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
 * One click listener serves both the purchase button and every exercise button, and onClick tells
 * them apart by comparing view identity.
 */
public class list_decision_demo_Activity extends Activity implements View.OnClickListener{
	String LOG_TAG = "list_decision_Activity";
	/**
	 * Created lazily in purchase() and made non-reference-counted, so a single release() ends it
	 * however many times it was acquired. The worker thread releases it, and onDestroy releases it
	 * again if it exists.
	 */
	protected PowerManager.WakeLock mWakeLock;
    final static public int DIALOG_DOWNLOAD_PROGRESS = 0;
    
    private TextView tv_class_name;
    private TextView tv_progress;
    private Button b_purchase;
    private Button b_delete;
    private TableLayout tl_subjects;
    private ProgressBar progresBar;
    /**
     * Filled by querySet.getBookTitle: index 0 is the book name and index 1 is its info text.
     * Index 2 changes the purchase button label when it is not "0", and onClick parses it as an
     * int for "book_val".
     */
    private String[] book_title;
    /**
     * Buttons in creation order, so index i belongs to the button labelled i+1. onClick passes
     * that index on as "num_book".
     */
    private ArrayList<Button> but_decisions;
	private LayoutInflater inflater;

    private int _subject;
	private int _book;
	/**
	 * After a finished download, a value greater than 1 sends the user to
	 * list_decision_first_Activity; any other value sends them to list_decision_purch_Activity.
	 */
	private int _type_out;
	/**
	 * Buttons per grid row. It indexes the eight-entry buttons and button_loc_arr arrays, so it
	 * must not exceed 8.
	 */
	private int count_colum;
	/**
	 * Total number of grid buttons. It is a float so that count_row/count_colum in load() divides
	 * without truncation before Math.ceil.
	 */
	private float count_row;
	/**
	 * Count of leading buttons that open an exercise, and also the row count asked from
	 * querySet.getExersizes.
	 */
	private final int numBook = 5;
    /**
     * Base address for downloads; purchase() appends FileName to it to build UrlFulFile.
     */
    private final String UrlFile ="http://gdz-books.example/9/";
    private String UrlFulFile;
    private String FileName;
	/**
	 * Progress text written by the worker thread and read on the main thread by mWaitRunnable,
	 * which shows whatever value is current when it runs.
	 */
	private String TEXT;
	/**
	 * Button ids inside one colum_purchase_page row, picked by column index j.
	 */
	private final int[] buttons = new int[] { 
			R.id.b_1, R.id.b_2, R.id.b_3,
			R.id.b_4, R.id.b_5, R.id.b_6,
			R.id.b_7, R.id.b_8 };
    
    /**
     * A dot-prefixed folder named after the book under the app's external files folder; book 12
     * gives ".12". It holds the downloaded archive and the extracted entries.
     */
    File rootDir;
    /**
     * False while a download runs, so onKeyDown swallows the back key until the worker sets it
     * back to true.
     */
    Boolean backButt= true;
    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	    
		setContentView(R.layout.back_page);
		
		tv_class_name=(TextView) findViewById(R.id.tv_class_name);
		tv_class_name.setVisibility(View.INVISIBLE);
			
		// Without extras the three fields stay 0, so rootDir becomes ".0" and the queries use book
		// 0.
		if(getIntent().getExtras()!=null){
		 	Bundle bundle = getIntent().getExtras();
		 	_subject=bundle.getInt("_subject");
		 	_book=bundle.getInt("_book");
		 	_type_out=bundle.getInt("_type_out");
		}
		
		// Must be set before load() and before any purchase(), because the worker, entryFile and
		// delete() all resolve paths against it.
		rootDir = new File(this.getExternalFilesDir(null),"."+_book);	
		 
		load();
		
    }
    
    private void load() {
        // Starts the billing service and registers mTransactionHandler, so a completed transaction
        // can start the download through purchase().
        startService(new Intent(this, BillingService.class));
        BillingHelper.setCompletedHandler(mTransactionHandler);
        
	    // Normal, small and large screens get 4 columns and 24 buttons. Every other size value,
	    // such as xlarge or undefined, gets 8 columns and 48 buttons.
	    if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL
	    		||(getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL
	    		||(getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){ 
	    			count_colum=4;
	    			count_row=24;
	   } else{
		   count_colum=8;
		   count_row=48;
	    }
		// The device id from and_id() goes into the title lookup along with the book number.
		book_title=querySet.getBookTitle(_book,and_id());
		but_decisions = new ArrayList<Button>();
		tl_subjects=(TableLayout) findViewById(R.id.tl_subjects);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Clears earlier rows so the table holds only what load() adds next.
		tl_subjects.removeAllViewsInLayout();
		b_purchase=(Button) findViewById(R.id.b_purchase);
		b_purchase.setVisibility(View.VISIBLE);
		// A value of "0" in book_title[2] keeps the label from the layout; any other value
		// switches it to the downBook string.
		if(!book_title[2].equals("0")){b_purchase.setText(getResources().getString(R.string.downBook));}
		b_purchase.setOnClickListener(this);
		b_delete=(Button) findViewById(R.id.b_delete);
		// The delete button is both hidden and not clickable on this screen.
		b_delete.setClickable(false);
		b_delete.setVisibility(View.INVISIBLE);
		
		tl_subjects.setBackgroundResource(R.drawable.back_sub_round);
		
		// Builds the range "0,5", the first numBook exercises. The loop below reads
		// exersizes[z][0] for z below numBook, so fewer returned rows would throw.
		String range = Integer.toString(0)+","+Integer.toString(numBook);
		String[][] exersizes = querySet.getExersizes(_book,range);

		// Title row with the book name and info, added before the button rows.
		View itemView = inflater.inflate(R.layout.colum_purchase_title_page, null);
		TextView tv_book_name = (TextView) itemView.findViewById(R.id.tv_book_name);
		tv_book_name.setText(book_title[0]);
		fonts.setFontArial(getAssets(),tv_book_name);
		TextView tv_book_info = (TextView) itemView.findViewById(R.id.tv_book_info);
		tv_book_info.setText(book_title[1]);
		fonts.setFontArial(getAssets(),tv_book_info);
		tl_subjects.addView(itemView,  LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
		int[] button_loc_arr= new int[] { R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8 };
		// Number of rows: ceil(24/4)=6 on small screens and ceil(48/8)=6 on large ones.
		int countColum = (int) Math.ceil(count_row/count_colum);
		// Runs across all rows as the overall button index. Each button is added to but_decisions
		// just before get(z), so z always matches its list position.
		int z = 0;
        for(int i=0; i < countColum; i++){ 			
        	itemView = inflater.inflate(R.layout.colum_purchase_page, null);
        	for(int j=0; j < count_colum; j++){
        		// Stops adding once count_row buttons exist, so a last row could be partial. With
        		// the values set above every row is full.
        		if(z < count_row){
        			but_decisions.add((Button) itemView.findViewById(buttons[j]));
        			but_decisions.get(z).setVisibility(View.VISIBLE);
        			// Only z below numBook gets a number, a tag and the listener; z=0 shows "1"
        			// and is tagged exersizes[0][0]. Later buttons stay inactive, and the lock
        			// image in the same column is made visible.
        			if(z < numBook){
        				but_decisions.get(z).setText(new StringBuilder().append(z+1).toString());
        				but_decisions.get(z).setTag(exersizes[z][0]);
        				but_decisions.get(z).setOnClickListener(this);
        			} else {
        				((ImageView) itemView.findViewById(button_loc_arr[j])).setVisibility(View.VISIBLE);
        			}
        			z++;
        		}
        	}
			tl_subjects.addView(itemView,  LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }	 
    }
    @Override
    protected void onDestroy() {
        // The lock is null when purchase() never ran on this activity.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        super.onDestroy();
    }    

	@Override
	public void onClick(View v) {
		if(v==b_purchase){
			purchase();
		}else {
			// Linear search for the clicked button. Its tag must be a numeric string, since it is
			// parsed into "id_exesize".
			for(int i = 0; i < but_decisions.size(); i++){
				if(v==but_decisions.get(i)){
		    		Intent intent = new Intent(this, out_exersize_Activity.class);
		    		Bundle bundle = new Bundle();
		    		// book_title[2] must parse as an integer, or this click throws
		    		// NumberFormatException.
		    		bundle.putInt("book_val", Integer.parseInt(book_title[2]));
		    		bundle.putInt("_book", _book);
		    		bundle.putInt("id_exesize",Integer.parseInt(but_decisions.get(i).getTag().toString()));
		    		bundle.putInt("num_book", i);
			  		intent.putExtras(bundle);
			  		startActivity(intent);
			  		// Leaves after the first match so only one activity is started.
			  		return;
		    	}
			}
		}	
	}
	
    /**
     * Returns the platform secure device id, used as a key for the title lookup and when recording
     * a purchase.
     */
    private String and_id(){
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Resolves a zip entry name under rootDir by canonical path and throws if the result lands
     * outside. "../x" resolves next to rootDir and throws; "a/b.png" passes. The separator suffix
     * stops a sibling such as ".12x" from matching base ".12". The thrown IOException ends in the
     * worker's catch block.
     */
    private File entryFile(String name) throws IOException {
        File target = new File(rootDir, name);
        String base = rootDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Zip entry outside of target directory: " + name);
        }
        return target;
    }
    
    /**
     * mkdirs also creates missing parent folders; its result is not checked.
     */
    public void checkAndCreateDirectory(String dirName){
        File new_dir = new File( dirName );
        if( !new_dir.exists() ){
            new_dir.mkdirs();
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode,final KeyEvent event){
		   // Swallows only the first press of back, with repeat count 0, while a download runs.
		   // Repeats and all other keys go to the default handling.
		   if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)&& (!backButt)) {
		    Log.d("list_decision","KEYCODE_BACK");
		   } else {
		    return super.onKeyDown(keyCode, event);
		   }
		   // Returning true marks the press as handled, so the activity stays open.
		   return true;
	}
	
	public void purchase(){
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is created once and reused if purchase() runs again, for example when a billing
        // message arrives after a button press.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire();
		
		// Book 12 gives the archive name "12.ZIP", stored inside rootDir.
		FileName=String.valueOf(_book)+".ZIP";
		UrlFulFile=UrlFile+FileName;
		// Blocks back until the worker's final step sets it true again, on success or failure.
		backButt = false;
		b_purchase.setVisibility(View.INVISIBLE);
		// Replaces the exercise grid with the title row and a progress view.
		tl_subjects.removeAllViewsInLayout();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.colum_purchase_title_page, null);
		TextView tv_book_name = (TextView) itemView.findViewById(R.id.tv_book_name);
		tv_book_name.setText(book_title[0]);
		fonts.setFontArial(getAssets(),tv_book_name);
		TextView tv_book_info = (TextView) itemView.findViewById(R.id.tv_book_info);
		tv_book_info.setText(book_title[1]);
		fonts.setFontArial(getAssets(),tv_book_info);
		tl_subjects.addView(itemView,  LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		itemView = inflater.inflate(R.layout.load_page, null);
		progresBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
		TextView tv_thanks = (TextView) itemView.findViewById(R.id.tv_thanks);
		fonts.setFontArial(getAssets(),tv_thanks);
		fonts.setFontArial(getAssets(),tv_progress);
		TextView tv_please = (TextView) itemView.findViewById(R.id.tv_please);
		fonts.setFontArial(getAssets(),tv_please);
		tl_subjects.addView(itemView,  LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The bar runs from 0 to 100, and the download alone fills it up to 90.
		progresBar.setProgress(0);
		progresBar.setMax(100);
	    
	    // Network and file work runs off the main thread. Text updates, the error toast and
	    // navigation are posted back through mHandler.
	    Thread background = new Thread(new Runnable() {
			public void run() {
				try{
					ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
					// Without an active network it throws straight into the catch block, the same
					// cleanup path as a failed download.
					if (netInfo == null || !netInfo.isConnectedOrConnecting()){
						throw new Exception("Inet ne podkliuchen");
					}
					URL url = new URL(UrlFulFile);
							
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.setRequestMethod("GET");
					c.connect();
					// Can be -1 when the server sends no length; the progress formulas then give
					// 0.
					int lenghtOfFile = c.getContentLength();
					
					rootDir.mkdir();
					FileOutputStream f = new FileOutputStream(new File(rootDir,FileName));

					InputStream in = c.getInputStream();

					byte[] buffer = new byte[1024];
					int len1 = 0;
					long total = 0;
					
					while ((len1 = in.read(buffer)) > 0){
						total += len1;
						// Example: 512 KiB received of 1024 KiB gives 512*90/1024 = 45. total is a
						// long, so total*90 does not overflow int for large files.
						int progress = lenghtOfFile > 0 ? (int) (total*90/lenghtOfFile) : 0;
						TEXT = new StringBuilder().append(progress).append(" %").toString();
						// Posting with no delay queues mWaitRunnable on the main thread's queue;
						// many posts may run back to back and show the same latest TEXT.
						mHandler.postDelayed(mWaitRunnable, 0);
						progresBar.setProgress(progress);
						f.write(buffer, 0, len1);
					}
					f.close();
					in.close();
					c.disconnect();
					// Reopens the archive just written, from the same rootDir and FileName.
					FileInputStream fin = new FileInputStream(rootDir+"/"+FileName);
					ZipInputStream zin = new ZipInputStream(fin);
					ZipEntry ze = null;
					// Entries are handled in archive order: folders are created and files are
					// written, both through the entryFile path check.
					while ((ze = zin.getNextEntry()) != null) {
						Log.v("Decompress", "Unzipping " + ze.getName());
			            if (ze.isDirectory()) {
			                checkAndCreateDirectory(entryFile(ze.getName()).getPath());
			            } else {
			            	// No parent folders are created here, so a file entry whose folder has
			            	// not been made by an earlier entry fails to open and goes to the
			            	// catch block.
			            	FileOutputStream fout = new FileOutputStream(entryFile(ze.getName()));
					
			                byte[] buffer1 = new byte[1024];
				
			                while ((len1 = zin.read(buffer1)) > 0) {
								// total keeps counting on from the download total, so extraction
								// pushes progress past 90. A 1000-byte archive that unpacks to
								// 1000 bytes ends at 180, and the bar stops at its maximum of 100.
								total += len1;
								int progress = lenghtOfFile > 0 ? (int) (total*90/lenghtOfFile) : 0;
								// The text stops changing once the value passes 100, so the last
								// value shown stays at 100 or below.
								if(progress < 101){
									TEXT = new StringBuilder().append(progress).append(" %").toString();
								}
								mHandler.postDelayed(mWaitRunnable, 0);
								progresBar.setProgress(progress);
				        		fout.write(buffer1, 0, len1);
			                }
			                zin.closeEntry();
			                fout.close();
			            }
			         }
					zin.close();
					// The purchase is recorded only after every entry has been extracted without
					// error.
					querySet.setPurchaseBook(_book,and_id());
					// Navigation must run on the main thread, so mLoad is posted rather than
					// called here.
					mHandler.postDelayed(mLoad, 0);
				}catch(Exception e){
	           		Log.d(LOG_TAG,String.valueOf(e.getMessage()));
                	delete();
                	mHandler.postDelayed(mNotifi, 0);
				}
                // The archive is removed on both paths; extracted files stay only after a success,
                // since the catch calls delete().
                File file = new File(rootDir+"/"+FileName);
				file.delete();
                backButt = true;
                // One release is enough because the lock is not reference-counted.
                mWakeLock.release();
			}
		});
        background.start();
	}
	
	/**
	 * Created on the main thread, so it runs there. When BillingHelper reports that the latest
	 * purchase is complete, it logs the state and starts purchase().
	 */
	public Handler mTransactionHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i("BillingService", "Transaction complete");
            Log.i("BillingService", "Transaction status: "+BillingHelper.latestPurchase.purchaseState);
            Log.i("BillingService", "Item purchased is: "+BillingHelper.latestPurchase.productId);
            if (BillingHelper.latestPurchase.isPurchased()) {
            	purchase();
            }
        }
    };
	
    /**
     * Finishes this activity, then opens the next screen with the same subject and book; only
     * list_decision_first_Activity also receives _type_out.
     */
    private void goToPurchPage() {
		finish();
		if(_type_out > 1){
			Intent intent = new Intent(this, list_decision_first_Activity.class);
	   		Bundle bundle = new Bundle();
	   		bundle.putInt("_subject", _subject);
	   		bundle.putInt("_book", _book);
	   		bundle.putInt("_type_out", _type_out);
	   		intent.putExtras(bundle);
	   		startActivity(intent);
	   		
		}else{
			Intent intent = new Intent(this, list_decision_purch_Activity.class);
	   		Bundle bundle = new Bundle();
	   		bundle.putInt("_subject", _subject);
	   		bundle.putInt("_book", _book);
	   		intent.putExtras(bundle);
	   		startActivity(intent);
   		}	   		
	}
	/**
	 * Removes only the files directly inside the book-numbered folder under rootDir, not nested
	 * folders, and then calls querySet.delete for the book.
	 */
	private void delete(){
		File dir = new File(rootDir, Integer.toString(_book));
		if (dir.isDirectory()){
    		String[] children = dir.list();
    		for (int i = 0; i < children.length; i++){
    			new File(dir, children[i]).delete();
    		}
    	}
    	querySet.delete(_book);
	}
	/**
	 * Maps the book number to a fixed id string; a book not listed returns an empty string.
	 */
	private String getKey(){
		String key = "";
		switch(_book){
			case  1: key="com.artycreate.gdz.01_01";break;
			case  2: key="com.artycreate.gdz.01_02";break;
			case  3: key="com.artycreate.gdz.01_03";break;
			case  4: key="com.artycreate.gdz.01_04";break;
			case  5: key="com.artycreate.gdz.01_05";break;
			case  6: key="com.artycreate.gdz.01_06";break;
			case  7: key="com.artycreate.gdz.01_07";break;
			case  8: key="com.artycreate.gdz.01_08";break;
			case  9: key="com.artycreate.gdz.01_09";break;
			case 10: key="com.artycreate.gdz.01_10";break;
			case 11: key="com.artycreate.gdz.01_11";break;
			case 12: key="com.artycreate.gdz.01_12";break;
			case 13: key="com.artycreate.gdz.01_13";break;
			case 14: key="com.artycreate.gdz.01_14";break;
			case 15: key="com.artycreate.gdz.01_15";break;
			case 16: key="com.artycreate.gdz.01_16";break;
			case 17: key="com.artycreate.gdz.01_17";break;
			case 18: key="com.artycreate.gdz.01_18";break;
			case 19: key="com.artycreate.gdz.01_19";break;
			case 20: key="com.artycreate.gdz.01_20";break;
			case 21: key="com.artycreate.gdz.01_21";break;
			case 22: key="com.artycreate.gdz.01_22";break;
			case 23: key="com.artycreate.gdz.01_23";break;
			case 24: key="com.artycreate.gdz.01_24";break;
			case 25: key="com.artycreate.gdz.01_25";break;
			case 26: key="com.artycreate.gdz.01_26";break;
			case 27: key="com.artycreate.gdz.01_27";break;
			case 28: key="com.artycreate.gdz.01_28";break;
			case 29: key="com.artycreate.gdz.01_29";break;
			case 30: key="com.artycreate.gdz.01_30";break;
			case 31: key="com.artycreate.gdz.01_31";break;
			case 32: key="com.artycreate.gdz.01_32";break;
			case 33: key="com.artycreate.gdz.01_33";break;
			case 34: key="com.artycreate.gdz.01_34";break;
			case 35: key="com.artycreate.gdz.01_35";break;
			case 36: key="com.artycreate.gdz.01_36";break;
			case 37: key="com.artycreate.gdz.01_37";break;
			case 38: key="com.artycreate.gdz.01_38";break;
			case 39: key="com.artycreate.gdz.01_39";break;
			case 40: key="com.artycreate.gdz.01_40";break;
			case 41: key="com.artycreate.gdz.01_41";break;
			case 42: key="com.artycreate.gdz.01_42";break;
			case 43: key="com.artycreate.gdz.01_43";break;
			case 44: key="com.artycreate.gdz.01_44";break;
			case 45: key="com.artycreate.gdz.01_45";break;
			case 46: key="com.artycreate.gdz.01_46";break;
			case 47: key="com.artycreate.gdz.alg_08_11_1";break;
			case 48: key="com.artycreate.gdz.alg_08_12";break;
			case 49: key="com.artycreate.gdz.phy_08_11";break;
			case 50: key="com.artycreate.gdz.phy_08_12";break;
			case 51: key="com.artycreate.gdz.phy_08_13";break;
			case 52: key="com.artycreate.gdz.che_08_11";break;
			case 53: key="com.artycreate.gdz.che_08_12";break;
			case 54: key="com.artycreate.gdz.che_08_13";break;
			case 55: key="com.artycreate.gdz.rus_08_11";break;
			case 56: key="com.artycreate.gdz.eng_08_11";break;
			case 57: key="com.artycreate.gdz.alg_07_01";break;
			case 58: key="com.artycreate.gdz.alg_07_02";break;
			case 59: key="com.artycreate.gdz.phy_07_01";break;
			case 60: key="com.artycreate.gdz.phy_07_02";break;
			case 61: key="com.artycreate.gdz.phy_07_03";break;
			case 62: key="com.artycreate.gdz.rus_06_11";break;
			case 63: key="com.artycreate.gdz.rus_07_01";break;
			case 64: key="com.artycreate.gdz.rus_07_02";break;
			case 65: key="com.artycreate.gdz.alg_07_03";break;
			case 66: key="com.artycreate.gdz.alg_07_04";break;
			case 67: key="com.artycreate.gdz.alg_08_13";break;
			case 68: key="com.artycreate.gdz.alg_08_14";break;
			case 69: key="com.artycreate.gdz.alg_09_11";break;
			case 70: key="com.artycreate.gdz.alg_09_12";break;
			case 71: key="com.artycreate.gdz.eng_05_01";break;
			case 72: key="com.artycreate.gdz.eng_05_02";break;
			case 73: key="com.artycreate.gdz.alg_10_11";break;
			case 75: key="com.artycreate.gdz.alg_11_11";break;
			case 76: key="com.artycreate.gdz.che_07_01";break;
			case 77: key="com.artycreate.gdz.che_07_02";break;
			case 78: key="com.artycreate.gdz.geo_10_11";break;
			case 79: key="com.artycreate.gdz.geo_10_11";break;
			case 80: key="com.artycreate.gdz.phy_07_04";break;
			case 89: key="com.artycreate.gdz.phy_10_12";break;			
			case 91: key="com.artycreate.gdz.phy_11_11";break;
			case 92: key="com.artycreate.gdz.phy_07_05";break;
			case 93: key="com.artycreate.gdz.phy_10_11";break;
			case 101: key="com.artycreate.gdz.che_10_11";break;
			case 103: key="com.artycreate.gdz.che_10_12";break;
			case 104: key="com.artycreate.gdz.che_11_11";break;
			case 106: key="com.artycreate.gdz.che_08_14";break;
			case 107: key="com.artycreate.gdz.rus_06_01_01";break;
			case 108: key="com.artycreate.gdz.rus_07_03";break;
			case 111: key="com.artycreate.gdz.rus_05_01";break;
			case 115: key="com.artycreate.gdz.eng_07_01";break;
			case 116: key="com.artycreate.gdz.eng_08_12";break;
			case 117: key="com.artycreate.gdz.eng_08_13";break;
			case 119: key="com.artycreate.gdz.eng_11_11";break;
			case 120: key="com.artycreate.gdz.alg_07_05";break;
			case 121: key="com.artycreate.gdz.eng_05_03";break;
			case 122: key="com.artycreate.gdz.phy_07_06";break;
			case 123: key="com.artycreate.gdz.eng_08_14";break;
			case 124: key="com.artycreate.gdz.eng_09_11";break;
			case 125: key="com.artycreate.gdz.che_11_12";break;
			case 126: key="com.artycreate.gdz.deu_09_11";break;
			case 127: key="com.artycreate.gdz.alg_08_15";break;
			case 128: key="com.artycreate.gdz.che_10_13";break;
			case 129: key="com.artycreate.gdz.rus_05_02";break;
			case 130: key="com.artycreate.gdz.rus_05_03";break;
			case 131: key="com.artycreate.gdz.eng_05_04";break;
			case 132: key="com.artycreate.gdz.math_05_01";break;
			case 133: key="com.artycreate.gdz.math_05_02";break;
			case 134: key="com.artycreate.gdz.deu_06_01";break;
			case 135: key="com.artycreate.gdz.rus_06_02";break;
			case 136: key="com.artycreate.gdz.rus_06_03";break;
			case 138: key="com.artycreate.gdz.deu_07_01";break;
			case 140: key="com.artycreate.gdz.rus_09_11";break;
			case 141: key="com.artycreate.gdz.rus_10_11";break;
			case 142: key="com.artycreate.gdz.rus_07_02_01";break;
			case 144: key="com.artycreate.gdz.alg_09_13";break;
			case 145: key="com.artycreate.gdz.geo_10_12";break;
			case 147: key="com.artycreate.gdz.phy_07_07";break;
			case 148: key="com.artycreate.gdz.alg_07_06";break;
			case 149: key="com.artycreate.gdz.alg_07_07";break;
			case 150: key="com.artycreate.gdz.phy_07_08";break;
			case 151: key="com.artycreate.gdz.geo_07_01";break;
			case 152: key="com.artycreate.gdz.geo_07_02";break;
			case 153: key="com.artycreate.gdz.geo_07_03";break;
			case 154: key="com.artycreate.gdz.deu_08_11";break;
			case 155: key="com.artycreate.gdz.rus_08_12";break;
			case 156: key="com.artycreate.gdz.rus_08_13";break;
			case 157: key="com.artycreate.gdz.geo_10_13";break;
			case 158: key="com.artycreate.gdz.che_10_14";break;
			case 160: key="com.artycreate.gdz.eng_11_12";break;
			case 161: key="com.artycreate.gdz.rus_06_01_02";break;
			case 162: key="com.artycreate.gdz.alg_11_12";break;
			case 163: key="com.artycreate.gdz.alg_10_12";break;
			case 164: key="com.artycreate.gdz.alg_10_15";break;
			case 165: key="com.artycreate.gdz.alg_11_13";break;
			case 166: key="com.artycreate.gdz.rus_11_11";break;
			case 167: key="com.artycreate.gdz.rus_10_12";break;
			case 169: key="com.artycreate.gdz.eng_07_02";break;
			case 171: key="com.artycreate.gdz.phy_11_12";break;
			case 172: key="com.artycreate.gdz.phy_11_13";break;
			case 173: key="com.artycreate.gdz.phy_10_13";break;
			case 175: key="com.artycreate.gdz.rus_09_12";break;
			case 176: key="com.artycreate.gdz.geo_10_14";break;
			case 177: key="com.artycreate.gdz.phy_11_14";break;
			case 178: key="com.artycreate.gdz.alg_10_13";break;
			case 179: key="com.artycreate.gdz.phy_10_14";break;
			case 180: key="com.artycreate.gdz.rus_09_13";break;
			case 181: key="com.artycreate.gdz.rus_09_14";break;
			case 182: key="com.artycreate.gdz.eng_09_12";break;
			case 186: key="com.artycreate.gdz.phy_10_15";break;
			case 188: key="com.artycreate.gdz.eng_07_03";break;
			case 190: key="com.artycreate.gdz.deu_05_01";break;
			case 192: key="com.artycreate.gdz.deu_10_11";break;
			case 193: key="com.artycreate.gdz.math_05_03";break;
			case 194: key="com.artycreate.gdz.alg_09_14";break;
			case 196: key="com.artycreate.gdz.alg_09_15";break;
			case 200: key="com.artycreate.gdz.alg_09_16";break;
			case 201: key="com.artycreate.gdz.geo_09_12";break;
			case 202: key="com.artycreate.gdz.che_08_15";break;
			case 206: key="com.artycreate.gdz.alg_08_16";break;
			case 209: key="com.artycreate.gdz.alg_08_17";break;
			case 211: key="com.artycreate.gdz.eng_05_05";break;
			case 213: key="com.artycreate.gdz.geo_08_11";break;
			case 214: key="com.artycreate.gdz.geo_08_12";break;			
			case 215: key="com.artycreate.gdz.eng_06_01";break;
			case 216: key="com.artycreate.gdz.rus_09_15";break;
			case 220: key="com.artycreate.gdz.alg_08_18";break;
			case 221: key="com.artycreate.gdz.math_06_02";break;
			case 222: key="com.artycreate.gdz.geo_11_11";break;
			case 223: key="com.artycreate.gdz.alg_09_17";break;
			case 224: key="com.artycreate.gdz.alg_10_14";break;
			case 225: key="com.artycreate.gdz.math_05_04";break;
			case 234: key="com.artycreate.gdz.math_06_03";break;
			case 235: key="com.artycreate.gdz.math_06_04";break;
			case 236: key="com.artycreate.gdz.eng_06_02";break;
			case 237: key="com.artycreate.gdz.eng_05_08";break;
			case 238: key="com.artycreate.gdz.eng_06_03";break;
			case 241: key="com.artycreate.gdz.eng_07_04";break;
			case 242: key="com.artycreate.gdz.eng_09_13";break;
			case 243: key="com.artycreate.gdz.eng_08_15";break;
			case 244: key="com.artycreate.gdz.eng_08_16";break;
			case 245: key="com.artycreate.gdz.eng_09_14";break;
			case 246: key="com.artycreate.gdz.math_06_06";break;
			case 247: key="com.artycreate.gdz.math_06_07";break;
			case 248: key="com.artycreate.gdz.math_06_05";break;
			case 249: key="com.artycreate.gdz.eng_05_09";break;
			case 250: key="com.artycreate.gdz.alg_09_18";break;
			case 251: key="com.artycreate.gdz.eng_05_06";break;
			case 252: key="com.artycreate.gdz.rus_08_14";break;
			case 255: key="com.artycreate.gdz.eng_06_04";break;
			case 256: key="com.artycreate.gdz.eng_07_05";break;
			case 257: key="com.artycreate.gdz.eng_10_11";break;
			case 258: key="com.artycreate.gdz.eng_09_15";break;
			case 259: key="com.artycreate.gdz.eng_07_08";break;
			case 260: key="com.artycreate.gdz.eng_07_09";break;
			case 261: key="com.artycreate.gdz.eng_08_17";break;
			case 262: key="com.artycreate.gdz.eng_08_18";break;
			case 263: key="com.artycreate.gdz.eng_09_16";break;
			case 264: key="com.artycreate.gdz.eng_10_12";break;			
			case 265: key="com.artycreate.gdz.eng_05_07";break;			
			case 266: key="com.artycreate.gdz.eng_06_05";break;
			case 267: key="com.artycreate.gdz.eng_06_06";break;
			case 271: key="com.artycreate.gdz.geo_10_15";break;
		}
		return key;
	}
    /**
     * Posted by the worker after a successful download to call goToPurchPage on the main thread.
     */
    final private Runnable mLoad = new Runnable() {
		public void run() {
			goToPurchPage();
    	}
	};
    /**
     * Created during construction on the main thread, so every runnable posted to it from the
     * worker runs on that thread.
     */
    final private Handler mHandler = new Handler();
    
    /**
     * Copies the worker's latest TEXT into tv_progress; it is only posted after purchase() has set
     * tv_progress.
     */
    final private Runnable mWaitRunnable = new Runnable() {
		public void run() {
			tv_progress.setText(TEXT);
    	}
	};
	/**
	 * Shows the short download-error message, posted by the worker's catch block.
	 */
	final private Runnable mNotifi = new Runnable() {
		public void run() {
			notification.show_short(getApplication(),getResources().getString(R.string.errorDL));	
    	}
	};
}
