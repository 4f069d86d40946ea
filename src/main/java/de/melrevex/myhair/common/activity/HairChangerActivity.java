/*
 * Shows a stored face picture with a hair overlay that the user can cycle through, drag and
 * pinch-zoom, and then share or delete. onCreate takes the current Face from the application
 * object and finishes at once if there is none; otherwise it shows the picture, loads the hair
 * bitmap and wires the buttons. The overlay's touch listener changes the shared matrix field in
 * place, and both onPause and sendImage copy that matrix back into the face before it is saved or
 * drawn. onDestroy clears the face from the application, so a face must be set there before each
 * start.
 */
package de.melrevex.myhair.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;
import de.melrevex.myhair.common.model.Face;

public class HairChangerActivity extends Activity {
	/** Logging */
	protected static final String TAG = null;
	/**
	 * Touch-handling states of the overlay; only DRAG and ZOOM make ACTION_MOVE change the matrix,
	 * while NONE and AFTER_ZOOM ignore movement.
	 */
	enum Mode {
		AFTER_ZOOM, NONE, DRAG, ZOOM
	}
	
	/** Hair */
	private ImageView overlay;
	/**
	 * Transform of the hair overlay; initHair replaces it with the face's stored position, and the
	 * touch listener then changes that object in place.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * The hair image now on screen, kept so it can be released before the next one is loaded.
	 */
	private Bitmap hairBitmap = null;
	
