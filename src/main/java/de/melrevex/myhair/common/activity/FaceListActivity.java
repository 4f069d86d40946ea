package de.melrevex.myhair.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;
import de.melrevex.myhair.common.model.Face;

/**
 * This class will shows all the captured faces. Clicking an image opens the hair changer activity with that face.
 * The images also have a context menu whose enables the user to open the hair changer activity with the selected
 * face or delete it.
 */
public class FaceListActivity extends Activity {
    /** Debug tag */
    private static final String TAG = "FaceList";

    private FaceDao faceDao;
    private int imageWidth;

    private GridView gridView;

    /**
     * These ids are matched against item ids in onContextItemSelected.
     */
    static final private int MENU_SHOW = 1;
    static final private int MENU_DELETE = 0;

    private static final int PADDING = 6;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Helper.logMemory(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        faceDao = new FaceDao(this);

        // finish() does not return from onCreate, so the layout and grid are still set up.
        // onStart's refresh repeats this check.
        if (faceDao.loadCount() <= 0) {
            finish();
        }
        setContentView(R.layout.facelist);
        calculateImageSize();
        initGridView(imageWidth);
    }

    /**
     * Initializes the with selecting some attributes.
     *
     * @param width of an image.
     */
    private void initGridView(final int width) {
        gridView = (GridView) findViewById(R.id.facelist_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                startHairChangerActivity(position);
            }
        });

        gridView.setColumnWidth(width);
        // Registering the grid makes long presses deliver AdapterContextMenuInfo, which carries
        // the item position.
        registerForContextMenu(gridView); // enable context menu for gridview entries 
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so faces saved or deleted in other screens show up. The list closes
        // once none remain.
        refresh();
    }

    /**
     * Refresh the view. Finish if no faces are available.
     */
    private void refresh() {
        if (faceDao.loadCount() > 0) {
            showThumbnails();
        } else {
            finish();
        }
    }

    /**
     * Loads all the thumbnail to show the bitmaps in the view.
     */
    private void showThumbnails() {
        // A new adapter on each refresh rebuilds every cell, so positions shifted by a delete are
        // picked up.
        gridView.setAdapter(new ImageAdapter(this));
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {    
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.image));
        menu.add(0, MENU_SHOW, 0, getString(R.string.image_show));
        menu.add(0, MENU_DELETE, 0, getString(R.string.image_delete));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean eventConsumed;
        // This cast holds only because the grid, an AdapterView, is the sole view registered for
        // this menu.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int menuItemIndex = info.position;
        switch (item.getItemId()) {
            case MENU_DELETE:
                showDeleteDialog(menuItemIndex);
                eventConsumed = true;
                break;
            case MENU_SHOW:
                startHairChangerActivity(menuItemIndex);
                // falls through to the default handling
            default: {
                eventConsumed = super.onContextItemSelected(item);
            }
        }
        return eventConsumed;
    }

    /**
     * Show a dialog where the delete operation can be confirmed or aborted. 
     * 
     * @param menuItemIndex The position of the selected face.
     */
    private void showDeleteDialog(final int menuItemIndex) {
        Helper.showYesNoDialog(this, R.string.delete_question, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Deletion happens only on a yes. The position is the one shown when the menu
                // opened.
                deletePicture(menuItemIndex);
            }
        });
    }

    /**
     * Deletes the face at the given position and refresh the view.
     * 
     * @param menuItemIndex The position of the selected face.
     */
    private void deletePicture(final int menuItemIndex) {
        // Positions index the DAO order that the adapter also uses through loadByPosition.
        final Face face = faceDao.loadByPosition(menuItemIndex);
        faceDao.delete(face);
        refresh();
    }

    /**
     * Starts new hair changer activity with the by the index selected face.
     * 
     * @param position The index of the selected picture. 
     */
    private void startHairChangerActivity(final int position) {
        final Face face = faceDao.loadByPosition(position);
        // The full picture is loaded here, whereas the grid only decodes thumbnails.
        faceDao.loadPicture(face);
        HairApplication application = (HairApplication) getApplication();
        application.setFace(face);
        startActivity(new Intent(this, application.getHairChangerActivity()));
    }

    /**
     * Calculate the width of one image depending on the screen width.
     */
    private void calculateImageSize() {
        final int width = this.getWindowManager().getDefaultDisplay().getWidth();
        Log.d(TAG, "Calculate image width from display width: " + width);
        final int padding = calculatePadding();
        // Two columns. For a 480 px wide display and 9 px padding: 240 - 13.5 gives an image width
        // of 226.
        final int maxImage = (int) Math.floor((width / 2.0f));
        imageWidth = (int) (maxImage - (padding * 1.5f)); // 3 gaps (two inside, one outside)
    }

    /**
     * Just convert the padding in the correct size  
     * 
     * @return Padding in pixels.
     */
    private int calculatePadding() {
        return Helper.convertDpToPx(PADDING, this);
    }

    /**
     * Holds all the data of the bitmaps and finally shows them via the {@link #getView(int, View, ViewGroup)} method.
     *
     */
    public class ImageAdapter extends BaseAdapter {
        private static final int THUMBNAIL_SAMPLE_SIZE = 2;
        private Context mContext;

        public ImageAdapter(final Context c) {
            // Holds the application context, so the adapter and the views it creates do not keep
            // the activity.
            mContext = c.getApplicationContext();
        }

        public int getCount() {
            // Queried on every call with no caching, so the count always matches what is stored.
            return faceDao.loadCount();
        }

        public Object getItem(final int position) {
            // The item is its position; faces are loaded by position in getView.
            return position;
        }

        public long getItemId(final int position) {
            return position;
        }

        @SuppressWarnings("null")
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            Helper.logMemory(TAG, "ImageAdapter.getView - start");

            // Each call loads and decodes from storage. The picture is cleared only after the
            // composed bitmap is drawn, so the cell keeps just that bitmap.
            final Face face = faceDao.loadByPosition(position);
            faceDao.loadPictureAsThumbnail(face, THUMBNAIL_SAMPLE_SIZE, Helper.getDisplayMetrics(FaceListActivity.this).densityDpi);
            final Bitmap bitmap = face.drawHairOntoFace(FaceListActivity.this, false);
            face.clearPicture();

            final ImageView i;
            // Recycled views keep the FIT_XY scale type set when they were created.
            if (convertView != null && convertView instanceof ImageView) {
                i = (ImageView) convertView;
            } else {
                i = new ImageView(mContext);
                i.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            i.setImageBitmap(bitmap);
            Helper.logMemory(TAG, "ImageAdapter.getView - end");
            return i;
        }
    }

}
