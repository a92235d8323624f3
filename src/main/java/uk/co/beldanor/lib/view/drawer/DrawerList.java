package uk.co.beldanor.lib.view.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The navigation drawer's list.
 */
public class DrawerList extends ListView {

	public DrawerList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
