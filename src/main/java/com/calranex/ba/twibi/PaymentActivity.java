/*
 * Lets the user pick one of three payment buttons, each mapped to a SKU passed in the launching
 * intent together with price, song ID and flag. A click stores the chosen SKU in SKU and starts
 * insertTRX, which sends device ID, SKU, price, song ID and flag to insert_trx.php off the main
 * thread. When the request returns, SetActivity records DataManager.PAID and closes the screen.
 * Main's next onResume fetch then applies PAID to switch tabs.
 */
package com.calranex.ba.twibi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONObject;

public class PaymentActivity extends Activity{
	
	private ImageButton IBboltpay, IBfotumo, IBgooglewallet;
	private ProgressDialog pd;
	/**
	 * SKU is written by a button click on the main thread before insertTRX starts, and
	 * doInBackground reads it.
	 */
	protected String SKU_G, SKU_B, SKU_F, SKU, PRICE, flag;
	private String id_device = "";
	private String id_song = "";
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitypayment);       
        
        SKU_G = getIntent().getStringExtra("SKU_G");
        SKU_B = getIntent().getStringExtra("SKU_B");
        SKU_F = getIntent().getStringExtra("SKU_F");
        PRICE = getIntent().getStringExtra("price");
        id_song = getIntent().getStringExtra("id_song");
        flag = getIntent().getStringExtra("flag");
        
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		id_device =  tm.getDeviceId();

        IBboltpay = (ImageButton) findViewById(R.id.IBBoltplay);
    	IBfotumo = (ImageButton) findViewById(R.id.IBFortumo);
    	IBgooglewallet = (ImageButton) findViewById(R.id.IBGoolePlay);
    	
    	IBboltpay.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				SKU = SKU_B;
				new insertTRX().execute();
			}
		});
    	
    	IBfotumo.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				SKU = SKU_F;
				new insertTRX().execute();
			}
		});
    	
    	IBgooglewallet.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				SKU = SKU_G;
				new insertTRX().execute();
			}
		});
    }
    
	/**
	 * A flag of "music", in any letter case, sets PAID to 1 and anything else sets 2. Main uses
	 * these values to open tab 1 or tab 2.
	 */
	private void SetActivity(){
				
		if(flag.equalsIgnoreCase("music")){
			DataManager.PAID = 1;
		}else{
			DataManager.PAID = 2;
		}
		
		Toast.makeText(this, "Pembayaran Berhasil", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	class insertTRX extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(PaymentActivity.this);
			pd.setMessage("Loading ..");
			pd.setCancelable(true);
			pd.show();
		}
		protected JSONObject doInBackground(String... args) {

			Server server = new Server(PaymentActivity.this, getString(R.string.ServerUrl) + "insert_trx.php");
			return server.insertTRX(id_device, SKU, PRICE,id_song, flag);
		}
		/**
		 * Runs whatever the request returned, including null, so the payment screen always closes
		 * after one request.
		 */
		protected void onPostExecute(JSONObject json) {
			pd.dismiss();
			SetActivity();		
		}
	}
}
