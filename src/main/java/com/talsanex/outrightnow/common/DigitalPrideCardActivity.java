/*
 * Shows the member's digital pride card: the member ID from the launching intent, a promotional
 * image downloaded from a URL string resource, and a banner ad. When the device reports a
 * connection, onCreate starts two background tasks. LoadImage fetches the image with an HTTP GET,
 * decodes it and sets it on the image view back on the main thread. checkUserStatus asks the
 * contacts manager whether the stored contact has bounced or the stored email is inactive; if so,
 * it unregisters the user, closes this screen and opens the activation notice. Both tasks are
 * inner classes and share the activity's fields.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.talsanex.outright.now.constantContact.ConstantContactsAccount;
import com.talsanex.outright.now.constantContact.ConstantContactsManager;
import com.talsanex.outright.now.constantContact.InternetConnectionDetector;
import com.talsanex.outrightnow.ORNCobrandedApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DigitalPrideCardActivity extends Activity {
	/**
	 * Intent extra keys. MainActivity fills the three member keys, but only MemberIdKey is read
	 * here; BackFromDigitalKey is read back by MainActivity.loadDiscountView.
	 */
	public static String MemberIdKey = "MemberId";
	public static String EmailKey = "Email";
	public static String ZipCodeKey = "ZipCode";
	public static String BackFromDigitalKey = "backFromDigitalPrideActivity";
	private AdView _adView;
	private ImageView _image;
	private String _image_url;
	private ConstantContactsManager _contactsManager ;
	/**
	 * Written by checkUserStatus on its background thread and read in its onPostExecute. With
	 * these defaults the user stays on the card unless a check positively reports a bounce or an
	 * inactive contact.
	 */
	private boolean _bounced = false;
	private boolean _active = true;
	RegistrationManager _registrationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_digital_pride_card);
		
		String Id = getIntent().getStringExtra(MemberIdKey);
		// A missing extra shows an empty ID rather than passing null to setText.
		if(Id == null){ Id = ""; }
		
		TextView txtId = (TextView) findViewById(R.id.txtID);
		txtId.setText(Id);
		
		ImageView btnBack = (ImageView) findViewById(R.id.BackButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts MainActivity with the flag set, so its loadDiscountView switches to the
				// discount data source. finish removes this card from the back stack.
				Intent intent = new Intent(DigitalPrideCardActivity.this, MainActivity.class);
				intent.putExtra(BackFromDigitalKey, true);
				startActivity(intent);
				finish();
			}
		});
		_image = (ImageView) findViewById(R.id.imgAd);
		_image_url = getString(R.string.image_ad_url);
		_contactsManager = new ConstantContactsManager(new ConstantContactsAccount(getAssets()));
		InternetConnectionDetector internetConnectionDetector = new InternetConnectionDetector(this);
		// Without a connection neither task runs, so the image stays empty and the status check is
		// skipped.
		if (internetConnectionDetector.isDeviceConnectingToInternet()) {
			new checkUserStatus().execute();
			new LoadImage().execute();
		}
		
		// appCobrand is assigned in ORNCobrandedApp.onCreate, which runs before any activity is
		// created.
		String pubId = ORNCobrandedApp.appCobrand.GetAdMobPublisherId();
        _adView = new AdView(this, AdSize.BANNER, pubId);
       
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.adsLayout);
        layout1.addView(_adView);
       
        AdRequest adRequest = new AdRequest();
        _adView.loadAd(adRequest);
		
	}
	 @Override
	    public void onDestroy() {
	        if (_adView != null) {
	            _adView.destroy();
	        }
	        super.onDestroy();
	 }
	private class LoadImage extends AsyncTask<String, Void, Bitmap> {
		   
	    Bitmap _bitMap = null;
	       
	    @Override
	    protected Bitmap doInBackground(String... args) {
	       
	        try {
	       
	            // Any failure is only logged; _bitMap stays null and onPostExecute leaves the
	            // image view unchanged.
	            _bitMap = downloadImage(_image_url);
	       
	        } catch (Exception e) {
	        	Log.d("error", e.toString());
	        }
	        return _bitMap;
	    }
	   
	    @Override
	    protected void onPostExecute(Bitmap image) {
	
	        // Reads the field rather than the parameter; both hold the same bitmap because
	        // doInBackground returns _bitMap.
	        if(_bitMap != null){
	            _image.setImageBitmap(_bitMap);
	        }
	    }
	   
	    private Bitmap downloadImage(String url) {
	        Bitmap bitMap = null;
	        
	        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	        // A sample size of 1 decodes the image at full resolution.
	        bmOptions.inSampleSize = 1;
	        
	        try {
	            InputStream iStream = getHttpConnection(url);
	            bitMap = BitmapFactory.decodeStream(iStream, null,bmOptions);
	            iStream.close();
	        } catch (IOException e1) {
	       
	            e1.printStackTrace();
	        }
	   
	        return bitMap;
	    }
	   
	    /**
	     * Returns the response body only for HTTP 200. Any other status, or an exception while
	     * connecting, yields null.
	     */
	    private InputStream getHttpConnection(String urlString)  throws IOException {
	        InputStream stream = null;
	        URL url = new URL(urlString);
	        URLConnection connection = url.openConnection();
	   
	        try {
	            HttpURLConnection httpConnection = (HttpURLConnection) connection;
	            httpConnection.setRequestMethod("GET");
	            httpConnection.connect();
	   
	            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                stream = httpConnection.getInputStream();
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return stream;
	    }
}
public class checkUserStatus extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
     
    	try
    	{
    		// Resets both flags before each check so a result from an earlier run cannot carry
    		// over.
    		_active = true;
        	_bounced = false;
        	
    		_registrationManager = new RegistrationManager(DigitalPrideCardActivity.this);
    		String userEmail = _registrationManager.getEmail();
    		String constantContactId = _registrationManager.getConstantContactId();
        	// Bounce status is looked up by the stored contact ID, while active status is looked
        	// up by the stored email.
        	_bounced = _contactsManager.isContactEmailBounced(constantContactId);
 			_active = _contactsManager.isContactActive(userEmail);
    	}
    	catch (Exception e) {
    		// On any failure, such as a network error, the user is treated as active and not
    		// bounced, so an error alone does not unregister them.
    		_active = true;
    		_bounced = false;
    	}
     
     return null;
    }   

    @Override
    protected void onPostExecute(String file_url) 
    {
        // Runs on the main thread. Either condition unregisters the user locally. finish comes
        // first so Back does not return to the card.
        if(!_active || _bounced){
            _registrationManager.unRegisterUser();
            DigitalPrideCardActivity.this.finish();
            Intent intent = new Intent(DigitalPrideCardActivity.this, ActivationNotifcationActivity.class);
			startActivity(intent);
        }
    }
}
}
