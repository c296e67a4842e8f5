/*
 * Runs a screen where the user builds a patterned background from a tile picked in a horizontal
 * scroller, a colour from a preset table or a palette, and a tile scale from a seek bar, with a
 * live preview. The field mScrollIndex is the shared state: it decides which colour table a tap
 * reads, which table background is shown and whether the scale slider is visible. It is saved to
 * the instance bundle on rotation and to private preferences on destroy. Saving writes a thumbnail
 * and a single-tile image as JPEG files named by one unique id, returns that id to the caller and
 * closes the screen.
 */
package com.almero.app.displaypicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Receives palette colour changes and scroller item taps through the two callback interfaces. Both
 * callbacks rely on initViews having run, because they use the views it looks up.
 */
public class PatternEditor extends Activity implements PatternPalette.Callback, PatternScroll.Callback {

    private View mSliderbarView;
    private PatternPreview mPreview;
    private SeekBar mVerticalSeekBar;
    private PatternPalette mPalette;
    private PatternScroll mScroll;

    private View mColorSelTable;
    private View[] mDefColorSelet;

    private ScrollView mBaseScroll;

    /**
     * Index into PATTERN_SCROLL_RES_IDS for the selected tile. Value 0 reads
     * PATTERN_DEFAULT_COLOR_RGB and hides the slider bar; values 1 to 10 read PATTERN_TABLE_01 to
     * PATTERN_TABLE_10.
     */
    private int mScrollIndex;
    private SharedPreferences mPref;
    private Context mContext;

    /**
     * The tile scale is (SCALE_LEVEL_DEFAULT + progress) / SCALE_LEVEL_COUNT. Progress 0 gives
     * 0.5, and the reset progress of 50 gives 1.0.
     */
    private static final int SCALE_LEVEL_DEFAULT = 50;
    private static final int SCALE_LEVEL_COUNT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();

        mContext = this;
        setContentView(R.layout.pattern_edit);

