/*
 * Waits for a first location fix, turns it into a qibla bearing and stores it under "locationD" in
 * the "User_Lo" preferences, then opens MainActivity, which reads that value. Updates come from
 * both network and GPS providers, and whichever fix arrives first is used.
 */
package com.welrelia.compassq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class locationactvity extends Activity  implements LocationListener  {

	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		 locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		 // Updates are asked for at most every 500 ms and after at least 1 metre of movement.
		 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 1, this);
		 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, this);
		
	}
	/**
	 * Back is ignored, so the screen stays until a fix arrives.
	 */
	@Override
	public void onBackPressed() 
	{
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
		SharedPreferences settings = getSharedPreferences("User_Lo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
				
		editor.putFloat("locationD",qiblaAngle(location.getLatitude(),location.getLongitude()));
		
		editor.commit();
		// Updates stop here so a later fix from the other provider does not store and open the
		// compass again.
		locationManager.removeUpdates(this);
		finish();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}

	@Override
	 public void onStatusChanged(String provider, int status,
	   Bundle extras) {}
	 @Override
	 public void onProviderEnabled(String provider) {   }
	 @Override
	 public void onProviderDisabled(String provider) {   }
	 
	 // direction towards the Kaaba from the given position, in the range [0, 360)
	 private float qiblaAngle(double latitude, double longitude) {
		    double kaabaLat = 21.4225;
		    double kaabaLong = 39.8262;
		         
		    double latDiff = kaabaLat - latitude;
		    double longDiff = kaabaLong - longitude;
		              
		   // The bearing is a flat atan2 of the coordinate differences. For latitude 35.7,
		   // longitude 51.4: latDiff -14.2775, longDiff -11.5738, atan2 gives about -140.97°, and
		   // adding 360 gives 219.03.
		   double kKibla = Math.atan2(longDiff, latDiff);   
		   kKibla*=180/Math.PI;   
		   kKibla %= 360;               
		   if(kKibla < 0) {
		       kKibla += 360;
		   }

		   return (float) kKibla;
		   }
}
