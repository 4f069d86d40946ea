/*
 * Main menu that starts a new picture, lists saved faces, opens help, or turns a gallery image
 * into a new face. A picked image reaches onActivityResult, where a background task decodes it,
 * reads its stored orientation, rotates it, fits and centres it on a screen-sized bitmap, saves it
 * as a Face and opens the hair changer with it. The loading screen hides the menu buttons while
 * that runs. onStart and onStop also call into an ad library.
 */
package de.melrevex.myhair.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;
import de.melrevex.myhair.common.model.Face;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import snail.cool.zd2.MediaManager;

public class MenuActivity extends Activity {
	
	public void showStartAd()
	{
	MediaManager.startAd(MenuActivity.this,4,"YOUR_APP_ID", "m-appchina");  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Button btnMenuEdit = (Button) findViewById(R.id.menu_edit);
		// Enable only when some pictures are saved
		FaceDao faceDao = new FaceDao(this);
		// Checked on every resume, so faces saved or deleted in other screens are reflected when
		// the user returns here.
		if (faceDao.loadCount() > 0) {
			btnMenuEdit.setEnabled(true);
		} else {
			btnMenuEdit.setEnabled(false);
		}
	}
	
	
	 public void showExitAd()
	{
		MediaManager.showExitDialog(MenuActivity.this,8,"YOUR_APP_ID", "m-appchina"); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		Button btnMenuNew = (Button) findViewById(R.id.menu_new);
		btnMenuNew.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, CameraActivity.class));
			}
		});

		Button btnMenuEdit = (Button) findViewById(R.id.menu_edit);
		btnMenuEdit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, FaceListActivity.class));
			}
		});

		Button btnMenuGallery = (Button) findViewById(R.id.menu_gallery);
		btnMenuGallery.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				// onActivityResult treats every request code alike and processes any RESULT_OK
				// result.
				startActivityForResult(photoPickerIntent, 1);
			}
		});

		Button btnMenuHelp = (Button) findViewById(R.id.menu_help);
		btnMenuHelp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, HelpActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Enable menu
		stopLoadingScreen();
		// The menu is restored first for any result, so returning from the hair changer or from a
		// cancelled pick shows it again.
		if (resultCode == RESULT_OK) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Runs on a worker thread so that decoding and scaling don't block the UI;
					// data is final so the task can read it.
					savePictureAndStartHairChanger(data.getData());
					return null;
				}
				@Override
				protected void onPreExecute() {
					// Show loading screen
					showLoadingScreen();
				}
				@Override
				protected void onCancelled() {
					// Hide loading screen if exit
					stopLoadingScreen();
				}
			};
			task.execute();
		}
	}

	
	/**
	 * An IOException from any step, such as an unreadable stream, an undecodable image or a
	 * missing media row, ends in a toast instead of a new face.
	 */
	private void savePictureAndStartHairChanger(Uri selectedImage) {
		try {
			Bitmap bm = getBitmap(selectedImage);
			int orientation = getOrientation(selectedImage);
			Bitmap scaledAndRotateBM = scaleAndRotateAndAddOffset(bm, orientation);
			Face face = createFace(scaledAndRotateBM);
			startHairChangerActivity(face);
		} catch (IOException e) {
			// Called from a background thread, so the toast is shown on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(MenuActivity.this, R.string.error_file, Toast.LENGTH_LONG);
					toast.show();
					stopLoadingScreen();
				}
			});
		}
	}

	private void showLoadingScreen() {
		findViewById(R.id.logo).setVisibility(View.INVISIBLE);
		findViewById(R.id.menu_new).setVisibility(View.INVISIBLE);
		findViewById(R.id.menu_edit).setVisibility(View.INVISIBLE);
		findViewById(R.id.menu_gallery).setVisibility(View.INVISIBLE);
		findViewById(R.id.menu_help).setVisibility(View.INVISIBLE);
		findViewById(R.id.menu_progress).setVisibility(View.VISIBLE);
	}

	private void stopLoadingScreen() {
		findViewById(R.id.logo).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_new).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_edit).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_gallery).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_help).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_progress).setVisibility(View.INVISIBLE);
	}

	private void startHairChangerActivity(Face face) {
		HairApplication application = (HairApplication) getApplication();
		application.setFace(face);
		// The face is handed over through the application object, which the hair changer reads in
		// onCreate; the activity class to start is also taken from the application.
		startActivityForResult(new Intent(MenuActivity.this, application.getHairChangerActivity()), 0);
	}

	/**
	 * The face is saved before editing starts, so it is in storage even if the hair changer is
	 * left at once.
	 */
	private Face createFace(Bitmap scaledAndRotateBM) {
		Face face = new Face(scaledAndRotateBM);
		FaceDao faceDao = new FaceDao(this);
		faceDao.save(face);
		return face;
	}
	
	/**
	 * Reads the ORIENTATION column of the picked item's media row; a null cursor becomes an
	 * IOException so the caller can report it.
	 */
	private int getOrientation(Uri selectedImage) throws IOException {
		// Get orientation
		String[] orientationColumn = { Media.DATA, Media.ORIENTATION };
		Cursor cur = getContentResolver().query(selectedImage, orientationColumn, null, null, null);
		if (cur == null) {
			throw new IOException();
		}
		cur.moveToFirst();
		int orientationColumnIndex = cur.getColumnIndex(orientationColumn[1]);
		int orientation = cur.getInt(orientationColumnIndex);
		cur.close();
		return orientation;
	}

	/**
	 * The stream is closed in finally whether decoding succeeds or throws, and a failure while
	 * closing is ignored.
	 */
	private Bitmap getBitmap(Uri selectedImage) throws FileNotFoundException {
		InputStream imageStream = null;
		try {
			imageStream = getContentResolver().openInputStream(selectedImage);
			Bitmap bm = BitmapFactory.decodeStream(imageStream);
			// A file that is no image decodes to null and is reported as unreadable.
			if (bm == null) {
				throw new FileNotFoundException();
			}
			return bm;
		} finally {
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private Bitmap scaleAndRotateAndAddOffset(Bitmap bm, int orientation) {
		int newHeight = getWindowManager().getDefaultDisplay().getHeight();
		int newWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Rotate width & height
		Matrix matrix = new Matrix();
		matrix.preRotate(orientation);
		boolean rotate = (orientation == 90 || orientation == 270);
		int width = rotate ? bm.getHeight() : bm.getWidth();
		int height = rotate ? bm.getWidth() : bm.getHeight();
			
		// Calculate the scale to fit the screen
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		if (scaleWidth == scaleHeight) {
			matrix.postScale(scaleWidth, scaleWidth);
		} else if (scaleWidth < scaleHeight) {
			matrix.postScale(scaleWidth, scaleWidth);
		} else {
			matrix.postScale(scaleHeight, scaleHeight);
		}

		// Rotate and scale
		Bitmap createBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		if (bm != createBitmap) {
			Helper.clearBitmap(bm, true);
		}
		bm = createBitmap;

		// Create canvas
		Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(resizedBitmap);

		// Offset bitmap in canvas
		int ax = (newWidth - bm.getWidth()) / 2;
		int ay = (newHeight - bm.getHeight()) / 2;

		// Paint bitmap on canvas
		canvas.drawBitmap(bm, ax, ay, null);
		// The intermediate bitmap is no longer needed once it has been drawn into resizedBitmap.
		Helper.clearBitmap(bm, false);
		return resizedBitmap;
	}
	
	/**
	 * An ad call runs each time the menu becomes visible, and another runs each time it stops,
	 * before the superclass's onStop.
	 */
	protected void onStart() {
		super.onStart();
		showStartAd();
	}
	public void onStop()
	{
		showExitAd(); 
		super.onStop();
	} 
	
}
