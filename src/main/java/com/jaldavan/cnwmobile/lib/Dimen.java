/*
 * Computes, once per process, the default display's screen size and a set of pixel sizes read from
 * dimension resources, each multiplied by AspectRatio and rounded. The singleton is created
 * through getInstance(Context). Its constructor runs initAspectRatio, which records width and
 * height, keeps the application context, sets the initialized flag and then fills the public size
 * and font fields through the correction methods. Until that flag is set, every correction method
 * returns 0. GetDisplayDensity separately maps the display density to one of three string codes
 * and caches the result.
 */
package com.jaldavan.cnwmobile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.jaldavan.cnwmobile.R;

/*
 * Holds screen metrics and dimension resources scaled by AspectRatio.
 */
public class Dimen
{
	/**
	 * Codes returned by GetDisplayDensity for each density range; initAspectRatio also parses them
	 * as integers.
	 */
	private final String DENSITY_320 = "320";
	private final String DENSITY_480 = "480";
	private final String DENSITY_640 = "640";

	/**
	 * Public pixel sizes, filled once by initResources from the matching dimension resources. They
	 * stay 0 until then and are not recomputed if AspectRatio changes later.
	 */
	public int size_m_2;
	public int size_m_3;
	public int size_m_3_3;
	public int size_m_4;
	public int size_m_5;
	public int size_m_6;
	public int size_m_7_5;
	public int size_m_10;
	public int size_m_10_5;

	public int size_1;
	public int size_2;
	public int size_2_5;
	public int size_3;
	public int size_5;
	public int size_6;
	public int size_7;
	public int size_8;
	public int size_9;
	public int size_10;
	public int size_12;
	public int size_12_5;
	public int size_14;
	public int size_15;
	public int size_17_5;
	public int size_19_5;
	public int size_20;
	public int size_21;
	public int size_25;
	public int size_26_25;
	public int size_30;
	public int size_34;
	public int size_34_5;
	public int size_35;
	public int size_40;
	public int size_45;
	public int size_50;
	public int size_55;
	public int size_59;
	public int size_60;
	public int size_64;
	public int size_66;
	public int size_70;
	public int size_80;
	public int size_90;
	public int size_95;
	public int size_100;
	public int size_110;
	public int size_114;
	public int size_120;
	public int size_130;
	public int size_135;
	public int size_131_5;
	public int size_140;
	public int size_160;
	public int size_180;
	public int size_184;
	public int size_200;
	public int size_220;
	public int size_240;
	public int size_280;
	public int size_361;

	/**
	 * Font sizes, filled the same way through getfontsizeCorrection.
	 */
	public int fontSize_4;
	public int fontSize_11;
	public int fontSize_12;
	public int fontSize_13;
	public int fontSize_14;
	public int fontSize_15;
	public int fontSize_16;
	public int fontSize_18;
	public int fontSize_19;
	public int fontSize_20;
	public int fontSize_24;
	public int fontSize_28;

	private static String TAG = "Dimen";
	/**
	 * The single shared instance, created lazily by getInstance(Context) and read by
	 * getInstance().
	 */
	private static Dimen _myInstance;
	private int _screenWidth;
	private int _screenHeight;
	private int _density;
	private Context _context;
	private float scale;
	/**
	 * Cached density code. An empty string means it is not yet computed, so GetDisplayDensity
	 * computes it again.
	 */
	private String _imageCode = "";
	/**
	 * Multiplier applied by every correction method. initAspectRatio sets it to 1.0, so corrected
	 * values equal the resource's pixel size.
	 */
	public double AspectRatio = 1.0;

	/**
	 * Set by initAspectRatio before initResources runs; the correction methods return 0 while it
	 * is false.
	 */
	private boolean _initialized = false;

	private Dimen(Context context)
	{
		initAspectRatio(context);
	}

	/**
	 * Returns the existing instance, and throws IllegalStateException if getInstance(Context) has
	 * never run.
	 */
	public static synchronized Dimen getInstance()
	{
		if (_myInstance == null)
		{
			throw new IllegalStateException("Call getInstance(Context context) first to Init Dimen");
		}

		return _myInstance;
	}

	/**
	 * Creates the instance on the first call; later calls return it unchanged and ignore the given
	 * context. Being synchronized, two threads cannot both build one.
	 */
	public static synchronized Dimen getInstance(Context context)
	{
		if (_myInstance == null)
		{
			_myInstance = new Dimen(context);
		}

		return _myInstance;
	}

	public int getScreenWidth()
	{
		return _screenWidth;
	}

	public int getScreenHeight()
	{
		return _screenHeight;
	}

	/**
	 * Looks up the platform's status bar height resource by name. When no such resource exists the
	 * identifier is 0, nothing is subtracted and the full screen height is returned.
	 */
	public int get_screenHeightWithoutStatusBar()
	{
		int statusBarRes = _context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;

		if (statusBarRes > 0)
		{
			statusBarHeight = _context.getResources().getDimensionPixelSize(statusBarRes);
		}

		return getScreenHeight() - statusBarHeight;
	}

