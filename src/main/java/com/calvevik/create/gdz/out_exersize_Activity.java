/*
 * Displays one exercise image in a zoomable WebView. onCreate reads the book id, book_val,
 * exercise id and num_book from the launching Intent and calls outImg only when extras are
 * present. book_val 0 or 2 loads a numbered PNG bundled in the assets, and book_val 1 loads the
 * exercise's url_photo file from the app's external files directory. Any other value loads
 * nothing.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.calvevik.create.gdz.db.querySet;

import java.io.File;

public class out_exersize_Activity extends Activity {

 private int _book;
 private int book_val ;//mode open
 private int id_exesize;
 private int num_book;
 private WebView mWebView;

 //==============================================================================================

 @Override
 public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.gallery);
     
     if(getIntent().getExtras() != null){
 		Bundle bundle = getIntent().getExtras();
 		_book = bundle.getInt("_book"); //Book id
 		book_val = bundle.getInt("book_val");
 		id_exesize = bundle.getInt("id_exesize");
 		num_book = bundle.getInt("num_book");
 		
 		outImg();
    }
 }	

 //**********************************************************************************************
 
 private void outImg(){
  if( (book_val == 0) || (book_val == 2) ){
   int _class = getPreferences(0).getInt("_class", 0);

   switch (_class){
    case (0) : {_class = 3; break;}
    case (1) : {_class = 3; break;}
    case (2) : {_class = 11; break;}
   }   

   mWebView = (WebView) findViewById(R.id.webview);
   mWebView.getSettings().setBuiltInZoomControls(true);//add zoom
   String url = "file:///android_asset/first_img/" + _book + "/" + _book + "_" + (num_book+1) + ".png";
   mWebView.loadUrl(url);
  }

  if( (book_val == 1) ){//to the original image
   String urlImg = querySet.getImgName(id_exesize);
   mWebView = (WebView) findViewById(R.id.webview);//код для webView
   mWebView.getSettings().setBuiltInZoomControls(true);//add zoom
   // Files sit under a dot-prefixed folder named after the book, then a subfolder with the same
   // id, e.g. <external files>/.12/12/<url_photo>.
   File dir = new File(getExternalFilesDir(null), "." + _book +"/"+ _book);
   String url = "file://" + dir + "/" + urlImg ;
   mWebView.loadUrl(url);
  }
 }
}
