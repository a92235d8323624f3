package uk.co.beldanor.lib.activities.patterns;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's screens: a Sherlock activity with the action bar.
 */
public class AmberActivity extends SherlockFragmentActivity {
}
