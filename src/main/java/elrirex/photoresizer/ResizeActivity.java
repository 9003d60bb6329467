/*
 * Lets the user choose an output size in pixels, millimetres, centimetres or inches, sizes a
 * framed preview area to that aspect ratio inside the workspace, and saves what the frame shows as
 * a PNG at the typed size. Each field is checked as it is typed and committed with the keyboard's
 * Done action. Sizes are stored in preferences per unit, along with a per-unit chain flag and the
 * side that drives it. Most changes run refreshUnitFields, then updateSizes, then fitImageToView,
 * which rescales the photo matrix after a posted delay. The saved file's path, URI and size are
 * kept in static fields.
 */
package elrirex.photoresizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import elrirex.photoresizer.MyTouch.MultiTouchListener;

/**
 * Serves as the click listener for the unit, chain, swap, load, save and toolbar save views; the
 * back view has its own listener that finishes the activity.
 */
public class ResizeActivity extends Activity implements View.OnClickListener {
/**
 * Request code for the gallery pick started by the load button and matched in onActivityResult.
 */
private static final int SELECT_FILE = 2;
ImageView backView, saveView, photoView;
ImageButton exchangeSizeButton,chainButton, saveButton, loadPhotoButton, cameraButton, changeColorButton, settingsButton;
Button pixelButton, mmButton, cmButton, inchButton;
RelativeLayout imageViewLayout, workspaceLayout, imageViewBorderLayout;
LinearLayout controlsBottomLayout, imageInfoLayout;
/**
 * Holds the photo reference taken when the activity object is constructed; a photo picked with
 * the load button replaces it.
 */
public Bitmap Main_Pic = MainActivity.Main_Pic1;
/**
 * Created with no explicit looper, so it binds to the thread that constructs the activity and
 * posted runnables run on the UI thread.
 */
Handler handler = new Handler();
TextView imageSizeText, imageNameText, imageDpiText, maxValueText;
/**
 * Unit codes are pixel 0, mm 1, cm 2 and inch 3 (unitInch is declared further down); outputUnit
 * holds one of them and is persisted under the OutputUnit preference.
 */
int unitPixel = 0;
private InterstitialAd interstitialAdFB;
int unitMm = 1;
int unitCm = 2;
/**
 * Written by save_image after a successful write; being static, these values outlive this activity
 * instance.
 */
public static String savedPath;
public static String fileSize;
public static Bitmap final_bit;
private static final DecimalFormat format = new DecimalFormat("#.##");
private static final long MB = 1024 * 1024;
public static Uri savedUri;
private static final long KB = 1024;
CustomEditText widthEdit, heightEdit;
int unitInch = 3;
int outputUnit;
/**
 * 1 when width and height are linked through the photo's aspect ratio, 0 when they are free; each
 * unit keeps its own flag in preferences.
 */
int chainMode = 0;
/**
 * Chooses which field drives the chain: 0 means width, 1 means height. The other field is
 * recomputed in updateSizes.
 */
int chainSide = 0;
int maxTextureSize;
float widthValue, heightValue;
/**
 * Replaced in onCreate by the GL limit or a canvas-derived limit; 10000 holds only until then.
 */
int maxBitmapSize = 10000;
int backgroundColor = Color.DKGRAY;
/**
 * Cursor range saved together with previousWidth, so a rejected edit can restore both the text and
 * the selection.
 */
int widthSelectionStart = 0, widthSelectionEnd = 0;
/**
 * Last text that passed isValidSize in each field, recorded by the text watchers before every
 * change.
 */
String previousWidth = "", previousHeight = "";
int heightSelectionStart = 0, heightSelectionEnd = 0;
Matrix tempMatrix = new Matrix();
/**
 * Transform shown on photoView. updateSizes, fitImageToView and centerImage rebuild it;
 * renderPhoto and checkImageFits read its scale, rotation and offset. savedMatrix, startPoint,
 * midPoint and baseScale are reset alongside it.
 */
private Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
private PointF startPoint = new PointF();
private PointF midPoint = new PointF();
private float baseScale = 1f, offsetX = 0, offsetY = 0;
/**
 * Set on the first global layout pass so the delayed first refresh runs once; updateSizes rescales
 * the image matrix only after it is set.
 */
boolean layoutDone = false;
boolean fitted = false;
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_resize);
// Starts loading the interstitial early, so one may be ready by the time the toolbar save is
// tapped.
loadFBInterstitialAd();
// bind() reads the background colour through Imagesize preferences, so the context has to be set
// before it.
Imagesize.setContext(getApplicationContext());
bind();
// If the GL query throws, the size stays 0 and the canvas fallback below is used.
try {
maxTextureSize = queryMaxTextureSize();
} catch (Exception e) {
maxTextureSize = 0;
}
// Example: a reported 4096 exceeds 3000 and becomes maxBitmapSize; a reported 2048 does not, so
// the canvas's maximum bitmap height divided by 8 is used instead.
if (maxTextureSize > 3000) {
maxBitmapSize = maxTextureSize;
} else {
maxBitmapSize = (new Canvas()).getMaximumBitmapHeight() / 8;
}
try {
// The returned directory is discarded; any exception is only printed.
Imagesize.getPicturesDir();
} catch (Exception e) {
e.printStackTrace();
}
setButtonColors();
setEditTextListeners();
// Restores the last unit, defaulting to pixels. setOutputUnit needs the views from bind() and the
// listeners above, because it rewrites the fields.
outputUnit = Imagesize.getIntPref("OutputUnit", unitPixel);
setOutputUnit(outputUnit);
// Hidden until the delayed refresh below has sized the frame and fitted the photo.
imageViewLayout.setVisibility(View.INVISIBLE);
ViewTreeObserver vto = imageViewLayout.getViewTreeObserver();
// The listener stays registered, but layoutDone lets it act only on the first pass. After 500 ms
// it reloads the fields, resizes the frame, fits the photo and then shows both image layouts.
vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
@Override
public void onGlobalLayout() {
if (!layoutDone) {
layoutDone = true;
if (imageViewLayout.getVisibility() == View.INVISIBLE) {
handler.postDelayed(new Runnable() {
@Override
public void run() {
refreshUnitFields();
updateSizes(false);
fitImageToView();
imageViewLayout.setVisibility(View.VISIBLE);
imageViewBorderLayout.setVisibility(View.VISIBLE);
}
}, 500);
}
}
}
});
}
@SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
private void bind() {
backView = findViewById(R.id.back);
// The back view finishes the activity directly and skips the shared onClick switch.
backView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
finish();
}
});
saveView = findViewById(R.id.save);
saveView.setOnClickListener(this);
photoView = findViewById(R.id.imageViewPhoto);
photoView.setImageBitmap(MainActivity.Main_Pic1);
if (photoView != null) photoView.setOnTouchListener(new MultiTouchListener());
imageViewLayout = findViewById(R.id.relativeLayoutImageView);
// Stored background colour, defaulting to dark gray; renderPhoto also fills the output canvas with
// it.
backgroundColor = Imagesize.getIntPref("Backgroundcolor", Color.DKGRAY);
imageViewLayout.setBackgroundColor(backgroundColor);
controlsBottomLayout = findViewById(R.id.linearLayoutControlsBottom);
controlsBottomLayout.setVisibility(View.VISIBLE);
workspaceLayout = findViewById(R.id.relativeLayoutWorkspace);
// Whenever the workspace changes size, recomputes the frame and rescales the photo matrix to
// match. A new size of 20 px or less in either direction is ignored.
workspaceLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
@Override
public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
if (v.getWidth() != (oldRight - oldLeft) || v.getHeight() != (oldBottom - oldTop)) {
if (v.getWidth() > 20 && v.getHeight() > 20) updateSizes(true);
}
}
});
imageViewBorderLayout = findViewById(R.id.relativeLayoutImageViewBorder);
chainButton = findViewById(R.id.imageButtonChain);
chainButton.setOnClickListener(this);
exchangeSizeButton = findViewById(R.id.buttonExchangeSize);
exchangeSizeButton.setOnClickListener(this);
widthEdit = findViewById(R.id.editTextWidth);
heightEdit = findViewById(R.id.editTextHeight);
loadPhotoButton = findViewById(R.id.buttonLoadPhoto);
loadPhotoButton.setOnClickListener(this);
cameraButton = findViewById(R.id.buttonCamera);
cameraButton.setOnClickListener(this);
changeColorButton = findViewById(R.id.buttonChangeColor);
changeColorButton.setOnClickListener(this);
settingsButton = findViewById(R.id.buttonSettings);
settingsButton.setOnClickListener(this);
maxValueText = findViewById(R.id.textViewMaxValue);
pixelButton = findViewById(R.id.buttonPixel);
pixelButton.setOnClickListener(this);
mmButton = findViewById(R.id.buttonMm);
mmButton.setOnClickListener(this);
cmButton = findViewById(R.id.buttonCm);
cmButton.setOnClickListener(this);
inchButton = findViewById(R.id.buttonInch);
inchButton.setOnClickListener(this);
saveButton = findViewById(R.id.buttonSave);
saveButton.setOnClickListener(this);
imageSizeText = findViewById(R.id.textViewImageInfoSize);
imageNameText = findViewById(R.id.textViewImageInfoName);
// Needs imageSizeText and imageNameText, which are bound just above; the DPI text is bound after
// it.
showPhotoInfo();
imageDpiText = findViewById(R.id.textViewImageInfoDpi);
imageInfoLayout = findViewById(R.id.linearLayoutImageInfo);
imageInfoLayout.setVisibility(View.VISIBLE);
}
@SuppressLint("SetTextI18n")
private void showPhotoInfo() {
imageSizeText.setText(MainActivity.Main_Pic1.getWidth() + " x " + MainActivity.Main_Pic1.getHeight());
imageNameText.setText(MainActivity.Path.substring(MainActivity.Path.lastIndexOf('/') + 1));
}
/**
 * Converts the typed width to millimetres for renderPhoto: mm as typed, cm times 10, inches times
 * 25.4, so 6 in becomes 152.4 mm. In pixel mode the value stays 30, and the render is then resized
 * to the typed pixel size at density 72. If the render fails, a dialog is shown and null is
 * returned; if only the resize fails, the unresized render is kept.
 */
