/*
 * Robolectric tests for the compass screen and the location screen, which share one preferences
 * file: the location screen writes an angle under locationD in User_Lo, and the compass screen
 * reads it when it is created. The helpers seed or read that value, build each screen, feed
 * heading events and inject location fixes, so each test can start either screen from a known
 * state. Started activities are checked through the shadow's queue of started intents instead of
 * being run.
 */
package com.welrelia.compassq;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassTest
{
	/**
	 * Returns the saved angle, or -1 when the key is absent, so -1 means no angle has been stored
	 * yet.
	 */
	private static float stored()
	{
		return getApplication().getSharedPreferences("User_Lo", Context.MODE_PRIVATE).getFloat("locationD", -1);
	}

	/**
	 * Writes the angle with commit, which finishes the write before it returns, so the activity
	 * built next already sees the angle when it is created.
	 */
	private static MainActivity compass(float angle)
	{
		getApplication().getSharedPreferences("User_Lo", Context.MODE_PRIVATE).edit().putFloat("locationD", angle).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Builds an orientation-sensor event whose only value is the heading in degrees and hands it
	 * straight to the activity, bypassing the sensor manager.
	 */
	private static void turn(MainActivity main, float heading)
	{
		main.onSensorChanged(SensorEventBuilder.newBuilder().setValues(new float[] {heading}).setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).build());
	}

	private static void assertStarted(Class<?> expected, Activity from)
	{
		// Takes the next intent from the queue, so each call consumes one started activity.
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Expects the compass image to be a two-layer drawable and compares the second layer's left,
	 * top, right and bottom insets, in that order.
	 */
	private static void assertMarker(MainActivity main, int... insets)
	{
		LayerDrawable ld = (LayerDrawable) ((ImageView) main.findViewById(R.id.imageViewCompass)).getDrawable();
		assertEquals(2, ld.getNumberOfLayers());
		assertArrayEquals(insets, new int[] {ld.getLayerInsetLeft(1), ld.getLayerInsetTop(1), ld.getLayerInsetRight(1), ld.getLayerInsetBottom(1)});
	}

	private static ShadowLocationManager locations()
	{
		return shadowOf((LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * The activity is set up first so that its location listeners are registered before the fix is
	 * simulated; idling the main looper then runs whatever the fix posted before the caller
	 * asserts.
	 */
	private static locationactvity fix(double lat, double lon)
	{
		locationactvity activity = Robolectric.buildActivity(locationactvity.class).setup().get();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		locations().simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void firstLaunchAsksBothProvidersForALocation()
	{
		Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(locationactvity.class.getName(), next.getComponent().getClassName());
		locationactvity activity = Robolectric.buildActivity(locationactvity.class, next).setup().get();
		assertTrue(locations().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity));
		assertTrue(locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));
	}

	@Test
	public void fixStoresTheQiblaAngleInDegreesAndOpensTheCompass()
	{
		locationactvity activity = fix(35.69, 51.39);
		// The angle is checked to within a tenth of a degree; the listeners must also be removed,
		// and the screen must finish and start the compass.
		assertEquals(219.0, stored(), 0.1);
		assertTrue(locations().getLocationUpdateListeners().isEmpty());
		assertTrue(activity.isFinishing());
		assertStarted(MainActivity.class, activity);
	}

	@Test
	public void fixDueWestOfTheKaabaKeepsItsPositiveAngle()
	{
		// A fix due west of the destination must store exactly 90, to within a thousandth of a
		// degree, not a negative or wrapped value.
		fix(21.4225, 19.8262);
		assertEquals(90.0, stored(), 0.001);
	}

	@Test
	public void markerSitsAtTheStoredAngleInBothGroups()
	{
		// Both cases keep left at 40, right at 365 and top plus bottom at 395 (282+113, 98+297),
		// so the stored angle moves the marker only between top and bottom.
		assertMarker(compass(240), 40, 282, 365, 113);
		assertMarker(compass(300), 40, 98, 365, 297);
	}

	@Test
	public void headingAtTheQiblaShowsQiblaAndEachEventTurnsTheDial()
	{
		MainActivity main = compass(240);
		TextView q = main.findViewById(R.id.txv_q);
		// A heading of 100 is far from the stored 240, so the label stays hidden, but the dial
		// still gets an animation.
		turn(main, 100);
		assertEquals(View.INVISIBLE, q.getVisibility());
		Animation first = main.findViewById(R.id.imageViewCompass).getAnimation();
		assertNotNull(first);
		// 240.4 lies close to 240, which shows the label; a different animation object shows that
		// each event starts a fresh rotation instead of reusing the first one.
		turn(main, 240.4f);
		assertEquals(View.VISIBLE, q.getVisibility());
		assertEquals("قبله", q.getText().toString());
		assertNotSame(first, main.findViewById(R.id.imageViewCompass).getAnimation());
	}

	@Test
	public void missingGyroscopeIsShown()
	{
		// The shadow sensor manager starts without a gyroscope, so the warning shows; once one is
		// added, a newly built compass hides the label.
		TextView q = compass(240).findViewById(R.id.txv_q);
		assertEquals(View.VISIBLE, q.getVisibility());
		assertEquals("دستگاه شما فاقد ژیروسکوپ است", q.getText().toString());
		shadowOf((SensorManager) getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		assertEquals(View.INVISIBLE, compass(240).findViewById(R.id.txv_q).getVisibility());
	}

	@Test
	public void locationButtonForgetsTheAngleAndAsksAgain()
	{
		MainActivity main = compass(240);
		main.findViewById(R.id.imageView2).performClick();
		// -1 is also what stored() returns for a missing key, so this holds whether the click
		// removes the angle or overwrites it with -1.
		assertEquals(-1, stored(), 0);
		assertStarted(locationactvity.class, main);
	}

	@Test
	public void bothWaysBackFromHelpGiveAWorkingCompassThatBackCloses()
	{
		MainActivity main = compass(240);
		// Pass 0 leaves the help screen with Back, and pass 1 leaves it with the imageView1 click;
		// after each, the marker, heading handling and label must work again, and Back must not
		// have closed the activity.
		for (int way = 0; way < 2; way++)
		{
			main.findViewById(R.id.imageView3).performClick();
			assertNotNull(main.findViewById(R.id.textView3));
			if (way == 0)
			{
				main.onBackPressed();
			}
			else
			{
				main.findViewById(R.id.imageView1).performClick();
			}
			assertMarker(main, 40, 282, 365, 113);
			turn(main, 240);
			assertNotNull(main.findViewById(R.id.imageViewCompass).getAnimation());
			assertEquals(View.VISIBLE, main.findViewById(R.id.txv_q).getVisibility());
			assertFalse(main.isFinishing());
		}
		// Back on the compass itself is what finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backIsIgnoredOnTheLocationScreen()
	{
		locationactvity activity = Robolectric.buildActivity(locationactvity.class).setup().get();
		// Back must leave the location screen running.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void developerAddressOpensInTheBrowser()
	{
		MainActivity main = compass(240);
		main.findViewById(R.id.imageView3).performClick();
		// The help screen is opened first so that textView3 is on screen to be clicked.
		main.findViewById(R.id.textView3).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		// A view action carrying the address as its data lets the system choose a browser.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.developer.example", browser.getDataString());
	}

	@Test
	public void sensorListensOnlyWhileResumed()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// setup runs through resume, so the activity is registered as a listener; pause must
		// unregister it.
		assertTrue(shadowOf(sensors).hasListener(controller.get()));
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
	}
}
