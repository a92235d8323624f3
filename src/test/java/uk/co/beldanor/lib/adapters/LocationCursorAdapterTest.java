package uk.co.beldanor.lib.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.DataBaseHelper;
import uk.co.beldanor.lib.db.LocationDetails;

@RunWith(RobolectricTestRunner.class)
public class LocationCursorAdapterTest {

	private static long save(String description) {
		LocationDetails place = new LocationDetails();
		place.description = description;
		AmberDataHelper.addOrUpdateLocation(place);
		return place._id;
	}

	@Test
	public void rowsShowTitleAndRestOfAddressAndOnlySelectedOnesAsSelected() {
		save("Park Lane, London W1K 1AA");
		long station = save("Central Railway Station, Station Road, London N1 9AL");
		Set<Long> selected = new HashSet<>();
		selected.add(station);
		LocationCursorAdapter adapter = new LocationCursorAdapter(RuntimeEnvironment.getApplication(),
				DataBaseHelper.getDB().query("location", null, null, null, null, null, "_id"), true, selected);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		View park = adapter.getView(0, null, parent);
		assertEquals("Park Lane", ((TextView) park.findViewById(R.id.text1)).getText().toString());
		assertEquals("London W1K 1AA", ((TextView) park.findViewById(R.id.text2)).getText().toString());
		assertEquals(R.drawable.bg_list_item, shadowOf(park.getBackground()).getCreatedFromResId());
		View row = adapter.getView(1, null, parent);
		assertEquals("Station Road, London N1 9AL", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		assertEquals(R.drawable.lv_item_selected, shadowOf(row.getBackground()).getCreatedFromResId());

		selected.clear();
		assertEquals(R.drawable.bg_list_item, shadowOf(adapter.getView(1, row, parent).getBackground()).getCreatedFromResId());
	}
}