        // Holds the last tile index across separate launches of the screen; onDestroy writes it
        // and onRestoreInstanceState can read it back.
        mPref = getSharedPreferences(PatternConst.PATTERN_DB, Activity.MODE_PRIVATE);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item uses a custom action view, so the click is taken on its inner TextView and sent
        // to buttonApply, the same path as the bottom right button.
        MenuItem actionItem = menu.add(getString(R.string.save));
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        actionItem.setActionView(R.layout.action_bar_right_save);
        TextView click = (TextView)actionItem.getActionView().findViewById(R.id.right_save);
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                buttonApply();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch(item.getItemId()){

            // Up navigation finishes without calling setResult, so the caller receives
            // RESULT_CANCELED and no id.
            case android.R.id.home:
                finish();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // commit writes synchronously, so the index is stored before the activity goes away.
        if(mPref != null){
            SharedPreferences.Editor editor = mPref.edit();
            editor.putInt(PatternConst.PATTERN_DB_SCORLL_IDX, mScrollIndex);
            editor.commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Keys must match those written in onSaveInstanceState. Note that the stored scroll index
        // comes from the scroller's own index, not from mScrollIndex.
        int progress = savedInstanceState.getInt("seek_progress");
        mScrollIndex = savedInstanceState.getInt("scroll_index");
        int colorValue = savedInstanceState.getInt("color_value");
        int saturValue = savedInstanceState.getInt("satur_value");
        float saturProgress = savedInstanceState.getFloat("satur_progress");

        mVerticalSeekBar.setProgress(progress);
        mPreview.setBackgroundColor(saturValue);

        // In landscape, a restored index of 0 is replaced by the non-zero index kept in
        // preferences, if there is one.
        if(mContext != null && mPref != null && mScrollIndex == 0 && PatternUtil.isLandscape(mContext)){
            int preIdx = mPref.getInt(PatternConst.PATTERN_DB_SCORLL_IDX, 0);
            if(preIdx != 0){
                mScrollIndex = preIdx;
            }
        }

        // Scale uses the same formula as the seek bar listener. For example, a restored progress
        // of 30 gives (50 + 30) / 100 = 0.8.
        mPreview.setPattern(PatternConst.PATTERN_SCROLL_RES_IDS[mScrollIndex], (SCALE_LEVEL_DEFAULT + progress + 0.0f)/SCALE_LEVEL_COUNT);
        mPalette.setPalette(colorValue, saturValue, saturProgress);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int progress = mVerticalSeekBar.getProgress();

        outState.putInt("seek_progress", progress);
        outState.putInt("scroll_index", mScroll.getItemIndex());
        outState.putInt("color_value", mPalette.getColorValue());
        outState.putInt("satur_value", mPalette.getSaturValue());
        outState.putFloat("satur_progress", mPalette.getSaturProgress());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain or loss and reapplies slider visibility, table background and
        // scroller position from mScrollIndex. Through changeColorTableBackground it also clears
        // any preset colour cell that is selected.
        checkSliderViewVis(mScrollIndex);

        changeColorTableBackground(mScrollIndex);

        mScroll.setItemIndex(mScrollIndex, false);
    }

    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    private void buttonCancel() {
        finish();
    }

    private void buttonApply() {
        // The static flag blocks a second save while one is running, for example when both save
        // controls are tapped. It is cleared when the space check fails so the user can try again.
        if(!PatternConst.PATTERN_ENTER_SAVING_PROC){
            PatternConst.PATTERN_ENTER_SAVING_PROC = true;
            // One id names both saved files and is returned as the UNIQUE_ID extra, so the caller
            // can find them.
            long id = PatternUtil.getUniqueId();
            if(DSUtil.getFreeSpace() < 10)
            {
                if(mContext != null)
                    Toast.makeText(mContext, mContext.getString(R.string.unable_storage), Toast.LENGTH_SHORT).show();
                PatternConst.PATTERN_ENTER_SAVING_PROC = false;
                return;
            }
            savePatternImage(id);
            Intent i = new Intent();
            i.putExtra("UNIQUE_ID", id);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    private void initViews(){
        mSliderbarView = findViewById(R.id.sliderbar);
        mPreview = (PatternPreview) findViewById(R.id.pattern_preview);
        mVerticalSeekBar = (SeekBar) findViewById(R.id.seek);
        mPalette = (PatternPalette) findViewById(R.id.pattern_palette);
        mScroll = (PatternScroll) findViewById(R.id.pattern_scroll);

        // Starts on tile 1 with the first colour of table 01, matching mScrollIndex = 1 set below.
        mPreview.setPatternResId(PatternConst.PATTERN_SCROLL_RES_IDS[1]);
        deliverColorSeleciton(PatternConst.PATTERN_TABLE_01[0]);

        mVerticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on user drags and on programmatic setProgress calls, so resetting the
                // progress also rescales the preview.
                mPreview.setPatternScale((SCALE_LEVEL_DEFAULT + progress + 0.0f)/SCALE_LEVEL_COUNT);
            }
        });

        mPalette.setCallback(this);

        mScroll.setItemIds(this, PatternConst.PATTERN_SCROLL_VIEW_IDS, PatternConst.PATTERN_SCROLL_VIEW_IDS_BASE);
        // The scroller starts at position 0 here; onWindowFocusChanged later moves it to
        // mScrollIndex.
        mScroll.setItemIndex(0, false);
        mScrollIndex = 1;

        initDefaultColorSelView();

        mBaseScroll = (ScrollView) findViewById(R.id.scrollpanel);

        Button btnLeft = (Button)findViewById(R.id.confirm_button_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCancel();
            }
        });
        Button btnRight = (Button)findViewById(R.id.confirm_button_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonApply();
            }
        });
    }

    /**
     * Each preset cell's id is overwritten with its array position, so a click can index both
     * mDefColorSelet and the current colour table with v.getId(). After this, the cells can no
     * longer be found by their layout ids.
     */
    private void initDefaultColorSelView(){
        mColorSelTable = findViewById(R.id.default_color_select);

        final int length = PatternConst.PATTERN_DEFAULT_COLOR_IDS.length;
        mDefColorSelet = new View[length];
        for(int i=0; i<length; i++){
            mDefColorSelet[i] = findViewById(PatternConst.PATTERN_DEFAULT_COLOR_IDS[i]);
            mDefColorSelet[i].setId(i);
            mDefColorSelet[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped cell stays selected, and its colour comes from the table
                    // chosen by mScrollIndex at tap time.
                    int id = v.getId();
                    unSeletAllDefColTable();
                    mDefColorSelet[id].setSelected(true);
                    final int color = getCurColorFromTable(id);
                    deliverColorSeleciton(color);
                }
            });
        }
    }

    /**
     * Sets the preview background and resets the palette to this colour at its mid progress, then
     * sets the saturation colour to the same value. The null checks make it a no-op before the
     * views are bound.
     */
    private void deliverColorSeleciton(int color){
        if(mPreview != null && mPalette != null){
            mPreview.setBackgroundColor(color);
            mPalette.setPalette(color, color, PatternPalette.DEFAULT_PROGRERSS_MID_VALUE);
            mPalette.setSaturValue(color);
        }
    }

    /**
     * Returns -1 when mScrollIndex is outside 0 to 10. The index must lie within the chosen table,
     * or an ArrayIndexOutOfBoundsException is thrown.
     */
    private int getCurColorFromTable(int index){
        int color = -1;
        if(mScrollIndex == 0){
            color = PatternConst.PATTERN_DEFAULT_COLOR_RGB[index];
        }else if(mScrollIndex == 1){
            color = PatternConst.PATTERN_TABLE_01[index];
        }else if(mScrollIndex == 2){
            color = PatternConst.PATTERN_TABLE_02[index];
        }else if(mScrollIndex == 3){
            color = PatternConst.PATTERN_TABLE_03[index];
        }else if(mScrollIndex == 4){
            color = PatternConst.PATTERN_TABLE_04[index];
        }else if(mScrollIndex == 5){
            color = PatternConst.PATTERN_TABLE_05[index];
        }else if(mScrollIndex == 6){
            color = PatternConst.PATTERN_TABLE_06[index];
        }else if(mScrollIndex == 7){
            color = PatternConst.PATTERN_TABLE_07[index];
        }else if(mScrollIndex == 8){
            color = PatternConst.PATTERN_TABLE_08[index];
        }else if(mScrollIndex == 9){
            color = PatternConst.PATTERN_TABLE_09[index];
        }else if(mScrollIndex == 10){
            color = PatternConst.PATTERN_TABLE_10[index];
        }
        return color;
    }

    private void unSeletAllDefColTable(){
        for(int i=0; i<mDefColorSelet.length; i++){
            mDefColorSelet[i].setSelected(false);
        }
    }

    private void savePatternImage(long id){

        int resId = PatternConst.PATTERN_SCROLL_RES_IDS[mScroll.getItemIndex()];

        String path = PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB + "/" + PatternConst.PATTERN_FILE_PREFIX_THUMB + id + PatternConst.PATTERN_FILE_EXTENSION;
        int width = PatternConst.PATTERN_THUMB_WIDTH;
        int height =PatternConst.PATTERN_THUMB_HEIGHT;

        // Thumbnail: a fixed-size bitmap filled with the palette's saturation colour, with the
        // preview drawn over it.
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        canvas.drawColor(mPalette.getSaturValue());
        if(src != null){
            mPreview.captureCurrent(canvas);
        }
        PatternUtil.compressBitmap(src, path, Bitmap.CompressFormat.JPEG);

        path = PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE + "/" + PatternConst.PATTERN_FILE_PREFIX_IMAGE + id + PatternConst.PATTERN_FILE_EXTENSION;

        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity)mContext;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int dstW = Math.max(dm.widthPixels, dm.heightPixels);
        int dstH = Math.min(dm.widthPixels, dm.heightPixels);
        int dstW2 = Math.min(dstW, dstH);
        int dstH2 = Math.max(dstW, dstH);
        int maxSize = Math.min(dstW2, dstH2);
        maxSize = 2 * maxSize;
        int minSize = Math.max(dstW2, dstH2);

        // Full image: one tile at the preview's pattern size on the same background colour.
        Drawable unit = mPreview.getDrawable();
        int unit_w = (int) mPreview.getPatternWidth();
        int unit_h = (int) mPreview.getPatternHeight();

        // Pattern width and height must be positive, because createBitmap rejects zero or negative
        // sizes.
        Bitmap src2 = Bitmap.createBitmap(unit_w, unit_h, Bitmap.Config.ARGB_8888);

        Canvas canvas2 = new Canvas(src2);
        canvas2.drawColor(mPalette.getSaturValue());

        if(unit != null){
            unit.draw(canvas2);
        }
        PatternUtil.compressBitmap(src2, path, Bitmap.CompressFormat.JPEG);

        // Frees the pixel memory only after both files have been compressed; the bitmaps cannot be
        // used after this.
        src2.recycle();
        if(src != null){
            src.recycle();
        }
    }

    @Override
    public void onPaletteColorChanged(int color) {
        // A palette pick no longer matches a preset cell, so all cells are deselected.
        unSeletAllDefColTable();

        mPreview.setBackgroundColor(color);

        if(mBaseScroll != null){
            // keep the outer scroll view from stealing palette drags
            mBaseScroll.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The scale slider shows only for index 1 and above; index 0 or below hides it.
     */
    private void checkSliderViewVis(int scroll_index){
        if(mSliderbarView != null){
            if(scroll_index <= 0){
                mSliderbarView.setVisibility(View.GONE);
            }
            else{
                mSliderbarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setColorVaules(int scroll_index){
        if(mPreview != null && mPalette != null){
            mPreview.setPatternResId(PatternConst.PATTERN_SCROLL_RES_IDS[scroll_index]);

            // Index n reads preset colour n-1; for example, index 3 reads element 2. Index 0, or
            // an index past the end of the array, keeps the current colour.
            if(scroll_index != 0 && scroll_index-1 < PatternConst.PATTERN_DEFTHUMB_DEF_COLOR_RGB.length){
                final int selectedColor = PatternConst.PATTERN_DEFTHUMB_DEF_COLOR_RGB[scroll_index-1];
                mPreview.setBackgroundColor(selectedColor);
                mPalette.setSaturValue(selectedColor);
            }

            changeColorTableBackground(scroll_index);
        }
    }

    private int getColorValue(){
        return 0;
    }

    private Bitmap getPickerBackground(int index){
        Paint paint = new Paint();
        Rect rect = new Rect();
        int canvas_w = 972;
        int canvs_height = 105;
        int unit_size = 105;
        Bitmap ret = Bitmap.createBitmap(canvas_w, canvs_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);

        paint.setColor(Color.RED);
        canvas.drawRect(rect, paint);
        canvas.translate(unit_size, 0);

        return ret;
    }

    /**
     * Indexes outside 0 to 10 leave the background unchanged, but the selection is still cleared
     * below.
     */
    private void changeColorTableBackground(int scroll_index){
        if(mColorSelTable != null){
            if(scroll_index == 0){
                mColorSelTable.setBackgroundResource(R.drawable.v_note_color_picker_bg);
            }else if(scroll_index == 1){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_01_bg);
            }else if(scroll_index == 2){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_02_bg);
            }else if(scroll_index == 3){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_03_bg);
            }else if(scroll_index == 4){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_04_bg);
            }else if(scroll_index == 5){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_05_bg);
            }else if(scroll_index == 6){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_06_bg);
            }else if(scroll_index == 7){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_07_bg);
            }else if(scroll_index == 8){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_08_bg);
            }else if(scroll_index == 9){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_09_bg);
            }else if(scroll_index == 10){
                mColorSelTable.setBackgroundResource(R.drawable.color_picker_10_bg);
            }

            unSeletAllDefColTable();
        }
    }

    @Override
    public void onScrollItemClick(int position) {
        // setColorVaules uses the passed position, so updating mScrollIndex last is safe. After
        // the update, later table taps read the new tile's table.
        setColorVaules(position);

        checkSliderViewVis(position);

        // Resets the scale to 1.0 for the new tile. The listener runs only if the progress
        // actually changes.
        mVerticalSeekBar.setProgress(SCALE_LEVEL_DEFAULT);
        mScrollIndex = position;
    }
}