private Bitmap createOutputBitmap() {
float widthInternal = 30;
if (outputUnit == unitMm)
widthInternal = Imagesize.parseFloatValue(widthEdit.getText().toString());
if (outputUnit == unitCm)
widthInternal = (Imagesize.parseFloatValue(widthEdit.getText().toString())) * 10;
if (outputUnit == unitInch)
widthInternal = (Imagesize.parseFloatValue(widthEdit.getText().toString())) * 25.4f;
Bitmap finalBitmap = null;
try {
finalBitmap = renderPhoto(
widthInternal
);
try {
if (outputUnit == unitPixel) {
String widthValue = widthEdit.getText().toString();
String heightValue = heightEdit.getText().toString();
finalBitmap = Imagesize.resizeBitmap(
finalBitmap,
Math.round(Imagesize.parseFloatValue(widthValue)),
Math.round(Imagesize.parseFloatValue(heightValue))
);
finalBitmap.setDensity(72);
}
} catch (Exception e) {
Imagesize.showErrorDialog(ResizeActivity.this, e);
}
} catch (Exception e) {
Imagesize.showErrorDialog(ResizeActivity.this, e);
finalBitmap = null;
}
return finalBitmap;
}
/**
 * Produces "IMG_" plus a day-month-year, underscore, hour-minute-second stamp, so two calls within
 * the same second give the same name.
 */
private String createFileName() {
SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
return (("IMG_" + dateFormat.format(new Date()))).replace(" ", "_");
}
/**
 * Draws Main_Pic with the preview's rotation and offset onto a bitmap the size of the frame
 * divided by the current scale, so the output keeps the photo's own resolution. Example: a 600x400
 * frame at scale 0.5 gives a 1200x800 bitmap, and a 30 px offset becomes 60 px. Areas the photo
 * does not cover get the background colour.
 */
