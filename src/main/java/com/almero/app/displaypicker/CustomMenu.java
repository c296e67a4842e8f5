/*
 * Lets a screen turn buttons into drop-down menus that share one item listener. A CustomMenu holds
 * the context and the listener, and each DropDownMenu it creates inflates a menu resource into its
 * own PopupMenu anchored on the button. The DropDownMenu opens that popup on a button click and
 * hands every item click back to the CustomMenu's listener.
 */
package com.almero.app.displaypicker;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

/**
 * Turns buttons into drop-down menus: a click on the button shows its menu in a PopupMenu
 * anchored on it, and item clicks of every menu go to the one listener set here.
 */
public class CustomMenu {
	private Context mContext;
	private PopupMenu.OnMenuItemClickListener mListener;

	public CustomMenu(Context context) {
		mContext = context;
	}

	public DropDownMenu addDropDownMenu(Button button, int menuId) {
		return new DropDownMenu(button, menuId);
	}

	/**
	 * May be set after the menus are added; a click reaches whichever listener is set then.
	 */
	public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
		mListener = listener;
	}

	public class DropDownMenu {
		private Button mButton;
		private PopupMenu mPopupMenu;
		private Menu mMenu;

		DropDownMenu(Button button, int menuId) {
			mButton = button;
			mPopupMenu = new PopupMenu(mContext, mButton);
			mMenu = mPopupMenu.getMenu();
			mPopupMenu.getMenuInflater().inflate(menuId, mMenu);
			mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The listener is read at click time, not copied at construction. With no
					// listener set, the click counts as unhandled (false).
					return (mListener != null) && mListener.onMenuItemClick(item);
				}
			});
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupMenu.show();
				}
			});
		}

		public MenuItem findItem(int id) {
			return mMenu.findItem(id);
		}

		public void setTitle(CharSequence title) {
			// Changes only the button's text; the popup's items stay as they were inflated.
			mButton.setText(title);
		}
	}
}
