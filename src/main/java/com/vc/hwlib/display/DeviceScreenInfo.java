/*
 * Collects display facts for the app: screen size and density in pixels, the rotation and
 * orientation of the default display, and a camera image rotation matched to the display. Most
 * methods start from getDefaultDisplay, which asks the application context's WindowManager, and
 * getDisplayMetrics fills a fresh DisplayMetrics from that display. The real panel size is read
 * through GET_REAL_SIZE_IMPL, a RealScreenSize strategy picked once in the static initializer by
 * SDK level, and getFullInfo pairs it with the metrics size in a DisplayInfo. The static density
 * and dp-size tables feed the text report of getAllScreenSizesInPixels.
 */
package com.vc.hwlib.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.hwlib.DeviceInfo;
import com.vc.utils.convertvalues.MeasurementsHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceScreenInfo {



	/**
	 * Pairs a density bucket label with its dpi value; instances fill SCREEN_DENSITIES.
	 */
	public static class ScreenDensity{
		public final String name;
		/** Density in dpi */
		public final int density;
		public ScreenDensity(String name_, int density_) {
			name = name_;
			density = density_;
		}
	}

	
	/**
	 * A named screen size class with its width and height in dp, read only by
	 * getAllScreenSizesInPixels.
	 */
	private static class ScreenSize{
		public final String name;
		/** Size in dp */
		public final int widthInDp,heightInDp;
		
		public ScreenSize(String name_, int widthInDp_,int heightInDp_) {
			name = name_;
			widthInDp = widthInDp_;
			heightInDp = heightInDp_;
		}
	}
	
	/**
	 * Builds a multi-line report: for each entry of screenSizeArr a header line with the dp size,
	 * then one tab-indented line per SCREEN_DENSITIES entry with both sides converted by
	 * MeasurementsHelper.dpToPx at that dpi. With 4 sizes and 7 densities the text has 4 + 4 * 7 =
	 * 32 lines.
	 */
	public static String getAllScreenSizesInPixels(){
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < screenSizeArr.length; i++) {
			b.append(screenSizeArr[i].name).append(" ").append(screenSizeArr[i].widthInDp)
					.append("dp").append(" X ").append(screenSizeArr[i].heightInDp).append("dp")
					.append("\n");
			for (int j = 0; j < SCREEN_DENSITIES.length; j++) {
				b.append("\t").append(SCREEN_DENSITIES[j].name).append(" ")
						.append(MeasurementsHelper.dpToPx(screenSizeArr[i].widthInDp,
								SCREEN_DENSITIES[j].density)).append("px").append(" X ")
						.append(MeasurementsHelper.dpToPx(screenSizeArr[i].heightInDp,
								SCREEN_DENSITIES[j].density)).append("px").append("\n");
			}
		}
		return b.toString();
	}
	
	/**
	 * Looks up the default display through the application context on every call; nothing is
	 * cached.
	 */
	public static Display getDefaultDisplay() {
		return ((WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
	}

	/**
	 * Returns a new DisplayMetrics on each call, so a caller can change it without affecting other
	 * callers.
	 */
	public static DisplayMetrics getDisplayMetrics() {
		final DisplayMetrics dm = new DisplayMetrics();
		final Display display = getDefaultDisplay();
		display.getMetrics(dm);
		return dm;
	}



	/**
	 * Angles in degrees that back the ScreenRotation constants.
	 */
	public static final int ANGEL_0 = 0;
	public static final int ANGEL_90 = 90;
	public static final int ANGEL_180 = 180;
	public static final int ANGEL_270 = 270;
	
	/**
	 * Screen rotation in degrees
	 */
	public static enum ScreenRotation{
		DEG0(ANGEL_0),
		DEG90(ANGEL_90),
		DEG180(ANGEL_180),
		DEG270(ANGEL_270);
		
		private int value;

		private ScreenRotation(int value) {
			this.value = value;
		}
		
		/**
		 * Reverse lookup by degrees; any value other than 0, 90, 180 or 270 (for example 45 or
		 * -90) falls back to DEG0 instead of throwing.
		 */
		public static ScreenRotation valueOf(int value){
			for (ScreenRotation sr : values()) {
				if(sr.toInt()==value){
					return sr;
				}
			}
			
			return DEG0;
		}
		
		public int toInt(){
			return value;
		}
		
		/**
		 * Translates the default display's Surface.ROTATION_* code into degrees; an unknown code
		 * is treated as no rotation.
		 */
		public static ScreenRotation getCurrentScreenRotation(){
			final ScreenRotation rotateToDegrees;
			final int rotation = ((WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			switch (rotation) {
			case Surface.ROTATION_90:
				rotateToDegrees = ScreenRotation.DEG90;
				break;
			case Surface.ROTATION_180:
				rotateToDegrees = ScreenRotation.DEG180;
				break;
			case Surface.ROTATION_270:
				rotateToDegrees = ScreenRotation.DEG270;
				break;
			case Surface.ROTATION_0:
			default:
				rotateToDegrees = ScreenRotation.DEG0;
				break;
			}
			
			return rotateToDegrees;
		}
		
		/**
		 * Combines the current camera's mounting orientation with the display rotation to get the
		 * rotation for its image. If reading the camera info throws, the orientation stays 0 and
		 * the camera counts as back-facing, so only the display rotation is used.
		 */
		public static ScreenRotation getNiceCameraForScreenRotation() {
			final int rotation = ((WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			int cameraOrientaion = 0;
			boolean isCameraFrontFaceing = false;
			int rotateToDegrees = 0;

			try {
				final int camIdx = App.getManagers().getHardware().getVideo().getCurrentCameraId();
				final CameraInfo cameraInfo = new CameraInfo();
				Camera.getCameraInfo(camIdx, cameraInfo);
				cameraOrientaion = cameraInfo.orientation;
				isCameraFrontFaceing = (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT);
				// Diagnostic logging only, switched on by the testConference config flag.
				if (App.getConfig().testConference) {
					final int orientation = App.getAppContext().getResources().getConfiguration().orientation;
					Log.e(TAG,
							"device = " + DeviceInfo.getDeviceModel().toUpperCase(Locale.getDefault()) + " " + getScreenOrientationStr(orientation,rotation) + " camera facing = " + (isCameraFrontFaceing ? "FRONT" : "BACK") + " camera rotation from default screen orientation = " + cameraOrientaion);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (rotation) {
			case Surface.ROTATION_90:
				rotateToDegrees = 90;
				break;
			case Surface.ROTATION_180:
				rotateToDegrees = 180;
				break;
			case Surface.ROTATION_270:
				rotateToDegrees = 270;
				break;
			case Surface.ROTATION_0:
			default:
				rotateToDegrees = 0;
				break;
			}

			// Back camera example, mounted at 90 with the display at ROTATION_90: (90 - 90 + 360)
			// % 360 = 0. Adding 360 before the modulo keeps the result non-negative.
			int rotate = 0;
			// Front camera example, orientation 270 with ROTATION_0: (270 + 0) % 360 = 270, then
			// (360 - 270) % 360 = 90.
			if (isCameraFrontFaceing) {
				rotate = (cameraOrientaion + rotateToDegrees) % 360;
				rotate = (360 - rotate) % 360;
			} else {
				rotate = (cameraOrientaion - rotateToDegrees + 360) % 360;
			}

			// Front-camera results of 90 and 270 are swapped afterwards, so the example above ends
			// as 270; 0 and 180 are kept.
			if (isCameraFrontFaceing) {
				switch (rotate) {
				case 90:
					rotate = 270;
					break;
				case 270:
					rotate = 90;
					break;
				}
			}
			if (App.getConfig().testConference) {
				Log.e(TAG, "result rotate = "+rotate);
			}

			// When both angles are multiples of 90 the result is one of 0, 90, 180, 270 and
			// valueOf finds it; any other value maps to DEG0.
			return ScreenRotation.valueOf(rotate);

		}
		
		/**
		 * Builds a log line describing the configuration orientation and the display rotation; the
		 * numeric codes set in the first switch are the ones named in the second.
		 */
		public static String getScreenOrientationStr(int orientation,int rotation) {

			// -1 remains when the orientation is neither landscape nor portrait, or when the
			// rotation is an unknown code.
			int screenOrientation = -1;
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:

				switch (rotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_90:
					// SCREEN_ORIENTATION_LANDSCAPE
					screenOrientation = 0;
					break;
				case Surface.ROTATION_180:
				case Surface.ROTATION_270:
					// SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					screenOrientation = 8;
					break;
				}
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				switch (rotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_270:
					// SCREEN_ORIENTATION_PORTRAIT
					screenOrientation = 1;
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_180:
					// SCREEN_ORIENTATION_REVERSE_PORTRAIT
					screenOrientation = 9;
					break;
				}
				break;
			}

			final StringBuilder builder = new StringBuilder();
			builder.append("real screen orientation = ");
			
			// Only -1, 0, 1, 8 and 9 can be produced above, so the other cases are never reached
			// from this method.
			switch (screenOrientation) {
			case -1:
				builder.append("SCREEN_ORIENTATION_UNSPECIFIED");
				break;
			case 0:
				builder.append("SCREEN_ORIENTATION_LANDSCAPE");
				break;
			case 1:
				builder.append("SCREEN_ORIENTATION_PORTRAIT");
				break;
			case 2:
				builder.append("SCREEN_ORIENTATION_USER");
				break;
			case 3:
				builder.append("SCREEN_ORIENTATION_BEHIND");
				break;
			case 4:
				builder.append("SCREEN_ORIENTATION_SENSOR");
				break;
			case 5:
				builder.append("SCREEN_ORIENTATION_NOSENSOR");
				break;
			case 6:
				builder.append("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
				break;
			case 7:
				builder.append("SCREEN_ORIENTATION_SENSOR_PORTRAIT");
				break;
			case 8:
				builder.append("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
				break;
			case 9:
				builder.append("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
				break;
			case 10:
				builder.append("SCREEN_ORIENTATION_FULL_SENSOR");
				break;
			default:
				builder.append("XZ");
				break;
			}
			builder.append(" system say oriantation is ");
			// Any orientation other than 1 (Configuration.ORIENTATION_PORTRAIT) is printed as
			// LANDSCAPE, an undefined one included.
			builder.append((orientation == 1 ? "PORTRAIT" : "LANDSCAPE"));
			builder.append(" screen rotation = ");
			switch (rotation) {
			case Surface.ROTATION_0:
				builder.append(0);
				break;
			case Surface.ROTATION_90:
				builder.append(90);
				break;
			case Surface.ROTATION_180:
				builder.append(180);
				break;
			case Surface.ROTATION_270:
				builder.append(270);
				break;
			default:
				builder.append("XZ");
			}
			
			
			return builder.toString();
		}
}
	
	/**
	 * Joins the metrics and the configuration into one log-style string; layoutScreen is the
	 * screen size class left after masking out the other screenLayout bits.
	 */
	public static String getScreenInfo() {
		final DisplayMetrics info = getDisplayMetrics();
		final Configuration configuration = App.getAppContext().getResources().getConfiguration();
		final int layoutScreen = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return "screen layout = " + layoutScreen + " xdpi = " + info.xdpi + " ydpi = "
				+ info.ydpi + " densityDpi = " + info.densityDpi + " scaledDensity = "
				+ info.scaledDensity + " density = " + info.density + " heightPixels="
				+ info.heightPixels + " widthPixels=" + info.widthPixels + " configuration = "
				+ configuration.toString();
	}
	
	/**
	 * Pairs the size reported by the metrics with the size from getRialSize and attaches the
	 * getScreenInfo text.
	 */
	public static DisplayInfo getFullInfo(){
		final DisplayMetrics d = getDisplayMetrics();
		final Point rialSize = getRialSize();
		return new DisplayInfo(d.widthPixels, d.heightPixels, rialSize.x, rialSize.y,d.densityDpi,getScreenInfo());
	}

	/**
	 * Immutable snapshot of display sizes; both sizes are also kept as "WxH" strings, and
	 * screeSizeEquals is true only when width and height both match, e.g. 1080x1920 against
	 * 1080x2040 gives false.
	 */
	public static final class DisplayInfo{
		public final int widthPixels,heightPixels;
		public final int realWidthPixels,realHeightPixels;
		public final int densityDpi;
		public final String displaySize,displayRealSize,displayFullInfo;
		public final boolean screeSizeEquals;
		public DisplayInfo(int widthPixels_,int heightPixels_,int realWidthPixels_,int realHeightPixels_,int densityDpi_,String displayFullInfo_) {
			this.widthPixels = widthPixels_;
			this.heightPixels = heightPixels_;
			this.realWidthPixels = realWidthPixels_;
			this.realHeightPixels = realHeightPixels_;
			densityDpi=densityDpi_;
			displayFullInfo = displayFullInfo_;
			StringBuffer b = new StringBuffer();
			b.append(widthPixels).append('x').append(heightPixels);
			displaySize = b.toString();
			b.setLength(0);
			b.append(realWidthPixels).append('x').append(realHeightPixels);
			displayRealSize = b.toString();
			screeSizeEquals = displaySize.equals(displayRealSize);
		}
	}
	
	/**
	 * Overload that supplies the application resources and the default display.
	 */
	public static int getDisplayOrientation() {
		final Context context = App.getAppContext();
		return getDisplayOrientation(
				context.getResources(),
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
		);
	}

	/**
	 * Maps the current configuration orientation and display rotation to an
	 * {@link ActivityInfo} screen orientation constant.
	 * 
	 * @param res
	 * 
	 * @param display
	 * @return {@link ActivityInfo#SCREEN_ORIENTATION_NOSENSOR} if it cannot be determined
	 */
	public static int getDisplayOrientation(Resources res,Display display) {
		// Null arguments give the same NOSENSOR value that is used when the state cannot be
		// matched.
		if (res == null || display == null) {
			return ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		}
		int orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		final int rotation = display.getRotation();
		final int currentOrientation = res.getConfiguration().orientation;

		// In landscape, rotations 0 and 90 count as normal landscape and 180 and 270 as reversed.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			}
		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, rotations 0 and 270 map to PORTRAIT and 90 and 180 to REVERSE_PORTRAIT;
			// any other configuration orientation keeps NOSENSOR.
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}

		return orientation;
	}
	
	/**
	 * Strategy for reading the full display size in pixels; one implementation is chosen in the
	 * static initializer and shared through GET_REAL_SIZE_IMPL.
	 */
	interface RealScreenSize{
		public Point getRealSize();
	}
	
	/**
	 * Used below SDK 11: reports the metrics size, which may differ from the full panel size.
	 */
	private static class RealScreenSizeImpl implements RealScreenSize{

		@Override
		public Point getRealSize() {
			final DisplayMetrics dm = getDisplayMetrics();
			return new Point(dm.widthPixels, dm.heightPixels);
		}
	}
	
	/**
	 * Uses the hidden getRawWidth and getRawHeight methods of the Display class through reflection
	 */
	private static class RealScreenSize11 implements RealScreenSize{

		@Override
		public Point getRealSize() {
			
			
			// Both stay 0 when a hidden method is missing or throws; if only the height call
			// fails, the width keeps its value and the height stays 0.
			int realWidth = 0;
			int realHeight = 0;

			final Display display = getDefaultDisplay();
			try {
				final Method method2 = Display.class.getMethod("getRawHeight");
				final Method method = Display.class.getMethod("getRawWidth");
				realWidth = ((Integer) method.invoke(display)).intValue();
				realHeight = ((Integer) method2.invoke(display)).intValue();
			} // Ignore exceptions
			catch (Exception e) {
			}
			
			return new Point(realWidth, realHeight);
		}
	}
	
	private static final String TAG = "DeviceScreenInfo";
	/**
	 * Density buckets from low to xxxhdpi; the last uses the literal 640 dpi instead of a
	 * DisplayMetrics constant, and the lint suppression covers constants newer than the minimum
	 * API level.
	 */
	@SuppressLint("InlinedApi")
	public static ScreenDensity[] SCREEN_DENSITIES = {
		new ScreenDensity("ldpi",DisplayMetrics.DENSITY_LOW),
		new ScreenDensity("mdpi",DisplayMetrics.DENSITY_MEDIUM),
		new ScreenDensity("tvdpi",DisplayMetrics.DENSITY_TV),
		new ScreenDensity("hdpi",DisplayMetrics.DENSITY_HIGH),
		new ScreenDensity("xhdpi",DisplayMetrics.DENSITY_XHIGH),
		new ScreenDensity("xxhdpi",DisplayMetrics.DENSITY_XXHIGH),
		new ScreenDensity("xxxhdpi", 640)		
	};
	
	/**
	 * Named size classes in dp, wider side first.
	 */
	private static ScreenSize[] screenSizeArr = {
		new ScreenSize("small",426,320),
		new ScreenSize("normal",470,320),
		new ScreenSize("large",640,480),
		new ScreenSize("xlarge",960,720)
	};
	
	/**
	 * Threshold for isSmallScreenHeight in units of 100 dp, i.e. 400 dp.
	 */
	private static final float SMALL_SCREEN_HEIGHT_FACTOR = 4.0f;
	
	/**
	 * @return the real screen size in pixels
	 */
	public static Point getRialSize(){
		
		// Delegates to the strategy chosen at class load; on SDK 11 to 16 a failed reflective read
		// gives 0 for the missing sides.
		return GET_REAL_SIZE_IMPL.getRealSize();
	}


	/**
	 * Non-positive metric sizes return false before any division is done.
	 */
	public static boolean isSmallScreenHeight() {
		DisplayMetrics dm = getDisplayMetrics();
		if(dm.heightPixels <= 0 || dm.widthPixels <= 0){
			
			return false;
		}
		
		// Dividing by the pixel count for 100 dp gives the height in hundreds of dp: if
		// dpToPx(100) is 200, a 720-pixel height gives 3.6, which is below 4 and counts as small.
		final float heightDp = (float) dm.heightPixels / MeasurementsHelper.dpToPx(100);
		if(App.getConfig().isDebug){
			Log.i(TAG, "relativeHeight = "+heightDp+" "+getScreenInfo());
		}
		
		return heightDp < SMALL_SCREEN_HEIGHT_FACTOR;
	}
	
	/**
	 * @param sizeDp
	 *            the screen size in dp
	 * @return {@code true} if argument value is bigger then screen size. It
	 *         means that the screen size is small due to current dpi.
	 */
	public static boolean isSmallScreen(final int sizeDp) {
		// Uses the shorter side of the real size, so the answer does not depend on orientation.
		// Example: 720x1280 with dpToPx(sizeDp) returning 800 gives 720 < 800, so true.
		final Point size = getRialSize();
		final int screenSize = Math.min(size.x, size.y);
		return screenSize < MeasurementsHelper.dpToPx(sizeDp);
	}
	
	private static final RealScreenSize GET_REAL_SIZE_IMPL;
	static{
		
		// Picks the implementation once per process: SDK 17 and up use Display.getRealSize, 11 to
		// 16 the reflective raw size, older levels the metrics size.
		if(Build.VERSION.SDK_INT >= 17){
			
			GET_REAL_SIZE_IMPL = new RealScreenSize17();
		}else if(Build.VERSION.SDK_INT >= 11){
			
			GET_REAL_SIZE_IMPL = new RealScreenSize11();
		}else{
			
			GET_REAL_SIZE_IMPL = new RealScreenSizeImpl();
		}
	}

}
