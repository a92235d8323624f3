/*
 * Keeps an ActionBarSherlock action bar and a support DrawerLayout in step for one activity. The
 * constructor finds the drawer list by the id left_drawer, takes its parent as the DrawerLayout,
 * installs a custom action bar view whose toggle button, toggle area and badge all open or close
 * the drawer, and starts in drawer mode. The mode field then decides where titles go: into the
 * custom view's ab_title text in drawer mode, or into the standard action bar title in
 * back-navigation mode.
 */
package uk.co.beldanor.lib.view.drawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.utils.UiUtils;

/**
 *
 * Helper to easen the work with the drawers
 * 
 */
public class DrawerHelper {

	/**
	 * Enum for toggling between navigate back and drawer mode
	 * 
	 * 
	 */
	enum AmberDrawerActionBarHelperMode {
		DRAWER, NAVIGATE_BACK;
	}

	private final Activity mActivity;
	private final ActionBar mActionBar;
	private final DrawerList mDrawerList;
	private final DrawerLayout mDrawerLayout;

	/**
	 * Changed only by setBackNavigateMode and setDrawerMode, which skip their action bar calls
	 * when the mode already matches.
	 */
	private AmberDrawerActionBarHelperMode mMode;

	public DrawerHelper(Activity pActivity, ActionBar pActionBar) {
		mActivity = pActivity;
		mActionBar = pActionBar;

		mDrawerList = (DrawerList) mActivity
				.findViewById(R.id.left_drawer);
		// Fails fast when the activity's layout has no view with id left_drawer, since every later
		// call depends on it.
		if (mDrawerList == null) {
			throw new IllegalStateException(
					DrawerHelper.class.getSimpleName()
							+ " should only be instantiated for the activities that have "
							+ DrawerList.class.getName()
							+ " in their layout with id set to left_drawer.");
		}
		// The drawer list must sit directly inside the DrawerLayout, or this cast throws
		// ClassCastException.
		mDrawerLayout = (DrawerLayout) mDrawerList.getParent();

		// One listener instance is shared by all three click targets, as each does the same thing.
		final ClickToToggleDrawerListener listenerToToggle = new ClickToToggleDrawerListener();

		// Passing only DISPLAY_SHOW_CUSTOM replaces every other display option, so home, up and
		// the standard title are hidden.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.lt_custom_abs);
		mActionBar.getCustomView().findViewById(R.id.btn_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.ly_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.btn_badge).setOnClickListener(listenerToToggle);
		
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);

