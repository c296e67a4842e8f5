/*
 * Shows the shared thumbnail grid in check mode so the user can choose custom patterns to delete.
 * On creation it switches the shared adapter into check mode, builds a custom action bar with a
 * select-all or deselect-all drop-down, and binds the grid to the adapter. Each tap flips one
 * item's checked flag in PatternConst, then refreshes the grid, the title count and the delete
 * button. Deleting sends a broadcast and closes the activity, leaving the checked flags in the
 * shared list. onDestroy turns check mode back off for the other screens that share the adapter.
 */
package com.almero.app.displaypicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;

public class PatternDelete extends Activity	{
	
	private CustomMenu.DropDownMenu mSelectionMenu;
	private Button mBtnLeft;
	private Button mBtnRight;	
	private View mCustomView;
	private GridView mThumbView;
	private MenuItem actionItem;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The adapter must already be assigned in PatternConst before this activity starts.
		PatternConst.mPatternAdapter.setCheckMode(true);
		PatternConst.mPatternAdapter.notifyDataSetChanged();	
		// requestFeature has to come before setContentView, which is called further down.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		final ActionBar bar = getActionBar();           
        final LayoutInflater inflater = getLayoutInflater();  	
		mCustomView = inflater.inflate(R.layout.action_bar_display_options_custom, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	CustomMenu customMenu = new CustomMenu(this);
    	mSelectionMenu = customMenu.addDropDownMenu((Button) mCustomView.findViewById(R.id.selection_menu), R.menu.selection);
    	
        // getIdentifier returns 0 when the platform has no drawable with this name, and in that
        // case the button keeps its layout background.
        int drawable_id = Resources.getSystem().getIdentifier("pt_spinner_ab_holo_light", "drawable", "android");
    	if(drawable_id != 0) {
    		View view = mCustomView.findViewById(R.id.selection_menu);
        	view.setBackgroundResource(drawable_id);
    	}
    	
        // Whichever item is tapped, it flips between select-all and deselect-all based on the
        // current mode, then refreshes the grid, the button and the title.
        customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	if(PatternConst.inSelectAllMode()) {
					PatternConst.deselectAll();					
				} else {
					PatternConst.selectAll();					
				}            	
				PatternConst.mPatternAdapter.notifyDataSetChanged();
				checkDeleteBtnVis();
				updateSelectionMenu();				
                return false;
            }
        });
                
        updateSelectionMenu();
        
        View backX = mCustomView.findViewById(R.id.actionbar_x_inner_button);
        backX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                buttonCancel();
            }
        });

		// DISPLAY_SHOW_CUSTOM on its own replaces the whole default title area with the custom
		// view.
		bar.setCustomView(mCustomView, layout);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		setContentView(R.layout.pattern_delete);
		
		mBtnLeft = (Button) findViewById(R.id.confirm_button_left);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				buttonCancel();
			}
		});                			

		mBtnRight = (Button) findViewById(R.id.confirm_button_right);
		mBtnRight.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				buttonDelete();	
			}
		});
        initViews();
		checkDeleteBtnVis();
	}

	private void buttonCancel()
	{
    	finish();
    }
	
	/**
	 * The activity deletes nothing itself: it broadcasts the action and finishes, while the
	 * checked flags remain in PatternConst.mItemList.
	 */
	private void buttonDelete()
	{
		Intent intent = new Intent(PatternConst.ACTION_PATTERN_DELETE_THUMB_EDIT);
		PatternDelete.this.mContext.sendBroadcast(intent);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The action item is created hidden and is never shown by this class;
		// onOptionsItemSelected consumes every selection without acting on it.
		actionItem = menu.add(getString(R.string.menu_delete));
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		actionItem.setIcon(R.drawable.actionbar_icon_delete_w);
		actionItem.setVisible(false);
		// This relies on mBtnRight, which onCreate has already assigned.
		checkDeleteBtnVis();
		return true;
	}
	
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}	
		
	@Override
	protected void onDestroy()
	{
		super.onDestroy();			
		// This undoes the check mode set in onCreate, so the shared grid goes back to normal for
		// its other users.
		PatternConst.mPatternAdapter.setCheckMode(false);
		PatternConst.mPatternAdapter.notifyDataSetChanged();		
	}	
		
	public void setTitle(String title) {
		mSelectionMenu.setTitle(title);
	}
	
	/**
	 * The plural form is chosen by count; for example, with 3 checked, the quantity string for 3
	 * is picked and then formatted with 3. The select-all item's check and title then follow
	 * inSelectAllMode.
	 */
	public void updateSelectionMenu()
	{
    	int checkCount = PatternConst.getCheckedCount();
        String format = getResources().getQuantityString(R.plurals.number_of_items_selected, checkCount);
        setTitle(String.format(format, checkCount));
        MenuItem all = mSelectionMenu.findItem(R.id.action_select_all);
        if (all != null){
            all.setChecked(false);
            all.setTitle(R.string.select_all);
            if (PatternConst.inSelectAllMode()){
                all.setChecked(true);
                all.setTitle(R.string.deselect_all);
            } else {
                all.setChecked(false);
                all.setTitle(R.string.select_all);
            }
        }
    }
		
	/**
	 * Deleting is enabled only when at least one user item is checked.
	 */
	private void checkDeleteBtnVis() {				
		if(PatternConst.getCheckedCount() > 0) {
			mBtnRight.setEnabled(true);
		} else {
			mBtnRight.setEnabled(false);
		}		
	}
		
	private void initViews() {
        mThumbView = (GridView) findViewById(R.id.thumb_view);
        mThumbView.setAdapter(PatternConst.mPatternAdapter);            
        mThumbView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	int index = position;                	
                // In check mode the grid skips the 9 default patterns
                if (PatternConst.mPatternAdapter.isCheckMode()) {
                    index = position + PatternConst.PATTERN_IMAGE_DEFAULT_COUNT;
                }

                // The bounds check drops taps that would map past the end of the list.
                if (PatternConst.mItemList != null
                        && index < PatternConst.mItemList.size()) {
                    if (PatternConst.mPatternAdapter.isCheckMode()) {
                        PatternSupport.ItemInfo info = PatternConst.mItemList.get(index);
                        PatternConst.setChecked(index, !info.checked);
                        // Invalidating forces every cell to rebind, so the toggled check mark is
                        // redrawn.
                        PatternConst.mPatternAdapter.notifyDataSetInvalidated();
                        updateSelectionMenu();
                        checkDeleteBtnVis();
                    }  
                }
            }
        });
    }
}