@SuppressWarnings("IntegerDivisionInFloatingPointContext")
private Bitmap renderPhoto(double widthMm) {
double imageViewWidth = imageViewLayout.getWidth();
double imageViewHeight = imageViewLayout.getHeight();
float[] values = new float[9];
imageMatrix.getValues(values);
double translateX = values[Matrix.MTRANS_X];
double translateY = values[Matrix.MTRANS_Y];
double scale = Imagesize.getScaleFactor(imageMatrix);
double rotation = Imagesize.getRotation(imageMatrix);
// Rebuilds the preview transform without its scale: rotation about the origin, then the offset
// divided by the scale.
tempMatrix.reset();
tempMatrix.postRotate((float) (rotation), 0, 0);
tempMatrix.postTranslate((float) (translateX / scale), (float) (translateY / scale));
Bitmap finalBitmap = Bitmap.createBitmap(
(int) Math.round(imageViewWidth / scale),
(int) Math.round(imageViewHeight / scale),
Bitmap.Config.ARGB_8888
);
// widthMm is the output width in millimetres. Example: 1200 px over 101.6 mm (4 in) gives 300 dpi.
int dpi = (int) Math.round(finalBitmap.getWidth() / (widthMm / 25.4));
// Pixel output always carries 72 dpi, the same density createOutputBitmap sets after resizing.
if (outputUnit == unitPixel) {
dpi = 72;
}
finalBitmap.setDensity(dpi);
Canvas canvas = new Canvas(finalBitmap);
canvas.drawColor(backgroundColor);
canvas.drawBitmap(Main_Pic, tempMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
canvas.setDensity(dpi);
Imagesize.scheduleGc();
return finalBitmap;
}
/**
 * Returns false when a value exceeds its unit's maximum (450 mm, 45 cm, 17 in, 4000 px), unless
 * skipMax is set. Non-pixel text must also equal its own two-decimal formatting, optionally
 * followed by "." or ".0", so a half-typed "12." still passes. Any parse exception counts as
 * invalid.
 */
private boolean isValidSize(String text, boolean skipMax) {
boolean returnValue = true;
try {
if (outputUnit != unitPixel) {
float floatValue = Imagesize.parseFloatValue(text);
String floatCheck1 = Imagesize.formatFloat(floatValue, 2);
String floatCheck2 = (Imagesize.formatFloat(floatValue, 2)) + ".";
String floatCheck3 = (Imagesize.formatFloat(floatValue, 2)) + ".0";
if (outputUnit == unitMm) {
if ((floatValue > 450 && !skipMax) || (!text.equals(floatCheck1) && !text.equals(floatCheck2) && !text.equals(floatCheck3))) {
returnValue = false;
}
}
if (outputUnit == unitCm) {
if ((floatValue > 45 && !skipMax) || (!text.equals(floatCheck1) && !text.equals(floatCheck2) && !text.equals(floatCheck3))) {
returnValue = false;
}
}
if (outputUnit == unitInch) {
if ((floatValue > 17 && !skipMax) || (!text.equals(floatCheck1) && !text.equals(floatCheck2) && !text.equals(floatCheck3))) {
returnValue = false;
}
}
} else {
// The value is truncated before the comparison, so 4000.9 counts as 4000 and passes.
if ((int) Imagesize.parseFloatValue(text) > 4000 && !skipMax) {
returnValue = false;
}
}
} catch (Exception e) {
returnValue = false;
}
return returnValue;
}
/**
 * Writes a quality-98 JPEG carrying the bitmap's density into the pictures directory and asks the
 * media scanner to index it. On success, the saved dialog is shown either directly or through
 * onSaveDone, depending on Imagesize.enabled. A failed broadcast is only printed; a failed write
 * shows the error dialog and nothing else.
 */
private void saveJpegToPictures(Bitmap finalBitmap, String name) {
boolean saved = false;
try {
File file = new File(Imagesize.getPicturesDir(), name + ".jpg");
Imagesize.saveJpeg(finalBitmap, file, finalBitmap.getDensity(), 98);
saved = true;
try {
sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
} catch (Exception e) {
e.printStackTrace();
}
} catch (Exception e) {
Imagesize.showErrorDialog(ResizeActivity.this, e);
}
if (saved) {
if (Imagesize.enabled) {
showSavedMessage();
} else {
onSaveDone(true);
}
}
}
/**
 * Writes the JPEG into the share directory, announces it to the media scanner, then opens a
 * chooser for ACTION_SEND carrying the file URI, subject and text. Any failure along the way shows
 * the error dialog.
 */
@SuppressLint("WrongConstant")
private void shareJpeg(Bitmap finalBitmap, String name, String subject, String text) {
try {
File file = new File(Imagesize.getShareDirectory(), name + ".jpg");
Imagesize.saveJpeg(finalBitmap, file, finalBitmap.getDensity(), 98);
try {
sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
} catch (Exception e) {
e.printStackTrace();
}
Intent email = new Intent(Intent.ACTION_SEND);
email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
email.setType("image/jpg");
email.putExtra(Intent.EXTRA_SUBJECT, subject);
email.putExtra(Intent.EXTRA_TEXT, text);
startActivityForResult(Intent.createChooser(email, ""), 7);
} catch (Exception e) {
Imagesize.showErrorDialog(ResizeActivity.this, e);
}
}
/**
 * Calls setText only when the text differs, so an unchanged value fires no text-watcher events and
 * keeps the cursor where it is.
 */
private void width_string(String width_string) {
if (!(widthEdit.getText().toString().equals(width_string))) {
widthEdit.setText(width_string);
}
}
private void height_string(String height_string) {
if (!(heightEdit.getText().toString().equals(height_string))) {
heightEdit.setText(height_string);
}
}
/**
 * Whatever Imagesize.enabled holds, and even when reading it throws, the saved dialog is shown
 * exactly when showMessage is true.
 */
private void onSaveDone(boolean showMessage) {
try {
if (Imagesize.enabled) {
if (showMessage) {
showSavedDialog();
}
} else {
if (showMessage) {
showSavedDialog();
}
}
} catch (Exception e) {
Log.d("e", "e:" + e);
if (showMessage) {
showSavedDialog();
}
}
}
/**
 * In chain mode it first recomputes the non-driving field from the photo's aspect ratio. It then
 * sizes the frame to the typed ratio within the workspace minus a margin. When refreshImage is set
 * after the first layout, it also rescales imageMatrix so the photo keeps its place in the resized
 * frame. Layout exceptions are only logged, and the chain colours are always refreshed.
 */
@SuppressWarnings("IntegerDivisionInFloatingPointContext")
private void updateSizes(boolean refreshImage) {
if (chainMode == 1) {
// Saves the driving side under the current unit's key, so refreshUnitFields restores it for that
// unit.
if (outputUnit == unitPixel)
Imagesize.putIntPref("ChainWorHPixel", chainSide);
if (outputUnit == unitMm) Imagesize.putIntPref("ChainWorHMM", chainSide);
if (outputUnit == unitCm) Imagesize.putIntPref("ChainWorHCM", chainSide);
if (outputUnit == unitInch) Imagesize.putIntPref("ChainWorHInch", chainSide);
float uw = Imagesize.parseFloatValue(widthEdit.getText().toString());
float uh = Imagesize.parseFloatValue(heightEdit.getText().toString());
if (Main_Pic != null) {
if (chainSide == 0) {
// Example: width 800 on a 4000x3000 photo gives height 800*3000/4000 = 600. Pixel mode rounds the
// result; the other units format it to two decimals.
float otherSide = uw * Main_Pic.getHeight() / Main_Pic.getWidth();
if (outputUnit == unitPixel) height_string(Integer.toString(Math.round(otherSide)));
if (outputUnit == unitMm) height_string(Imagesize.formatFloat(otherSide, 2));
if (outputUnit == unitCm) height_string(Imagesize.formatFloat(otherSide, 2));
if (outputUnit == unitInch) height_string(Imagesize.formatFloat(otherSide, 2));
} else {
float otherSide = uh * Main_Pic.getWidth() / Main_Pic.getHeight();
if (outputUnit == unitPixel) width_string(Integer.toString(Math.round(otherSide)));
if (outputUnit == unitMm) width_string(Imagesize.formatFloat(otherSide, 2));
if (outputUnit == unitCm) width_string(Imagesize.formatFloat(otherSide, 2));
if (outputUnit == unitInch) width_string(Imagesize.formatFloat(otherSide, 2));
}
}
}
// Read after the chain update, so the frame uses the final pair of values.
final double widthInputSum = Imagesize.parseFloatValue(widthEdit.getText().toString());
final double heightInputSum = Imagesize.parseFloatValue(heightEdit.getText().toString());
try {
double width = imageViewLayout.getWidth();
// The margin is 10 dp, or 40 dp when the workspace is taller than 400 px, converted to pixels
// before it is subtracted.
int margin = 10;
if (workspaceLayout.getHeight() > 400) {
margin = 40;
}
margin = Imagesize.dpToPixels(margin);
double layoutWidth = workspaceLayout.getWidth() - margin;
double layoutHeight = workspaceLayout.getHeight() - margin;
double tempWidth = 0d;
double tempHeight = 0d;
// A landscape workspace starts from full height and a portrait or square one from full width; the
// other side then follows the typed ratio and is clamped if it overflows. Example: with 1000x600
// space, 800x600 input gives 800x600, while 4000x1000 first gives width 2400, which is too wide,
// so the result is 1000x250.
if (layoutWidth > layoutHeight) {
tempHeight = layoutHeight;
tempWidth = (widthInputSum / heightInputSum) * tempHeight;
if (tempWidth > layoutWidth) {
tempWidth = layoutWidth;
tempHeight = (heightInputSum / widthInputSum) * tempWidth;
}
} else {
tempWidth = layoutWidth;
tempHeight = (heightInputSum / widthInputSum) * tempWidth;
if (tempHeight > layoutHeight) {
tempHeight = layoutHeight;
tempWidth = (widthInputSum / heightInputSum) * tempHeight;
}
}
tempWidth = Math.round(tempWidth);
tempHeight = Math.round(tempHeight);
// The border layout is 2 px larger than the image layout in each direction; both are centred, so 1
// px of border shows on every side.
RelativeLayout.LayoutParams rllpBorder = new RelativeLayout.LayoutParams((int) tempWidth + 2, (int) tempHeight + 2);
rllpBorder.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
imageViewBorderLayout.setLayoutParams(rllpBorder);
imageViewBorderLayout.invalidate();
RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) tempWidth, (int) tempHeight);
rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
imageViewLayout.setLayoutParams(rllp);
imageViewLayout.invalidate();
// width was read before the new layout params, so m is the new-to-old frame width ratio times the
// old scale. Example: a frame growing from 400 to 600 at scale 0.5 gives m = 0.75, and a 40 px
// offset becomes 40*0.75/0.5 = 60 px.
if (layoutDone && refreshImage) {
float[] values = new float[9];
imageMatrix.getValues(values);
double translateX = values[Matrix.MTRANS_X];
double translateY = values[Matrix.MTRANS_Y];
float rotation = Imagesize.getRotation(imageMatrix);
float scaleOld = Imagesize.getScale(imageMatrix);
double m = tempWidth * scaleOld / width;
startPoint = new PointF();
midPoint = new PointF();
baseScale = 1f;
imageMatrix.reset();
savedMatrix.reset();
// Rotates about the view centre, then scales from the origin. The offset these steps leave behind
// is then replaced by the scaled old offset through the delta translation.
imageMatrix.setRotate(rotation, photoView.getWidth() / 2, photoView.getHeight() / 2);
imageMatrix.postScale((float) m, (float) m, 0f, 0f);
translateX = translateX * m / scaleOld;
translateY = translateY * m / scaleOld;
float[] values2 = new float[9];
imageMatrix.getValues(values2);
float currentX = values2[Matrix.MTRANS_X];
float currentY = values2[Matrix.MTRANS_Y];
float deltaX = -currentX + (float) translateX;
float deltaY = -currentY + (float) translateY;
imageMatrix.postTranslate(deltaX, deltaY);
photoView.setImageMatrix(imageMatrix);
}
} catch (Exception e) {
Log.d("e", "e:" + e);
}
updateChainColors();
}
/**
 * Resets all unit buttons, highlights the chosen one, and limits pixel fields to whole numbers
 * while the other units accept decimals. The unit must be stored before refreshUnitFields, because
 * that method reads the unit back from preferences. An unknown code leaves every button
 * unhighlighted.
 */