	/**
	 * Must run only after _initialized is true and _context is set, because each getsizeCorrection
	 * call reads resources through _context and otherwise returns 0.
	 */
	private void initResources()
	{
		size_m_2 = getsizeCorrection(R.dimen.size_m_2);
		size_m_3 = getsizeCorrection(R.dimen.size_m_3);
		size_m_3_3 = getsizeCorrection(R.dimen.size_m_3_3);
		size_m_4 = getsizeCorrection(R.dimen.size_m_4);
		size_m_5 = getsizeCorrection(R.dimen.size_m_5);
		size_m_6 = getsizeCorrection(R.dimen.size_m_6);
		size_m_7_5 = getsizeCorrection(R.dimen.size_m_7_5);
		size_m_10 = getsizeCorrection(R.dimen.size_m_10);
		size_m_10_5 = getsizeCorrection(R.dimen.size_m_10_5);
		size_1 = getsizeCorrection(R.dimen.size_1);
		size_2 = getsizeCorrection(R.dimen.size_2);
		size_2_5 = getsizeCorrection(R.dimen.size_2_5);
		size_3 = getsizeCorrection(R.dimen.size_3);
		size_5= getsizeCorrection(R.dimen.size_5);
		size_6 = getsizeCorrection(R.dimen.size_6);
		size_7= getsizeCorrection(R.dimen.size_7);
		size_8 = getsizeCorrection(R.dimen.size_8);
		size_9 = getsizeCorrection(R.dimen.size_9);
		size_10 = getsizeCorrection(R.dimen.size_10);
		size_12_5 = getsizeCorrection(R.dimen.size_12_5);
		size_12 = getsizeCorrection(R.dimen.size_12);
		size_14 = getsizeCorrection(R.dimen.size_14);
		size_15 = getsizeCorrection(R.dimen.size_15);
		size_17_5 = getsizeCorrection(R.dimen.size_17_5);
		size_19_5 = getsizeCorrection(R.dimen.size_19_5);
		size_20 = getsizeCorrection(R.dimen.size_20);
		size_21 = getsizeCorrection(R.dimen.size_21);
		size_25 = getsizeCorrection(R.dimen.size_25);
		size_26_25 = getsizeCorrection(R.dimen.size_26_25);
		size_30 = getsizeCorrection(R.dimen.size_30);
		size_34 = getsizeCorrection(R.dimen.size_34);
		size_34_5 = getsizeCorrection(R.dimen.size_34_5);
		size_35 = getsizeCorrection(R.dimen.size_35);
		size_40 = getsizeCorrection(R.dimen.size_40);
		size_45 = getsizeCorrection(R.dimen.size_45);
		size_50 = getsizeCorrection(R.dimen.size_50);
		size_55 = getsizeCorrection(R.dimen.size_55);
		size_59 = getsizeCorrection(R.dimen.size_59);
		size_60 = getsizeCorrection(R.dimen.size_60);
		size_64 = getsizeCorrection(R.dimen.size_64);
		size_66 = getsizeCorrection(R.dimen.size_66);
		size_70 = getsizeCorrection(R.dimen.size_70);
		size_80 = getsizeCorrection(R.dimen.size_80);
		size_90 = getsizeCorrection(R.dimen.size_90);
		size_95 = getsizeCorrection(R.dimen.size_95);
		size_100 = getsizeCorrection(R.dimen.size_100);
		size_110 = getsizeCorrection(R.dimen.size_110);
		size_114 = getsizeCorrection(R.dimen.size_114);
		size_120 = getsizeCorrection(R.dimen.size_120);
		size_130 = getsizeCorrection(R.dimen.size_130);
		size_135 = getsizeCorrection(R.dimen.size_135);
		size_131_5 = getsizeCorrection(R.dimen.size_131_5);
		size_140 = getsizeCorrection(R.dimen.size_140);
		size_160 = getsizeCorrection(R.dimen.size_160);
		size_180 = getsizeCorrection(R.dimen.size_180);
		size_184 = getsizeCorrection(R.dimen.size_184);
		size_200 = getsizeCorrection(R.dimen.size_200);
		size_220 = getsizeCorrection(R.dimen.size_220);
		size_240 = getsizeCorrection(R.dimen.size_240);
		size_280 = getsizeCorrection(R.dimen.size_280);
		size_361 = getsizeCorrection(R.dimen.size_361);
		
		fontSize_4 = getfontsizeCorrection(R.dimen.fontSize_4);
		fontSize_11 = getfontsizeCorrection(R.dimen.fontSize_11);
		fontSize_12 = getfontsizeCorrection(R.dimen.fontSize_12);
		fontSize_13 = getfontsizeCorrection(R.dimen.fontSize_13);
		fontSize_14 = getfontsizeCorrection(R.dimen.fontSize_14);
		fontSize_15= getfontsizeCorrection(R.dimen.fontSize_15);
		fontSize_16 = getfontsizeCorrection(R.dimen.fontSize_16);
		fontSize_18 = getfontsizeCorrection(R.dimen.fontSize_18);
		fontSize_19 = getfontsizeCorrection(R.dimen.fontSize_19);
		fontSize_20 = getfontsizeCorrection(R.dimen.fontSize_20);
		fontSize_24 = getfontsizeCorrection(R.dimen.fontSize_24);
		fontSize_28 = getfontsizeCorrection(R.dimen.fontSize_28);
	}

