package de.melrevex.myhair.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Different static helper methods
 * 
 * 
 */
public class Helper {
	private static final String TAG = "Helper";

	/**
	 * Returns the {@link DisplayMetrics} of the given
	 * activity
	 * 
	 * @param activity
	 * @return metrics
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics;
	}
	
	public static void logScreenSize(final Activity activity, final String tag) {
		final Display display = activity.getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();  // deprecated
		final int height = display.getHeight();  // deprecated
		
		Log.d(tag, "Screen width: " + width + " and height: " + height);
	}	
	
	/**
	 * Logs the used native memory
	 */
	public static void logMemory(final String TAG, final String title) {
		Log.d(TAG, title + ": " + getUsedNativeMemory());
	}

	/**
	 * Creates a filename of the current time in millis
	 * 
	 * @return filename
	 */
	public static String getFilename() {
		// Two calls within the same millisecond return the same name.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * @return true if the external storage is available
	 */
	public static boolean isSdPresent() {
		// Only MEDIA_MOUNTED counts. Read-only or unmounted storage returns false.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates the {@link BitmapFactory.Options} object
	 * 
	 * @param sampleSize
	 * @param density
	 *            Target density.
	 * @return the created options object
	 */
	public static BitmapFactory.Options buildOptions(int sampleSize, int density) {
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// With inScaled off the decoder does not rescale for density. inSampleSize 2 halves both
		// width and height.
		o2.inScaled = false;
		o2.inDensity = density;
		o2.inSampleSize = sampleSize;
		return o2;
	}

	/**
	 * Check if there is enough space available
	 * 
	 * @param context
	 * @return true if there is enough space
	 */
	public static boolean enoughDiskSpaceAvailable(final Context context) {

		final StatFs stat = new StatFs(context.getFilesDir().getPath());
		final long availableBlocks = stat.getAvailableBlocks();
		final long blockSize = stat.getBlockSize();
		// The product is taken in long, so large disks cannot overflow int. For example, 1000
		// blocks of 4096 bytes is 4,096,000 bytes, which is 3 MB.
		final long size = availableBlocks * blockSize;
		// in MB
		final long megAvailable = size / 1024 / 1024;

		Log.d(TAG, "Disk Space: " + megAvailable);

		// Integer division truncates, so 2.9 MB counts as 2 and fails this strict check.
		if (megAvailable > 2) {
			return true;
		}

		return false;
	}

	private static List<String> fileList = null;

	/**
	 * This method checks if a file with the given name exists inside the
	 * applications own file system.
	 * 
	 * @param filename
	 *            name of the file
	 * @param forceRefresh
	 *            if true the file list is reloaded again. It should be set to
	 *            true if a file could have been changed/added since the last
	 *            call of this method
	 * @return true if the file is available, false if not
	 */
	public static boolean doesFileExist(final Context context,
			final String filename, boolean forceRefresh) {
		if (fileList == null || forceRefresh) {
			// The list is cached in a static field shared by all callers. Files created after it
			// loads are missed unless forceRefresh is true.
			fileList = Arrays.asList(context.fileList());
		}

		return fileList.contains(filename);
	}

	/**
	 * Creates a error and finishes the activity after the button is clicked
	 * 
	 * @param activity
	 * @param messageId
	 */
	public static void showErrorDialogAndFinish(final Activity activity, int messageId) {
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};

		// The dialog is not cancelable, so it can only be left through the button, and that always
		// finishes the activity.
		new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.error_title)
		.setMessage(messageId)
		.setNeutralButton(R.string.ok, buttonListener)
		.show();
	}
	
	/**
	 * Returns the used native memory in MB
	 * @return formatted memory text
	 */
	public static String getUsedNativeMemory() {
		// 1048576 is 1024 × 1024, so the value is whole MB, truncated.
		int usedMegs = (int) (Debug.getNativeHeapAllocatedSize() / 1048576L); 
		return String.format("Native Memory Used: %d MB", usedMegs);
	}
	
	/**
	 * Converts the given {@link Bitmap} to a byte array.
	 * 
	 * @param image
	 *            bitmap to convert
	 * @param quality
	 *            jpeg quality that is used to compress the picture
	 * @return byte[]
	 */
	public static byte[] bitmapToByteArray(Bitmap image, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG quality ranges from 0 to 100. Any alpha channel is lost.
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		try {
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// written bytes.
			baos.close();
		} catch (IOException e) {
			Log.e(TAG, "Error closing ByteArrayOutputStream!");
		}
		return baos.toByteArray();
	}
	
	/**
	 * Shows a yes/no dialog
	 * 
	 * @param context
	 *            real or application context
	 * @param messageId
	 *            string resource id of the message text
	 * @param yesClick
	 *            listener for positive button
	 */ 
	public static void showYesNoDialog(Context context, int messageId,
			DialogInterface.OnClickListener yesClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
				.setMessage(context.getString(messageId))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.delete_question_yes),
						yesClick)
				.setNegativeButton(
						context.getString(R.string.delete_question_no),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								// Dismisses without calling the caller's yesClick listener.
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * This method converts px into dp.
	 * 
	 * @param pixel
	 * 
	 * @return dp
	 */
	public static int convertPxToDp(int pixel, Context context) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the pixels to dps, based on density scale
		int pixels = (int) (pixel / scale + 0.5f);

		return pixels;
	}
	
	/**
	 * This method converts dp into px.
	 * 
	 * @param dp
	 * 
	 * @return px
	 */
	public static int convertDpToPx(int dp, Context context) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		int pixels = (int) (dp * scale + 0.5f);

		// The +0.5 makes the truncation round to nearest. For example, 11 dp at density 1.5 is
		// 16.5, returned as 17.
		return pixels;
	}
	
	/**
	 * Clears the bitmap
	 * @param b
	 */
	public static void clearBitmap(Bitmap b, boolean garbageCollect) {
		// After recycle the caller must not draw or read this bitmap again. System.gc() is only a
		// request.
		b.recycle();
		
		if(garbageCollect) {
			System.gc();
		}
	}
}