private void setOutputUnit(int unit) {
setButtonColors();
widthEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
heightEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
if (unit == unitPixel) {
pixelButton.setBackgroundColor(ContextCompat.getColor(this, R.color.accent));
pixelButton.setTextColor(ContextCompat.getColor(this, R.color.colorBackgroundFirst));
widthEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
heightEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
} else if (unit == unitMm) {
mmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.accent));
mmButton.setTextColor(ContextCompat.getColor(this, R.color.colorBackgroundFirst));
} else if (unit == unitCm) {
cmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.accent));
cmButton.setTextColor(ContextCompat.getColor(this, R.color.colorBackgroundFirst));
} else if (unit == unitInch) {
inchButton.setBackgroundColor(ContextCompat.getColor(this, R.color.accent));
inchButton.setTextColor(ContextCompat.getColor(this, R.color.colorBackgroundFirst));
}
Imagesize.putIntPref("OutputUnit", unit);
refreshUnitFields();
updateSizes(false);
fitImageToView();
}
private void showSavedDialog() {
Imagesize.showDialog(ResizeActivity.this, "", Imagesize.getResourceString(R.string.The_image_was_successfully_saved));
}
/**
 * Commits the width: hides the keyboard, replaces empty or zero text with 10, reformats the value
 * through formatDouble, makes width the driving side in chain mode, then recalculates, stores and
 * refits. updateSizes may rewrite the height, so it runs before storeSizes saves both fields.
 */
@SuppressLint("WrongConstant")
private void onWidthDone() {
widthEdit.clearFocus();
InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
imm.hideSoftInputFromWindow(widthEdit.getWindowToken(), 0);
if (widthEdit.getText().length() == 0) {
width_string("10");
} else {
if (Imagesize.parseFloatValue(widthEdit.getText().toString()) == 0.0f) {
width_string("10");
}
}
width_string(Imagesize.formatDouble(Imagesize.parseFloatValue(widthEdit.getText().toString())));
if (chainMode == 1) {
chainSide = 0;
}
updateSizes(false);
storeSizes();
fitImageToView();
}
/**
 * Same commit steps as onWidthDone, with height becoming the driving side.
 */
@SuppressLint("WrongConstant")
private void onHeightDone() {
heightEdit.clearFocus();
InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
imm.hideSoftInputFromWindow(heightEdit.getWindowToken(), 0);
if (heightEdit.getText().length() == 0) {
height_string("10");
} else {
if (Imagesize.parseFloatValue(heightEdit.getText().toString()) == 0.0f) {
height_string("10");
}
}
height_string(Imagesize.formatDouble(Imagesize.parseFloatValue(heightEdit.getText().toString())));
if (chainMode == 1) {
chainSide = 1;
}
updateSizes(false);
storeSizes();
fitImageToView();
}
/**
 * Wires both fields alike: Done commits the value, gaining focus in chain mode makes that field
 * the driving side, and text watchers undo edits that fail isValidSize.
 */