	/**
	 * getDimensionPixelOffset turns the resource into whole pixels by truncation, and the result
	 * is then scaled and rounded. For example, a resource of 10.5 px gives 10, and with
	 * AspectRatio 1.0 the result stays 10.
	 */
	public int getsizeCorrection(int val)
	{
		if (_initialized)
		{
			return (int) Math.round((double) _context.getResources()
					.getDimensionPixelOffset(val) * AspectRatio);
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Scales a raw pixel value rather than a resource id. For example, 15 with AspectRatio 1.0
	 * returns 15, and any value returns 0 before initialization.
	 */
	public int getCorrection(int val) 
	{
		if(_initialized) 
			return (int) Math.round( (double)val * AspectRatio);
		else
			return 0;
	}

	/**
	 * Same computation as getsizeCorrection, used for the font dimension resources.
	 */
	public int getfontsizeCorrection(int val)
	{
		if (_initialized)
		{
			return (int) Math.round((double) _context.getResources()
					.getDimensionPixelOffset(val) * AspectRatio);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Reads the default display's metrics and stores its density factor in scale.
	 */
	public void getScreenResolution(WindowManager wm, int x, int y)
	{
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		scale = metrics.density;
	}

	/**
	 * The flag check makes this run once per instance. It records width and height from the
	 * default display as they are at call time, then fills the size fields.
	 */
	public void initAspectRatio(Context context)
	{
		// if we've already initialized, then do nothing
		if (_initialized)
		{
			return;
		}
				
		Drawable drawable = context.getResources().getDrawable(R.drawable.common_blue_header);
		
		int nohdpiWidth = drawable.getIntrinsicWidth();
		int hdpiWidth;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int density = metrics.densityDpi;
		int width;
		int height;
		
		switch (metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_MEDIUM:
				
				hdpiWidth = Integer.valueOf(DENSITY_320).intValue();
				break;
				
			case DisplayMetrics.DENSITY_HIGH:
				
				hdpiWidth = Integer.valueOf(DENSITY_480).intValue();
				break;
		
			
			case DisplayMetrics.DENSITY_XHIGH:
				
				hdpiWidth = Integer.valueOf(DENSITY_640).intValue();
				
		}

		width = metrics.widthPixels;
		height = metrics.heightPixels;
		scale = metrics.density;

		_screenWidth = width;
		_screenHeight = height;

		AspectRatio = 1.0;

		// Keeps the application context rather than the caller's, since the static singleton lives
		// as long as the process.
		_context = context.getApplicationContext();

		// Both _context and the flag must be set before initResources. Without the flag every
		// field would be 0, and without _context the resource reads would fail.
		_initialized = true;

		initResources();
	}

	/**
	 * Maps densityDpi to a code: 160 to 239 gives "320", 240 to 319 gives "480", and 320 and above
	 * gives "640". Below 160 the code is empty, which does not count as cached, so each call
	 * queries the display again. Once a code is cached it is returned before the null check, so a
	 * null context is then accepted.
	 */
	public String GetDisplayDensity(Context context)
	{
		String displayDensityCode = "";
		
		if (_imageCode != null && _imageCode.length() != 0)
		{
			return _imageCode;
		}
		
		if (context == null)
		{
			throw new IllegalArgumentException(Dimen.class.getSimpleName() + "GetDisplayDensityContext is Null");
		}
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int density = metrics.densityDpi;
		_density = metrics.densityDpi;

		if (_density >= DisplayMetrics.DENSITY_MEDIUM && _density < DisplayMetrics.DENSITY_HIGH)
		{
			displayDensityCode = DENSITY_320;
		}
		else if (_density >= DisplayMetrics.DENSITY_HIGH && _density < DisplayMetrics.DENSITY_XHIGH)
		{
			displayDensityCode = DENSITY_480;
		}
		else if (_density >= DisplayMetrics.DENSITY_XHIGH)
		{
			displayDensityCode = DENSITY_640;
		}
		
		_imageCode = displayDensityCode;
		
		return _imageCode;
	}

	/**
	 * Divides as a float by the density factor. For example, 96 px at density 2.0 gives 48.0 dp.
	 */
	public static float pixelToDp(Resources resources, int value)
	{
		float dp = value / resources.getDisplayMetrics().density;

		return dp;
	}
}
