/*
 * Builds the information page. It reuses the back_page layout, hides its purchase and delete
 * buttons, and fills the tl_subjects table with an inflated info_page view whose links and share
 * button route through onClick. The options menu stores a class number in querySet and opens the
 * subject list. The share button offers email, Twitter, Facebook and VKontakte, and every option
 * but Facebook hands off to another app by intent. For Facebook, stored credentials are restored
 * and the login dialog is shown; LoginDialogListener then saves the new token and posts through
 * postToWall.
 */
package com.calvevik.create.gdz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevik.create.gdz.db.querySet;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class info_Activity extends Activity implements View.OnClickListener {
	private TextView tv_gdz, tv_info, tv_info_arty;
	private Button b_soc_set;

	private TableLayout tl_subjects;
	private LinearLayout ll_ideal, ll_trans, ll_arty;
	private Facebook facebook;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	/**
	 * Text for the Facebook post. It is set when that share option is picked and read by share and
	 * LoginDialogListener.
	 */
	private String messageToPost;
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.back_page);

		TextView tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		// The hidden buttons are INVISIBLE, so they still keep their space in the layout.
		tv_class_name.setVisibility(View.VISIBLE);
		tv_class_name.setText(getResources().getString(R.string.inform));
		fonts.setFontPala(getAssets(), tv_class_name);
		
		Button b_purchase = (Button) findViewById(R.id.b_purchase);
		b_purchase.setVisibility(View.INVISIBLE);
		
		Button b_delete = (Button) findViewById(R.id.b_delete);
		b_delete.setVisibility(View.INVISIBLE);

		// load must run here because onClick compares clicked views against the fields it assigns.
		load();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Menu items store their class number (9, 10, 11) in querySet before the subject list
		// opens.
		case R.id.nineKlass:
			setClass(9);
			break;

		case R.id.tenKlass:
			setClass(10);
			break;

		case R.id.elevenKlass:
			setClass(11);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void setClass(int cl) {
		querySet.setSelClass(cl);
		startActivity(new Intent(this, list_subjects_Activity.class));
	}

	private void load() {
		tl_subjects = (TableLayout) findViewById(R.id.tl_subjects);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Removes whatever the shared back_page table already holds, so only the info view
		// remains.
		tl_subjects.removeAllViewsInLayout();// Очистить все схемы
		tl_subjects.setBackgroundResource(R.drawable.back_sub_round_grad);

		// Inflated with no parent, so the root's layout attributes in info_page are not applied.
		// The addView call at the end gives the view the table's default layout params.
		View v = inflater.inflate(R.layout.info_page, null);

		tv_gdz = (TextView) v.findViewById(R.id.tv_gdz);
		fonts.setFontPala(getAssets(), tv_gdz, fonts.BOLD);
		tv_info = (TextView) v.findViewById(R.id.tv_info);
		tv_info.setText(Html.fromHtml(getResources().getString(R.string.info_info)));
		fonts.setFontMyrilad(getAssets(), tv_info, fonts.BOLD);
		// Adds 3 px of extra spacing on top of the normal line height, with the multiplier left at
		// 1.
		tv_info.setLineSpacing(3f, 1f);

		tv_info_arty = (TextView) v.findViewById(R.id.tv_info_arty);
		tv_info_arty.setText(Html.fromHtml(getResources().getString(R.string.info_arty)));
		fonts.setFontMyrilad(getAssets(), tv_info_arty, fonts.BOLD);
		fonts.setFontArial(getAssets(), (TextView) v.findViewById(R.id.textView2), fonts.BOLD);
		fonts.setFontArial(getAssets(), (TextView) v.findViewById(R.id.TextView01), fonts.BOLD);
		fonts.setFontMyrilad(getAssets(), (TextView) v.findViewById(R.id.textView3), fonts.BOLD);
		fonts.setFontMyrilad(getAssets(), (TextView) v.findViewById(R.id.TextView02), fonts.BOLD);
		fonts.setFontMyrilad(getAssets(), (TextView) v.findViewById(R.id.tv_info_arty), fonts.BOLD);

		b_soc_set = (Button) v.findViewById(R.id.b_soc_set);
		ll_ideal = (LinearLayout) v.findViewById(R.id.ll_ideal);
		ll_trans = (LinearLayout) v.findViewById(R.id.ll_trans);
		ll_arty = (LinearLayout) v.findViewById(R.id.ll_arty);

		b_soc_set.setOnClickListener(this);
		ll_ideal.setOnClickListener(this);
		ll_trans.setOnClickListener(this);
		ll_arty.setOnClickListener(this);

		tl_subjects.addView(v);
	}

	// ******************************слушаем нажатие на разные
	// кнопки********************************
	@Override
	public void onClick(View v) {
		if (v == ll_ideal) {
			goToPage("http://www.studio.example/ru/ideal");
		} else if (v == ll_trans) {
			goToPage("http://www.studio.example/ru/transurfing");
		} else if (v == ll_arty) {
			goToPage("http://www.studio.example/ru");
		} else if (v == b_soc_set) {
			// The switch below depends on this order: index 0 is Email, 1 is Twitter, 2 is
			// Facebook and 3 is VKontakte.
			final CharSequence[] items = { "Email", "Twitter", "Facebook","Вконтакте"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.recom));
			builder.setIcon(R.drawable.ic_soc_set);
			builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								sendmail();
								break;
							case 1:
								tweeter();
								break;
							case 2:
								// A new Facebook object is created on every pick, and the saved
								// token and expiry are loaded into it. The restore result is not
								// checked, so the login dialog opens either way.
								facebook = new Facebook(APP_ID);
								restoreCredentials(facebook);
								// Uses a facebookMessage extra from the launching intent if there
								// is one, and a fixed test text otherwise. The value is stored in
								// the field so the login listener can post it.
								String messageToPost = getIntent().getStringExtra("facebookMessage");
								if (messageToPost == null) {messageToPost = "Test wall post";}
								info_Activity.this.messageToPost = messageToPost;
								loginAndPostToWall();
								break;
								case 3:
									vkontakte();

								break;
							}
						}

					
			});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}
	
	
	
	
		private void vkontakte() {
		// Resource strings are concatenated as they are into the share URL's query, and only
		// spaces are encoded afterwards, as %20.
		String url="http://vk.com/share.php?title="+getResources().getString(R.string.caption)+
				"&description="+getResources().getString(R.string.description)+
				"&url="+getResources().getString(R.string.link)+
				"&image="+getResources().getString(R.string.picture)+
				"&noparse=true";
		  String url1 = url.replace(" ", "%20");
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url1));
          startActivity(i);
		
	}
		
	
		//**********************ФЭйсбук****************************************
		public boolean saveCredentials(Facebook facebook) {
	        // Token and expiry go to a private preferences file named by KEY. commit writes
	        // synchronously and returns whether the write succeeded.
	        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
	        editor.putString(TOKEN, facebook.getAccessToken());
	        editor.putLong(EXPIRES, facebook.getAccessExpires());
	        return editor.commit();
	    }
	 
	    public boolean restoreCredentials(Facebook facebook) {
	        // With nothing saved, the token defaults to null and the expiry to 0. The return value
	        // is whatever isSessionValid reports for those values.
	        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
	        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
	        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
	        return facebook.isSessionValid();
	    }
	    public void doNotShare(View button) {
	        Log.d("info_Activity", "doNotShare");
	    }
	 
	    public void share(View button) {
	        if (!facebook.isSessionValid()) {
	            loginAndPostToWall();
	        } else {
	            postToWall(messageToPost);
	        }
	    }
	    
	    public void loginAndPostToWall() {
	        // Passing FORCE_DIALOG_AUTH as the activity code skips single sign-on and shows the
	        // SDK's login dialog. The outcome arrives in LoginDialogListener.
	        facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	        
	    }
	    
	    public void postToWall(String message) {
	    	
	    	Bundle params = new Bundle();

			// Only this params bundle is posted: name, link, description and picture all come from
			// string resources.
			params.putString("name", getResources().getString(R.string.name));
			params.putString("link", getResources().getString(R.string.link));
			params.putString("description", getResources().getString(R.string.description));
			params.putString("picture", getResources().getString(R.string.picture));
			
			

	        Bundle parameters = new Bundle();
	        parameters.putString("message", message);
	        parameters.putString("description", "topic share");
	        try {
	            facebook.request("me");
	            // Posts to the user's feed through the Graph path me/feed as a synchronous network
	            // call on the calling thread.
	            String response = facebook.request("me/feed", params, "POST");
	            Log.d("Tests", "got response: " + response);
	            // A null, empty or literal false response counts as blank. Any exception from
	            // either request shows the error toast instead.
	            if (response == null || response.equals("") ||
	                    response.equals("false")) {
	                showToast("Blank response.");
	            } else {
	                showToast(getResources().getString(R.string.massPost));
	            }
	        } catch (Exception e) {
	            showToast(getResources().getString(R.string.massError));
	            e.printStackTrace();
	        }
	    }
	    
	    class LoginDialogListener implements Facebook.DialogListener {
	        /**
	         * Saves the new token before posting so the next restoreCredentials call can reuse it.
	         */
	        public void onComplete(Bundle values) {
	            saveCredentials(facebook);
	            if (messageToPost != null){
	                postToWall(messageToPost);
	            }
	        }
	        
	        /**
	         * SDK errors and dialog errors both show the same massError1 message, while cancelling
	         * shows massError2.
	         */
	        public void onFacebookError(FacebookError error) {
	            showToast(getResources().getString(R.string.massError1));
	        }
	        
	        public void onError(DialogError error) {
	        	showToast(getResources().getString(R.string.massError1));
	        }
	 
	        public void onCancel() {
	            showToast(getResources().getString(R.string.massError2));
	        }
	    }
	 
	    private void showToast(String message) {
	        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	    }
	//*********************************************************************************

	private void tweeter() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The tweet text from R.string.tweeter is appended straight to the query of Twitter's
		// tweet intent URL, which is opened with ACTION_VIEW.
		i.setData(Uri.parse("http://twitter.com/intent/tweet?text=" + getResources().getString(R.string.tweeter)));
		startActivity(i);
	}

	private void sendmail() {
		String letter = getResources().getString(R.string.tweeter);
		String subjet_letter = getResources().getString(R.string.name);
		// ACTION_SEND with text/plain lets any app that accepts plain text appear in the chooser,
		// not just email clients. The body reuses the tweet text and the subject uses the name
		// string.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, subjet_letter);
		i.putExtra(Intent.EXTRA_TEXT, letter);
		try {
			startActivity(Intent.createChooser(i, getResources().getString(R.string.sendMail)));
		} catch (ActivityNotFoundException ex) {
			// Reached when no app can handle the send intent. The emailError message is then
			// passed to notification.show_short.
			notification.show_short(getApplicationContext(), getResources().getString(R.string.emailError));
		}
	}

	/**
	 * Only spaces in b are escaped, as %20, before it is parsed into a URI and opened with
	 * ACTION_VIEW.
	 */
	private void goToPage(String b) {
		// переход на страницу в интернете

		String u = b.replace(" ", "%20");
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(u));
		startActivity(i);
	}

}
