/*
 * Static helpers for an image-resizing app: bitmap scaling, JPEG saving with a DPI setting, folder
 * handling, preferences, dialogs and number formatting. They all share one static context, and
 * setContext must be called before any helper that reads resources, preferences, display metrics
 * or folders. A resize goes through resizeBitmap, which calls drawScaled in steps to shrink or
 * scaleBitmap to enlarge. The result is written by saveJpeg: it compresses, patches the JFIF
 * density bytes, writes the file and then adds EXIF resolution tags. saveJpeg keeps its last
 * encoded bytes in jpegBytes, and the preference setters keep their last editor in edit.
 */
package elrirex.photoresizer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class Imagesize {
    public static byte[] jpegBytes;
    public static SharedPreferences.Editor edit;

    static Boolean enabled = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so the
     * class must first be touched on a thread that has one, such as the main thread.
     */
    private static Handler handler = new Handler();
    public static Context context;

    /**
     * Posts the finalization and collection requests to run 1 ms later on that handler's thread,
     * not inline.
     */
    static void scheduleGc() {
        handler.postDelayed(new Runnable() { public void run() {
            System.runFinalization();Runtime.getRuntime().gc();System.gc();}
        }, 1);
    }

    /**
     * Gives the uniform scale of a rotated and scaled matrix as the length of its first column.
     * For scale 2 rotated 90 degrees, MSCALE_X is 0 and MSKEW_Y is 2, so the result is 2.
     * getScaleFactor below computes the same value.
     */
    static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY  = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    static void setContext(Context context1) {
        context=context1;
    }

    /**
     * Creates Pictures/<app name>/ under external storage if it is missing. If creation fails, the
     * failure is only logged and the File is still returned.
     */
    static File getPicturesDir() {
        File directory = new File(getAppPicturesPath());
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.d("Helper", "Can not create directory: " + directory.getName());
            }
        }
        return directory;
    }

    /**
     * Makes sure the shared Pictures folder exists before building the app-specific subfolder path
     * under it; any error there is printed and the path is returned anyway.
     */
    private static String getAppPicturesPath() {
        String dir_sdcard = Environment.getExternalStorageDirectory().toString();
        try {
            File pics=new File(dir_sdcard+"/Pictures/");
            if (!pics.exists()) {
                if (!pics.mkdirs()) {
                    Log.d("Helper", "Can not create directory: " + pics.getName());
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return dir_sdcard+"/Pictures/"+getAppName()+"/";
    }

    public static String getAppName() {
        return getResourceString(R.string.app_name);
    }

    static String getResourceString(int resId) {
        return context.getString(resId);
    }

    /**
     * Converts the matrix's rotation to whole degrees, clockwise positive. A 90 degree rotation
     * has MSKEW_X = -1 and MSCALE_X = 0, so atan2 gives -90 and the negation returns 90.
     */
    static float getRotation(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return - Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    static float getScaleFactor(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY  = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Accepts a comma as the decimal mark, so "1,5" gives 1.5. Null or unparsable text gives 0, so
     * a 0 result cannot be told apart from bad input.
     */
    static float parseFloatValue(String in) {
        float value=0f;
        try {
            value = Float.parseFloat(in.replace(',', '.'));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Rounds to the given number of decimals and drops trailing zeros: 2.50 with decimal 2 becomes
     * "2.5", and 3.00 becomes "3". If formatting throws, it falls back to Float.toString.
     */
    static String formatFloat(float value, int decimal) {
        String s="";
        try {
            s=String.format(Locale.US, "%." + decimal + "f", value);
            s=s.replace(",", ".");
            // Only strip trailing zeros of a fractional part
            if (s.contains(".")) {
                while (s.substring(s.length() - 1, s.length()).equals("0")) {
                    s = s.substring(0, s.length() - 1);
                }
                if (s.substring(s.length() - 1, s.length()).equals(".")) {
                    s = s.substring(0, s.length() - 1);
                }
            }
        } catch (Exception ex) {
            Log.d("e", "e:"+ex);
            s=Float.toString(value);
        }
        return s;
    }

    /**
     * Whole values print without a fraction (4.0 gives "4"); others are rounded to two places, so
     * 2.345 gives "2.35".
     */
    static String formatDouble(double value) {
        return (value == (long) value)
                ? Long.toString((long) value)
                : Float.toString(roundToHundredths(value));
    }

    static float roundToHundredths(double value) {
        return (float) (Math.round(value * 100d) / 100d);
    }

    /**
     * Scales by the physical horizontal dpi over 160, not by the density bucket. With xdpi 320, 10
     * dp gives 20 px.
     */
    static int dpToPixels(int dp) {
        return Math.round((context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }

    /**
     * Writes through apply, so the value reaches disk asynchronously; the editor is also left in
     * the static edit field.
     */
    static void putIntPref(String name, int value) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("de.vsmedia.imagesize.PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
            edit = sharedPref.edit();
            edit.putInt(name, value);
            edit.apply();
        } catch (Exception ex) { Log.d("e", "e:"+ex);  }
    }

    /**
     * The fallback is returned only when the key is absent; if the preferences lookup throws, the
     * result is 0 instead.
     */
    static float getFloatPref(String name, float fallback) {
        float keyValue=0;
        try {
            SharedPreferences prefs = context.getSharedPreferences("de.vsmedia.imagesize.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            keyValue = prefs.getFloat(name, fallback);
        } catch (Exception e) {
        }
        return keyValue;
    }
    /**
     * Same rules as getFloatPref: the fallback applies to a missing key, and an exception gives 0.
     */
    static int getIntPref(String name, int fallback) {
        int keyValue=0;
        try {
            SharedPreferences prefs = context.getSharedPreferences("de.vsmedia.imagesize.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            keyValue = prefs.getInt(name, fallback);
        } catch (Exception e) {
        }
        return keyValue;
    }

    static void putFloatPref(String name, float value) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("de.vsmedia.imagesize.PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
            edit = sharedPref.edit();
            edit.putFloat(name, value);
            edit.apply();
        } catch (Exception ex) { Log.d("e", "e:"+ex);  }
    }

    /**
     * Shows the exception's localized message under the app's error title; any failure to build or
     * show the dialog is only logged.
     */
    @SuppressLint("ResourceType")
    static void showErrorDialog(Context ctx, Exception ex) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(true);
            builder.setTitle(getResourceString(R.string.Error));
            builder.setMessage(ex.getLocalizedMessage());
            builder.setNeutralButton(android.R.string.ok, null);
            builder.create().show();
        } catch (Exception e) { Log.d("e", "e:"+e);  }
    }

    @SuppressLint("ResourceType")
    static void showDialog(Context ctx, String title, String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNeutralButton(android.R.string.ok, null);
            builder.create().show();
        } catch (Exception e) {
            Log.d("e", "e:"+e);
        }
    }

    /**
     * Shrinks in several filtered passes when the target is narrower, otherwise scales once.
     * Ownership differs between the branches: enlarging goes through scaleBitmap, which may
     * recycle the input, while shrinking leaves the input untouched and returns a new bitmap.
     */
    static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (dstWidth < width) {
            Bitmap bitmap1 = bitmap;
            float div = (float) width / dstWidth;
            float div1 = 1.5f;
            if (div > 10) { div1 = 2f;     } else
            if (div > 8)  { div1 = 1.9f; } else
            if (div > 6)  { div1 = 1.7f; } else
                          { div1 = 1.5f; }
            // Each pass divides both sides by div1 and clamps at the target (a taller target is
            // reached in the first pass), until both sides are there. From 4000 to 500 wide
            // the ratio is 8, so div1 is 1.7: 4000, 2352, 1383, 813, then 478 clamped to 500, four
            // passes. Larger ratios take bigger steps to cut the number of passes.
            do {
                if (width > dstWidth) {
                    width = (int) (width / div1);
                    if (width < dstWidth) {
                        width = dstWidth;
                    }
                }
                // Height is stepped whether the target is smaller or larger; a larger target is
                // reached by the clamp in the first pass.
                if (height!=dstHeight) {
                    height = (int) (height / div1);
                    if (height<dstHeight) {
                        height = dstHeight;
                    }
                }
                bitmap1 = drawScaled(bitmap1, width, height);
                scheduleGc();
            } while(width!=dstWidth || height!=dstHeight);
            bitmap = bitmap1;
        } else {
            bitmap = scaleBitmap(bitmap, dstWidth, dstHeight);
            scheduleGc();
        }
        return bitmap;
    }

    /**
     * Draws the whole source into a new ARGB_8888 bitmap of the requested size with bitmap
     * filtering, so each pass is smoothed rather than nearest-neighbour.
     */
    static Bitmap drawScaled(Bitmap in, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setHasAlpha(true);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(in, new Rect(0, 0, in.getWidth(), in.getHeight()), new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Scales by the separate x and y ratios in one filtered createBitmap call, so the aspect ratio
     * can change.
     */
    static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(
                        (float) dstWidth / width,
                        (float) dstHeight / height);
        bitmap.setHasAlpha(true);
        Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The source is recycled, so the caller must not draw or read it after this call, unless
        // createBitmap handed the source itself back (an unscaled immutable bitmap).
        if (ret != bitmap) bitmap.recycle();
        return ret;
    }

    // Patches the JFIF header: density unit (dots per inch) and X/Y density
    private static void writeSizeHeader(byte[] bytes, int dpi) {
        // Relies on the encoder emitting a JFIF APP0 segment first: 2 SOI bytes, 2 marker bytes, 2
        // length bytes, 5 identifier bytes and 2 version bytes put the unit at index 13, followed
        // by big-endian X and Y density. For 300 dpi (0x012C), bytes 14/16 become 1 and bytes
        // 15/17 become 44.
        bytes[13] = 1;
        bytes[14] = (byte) (dpi >> 8);
        bytes[15] = (byte) (dpi & 0xff);
        bytes[16] = (byte) (dpi >> 8);
        bytes[17] = (byte) (dpi & 0xff);
    }

    /**
     * Rescales to Glob.width by Glob.height without filtering, whatever size the given bitmap has.
     * The file is fully written and closed before writeExif reopens it, and EXIF errors never fail
     * the save.
     */
    static void saveJpeg(Bitmap bitmap, File file, int dpi, int quality) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap bmp=Bitmap.createScaledBitmap(bitmap, Glob.width, Glob.height, false);
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        jpegBytes=bytes.toByteArray();
        writeSizeHeader(jpegBytes,dpi);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(jpegBytes);
        } finally {
            fos.close();
        }
        try {
            writeExif(file,dpi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolution unit 2 means inches in EXIF, matching the dpi written to the JFIF header; the dpi
     * is also stored as text in the maker note.
     */
    private static void writeExif(File file,int dpi) {
        try {
            ExifInterface exif=new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, "Image Size App");
            exif.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, "2");
            exif.setAttribute(ExifInterface.TAG_X_RESOLUTION, dpi + "/1");
            exif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, dpi + "/1");
            exif.setAttribute(ExifInterface.TAG_MAKER_NOTE, "[DPI:"+dpi+":DPI]");
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call deletes the previous Share folder with its files before recreating it, so earlier
     * shared files are gone. The result is null when no external cache directory is available.
     */
    static File getShareDirectory() {
        File dataDir = context.getExternalCacheDir();
        File directory = null;
        if (dataDir != null) {
            directory = new File(dataDir.getPath() +"/Share/");
            clearDirectory(directory);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Log.d("Helper", "Can not create directory: " + directory.getName());
                }
            }
        }
        return directory;
    }
    /**
     * Only top-level files are removed first, so a folder that still holds subfolders fails to
     * delete and is logged. A null listing throws inside clearCacheFiles and is caught and logged
     * here.
     */
    private static void clearDirectory(File p) {
        try {
            if (p.exists()) {
                clearCacheFiles(p);
                if (!p.delete()) {
                    Log.d("getAppShareDirectory", "Can not delete directory: " + p.getName());
                }
            }
        } catch (Exception  e) { Log.d("e", "e:"+e); }
    }

    private static void clearCacheFiles(File directory) {
        for (File file : directory.listFiles()) {
            if (!file.delete()) {
                Log.d("getAppShareDirectory", "Can not delete file: " + file.getName());
            }
            // Also removes any media-store row for the deleted file so galleries stop listing it.
            deleteMediaEntry(context.getContentResolver(), file);
        }
    }

    /**
     * Clears index rows in two places: the images table matched on getPath through the context's
     * resolver, then the files table matched on the canonical path. If that second delete matches
     * nothing and the absolute path differs, it retries with the absolute path.
     */
    public static void deleteMediaEntry(ContentResolver contentResolver, File file) {

        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        } catch (Exception e) {
            e.printStackTrace();
        }

        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) { canonicalPath = file.getAbsolutePath(); }

        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            if (result == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean randomBoolean() {
        return Math.random() < 0.5;
    }


}