public void setEditTextListeners() {
widthEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
boolean handled = false;
if (actionId == EditorInfo.IME_ACTION_DONE) {
onWidthDone();
handled = true;
}
return handled;
}
});
widthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
@Override
public void onFocusChange(View v, boolean gaining) {
if (gaining && (chainMode == 1)) {
chainSide = 0;
updateChainColors();
}
}
});
// Remembers the last valid text and restores it when an edit makes the value invalid
widthEdit.addTextChangedListener(new TextWatcher() {
public void afterTextChanged(Editable s) {
}
public void beforeTextChanged(CharSequence s, int start, int count, int after) {
Log.d("beforeTextChanged W", s.toString());
// The unit maximum is skipped for width while height drives the chain, because updateSizes then
// computes the width from the height.
boolean _chainMode = (chainMode == 1 && chainSide == 1);
if (isValidSize(s.toString(), _chainMode)) {
previousWidth = s.toString();
widthSelectionStart = widthEdit.getSelectionStart();
widthSelectionEnd = widthEdit.getSelectionEnd();
}
}
public void onTextChanged(CharSequence s, int start, int before, int count) {
Log.d("onTextChanged W", s.toString());
if (s.length() > 0) {
boolean _chainMode = (chainMode == 1 && chainSide == 1);
// An edit is undone only when it is invalid, differs from the last valid text and makes the text
// longer, so a deletion is kept even if the result is invalid. Example in cm: typing 0 after 45
// gives 450, which is above 45, so the field reverts to 45 with its old selection.
if (!isValidSize(s.toString(), _chainMode) && !previousWidth.equals(s.toString()) && (s.length() > previousWidth.length())) {
width_string(previousWidth);
try {
// setSelection throws when the saved range lies beyond the restored text; here that is only
// logged.
widthEdit.setSelection(widthSelectionStart, widthSelectionEnd);
} catch (Exception e) {
Log.d("e", "e:" + e);
}
}
}
}
});
heightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
boolean handled = false;
if (actionId == EditorInfo.IME_ACTION_DONE) {
onHeightDone();
handled = true;
}
return handled;
}
});
heightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
@Override
public void onFocusChange(View v, boolean gaining) {
if (gaining && (chainMode == 1)) {
chainSide = 1;
updateChainColors();
}
}
});
heightEdit.addTextChangedListener(new TextWatcher() {
public void afterTextChanged(Editable s) {
}
public void beforeTextChanged(CharSequence s, int start, int count, int after) {
Log.d("beforeTextChanged H", s.toString());
// Mirrors the width watcher: the maximum is skipped for height while width drives the chain.
boolean _chainMode = (chainMode == 1 && chainSide == 0);
if (isValidSize(s.toString(), _chainMode)) {
previousHeight = s.toString();
heightSelectionStart = heightEdit.getSelectionStart();
heightSelectionEnd = heightEdit.getSelectionEnd();
}
}
public void onTextChanged(CharSequence s, int start, int before, int count) {
Log.d("onTextChanged H", s.toString());
if (s.length() > 0) {
boolean _chainMode = (chainMode == 1 && chainSide == 0);
if (!isValidSize(s.toString(), _chainMode) && !previousHeight.equals(s.toString()) && (s.length() > previousHeight.length())) {
height_string(previousHeight);
try {
heightEdit.setSelection(heightSelectionStart, heightSelectionEnd);
} catch (Exception e) {
Log.d("e", "e:" + e);
}
}
}
}
});
}
/**
 * Reloads the unit from preferences, then that unit's chain flag, driving side and stored sizes,
 * using the chain-mode keys when chain is on. Zero means unset and falls back to 800x600 px,
 * 152.4x101.6 mm, 15.24x10.16 cm or 6x4 in. Values above the unit's cap are clamped, and the cap
 * is shown in maxValueText.
 */
@SuppressLint("SetTextI18n")
private void refreshUnitFields() {
outputUnit = Imagesize.getIntPref("OutputUnit", unitPixel);
if (outputUnit == unitPixel) {
chainMode = Imagesize.getIntPref("ChainPixel", 0);
chainSide = Imagesize.getIntPref("ChainWorHPixel", 0);
int widthValue = Imagesize.getIntPref("WidthPixel", 0);
int heightValue = Imagesize.getIntPref("HeightPixel", 0);
if (chainMode == 1) {
widthValue = Imagesize.getIntPref("WidthChainPixel", 0);
heightValue = Imagesize.getIntPref("HeightChainPixel", 0);
}
if (widthValue == 0) widthValue = 800;
if (heightValue == 0) heightValue = 600;
if (widthValue > 4000) widthValue = 4000;
if (heightValue > 4000) heightValue = 4000;
maxValueText.setText("<= " + 4000 + " " + Imagesize.getResourceString(R.string.pixel));
width_string(Integer.toString(widthValue));
height_string(Integer.toString(heightValue));
}
if (outputUnit == unitMm) {
chainMode = Imagesize.getIntPref("ChainMM", 0);
chainSide = Imagesize.getIntPref("ChainWorHMM", 0);
float widthValue = Imagesize.getFloatPref("WidthMM", 0.0f);
float heightValue = Imagesize.getFloatPref("HeightMM", 0.0f);
if (chainMode == 1) {
widthValue = Imagesize.getFloatPref("WidthChainMM", 0.0f);
heightValue = Imagesize.getFloatPref("HeightChainMM", 0.0f);
}
if (widthValue == 0.0f) widthValue = 152.4f;
if (heightValue == 0.0f) heightValue = 101.6f;
if (widthValue > 450.0f) widthValue = 450.0f;
if (heightValue > 450.0f) heightValue = 450.0f;
maxValueText.setText("<= " + Imagesize.formatFloat(450.0f, 2) + " " + Imagesize.getResourceString(R.string.mm));
width_string(Imagesize.formatFloat(widthValue, 2));
height_string(Imagesize.formatFloat(heightValue, 2));
}
if (outputUnit == unitCm) {
chainMode = Imagesize.getIntPref("ChainCM", 0);
chainSide = Imagesize.getIntPref("ChainWorHCM", 0);
float widthValue = Imagesize.getFloatPref("WidthCM", 0.0f);
float heightValue = Imagesize.getFloatPref("HeightCM", 0.0f);
if (chainMode == 1) {
widthValue = Imagesize.getFloatPref("WidthChainCM", 0.0f);
heightValue = Imagesize.getFloatPref("HeightChainCM", 0.0f);
}
if (widthValue == 0.0f) widthValue = 15.24f;
if (heightValue == 0.0f) heightValue = 10.16f;
if (widthValue > 45.0f) widthValue = 45.0f;
if (heightValue > 45.0f) heightValue = 45.0f;
maxValueText.setText("<= " + Imagesize.formatFloat(45.0f, 2) + " " + Imagesize.getResourceString(R.string.cm));
width_string(Imagesize.formatFloat(widthValue, 2));
height_string(Imagesize.formatFloat(heightValue, 2));
}
if (outputUnit == unitInch) {
chainMode = Imagesize.getIntPref("ChainInch", 0);
chainSide = Imagesize.getIntPref("ChainWorHInch", 0);
float widthValue = Imagesize.getFloatPref("WidthInch", 0.0f);
float heightValue = Imagesize.getFloatPref("HeightInch", 0.0f);
if (chainMode == 1) {
widthValue = Imagesize.getFloatPref("WidthChainInch", 0.0f);
heightValue = Imagesize.getFloatPref("HeightChainInch", 0.0f);
}
if (widthValue == 0.0f) widthValue = 6.0f;
if (heightValue == 0.0f) heightValue = 4.0f;
if (widthValue > 17.0f) widthValue = 17.0f;
if (heightValue > 17.0f) heightValue = 17.0f;
maxValueText.setText("<= " + Imagesize.formatFloat(17.0f, 2) + " " + Imagesize.getResourceString(R.string.inch));
width_string(Imagesize.formatFloat(widthValue, 2));
height_string(Imagesize.formatFloat(heightValue, 2));
}
try {
// Moves both cursors to the end of the refreshed text; a failure is only logged.
widthEdit.setSelection(widthEdit.getText().length());
heightEdit.setSelection(heightEdit.getText().length());
} catch (Exception e) {
Log.d("e", "e:" + e);
}
updateChainColors();
}
/**
 * Saves both fields under the current unit's keys, with separate keys for chained and free mode,
 * so switching unit or mode restores the pair last used there. It also updates widthValue and
 * heightValue. Pixel values are truncated, so 799.9 is stored as 799.
 */
