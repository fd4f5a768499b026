package com.welrelia.compassq;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a compass dial turned by the orientation sensor, with a marker at the stored qibla angle.
 * If no angle is stored, it opens locationactvity instead.
 */
public class MainActivity extends Activity implements SensorEventListener
{
	boolean showingHelp;
	float qiblaAngle=240;
	TextView tvHeading;
	private SensorManager mSensorManager;
	private float currentDegree = 0f;
	private ImageView image; 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_main);
		
		image = (ImageView) findViewById(R.id.imageViewCompass);
		tvHeading = (TextView) findViewById(R.id.txv_q);
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)==null)
		{
			tvHeading.setText( "دستگاه شما فاقد ژیروسکوپ است" );
			tvHeading.setVisibility( View.VISIBLE );
		}
		
		
		// This is the same "User_Lo"/"locationD" preference that locationactvity writes.
		SharedPreferences settings = getSharedPreferences("User_Lo", MODE_PRIVATE);	
		qiblaAngle= settings.getFloat("locationD", -1);
		
		// -1 means no qibla direction has been stored yet
		if(qiblaAngle==-1)
		{
			Intent i = new Intent(this, locationactvity.class);
			startActivity(i);
			// locationactvity opens a new compass once it has a fix.
			finish();
			
		}else
		{
			makecompass();
		}	
	}
	
	public void makecompass()
	{
		
				Resources res = getResources();
				Drawable[] layers = new Drawable[2];

				layers [0] = res.getDrawable(R.drawable.ic_compass);
				layers [1] = res.getDrawable(R.drawable.ic_point);
				LayerDrawable ld = new LayerDrawable(layers);
				
				// place the qibla marker on a circle of radius 185 around the compass centre
				final int x=(int)(185*Math.sin(Math.toRadians(qiblaAngle)))+190;
				// Stays 0 for an angle outside 0 to 360.
				int y=0;
				
				// 0 degrees puts the marker at top centre and 90 at right centre, so angles run
				// clockwise from the top.
				if((qiblaAngle>=0 && qiblaAngle<=90) || (qiblaAngle>180 && qiblaAngle<=270))
				 y=(int)(-185*Math.cos(Math.toRadians(qiblaAngle)))+190;
				if((qiblaAngle>90 && qiblaAngle<=180)||(qiblaAngle>270 && qiblaAngle<=360))
				 y=(int)(-185*Math.cos(Math.toRadians(-qiblaAngle)))+190;
					
				// Left plus right is always 405 and top plus bottom 395, so the marker keeps its
				// size and only moves. For 240: x 30, y 282, insets 40, 282, 365, 113.
				ld.setLayerInset(1, x+10,y,395-x, 395-y);
				image.setImageDrawable(ld);		
	}

	/**
	 * Storing -1 also makes the next onCreate ask for a location again.
	 */
	public void onclicklocation(View v)
	{
		SharedPreferences settings = getSharedPreferences("User_Lo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("locationD",-1);
		editor.commit();
		
		Intent i = new Intent(this, locationactvity.class);
		startActivity(i);
		finish();
	}


@Override
	public void onBackPressed() 
	{
		
		// While help is showing, back returns to the compass as its back button does.
		if (!showingHelp)
		{
		super.finish();
		 }else onclickback(null);
	
		
		
}
public void onclickhelp(View v)
{
	setContentView(R.layout.activity_help);
	showingHelp=true;
		
}


public void onclickariacoder(View v)
{
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
	startActivity(browserIntent);
}
public void onclickback(View v)
{
	// setContentView inflates new views, so the fields are looked up again for sensor updates to
	// reach them, and the marker is drawn again.
	setContentView(R.layout.activity_main);
	image = (ImageView) findViewById(R.id.imageViewCompass);
	tvHeading = (TextView) findViewById(R.id.txv_q);
	
	mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	showingHelp=false;
	makecompass();
}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registered here and removed in onPause, so the sensor only runs while the screen is
		// visible.
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// not in use
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{		
		
			 
		// get the angle around the z-axis rotated      
		
		float degree = Math.round(event.values[0]);                                   
		// Both sides are rounded, so 239.6 and 240.4 both match an angle of 240.
		if (degree ==Math.round( qiblaAngle)){
			tvHeading.setText("قبله" );
			tvHeading.setVisibility( View.VISIBLE );
		}else tvHeading.setVisibility( View.INVISIBLE );
		
		// Rotating by the negative heading keeps the dial fixed to the world. Each animation
		// starts from currentDegree, and setFillAfter holds its end angle.
		RotateAnimation ra = new RotateAnimation(
				currentDegree, 
				-degree,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);
		
		ra.setDuration(210);
		ra.setFillAfter( true );
		image.startAnimation(ra);
		currentDegree = -degree;
		
	}

	
}
