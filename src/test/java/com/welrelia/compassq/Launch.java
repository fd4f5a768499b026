/*
 * Runs the app as it appears on launch. launch gets the launch intent, and follow builds each
 * activity in turn until one starts nothing more. When a fix property is given, a simulated
 * location is delivered and the chain is followed again from the screen that received it. The
 * front screen's visible text, the stored angle and a rendered image are then written out.
 */
package com.welrelia.compassq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -B test -Dtest=Launch [-Dfix=LAT,LON]. Starts the launcher activity as Android would,
 * follows the activities it starts, delivers the fix if one is given, then prints the screen in front
 * and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Activity activity = follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		// With no property, the split yields one empty element, so only exactly two
		// comma-separated parts trigger a fix; a non-numeric part makes parseDouble throw.
		String[] fix = System.getProperty("fix", "").split(",");
		if (fix.length == 2)
		{
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(fix[0]));
			location.setLongitude(Double.parseDouble(fix[1]));
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
			// Idling runs the posted location callback, so the screen has stored the angle and
			// queued its next activity before follow reads it.
			shadowOf(Looper.getMainLooper()).idle();
			activity = follow(shadowOf(activity).getNextStartedActivity());
		}
		System.out.println("screen: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		print(root);
		System.out.println("stored angle: " + context.getSharedPreferences("User_Lo", Context.MODE_PRIVATE).getFloat("locationD", -1));
		// NATIVE graphics mode makes draw render real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
	}

	private static Activity follow(Intent intent) throws Exception
	{
		Activity activity = null;
		// Each pass builds the named activity from its intent and then takes the next intent it
		// started; the last activity built is returned, or null if the first intent is null.
		for (; intent != null; intent = shadowOf(activity).getNextStartedActivity())
		{
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		}
		return activity;
	}

	private static void print(View view)
	{
		// Only each view's own visibility is checked, and children are visited depth first in
		// child order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
		{
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