private void storeSizes() {
widthValue = Imagesize.parseFloatValue(widthEdit.getText().toString());
heightValue = Imagesize.parseFloatValue(heightEdit.getText().toString());
if (outputUnit == unitPixel) {
if (chainMode == 0) {
Imagesize.putIntPref("WidthPixel", (int) widthValue);
Imagesize.putIntPref("HeightPixel", (int) heightValue);
} else {
Imagesize.putIntPref("WidthChainPixel", (int) widthValue);
Imagesize.putIntPref("HeightChainPixel", (int) heightValue);
}
}
if (outputUnit == unitMm) {
if (chainMode == 0) {
Imagesize.putFloatPref("WidthMM", widthValue);
Imagesize.putFloatPref("HeightMM", heightValue);
} else {
Imagesize.putFloatPref("WidthChainMM", widthValue);
Imagesize.putFloatPref("HeightChainMM", heightValue);
}
}
if (outputUnit == unitCm) {
if (chainMode == 0) {
Imagesize.putFloatPref("WidthCM", widthValue);
Imagesize.putFloatPref("HeightCM", heightValue);
} else {
Imagesize.putFloatPref("WidthChainCM", widthValue);
Imagesize.putFloatPref("HeightChainCM", heightValue);
}
}
if (outputUnit == unitInch) {
if (chainMode == 0) {
Imagesize.putFloatPref("WidthInch", widthValue);
Imagesize.putFloatPref("HeightInch", heightValue);
} else {
Imagesize.putFloatPref("WidthChainInch", widthValue);
Imagesize.putFloatPref("HeightChainInch", heightValue);
}
}
}
/**
 * Free mode dims the chain icon and shows the swap button. Chain mode shows the icon at full
 * opacity, hides the swap button and colours the driving field's text.
 */
@SuppressLint("NewApi")
private void updateChainColors() {
widthEdit.setTextColor(ContextCompat.getColor(ResizeActivity.this, R.color.colorBackgroundFirst));
heightEdit.setTextColor(ContextCompat.getColor(ResizeActivity.this, R.color.colorBackgroundFirst));
if (chainMode == 0) {
chainButton.setImageAlpha(85);
chainButton.setColorFilter(ContextCompat.getColor(ResizeActivity.this, R.color.accent));
exchangeSizeButton.setVisibility(View.VISIBLE);
} else {
chainButton.setImageAlpha(255);
chainButton.setColorFilter(ContextCompat.getColor(ResizeActivity.this, R.color.accent2));
exchangeSizeButton.setVisibility(View.GONE);
if (chainSide == 0) {
widthEdit.setTextColor(ContextCompat.getColor(ResizeActivity.this, R.color.accent3));
} else {
heightEdit.setTextColor(ContextCompat.getColor(ResizeActivity.this, R.color.accent3));
}
}
}
/**
 * Keeps the current scale and rotation but recentres the photo: it translates so the unscaled
 * photo is centred, then scales and rotates about the frame centre. Example: a 1000 px wide photo
 * in a 400 px frame starts at x = -300; scaling by 0.4 about x = 200 moves its edges to 0 and 400.
 * The photo and bottom controls are shown 1 ms later.
 */
private void centerImage() {
if (Main_Pic != null) {
float scale = Imagesize.getScale(imageMatrix);
int iw = Main_Pic.getWidth();
int ih = Main_Pic.getHeight();
double startX = (imageViewLayout.getWidth() - iw) / 2f;
double startY = (imageViewLayout.getHeight() - ih) / 2f;
float rotation = Imagesize.getRotation(imageMatrix);
startPoint = new PointF();
midPoint = new PointF();
baseScale = 1f;
imageMatrix.reset();
savedMatrix.reset();
imageMatrix.setTranslate((float) startX, (float) startY);
imageMatrix.postScale(scale, scale, imageViewLayout.getWidth() / 2f, imageViewLayout.getHeight() / 2f);
imageMatrix.postRotate(rotation, imageViewLayout.getWidth() / 2f, imageViewLayout.getHeight() / 2f);
photoView.setImageMatrix(imageMatrix);
handler.postDelayed(new Runnable() {
@Override
public void run() {
if (Main_Pic != null) {
photoView.setVisibility(View.VISIBLE);
controlsBottomLayout.setVisibility(View.VISIBLE);
}
}
}, 1);
}
}
/**
 * Renders through createOutputBitmap and writes a timestamped JPEG; a null render skips the write.
 */
private void save() {
Imagesize.scheduleGc();
Bitmap finalBitmap = null;
try {
finalBitmap = createOutputBitmap();
} catch (Exception e) {
Imagesize.showErrorDialog(ResizeActivity.this, e);
}
if (finalBitmap != null) {
saveJpegToPictures(finalBitmap, createFileName());
}
}
/**
 * Joins the subject resource, the field texts and the unit name, in the form: subject (width x
 * height unit).
 */
private String buildEmailSubject() {
String buildWidth = widthEdit.getText().toString();
String buildHeight = heightEdit.getText().toString();
String buildUnit = Imagesize.getResourceString(R.string.pixel);
if (outputUnit == unitMm) buildUnit = Imagesize.getResourceString(R.string.mm);
if (outputUnit == unitCm) buildUnit = Imagesize.getResourceString(R.string.cm);
if (outputUnit == unitInch) buildUnit = Imagesize.getResourceString(R.string.inch);
return Imagesize.getResourceString(R.string.Email_Subject) + " (" + buildWidth + " x " + buildHeight + " " + buildUnit + ")";
}
private String emptyText() {
return "";
}
/**
 * Gives every unit button the unselected colours; setOutputUnit then highlights one.
 */
