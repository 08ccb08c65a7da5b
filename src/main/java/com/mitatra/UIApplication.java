/*
 * Sets up process-wide state when the app starts and offers static helpers that the rest of the
 * app reads. onCreate first measures the screen, which fills the static size and scale fields,
 * then loads the shared font, starts CMSMain, registers ad test devices, configures the image
 * loader and finally parses settings and config. The flag and colour helpers read values from the
 * Constants singleton, so they only reflect settings once those values have been stored there.
 */
package com.mitatra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cms.CMSMain;
import com.mitatra.parsers.ConfigParser;
import com.mitatra.parsers.SettingsParser;
import com.mitatra.utils.Constants;
import com.facebook.ads.AdSettings;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UIApplication extends MultiDexApplication {
    public static final String TAG = "MitaTra";

    /**
     * Font loaded from the bundled custom.otf asset in onCreate and shared by any screen that
     * reads it; it is null until onCreate runs.
     */
    public static Typeface typeface;
    /**
     * Screen diagonal in inches, taken from the default display's metrics.
     */
    public static double screenInches;
    /**
     * Second diagonal estimate, taken from the resources' display metrics. It is written as a side
     * effect of getScreenSizeInInches and also drives the scale boost.
     */
    public static double inches;
    /**
     * Display density multiplied by 2 above 9 inches or by 1.5 above 6 inches, so UI sized with it
     * grows on larger screens.
     */
    public static float scale;

    /**
     * Default display width and height in pixels, stored as floats by getScreenSizeInInches.
     */
    public static float WIDTH;
    public static float HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that inches, scale, WIDTH and HEIGHT are already filled before anything
        // below can read them.
        screenInches = getScreenSizeInInches(getApplicationContext());
        typeface = Typeface.createFromAsset(getAssets(), "custom.otf");
        // Each CMS flag is true only when its string resource equals "YES", ignoring case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("f8bb10e01b579354fc404db2b0814457");
        AdSettings.addTestDevice("6dbd014f305af990167eecc2e75ed0fa");
        AdSettings.addTestDevice("03F61DD654FCE7E7205C8EA382B4FB33");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");
        AdSettings.addTestDevice("11b4581a40a425e99db9f048ea4a5102");
        AdSettings.addTestDevice("ea3435310b262546221f26d9ab416fbd");
        AdSettings.addTestDevice("76df9128831ff8c8b4d00f2f90bf6886");
        AdSettings.addTestDevice("baefa78724a0acb35090d528fc5e78c7");
        AdSettings.addTestDevice("27894c0d3a9c697dd3098d47f55f29c5");
        AdSettings.addTestDevice("71ebce25dbdf2c292bf3f95c55dba6d1");
        AdSettings.addTestDevice("462e8fcf225535ba78b276c85c6996f1");
        AdSettings.addTestDevice("7a18a7444182741f9a62958fcfefb9a6");
        AdSettings.addTestDevice("2837b9490bad6bbe48144b042bfc3374");
        AdSettings.addTestDevice("ff1b804238a9890d41365b3f5786440f");
        AdSettings.addTestDevice("176915b5d196c78be2331bba2de14a54");
        AdSettings.addTestDevice("cb5f3cd797ff5887313100d20203cd6b");
        AdSettings.addTestDevice("9facaa5e253c42d95907627fd25ac486");
        AdSettings.addTestDevice("793fb12933d68f6b8fcc6418c92dc1d6");
        AdSettings.addTestDevice("FFF7EF675861794BF2D9E1F1292BB81B");
        AdSettings.addTestDevice("a9292df367acb4194da872bdd918280c");


        // The global ImageLoader is initialised before settings and config are parsed.
        initImageLoader();
        loadSettings();
        loadConfig();
    }

    /**
     * Any exception thrown while parsing is printed and swallowed, so startup continues with
     * whatever settings were loaded.
     */
    protected void loadSettings() {
        SettingsParser parser = new SettingsParser(getApplicationContext());
        try {
            parser.loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are printed and ignored here too, so a bad config does not stop the app from
     * starting.
     */
    protected void loadConfig() {
        ConfigParser parser = new ConfigParser(getApplicationContext());
        try {
            parser.loadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached images are written to disk and scaled to the exact target size. RGB_565 stores 2
     * bytes per pixel with no alpha, and the weak memory cache lets the garbage collector reclaim
     * decoded bitmaps.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the diagonal as sqrt((w/dpi)² + (h/dpi)²) and also writes the inches, scale, WIDTH
     * and HEIGHT fields. For example, 1080×1920 at 480 dpi gives 2.25 and 4 inches, so the
     * diagonal is sqrt(5.0625 + 16) ≈ 4.59. A density of 3.0 then stays unchanged because 4.59 is
     * not above 6.
     */
    public static double getScreenSizeInInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double dens = dm.densityDpi;
        double wi = (double) width / dens;
        double hi = (double) height / dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        // The squares are computed in int before the square root, and the division by densityDpi
        // is done in double.
        inches =
                Math.sqrt(
                        dm2.widthPixels * dm2.widthPixels + dm2.heightPixels * dm2.heightPixels)
                        / dm2.densityDpi;


        scale = dm2.density;

        // Enlarge the scale on larger (tablet-sized) screens
        if (inches > 9) {
            scale *= 2;
        } else if (inches > 6) {
            scale *= 1.5;
        }

        Display display = wm.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();


        return screenInches;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns true when the key is absent. When the key is present, it returns true only for an
     * exact, case-sensitive "YES", so "yes" gives false.
     */
    public static boolean checkForNative(String s) {
        if ((Constants.getInstance().getValue(s) != null)) {
            if (Constants.getInstance().getValue(s).equals("YES")) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Prepends "#" to the stored value before parsing, so the setting must hold bare hex such as
     * "FF0000". A missing key or a value that cannot be parsed yields white.
     */
    public static int getColor(String key) {
        int color = Color.WHITE;
        try {
            if ((Constants.getInstance().getValue(key) != null)) {
                color = Color.parseColor("#" + Constants.getInstance().getValue(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;

    }

    /**
     * Reports online only when there is an active network and it is connected; no active network
     * counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Resolves the application label through its string resource id.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    /**
     * Uses the same rule as checkForNative: an absent key gives true, otherwise only an exact
     * "YES" gives true.
     */
    public static boolean checkIfYES(String key) {
        if ((Constants.getInstance().getValue(key) != null)) {
            if (Constants.getInstance().getValue(key).equals("YES")) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}