	/** Other */
	private FaceDao faceDao;
	private Face face;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hairchanger);

		HairApplication application = (HairApplication) getApplication();
		face = application.getFace();
		// Without a face there is nothing to edit, so the screen closes before any view or DAO is
		// set up.
		if (face == null) {
			finish();
		} else {
			faceDao = new FaceDao(this);
			
			overlay = (ImageView) findViewById(R.id.picture_hairoverlay);
			ImageView faceView = (ImageView) findViewById(R.id.picture_image);
			faceView.setImageBitmap(face.getPicture());

			// The overlay must be looked up first, since initHair sets its matrix and listener and
			// showHair sets its bitmap.
			initHair();
			showHair();
			initButtons();
		}
	}

	private void initButtons() {
		ImageButton btnLeft = (ImageButton) findViewById(R.id.picture_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				left();
			}
		});
		ImageButton btnRight = (ImageButton) findViewById(R.id.picture_right);
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				right();
			}
		});
		ImageButton btnSend = (ImageButton) findViewById(R.id.picture_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendImageDialog();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The move icons fade out each time the screen becomes visible and fade back in only while
		// a finger is down on the overlay.
		fadeOutMoveIcons();
	}

	private void fadeOutMoveIcons() {
		View moveIcons = findViewById(R.id.picture_move_icons);
		Animation fadeoutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fadeout);
		moveIcons.startAnimation(fadeoutAnimation);
	}

	private void fadeInMoveIcons() {
		View moveIcons = findViewById(R.id.picture_move_icons);
		Animation fadeintAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fadein);
		moveIcons.startAnimation(fadeintAnimation);
	}

	/**
	 * Steps to the previous hair style and wraps from index 0 to the last one; with 5 styles, 0
	 * becomes 4.
	 */
	private void left() {
		int hairNumber = face.getHairNumber() - 1;
		HairApplication app = (HairApplication) getApplication();
		if (hairNumber < 0) { // go to the last item
			hairNumber = app.getNumberOfPossibleHair() - 1;
		}
		face.setHairNumber(hairNumber);
		showHair();
	}

	/**
	 * Steps to the next hair style and wraps past the last one; with 5 styles, 4 becomes 0.
	 */
	private void right() {
		int hairNumber = face.getHairNumber() + 1;
		HairApplication app = (HairApplication) getApplication();
		if (hairNumber >= app.getNumberOfPossibleHair()) { // go to the first item
			hairNumber = 0;
		}
		face.setHairNumber(hairNumber);
		showHair();
	}

	/**
	 * Releases the old hair bitmap before loading the one for the face's current hair number at
	 * the display density, so only one is held at a time.
	 */
	private void showHair() {
		HairApplication app = (HairApplication) getApplication();
		if (hairBitmap != null) {
			Helper.clearBitmap(hairBitmap, true);
		}
		hairBitmap = face.getHair(app, getResources(), 1, Helper.getDisplayMetrics(this).densityDpi);
		overlay.setImageBitmap(hairBitmap);
	}
	

	private void initHair() {
		Helper.logScreenSize(this, "AST");
		// The matrix object comes from the face, so touch edits change it directly, and the same
		// object is written back in onPause and sendImage.
		matrix = face.getHairPosition();
		overlay.setImageMatrix(matrix);
		overlay.setOnTouchListener(new ImageView.OnTouchListener() {
			// Listener state kept across events: the last pointer position for drags, the last
			// finger distance for zooming, and the pinch midpoint.
			private float lastX, lastY, lastDist;
			private PointF mid = new PointF();
			private Mode touchMode = Mode.NONE;
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean handled = true;
				ImageView imageView = (ImageView) view;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// A second finger switches to zoom, and the distance and midpoint of the first two
				// pointers become the base for later scaling.
				case MotionEvent.ACTION_POINTER_DOWN:
					lastDist = calculateSpace(event);
					calculateMiddle(mid, event);
					touchMode = Mode.ZOOM;
					Log.d(TAG, "Touch-Mode: Zoom");
					break;
				case MotionEvent.ACTION_DOWN:
					touchMode = Mode.DRAG;
					fadeInMoveIcons();
					lastX = event.getX();
					lastY = event.getY();
					Log.d(TAG, "Touch-Mode: Drag");
					break;
				case MotionEvent.ACTION_UP:
					touchMode = Mode.NONE;
					fadeOutMoveIcons();
					Log.d(TAG, "Touch-Mode: None");
					break;
				// Lifting one of two fingers ends the zoom without resuming the drag, so movement
				// is ignored until the next ACTION_DOWN sets fresh start coordinates.
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = Mode.AFTER_ZOOM;
					Log.d(TAG, "Touch-Mode: After zoom");
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d(TAG, "Move with: " + touchMode);
					if (touchMode == Mode.DRAG) {
						float dx = event.getX() - lastX;
						float dy = event.getY() - lastY;
						// Moves of 10 pixels or less on both axes are ignored and lastX/lastY stay
						// put, so small moves add up until one axis passes 10, and then the whole
						// offset is applied at once.
						if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
							matrix.postTranslate(dx, dy);
							lastX = event.getX();
							lastY = event.getY();
							imageView.setImageMatrix(matrix);
							Log.d(TAG, "Touch-Mode: Drag (Move - " + dx + "/" + dy + ")");
						}
					} else if (touchMode == Mode.ZOOM) {
						float newDist = calculateSpace(event);
						if (Math.abs(newDist - lastDist) > 10) {
							// Scale is relative to the last applied distance; fingers going from
							// 200 to 250 pixels apart give 1.25, applied around the midpoint fixed
							// at pointer-down.
							float scale = newDist / lastDist;
							matrix.postScale(scale, scale, mid.x, mid.y);
							lastDist = newDist;
							imageView.setImageMatrix(matrix);
							Log.d(TAG, "Touch-Mode: Zoom - (Dist - " + scale + ")");
						}
					}
					break;
				// Other actions, such as a cancel, are reported as not handled and leave the mode
				// unchanged.
				default:
					handled = false;
					break;
				}
				return handled;
			}

			// Averages the coordinates of the first two pointers; it needs an event with at least
			// two pointers, which ACTION_POINTER_DOWN provides.
			private void calculateMiddle(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}

			// Straight-line distance between the first two pointers.
			private float calculateSpace(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return FloatMath.sqrt(x * x + y * y);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.picture_delete) {
			showDeleteDialog();
		}
		// Delete only opens a confirmation, and the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without external storage it shows an error and finishes the screen; otherwise a progress
	 * dialog stays up while sendImage runs on a new thread, and the dialog is dismissed when
	 * sendImage returns.
	 */
	private void sendImageDialog() {
		if (!Helper.isSdPresent()) {
			Helper.showErrorDialogAndFinish(this, R.string.error_sd);
		} else {
			final ProgressDialog dialog = ProgressDialog.show(HairChangerActivity.this, getResources().getText(R.string.send_title), getResources().getText(R.string.send_desc));
			new Thread() {
				public void run() {
					sendImage();
					dialog.dismiss();
				};
			}.start();
		}
	}
	
	/**
	 * The current matrix is stored into the face first so that the drawn image matches the overlay
	 * position; the result is then inserted into the media store and offered to apps that accept a
	 * JPEG through ACTION_SEND.
	 */
	private void sendImage() {
		face.setHairPosition(matrix);
		Bitmap bitmap = face.drawHairOntoFace(this, true);
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
		sendIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_choose)));
	}
	
	private void showDeleteDialog() {
		Helper.showYesNoDialog(this, R.string.delete_question, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFace();
			}
		});
	}
	
	/**
	 * Removes the face through the DAO and closes the screen.
	 */
	private void deleteFace() {
		faceDao.delete(face);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.picture_menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		HairApplication application = (HairApplication) getApplication();
		// Clears the shared face, so the next start of this screen needs a new face set through
		// the application.
		application.clearFace();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The position is saved on every pause, so edits survive leaving the screen without an
		// explicit save action.
		face.setHairPosition(matrix);
		faceDao.save(face);
	}
}