private void setButtonColors() {
int background = ContextCompat.getColor(ResizeActivity.this, R.color.colorBackgroundSecond);
int text = ContextCompat.getColor(ResizeActivity.this, R.color.accent);
pixelButton.setBackgroundColor(background);
pixelButton.setTextColor(text);
mmButton.setBackgroundColor(background);
mmButton.setTextColor(text);
cmButton.setBackgroundColor(background);
cmButton.setTextColor(text);
inchButton.setBackgroundColor(background);
inchButton.setTextColor(text);
}
@Override
public void onClick(View view) {
switch (view.getId()) {
case R.id.buttonExchangeSize:
exchange_size();
break;
case R.id.buttonPixel:
pixel_btn();
break;
case R.id.buttonMm:
mm_btn();
break;
case R.id.buttonCm:
cm_btn();
break;
case R.id.buttonInch:
Inch_btn();
break;
case R.id.imageButtonChain:
chain_click();
break;
case R.id.buttonLoadPhoto:
// Opens the gallery picker; the chosen image comes back through onActivityResult with SELECT_FILE.
startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_FILE);
break;
case R.id.buttonSave:
// The returned success flag is not used here, while the toolbar save view uses it to decide
// whether to open the share screen.
save_image();
break;
// Saves first, then opens the share screen if the image was saved, then shows an interstitial
// only if one has loaded.
case R.id.save:
if (save_image()) {
Intent shareIntent = new Intent(ResizeActivity.this, ShareActivity.class);
startActivity(shareIntent);
}
// The interstitial is tried even when the save was refused or failed.
showFBInterstitial();
break;
default:
break;
}
}
/**
 * After a successful pick, loads the image into MainActivity's shared bitmap, adopts it as
 * Main_Pic, refreshes the info text and the frame, and refits. Cancelled picks and other request
 * codes change nothing; load errors show the error dialog.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);
if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null) {
try {
MainActivity.loadPhoto(this, data.getData());
Main_Pic = MainActivity.Main_Pic1;
photoView.setImageBitmap(Main_Pic);
showPhotoInfo();
updateSizes(false);
fitImageToView();
} catch (Exception e) {
Imagesize.showErrorDialog(ResizeActivity.this, e);
}
}
}
/**
 * Draws the view into a bitmap of the same size and crops it to its non-transparent area, so a
 * fully transparent view yields null.
 */
private Bitmap getViewBitmap(View v) {
Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
v.getHeight(), Bitmap.Config.ARGB_8888);
Canvas canvas = new Canvas(bitmap);
v.draw(canvas);
return cropBitmap(bitmap);
}
/**
 * Scans every pixel for alpha above 0 and tracks the bounding box. Example: opaque pixels only at
 * (2,3) and (5,7) give a 4x5 crop starting at (2,3). Because minX starts at w and maxX at -1,
 * finding no pixel leaves max below min, and null is returned.
 */
Bitmap cropBitmap(Bitmap bitmap) {
int w = bitmap.getWidth();
int h = bitmap.getHeight();
int minX = w;
int minY = h;
int maxX = -1;
int maxY = -1;
for (int i = 0; i < bitmap.getHeight(); i++) {
for (int j = 0; j < bitmap.getWidth(); j++) {
int alpha = (bitmap.getPixel(j, i) >> 24) & 255;
if (alpha > 0) // pixel is not 100% transparent
{
if (j < minX)
minX = j;
if (j > maxX)
maxX = j;
if (i < minY)
minY = i;
if (i > maxY)
maxY = i;
}
}
}
if ((maxX < minX) || (maxY < minY))
return null; // Bitmap is entirely transparent
// crop bitmap to non-transparent area and return:
bitmap = Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1,
(maxY - minY) + 1);
return bitmap;
}
/**
 * Scales the on-screen drawing cache to the typed size with filtering off and writes a PNG named
 * yyyyMMdd_HHmmss. A second save within the same second overwrites the first file. Returns whether
 * the image was saved.
 */
public boolean save_image() {
// When the photo is zoomed out too far, checkImageFits shows a dialog and nothing is written.
boolean result = checkImageFits();
if (result) {
// The typed values are rounded, so 799.6 becomes 800.
Glob.width = Math.round(Imagesize.parseFloatValue(widthEdit.getText().toString()));
Glob.height = Math.round(Imagesize.parseFloatValue(heightEdit.getText().toString()));
// The drawing cache captures the frame as it appears on screen, background included;
// createScaledBitmap then stretches it to the typed size without filtering.
imageViewLayout.setDrawingCacheEnabled(true);
imageViewLayout.buildDrawingCache();
Bitmap bitmap = imageViewLayout.getDrawingCache();
Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Glob.width, Glob.height, false);
File myDir = Imagesize.getPicturesDir();
myDir.mkdirs();
String myDateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
String fileName = myDateString + ".png";
File file = new File(myDir, fileName);
try {
// The stream is closed in finally even when compress or flush throws; the error then reaches the
// outer catch, which shows a dialog and returns false.
OutputStream out = new FileOutputStream(file);
try {
scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
out.flush();
} finally {
out.close();
}
Toast.makeText(this, "Image Successfully Saved", Toast.LENGTH_SHORT).show();
imageViewLayout.setDrawingCacheEnabled(false);
savedPath = myDir.getPath() + "/" + fileName;
savedUri = Uri.fromFile(new File(savedPath));
// Example: a 2,560,000-byte file gives 2.44 Mo, with the decimal separator of the default locale.
fileSize = getStringSizeLengthFile(file.length());
// Registers the PNG with the media store; the completion callback does nothing.
MediaScannerConnection.scanFile(ResizeActivity.this, new String[]{file.getPath()}, null,
new MediaScannerConnection.OnScanCompletedListener() {
public void onScanCompleted(String path, Uri uri) {
}
});
} catch (Exception e) {
Imagesize.showErrorDialog(ResizeActivity.this, e);
result = false;
}
}
return result;
}
/**
 * Chooses the unit by powers of 1024: below 1 MiB in Kb, below 1 GiB in Mo, below 1 TiB in Go,
 * each with two decimals. Example: 1536 bytes gives 1.50 Kb. A size of 1 TiB or more returns an
 * empty string.
 */
public static String getStringSizeLengthFile(long size) {
DecimalFormat df = new DecimalFormat("0.00");
float sizeKb = KB;
float sizeMb = sizeKb * sizeKb;
float sizeGb = sizeMb * sizeKb;
float sizeTerra = sizeGb * sizeKb;
if (size < sizeMb)
return df.format(size / sizeKb) + " Kb";
else if (size < sizeGb)
return df.format(size / sizeMb) + " Mo";
else if (size < sizeTerra)
return df.format(size / sizeGb) + " Go";
return "";
}
/**
 * Returns the DATA column of the first row the content resolver returns, or the URI's own path
 * when the query returns no cursor.
 */
static String getRealPathFromURI(Context context, Uri contentURI) {
Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
if (cursor == null) {
return contentURI.getPath();
} else {
cursor.moveToFirst();
int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
String path = cursor.getString(idx);
cursor.close();
return path;
}
}
/**
 * Refuses only when the scale read from imageMatrix is under 90% of both fit ratios. Example: a
 * 4000x3000 photo in an 800x600 frame has both ratios at 0.2, so the limit is 0.18; a scale of
 * 0.17 is refused and 0.19 is allowed.
 */
boolean checkImageFits() {
int imageWidth = Main_Pic.getWidth();
int imageHeight = Main_Pic.getHeight();
float heightRatio = (float) imageViewLayout.getHeight() / imageHeight;
float widthRatio = (float) imageViewLayout.getWidth() / imageWidth;
float currentScaleFactor = Imagesize.getScale(imageMatrix);
if (currentScaleFactor < heightRatio * 0.9 && currentScaleFactor < widthRatio * 0.9) {
Imagesize.showDialog(ResizeActivity.this, "", Imagesize.getResourceString(R.string.Please_enlarge_the_image));
return false;
} else {
return true;
}
}
/**
 * Swaps the two texts, so 800 x 600 becomes 600 x 800, then recalculates, stores and refits.
 * updateChainColors shows the swap button only in free mode.
 */