		mMode = AmberDrawerActionBarHelperMode.DRAWER;
	}
	
	public void setDrawerToggleListener(DrawerLayout.SimpleDrawerListener pListener) {
		// DrawerLayout holds a single listener here, so this replaces any listener set before.
		mDrawerLayout.setDrawerListener(pListener);
	}

	public void toggle() {
		// The drawer's own layout gravity picks the edge, so toggling works for a left or right
		// drawer without a fixed value.
		int drawerGravity = ((DrawerLayout.LayoutParams) mDrawerList.getLayoutParams()).gravity;
		// isDrawerVisible is also true while the drawer is partly open, so a tap during a slide
		// closes it.
		if (mDrawerLayout.isDrawerVisible(drawerGravity)) {
			mDrawerLayout.closeDrawer(drawerGravity);
		} else {
			mDrawerLayout.openDrawer(drawerGravity);
		}
	}

	public void setIcon(int pResId) {
		switch (mMode) {

		case DRAWER:
			mActionBar.setIcon(pResId);
			break;
		case NAVIGATE_BACK:
			mActionBar.setIcon(pResId);
			break;
		default:
			break;
		}
	}

	public void setTitle(int pResId) {
		// Drawer mode writes into the custom view, because the standard title is hidden there;
		// back mode shows the standard title.
		switch (mMode) {

		case DRAWER:
			UiUtils.setText(mActionBar.getCustomView(), R.id.ab_title, pResId);
			
			break;
		case NAVIGATE_BACK:
			mActionBar.setTitle(pResId);

			break;
		default:
			break;
		}
	}

	public void setTitle(String pTitle) {
		switch (mMode) {

		case DRAWER:
			UiUtils.setText(mActionBar.getCustomView(), R.id.ab_title, pTitle);
			break;
		case NAVIGATE_BACK:
			mActionBar.setTitle(pTitle);

			break;
		default:
			break;
		}
	}
	
	public void setTitleWithIcon(int pStringId) {
		final ClickToToggleDrawerListener listenerToToggle = new ClickToToggleDrawerListener();
		
		// Swapping the custom layout brings new views without listeners, so the three click
		// targets are wired again; the new layout must contain all three ids, or findViewById
		// returns null and the call throws.
		mActionBar.setCustomView(R.layout.lt_custom_abs_right);
		mActionBar.getCustomView().findViewById(R.id.btn_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.ly_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.btn_badge).setOnClickListener(listenerToToggle);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		
		
		switch (mMode) {
		case DRAWER:
			UiUtils.setText(mActionBar.getCustomView(), R.id.ab_title, pStringId);
			break;
		case NAVIGATE_BACK:
			mActionBar.setTitle(pStringId);

			break;
		default:
			break;
		}
	}
	
	public void setTitleFeedback(int pStringId) {
		final ClickToToggleDrawerListener listenerToToggle = new ClickToToggleDrawerListener();
		
		// Same rewiring as setTitleWithIcon, on the feedback layout.
		mActionBar.setCustomView(R.layout.lt_custom_abs_feedback);
		mActionBar.getCustomView().findViewById(R.id.btn_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.ly_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.btn_badge).setOnClickListener(listenerToToggle);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		
		
		switch (mMode) {
		case DRAWER:
			UiUtils.setText(mActionBar.getCustomView(), R.id.ab_title, pStringId);
			break;
		case NAVIGATE_BACK:
			mActionBar.setTitle(pStringId);

			break;
		default:
			break;
		}
	}	
		
	public void setTitleAddCard(int pStringId) {
		final ClickToToggleDrawerListener listenerToToggle = new ClickToToggleDrawerListener();
		
		// Same rewiring as setTitleWithIcon, on the add-card layout.
		mActionBar.setCustomView(R.layout.lt_custom_abs_add_card);
		mActionBar.getCustomView().findViewById(R.id.btn_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.ly_toggle_drawer)
				.setOnClickListener(listenerToToggle);
		mActionBar.getCustomView().findViewById(R.id.btn_badge).setOnClickListener(listenerToToggle);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		
		
		switch (mMode) {
		case DRAWER:
			UiUtils.setText(mActionBar.getCustomView(), R.id.ab_title, pStringId);
			break;
		case NAVIGATE_BACK:
			mActionBar.setTitle(pStringId);

			break;
		default:
			break;
		}
	}

	/**
	 * An inner class, so it can reach the enclosing helper's toggle.
	 */
	private class ClickToToggleDrawerListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DrawerHelper.this.toggle();
		}
	}

	public void setBackNavigateMode() {
		if (mMode != AmberDrawerActionBarHelperMode.NAVIGATE_BACK) {
			// This option set leaves out DISPLAY_SHOW_CUSTOM, so the custom view and its toggle
			// controls are hidden.
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE);
			
			mMode = AmberDrawerActionBarHelperMode.NAVIGATE_BACK;
		}
	}

	public void setDrawerMode() {
		if (mMode != AmberDrawerActionBarHelperMode.DRAWER) {
			mActionBar.setDisplayHomeAsUpEnabled(false);
			// Restores the constructor's options; whichever custom layout was set last comes back,
			// not necessarily lt_custom_abs.
			mActionBar
					.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mMode = AmberDrawerActionBarHelperMode.DRAWER;
		}
	}
}
