/*
 * Drives the app under Robolectric the way a user would. It picks the activity, sets the location
 * fix and geocoder answers, starts the activity, then works through the -Dclick steps, advancing
 * the main looper after each. When a step starts another activity, that one is built from the
 * started Intent and the later steps act on it. At the end it prints the visible views, any
 * showing dialog, the map's camera and markers, the latest toast and any started intent left over,
 * then draws the window and dialog into a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.lib.TestGeocoder;

/**
 * Starts an activity as Android would (-Dactivity=class name; the manifest's launcher when not
 * given), lets it run for -Dwait seconds, taps the views named in -Dclick (their text or id name,
 * comma separated, with -Dwait seconds after each), prints what the screen shows and saves a
 * screenshot to -Dscreenshot (target/screen.png). Not a test: run it with -Dtest=Launcher.
 * A -Dclick step "name=text" types text into a view, "ENTER" presses Enter in it, "name>dx:dy"
 * drags a map (its camera follows the finger); a screen the app starts takes over. -Dfix=lat,lng
 * is the device's last known location, -Daddress=street;town;postcode what its geocoder finds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestGeocoder.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		if (name.isEmpty()) {
			// Without -Dactivity, it asks for this package's activities that answer MAIN/LAUNCHER
			// and takes the first. An app with none throws IndexOutOfBoundsException.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
			name = info.activityInfo.name;
		}
		// -Dfix must split into exactly two numbers, such as "1.5,2.5". Anything else, including
		// the empty default, leaves no last known location.
		String[] fix = System.getProperty("fix", "").split(",");
		if (fix.length == 2) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(fix[0]));
			location.setLongitude(Double.parseDouble(fix[1]));
			// The fix is registered under GPS_PROVIDER only.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		}
		TestGeocoder.answer(System.getProperty("address", "").split(";"));
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and visible, so it is laid out
		// before the first wait.
		Activity activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
		int wait = Integer.getInteger("wait", 3);
		run(wait);
		// The view last typed into. An ENTER step sends its key events here, so it must come after
		// a "name=text" step.
		View typed = null;
		// Steps are split on commas only, so typed text cannot contain a comma. The empty default
		// gives one empty step, which is skipped.
		for (String label : System.getProperty("click", "").split(",")) {
			if (label.isEmpty()) {
				continue;
			} else if (label.contains("=")) {
				typed = find(activity, label.substring(0, label.indexOf('=')));
				typed.requestFocus();
				((TextView) typed).setText(label.substring(label.indexOf('=') + 1));
				System.out.println("type " + label);
			} else if (label.equals("ENTER")) {
				typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
				System.out.println("press Enter");
			} else if (label.contains(">")) {
				// For example, "map>100:0" is a finger moving 100 pixels right, which brings the
				// camera to the spot that was 100 pixels left of the centre.
				drag(activity, label.substring(0, label.indexOf('>')), label.substring(label.indexOf(">") + 1).split(":"));
				System.out.println("drag " + label);
			} else {
				View view = find(activity, label);
				System.out.println("click " + label + ": " + (view != null && click(view)));
			}
			run(wait);
			// Only the next started intent with an explicit component is followed. The new
			// activity replaces the old one for every later step and for the final printout.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("started: " + started.toUri(0));
				type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, started).setup().get();
				name = type.getName();
				run(wait);
			}
		}
		System.out.println("== " + name + " (title: " + activity.getTitle() + ")");
		print(activity.getWindow().getDecorView(), "");
		// A showing dialog lives in its own window, so it is printed and drawn separately from the
		// activity's views.
		View dialog = dialogView();
		if (dialog != null) {
			System.out.println("dialog:");
			print(dialog, " ");
		}
		GoogleMap map = map(activity);
		if (map != null) {
			// The map stand-in draws nothing: its camera and markers are printed instead.
			java.lang.reflect.Field markers = GoogleMap.class.getDeclaredField("markers");
			markers.setAccessible(true);
			System.out.println("map: camera " + map.getCameraPosition().target.latitude + "," + map.getCameraPosition().target.longitude);
			for (Marker marker : (List<Marker>) markers.get(map)) {
				System.out.println(" marker " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Reports an intent the step loop did not consume, such as one started during the first
		// wait when there were no click steps.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("started: " + next.toUri(0));
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			// Centres the dialog over the screen before drawing it on top.
			canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		String file = System.getProperty("screenshot", "target/screen.png");
		// The target directory must already exist; otherwise FileOutputStream throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static void run(int seconds) throws InterruptedException {
		// Each 100 ms slice sleeps in real time and also moves the looper clock forward 100 ms.
		// Other threads get wall time to finish while delayed main-thread tasks fall due. For
		// example, 3 seconds make 30 slices.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	/** Taps the view; a view in a list's row taps the row. */
	private static boolean click(View view) {
		// Walks up from the view, and the first ancestor whose parent is an AdapterView is treated
		// as the row. The list's item listener then fires as it would for a real tap on that row.
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				return list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
		return view.performClick();
	}

	private static View dialogView() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/** The view named label in the open dialog, else on the screen. */
	private static View find(Activity activity, String label) {
		// The open dialog is searched first, so a name present both there and on the screen picks
		// the dialog's view.
		View view = dialogView() == null ? null : find(dialogView(), label);
		return view != null ? view : find(activity.getWindow().getDecorView(), label);
	}

	private static GoogleMap map(Activity activity) {
		int id = activity.getResources().getIdentifier("map", "id", activity.getPackageName());
		// Only a FragmentActivity with a SupportMapFragment under the resource id map has a map.
		// Without that id, getIdentifier gives 0 and no fragment is found.
		Object fragment = activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id) : null;
		return fragment instanceof SupportMapFragment ? ((SupportMapFragment) fragment).getMap() : null;
	}

	/** A finger put on the map, moving its camera by dx, dy pixels, and lifted. */
	private static void drag(Activity activity, String label, String[] d) {
		View view = find(activity, label);
		GoogleMap map = map(activity);
		Point point = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		point.offset(-Integer.parseInt(d[0]), -Integer.parseInt(d[1]));
		// The camera is moved directly; the touch events only give the view a finger down and up.
		map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(point)));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
	}

	private static String idName(View view) {
		try {
			// A view without an id, or whose id has no resource entry, gets an empty name, so it
			// can be found only by its text.
			return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private static View find(View view, String label) {
		// A depth-first search that returns the first match in child order. A TextView matches by
		// its whole text; any view matches by its id name.
		if (label.equals(idName(view)) || view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The screenshot is drawn at drawing time 0, which would show an ended animation that is
		// still attached at its first frame; a device shows it finished.
		if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
			view.clearAnimation();
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + idName(view) + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Prints the drawable's resource entry name when Robolectric recorded which resource
			// it came from. A drawable built in code gives 0 and an empty name.
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println(indent + idName(view) + " image " + (res > 0 ? view.getResources().getResourceEntryName(res) : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