public void exchange_size() {
String widthText = widthEdit.getText().toString();
width_string(heightEdit.getText().toString());
height_string(widthText);
updateSizes(false);
storeSizes();
fitImageToView();
}
public void pixel_btn() {
setOutputUnit(unitPixel);
}
public void mm_btn() {
setOutputUnit(unitMm);
}
public void cm_btn() {
setOutputUnit(unitCm);
}
public void Inch_btn() {
setOutputUnit(unitInch);
}
/**
 * Toggles the aspect lock for the current unit. The stored flag and side are reloaded first; when
 * turning the lock on, the focused field becomes the driving side. Both sizes are stored under the
 * old mode's keys before the flag flips, and then the fields reload from the new mode's keys.
 */
public void chain_click() {
if (outputUnit == unitPixel) {
chainMode = Imagesize.getIntPref("ChainPixel", 0);
chainSide = Imagesize.getIntPref("ChainWorHPixel", 0);
if (chainMode == 0) {
if (widthEdit.hasFocus()) {
chainSide = 0;
Imagesize.putIntPref("ChainWorHPixel", 0);
}
if (heightEdit.hasFocus()) {
chainSide = 1;
Imagesize.putIntPref("ChainWorHPixel", 1);
}
}
}
if (outputUnit == unitMm) {
chainMode = Imagesize.getIntPref("ChainMM", 0);
chainSide = Imagesize.getIntPref("ChainWorHMM", 0);
if (chainMode == 0) {
if (widthEdit.hasFocus()) {
chainSide = 0;
Imagesize.putIntPref("ChainWorHMM", 0);
}
if (heightEdit.hasFocus()) {
chainSide = 1;
Imagesize.putIntPref("ChainWorHMM", 1);
}
}
}
if (outputUnit == unitCm) {
chainMode = Imagesize.getIntPref("ChainCM", 0);
chainSide = Imagesize.getIntPref("ChainWorHCM", 0);
if (chainMode == 0) {
if (widthEdit.hasFocus()) {
chainSide = 0;
Imagesize.putIntPref("ChainWorHCM", 0);
}
if (heightEdit.hasFocus()) {
chainSide = 1;
Imagesize.putIntPref("ChainWorHCM", 1);
}
}
}
if (outputUnit == unitInch) {
chainMode = Imagesize.getIntPref("ChainInch", 0);
chainSide = Imagesize.getIntPref("ChainWorHInch", 0);
if (chainMode == 0) {
if (widthEdit.hasFocus()) {
chainSide = 0;
Imagesize.putIntPref("ChainWorHInch", 0);
}
if (heightEdit.hasFocus()) {
chainSide = 1;
Imagesize.putIntPref("ChainWorHInch", 1);
}
}
}
// Runs while chainMode still holds the old value, so the free pair goes to keys such as WidthPixel
// and the chained pair to WidthChainPixel.
storeSizes();
if (chainMode == 0) {
chainMode = 1;
} else {
chainMode = 0;
}
if (outputUnit == unitPixel) {
Imagesize.putIntPref("ChainPixel", chainMode);
}
if (outputUnit == unitMm) Imagesize.putIntPref("ChainMM", chainMode);
if (outputUnit == unitCm) Imagesize.putIntPref("ChainCM", chainMode);
if (outputUnit == unitInch) Imagesize.putIntPref("ChainInch", chainMode);
refreshUnitFields();
updateSizes(false);
fitImageToView();
}
/**
 * The first eglGetConfigs call with a null array only returns the config count; the second fills
 * the array. The largest EGL_MAX_PBUFFER_WIDTH across all configs2 is returned, and the display is
 * terminated afterwards.
 */
public int queryMaxTextureSize() {
EGL10 egl = (EGL10) EGLContext.getEGL();
EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
int[] version = new int[2];
egl.eglInitialize(display, version);
int[] num_config = new int[1];
egl.eglGetConfigs(display, null, 0, num_config);
EGLConfig[] configs2 = new EGLConfig[num_config[0]];
egl.eglGetConfigs(display, configs2, num_config[0], num_config);
int[] returnVal = new int[1];
// Starts at 0, so a display with no configs returns 0, and onCreate then uses the canvas limit.
int maxSize = 0;
for (int i = 0; i < num_config[0]; i++) {
egl.eglGetConfigAttrib(display, configs2[i], EGL10.EGL_MAX_PBUFFER_WIDTH, returnVal);
if (maxSize < returnVal[0])
maxSize = returnVal[0];
Log.i("GLHelper", Integer.toString(returnVal[0]));
}
egl.eglTerminate(display);
Log.i("GLHelper", "Maximum GL texture size: " + maxSize);
return maxSize;
}
/**
 * After a 1 ms post, scales the photo by the larger of the two frame-to-photo ratios so it covers
 * the frame. It adds 0.0001 when the photo is at least 1000 px on both sides and 0.0002 otherwise.
 * Example: 4000x3000 into 800x500 gives ratios 0.2 and about 0.167, so the scale is 0.2001. A
 * second post then centres the photo.
 */
public void fitImageToView() {
if (Main_Pic != null) {
handler.postDelayed(new Runnable() {
@Override
public void run() {
int iw = Main_Pic.getWidth();
int ih = Main_Pic.getHeight();
float heightRatio = (float) imageViewLayout.getHeight() / ih;
float widthRatio = (float) imageViewLayout.getWidth() / iw;
float ratio = widthRatio;
if (heightRatio > widthRatio) {
ratio = heightRatio;
}
float scaleFactor = ratio;
if (iw >= 1000 && ih >= 1000) {
scaleFactor = scaleFactor + 0.0001f;
} else {
scaleFactor = scaleFactor + 0.0002f;
}
imageMatrix.reset();
savedMatrix.reset();
startPoint = new PointF();
midPoint = new PointF();
baseScale = 1f;
// midPoint was just reset to (0,0), so this scales about the top-left corner; centerImage
// repositions the photo afterwards.
imageMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
photoView.setImageMatrix(imageMatrix);
imageViewLayout.invalidate();
photoView.invalidate();
handler.postDelayed(new Runnable() {
@Override
public void run() {
centerImage();
}
}, 1);
}
}, 1);
}
}
private void showSavedMessage() {
Imagesize.showDialog(ResizeActivity.this, "", Imagesize.getResourceString(R.string.The_image_was_successfully_saved));
}
/**
 * Creates the interstitial with the placement id from string resources and starts the first load;
 * load errors are not acted on.
 */
private void loadFBInterstitialAd()
{
interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial));
interstitialAdFB.setAdListener(new InterstitialAdListener() {
@Override
public void onInterstitialDisplayed(Ad ad) {
}
@Override
public void onInterstitialDismissed(Ad ad) {
// Load the next ad once the current one is dismissed
interstitialAdFB.loadAd();
}
@Override
public void onError(Ad ad, AdError adError) {
}
@Override
public void onAdLoaded(Ad ad) {
}
@Override
public void onAdClicked(Ad ad) {
}
@Override
public void onLoggingImpression(Ad ad) {
}
});
interstitialAdFB.loadAd();
}
/**
 * Shows an ad only when one has finished loading; otherwise the call does nothing.
 */
private void showFBInterstitial() {
if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
interstitialAdFB.show();
}
}
}
