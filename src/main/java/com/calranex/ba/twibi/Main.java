/*
 * Hosts the app's tab bar and keeps its content in step with the server. Each onResume fetches all
 * content for this device's ID in GetAllDetails, copies it into DataManager's static fields and
 * SharedPreferences, and falls back to the saved copy via loadPref when the fetch fails. The four
 * tabs are built once by updateUI, guarded by FirstL. On a launch where SessionManager's flag is
 * false, getRegId gets a GCM registration ID and UserInsert sends it to the server. A failure at
 * either step clears the flag again, so registration is retried after a later successful fetch.
 * DataManager.tab_selected, PAID, and the static player mp with its prepared flag are shared with
 * the rest of the app.
 */
package com.calranex.ba.twibi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elbelor.sdk.ElbeLor;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends  FragmentActivity{

	/**
	 * Set up in onCreate with a single Home tab; updateUI later clears it and adds the four real
	 * tabs.
	 */
	public static FragmentTabHost mTabHost;
	/**
	 * Main only reads and clears prepared. When prepared is true, a tab change or onDestroy stops
	 * and releases mp, and clears the flag first so each preparation is released once.
	 */
	static  MediaPlayer mp = new MediaPlayer(); 
	static Boolean prepared = false;
	
	FragmentActivity activity;
	private GoogleCloudMessaging gcm;
	private SessionManager session;
	private String id_device = "";
	/**
	 * 0 until updateUI has built the four tabs, either from a successful fetch or from loadPref;
	 * then 1, so later resumes refresh data without rebuilding the tabs.
	 */
	private int FirstL = 0;
	private ProgressDialog pd;
	/**
	 * Filled by getRegId's background step and left empty when register throws. getRegId's
	 * onPostExecute checks it, and UserInsert sends it.
	 */
	private String regid = "";
	private String msg = "";
	Functions f;
	
	private String PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	boolean doubleBackToExitPressedOnce = false;
	/**
	 * When true, the next onResume clears it and closes this activity.
	 */
	private boolean interestial = false;
	     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
		//init session
		session = new SessionManager(this);
		
		// Initialised before anything calls ElbeLor.getInstance in onStart, onStop or setAnalityc.
		ElbeLor.init(this,
		getResources().getString(R.string.VP_CLIENT),
		getResources().getString(R.string.VP_SECRET));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
	
		f = new Functions(this);
		
		mTabHost =  (FragmentTabHost)findViewById(R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),R.id.realtabcontent);
		mTabHost.getTabWidget().setStripEnabled(false);

		mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("",getResources().getDrawable(R.drawable.home) ),
				MainFragment.class, null);
		// Highlights the current tab in blue; updateUI and the tab-change listener give the other
		// tabs a white background.
		mTabHost.getCurrentTabView().setBackgroundColor( Color.parseColor(getResources().getString(R.color.blue)));
	}

	@Override
	protected void onStart(){
		super.onStart();
		ElbeLor.getInstance().onStart(this);
	}


	@Override
	protected void onStop(){
		super.onStop();
		ElbeLor.getInstance().onStop(this);
	}


	@Override
        protected void onResume() {
		super.onResume();

		if(interestial){
			interestial = false;
			finish();
		}

		// A pending news message is shown once. The flag is cleared first so the next resume does
		// not show it again.
		if(DataManager.NEWS_PENDING)
		{
			DataManager.NEWS_PENDING = false;
			showAllerBerita(DataManager.TITLE, DataManager.MESSAGE);
		}

		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Read on every resume and passed to GetAllDetails as the identity the server answers for.
		id_device =  tm.getDeviceId();
		
		// Runs on every resume, not only the first, so returning from PaymentActivity triggers a
		// fresh fetch that also applies DataManager.PAID.
		new GetAllDetails().execute();
	}


	/**
	 * OK only dismisses the dialog. The second button is added only when DataManager.AllerURL
	 * contains "http". It reads AllerURL at click time, not when the dialog is built, and opens it
	 * with ACTION_VIEW.
	 */
	public void showAllerBerita(String title, String message) {

		AlertDialog.Builder alertt = new AlertDialog.Builder(this);
		alertt.setTitle(title);
		alertt.setMessage(message);

		alertt.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});


		if(DataManager.AllerURL.contains("http"))
		{
			alertt.setNegativeButton("Selengkapnya", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DataManager.AllerURL));
					startActivity(browserIntent);
				}
			});
		}

		alertt.show();		
	}


	/**
	 * Shows a non-cancelable progress dialog, calls gcm.register off the main thread, then either
	 * gives up or chains UserInsert. UserInsert reuses the same pd, because its onPreExecute only
	 * creates a dialog when pd is null, and dismisses it when done.
	 */
	public void getRegId(){
		new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				pd = new ProgressDialog(Main.this);
				pd.setCancelable(false);
				pd.setMessage("Loading . .");
				pd.show();
			}
			@Override
			protected String doInBackground(Void... params) {

				try {
	    	            if (gcm == null) {
	    	                gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
	    	            }
	    
	    	            regid = gcm.register(PROJECT_NUMBER);
	    	            msg = "Device registered, registration ID=" + regid;
	    
	    	        } catch (IOException ex) {
	    	            msg = "Error :" + ex.getMessage();
	    	        }
	    	        
	    	        return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// An empty regid means register threw. Setting the flag back to false makes the
				// next successful GetAllDetails call getRegId again.
				if (regid.isEmpty()) {
					// registration failed: send nothing and try again on the next load
					session.setFirstLaunchDone(false);
					pd.dismiss();
				} else {
					new UserInsert().execute();
				}
			}

		}.execute(null, null, null);
	}


	/**
	 * Fallback used after every failed fetch. Keys never saved come back as the literal string
	 * "null". It builds the tabs from this saved data only if they have not been built yet.
	 */
	public void loadPref()
	{
		SharedPreferences pref = activity.getSharedPreferences(getString(R.string.UniquePreferenceName), 0); 
		DataManager.json_songs_string = pref.getString("json_songs_string", "null");
		DataManager.json_gallery_string = pref.getString("json_gallery_string", "null");
		DataManager.json_news_string = pref.getString("json_news_string", "null");
		DataManager.json_slider = pref.getString("json_slider", "null");

		if(FirstL == 0){
			FirstL = 1;
			updateUI( 0);
		}

	}	

	/**
	 * 1 selects tab 1 and 2 selects tab 2; any other value leaves the tabs as they are. Switching
	 * to tab 0 first matters because TabHost ignores a switch to the tab already current. The
	 * detour makes the change listener run, which recolors the tabs and releases the player.
	 */
	private void setPaid(int paid){

		if(paid == 1){
			mTabHost.setCurrentTab(0);
			mTabHost.setCurrentTab(1);
		}else if(paid == 2){
			mTabHost.setCurrentTab(0);
			mTabHost.setCurrentTab(2);
		}
	}

	/**
	 * Requests music-stream audio focus with a listener that does nothing. Other players that
	 * follow focus changes are told they lost focus, and this activity ignores any focus it later
	 * loses.
	 */
	private void StopMedia()
	{	
		AudioManager audiomanagerTemp = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		audiomanagerTemp.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
			}
		},
		AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);	
	}

	private void setAnalityc(String Action)
	{
		ElbeLor.getInstance().trackEvent(Action);
	}

	@Override
	public void onBackPressed() {
	    
		AudioManager audiomanagerTemp = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		
		audiomanagerTemp.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
			  @Override
			  public void onAudioFocusChange(int focusChange) {
				  //Do NOthing	    		  
			  }
		  },
		  AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// From tabs 1 to 3, Back returns to Home through tab 1, so the change listener runs. On
		// Home it asks for confirmation before finish. Any other tab_selected value falls through
		// to the default Back behaviour.
		if(DataManager.tab_selected == 1 || DataManager.tab_selected == 2 || DataManager.tab_selected == 3)
		{
			mTabHost.setCurrentTab(1);
			mTabHost.setCurrentTab(0);
			DataManager.tab_selected = 0;

		}else{

			if (DataManager.tab_selected == 0) {

				AlertDialog.Builder alertt = new AlertDialog.Builder(this);
				alertt.setTitle("KELUAR APP");
				alertt.setMessage("Anda yakin akan keluar app ?");

				alertt.setPositiveButton("YA", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

				alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				});

				alertt.show();

			}else {
				super.onBackPressed();
			}

		}
		


	}

	/**
	 * Clears the tabs and adds Home, Profile, Schedule and News in that order. The click listeners
	 * and highlight logic below rely on exactly these four indexes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void updateUI( int position){
		Bundle b = new Bundle();
		mTabHost.clearAllTabs();

		mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("",getResources().getDrawable(R.drawable.home) ),
				MainFragment.class, null);

		// The same Bundle object is passed to the last three tabs and gets more keys after each
		// addTab.
		b.putString("json_songs_string", DataManager.json_songs_string);

		mTabHost.addTab(mTabHost.newTabSpec("Music").setIndicator("",getResources().getDrawable(R.drawable.profile) ),
				ProfleFragment.class, b);

		b.putString("url", getResources().getString(R.string.ServerUrl));
		mTabHost.addTab(mTabHost.newTabSpec("Gallery").setIndicator("",getResources().getDrawable(R.drawable.schedule) ),
				ScheduleFragment.class, b);
		
		b.putString("url", getResources().getString(R.string.ServerUrl));
		mTabHost.addTab(mTabHost.newTabSpec("News").setIndicator("",getResources().getDrawable(R.drawable.news) ),
				NewsNewFragmnet.class, b);


		// Padding is a fifth of the host height, so a 250 px host gives 50 px on each side; the
		// host has height 0 before its first layout pass.
		for(int i =0; i < mTabHost.getTabWidget().getTabCount(); i++)
		{
			mTabHost.getTabWidget().getChildAt(i).setPadding(mTabHost.getHeight()/5, mTabHost.getHeight()/5, mTabHost.getHeight()/5, mTabHost.getHeight()/5);
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(getResources().getString(R.color.white)));
		}

		// Each tab's click listener replaces the default selection. It requests audio focus,
		// switches through a different tab so the change listener always runs, records
		// tab_selected for onBackPressed, and sends an analytics event named after the page.
		mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				StopMedia();
				mTabHost.setCurrentTab(1);
				mTabHost.setCurrentTab(0);
				DataManager.tab_selected = 0;
				setAnalityc("Home Page");
			}
		});

		mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				StopMedia();				
				mTabHost.setCurrentTab(0);
				mTabHost.setCurrentTab(1);
				DataManager.tab_selected = 1;
				setAnalityc("Profile Page");
			}
		});

		mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				StopMedia();
				mTabHost.setCurrentTab(0);
				mTabHost.setCurrentTab(2);
				DataManager.tab_selected = 2;
				setAnalityc("Schedule Page");
			}
		});

		mTabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				StopMedia();
				mTabHost.setCurrentTab(0);
				mTabHost.setCurrentTab(3);
				DataManager.tab_selected = 3;
				setAnalityc("News Page");
			}
		});


		// Resets all four tabs to white, then marks the selected tab blue, then releases the
		// shared player if it was prepared.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {

				mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor(getResources().getString(R.color.white)));
				mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor(getResources().getString(R.color.white)));
				mTabHost.getTabWidget().getChildAt(2).setBackgroundColor(Color.parseColor(getResources().getString(R.color.white)));
				mTabHost.getTabWidget().getChildAt(3).setBackgroundColor(Color.parseColor(getResources().getString(R.color.white)));
				
				mTabHost.getCurrentTabView().setBackgroundColor( Color.parseColor(getResources().getString(R.color.blue)));
				
				if(prepared){
					prepared = false;
					if (mp != null) {
					  if (mp.isPlaying()) mp.stop(); 
					  mp.release();
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(prepared){
			prepared = false;
			if (mp != null) {
			  if (mp.isPlaying()) mp.stop();
			  mp.release();
			}
		}
	}

	//Get ALL json
	class GetAllDetails extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
		}
		protected JSONObject doInBackground(String... args) {

			Server server = new Server(activity, getString(R.string.ServerUrl) + "appserver.php");
			return server.getAllDetails(id_device);
		}
		protected void onPostExecute(JSONObject json) {

			try {
				// A null result means no response and gets the ServerNotFound alert. A missing key
				// or a field that is not an array throws JSONException and gets the CorruptedData
				// alert.
				if (json != null) {
					if(json.getString("success") != null) { 
						String res = json.getString("success"); 

						if(Integer.parseInt(res) == 1){
							JSONArray json_songs = json.getJSONArray("songs");
							JSONArray json_gallery = json.getJSONArray("images");
							JSONArray json_news = json.getJSONArray("news"); 
							JSONArray json_img = json.getJSONArray("img"); 
							JSONArray json_slider = json.getJSONArray("homepic"); 

							DataManager.json_songs_string = json_songs.toString();
							DataManager.json_gallery_string = json_gallery.toString();
							DataManager.json_news_string = json_news.toString();
							DataManager.json_img = json_img.toString();
							DataManager.json_slider = json_slider.toString();

							//Store preferences
							if(activity != null){
								SharedPreferences pref = activity.getSharedPreferences(getString(R.string.UniquePreferenceName), 0); 
								SharedPreferences.Editor pref_editor = pref.edit();
								pref_editor.putString("json_songs_string", DataManager.json_songs_string);
								pref_editor.putString("json_gallery_string", DataManager.json_gallery_string);
								pref_editor.putString("json_news_string", DataManager.json_news_string);
								pref_editor.putString("json_slider", DataManager.json_slider);
								pref_editor.commit();

								if(FirstL == 0){
									FirstL = 1;
									updateUI(0);
								}
								
								// PaymentActivity sets PAID to 1 for music and 2 otherwise. It is
								// reset to 0 after use, so the jump to that tab happens only once.
								if(DataManager.PAID > 0)
								{
									setPaid(DataManager.PAID);
									DataManager.PAID = 0;
								}
							}
							
							// The flag is set to true before registration starts. getRegId or
							// UserInsert sets it back to false on failure, so a later successful
							// fetch tries again.
							if(!(session.isFirstLaunchDone()))
							{
								session.setFirstLaunchDone(true);
								getRegId();
							}
							
						}else{
							Alert alert = new Alert();
							alert.set(getString(R.string.ServerError), activity,false);
							alert.show(getSupportFragmentManager(), getString(R.string.ServerError));
							loadPref();
						}
					}else{
						Alert alert = new Alert();
						alert.set(getString(R.string.ServerError), activity,false);
						alert.show(getSupportFragmentManager(), getString(R.string.ServerError));
						loadPref();
					}
				} else {
					Alert alert = new Alert();
					alert.set(getString(R.string.ServerNotFound), activity,false);
					alert.show(getSupportFragmentManager(), getString(R.string.ServerNotFound));
					loadPref();
				}
			} catch (JSONException e) {
				Alert alert = new Alert();
				alert.set(getString(R.string.CorruptedData), activity,false);
				alert.show(getSupportFragmentManager(), getString(R.string.CorruptedData));
				loadPref();
			}
		}
	}

	/**
	 * Sends regid to the server through APIManager. A false response clears the first-launch flag,
	 * so registration is redone after the next successful fetch.
	 */
	public class UserInsert extends AsyncTask<String, Void, String> {
		boolean response = false;

		@Override
		protected void onPreExecute() {
			// When chained from getRegId, pd is already showing, so that dialog is reused rather
			// than a second one stacked.
			if(pd == null) {
				pd = new ProgressDialog(Main.this);
				pd.setCancelable(false);
				pd.setMessage("Loading . .");
				pd.show();
			}
		}

		@Override
		protected String doInBackground(String... params){
			response = APIManager.register_gcmid(Main.this,regid);			
			return "";
		}

		@Override
		protected void onPostExecute(String result){
			if (!response) session.setFirstLaunchDone(false);
			if (pd!=null && pd.isShowing()){
				pd.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values){}
	}
}
