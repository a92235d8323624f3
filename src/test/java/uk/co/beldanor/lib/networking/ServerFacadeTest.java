package uk.co.beldanor.lib.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.apache.http.HttpException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import uk.co.beldanor.lib.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ServerFacadeTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private static HashMap<String, String> params(String... pairs) {
		HashMap<String, String> params = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	@Test
	public void postsAndGetsParamsAndReadsTheReply() throws Exception {
		JSONObject found = new JSONObject(ServerFacade.store(ServerFacade.StoreMethod.POST,
				"private/mobileapp/findv1", params("findPickup", "market square")));
		assertTrue(APIURL.isResponseSuccessful(found));
		assertEquals("Market Square, London SE1 9AA", found.getJSONArray("findAddresses").getJSONObject(0).getString("description"));

		JSONObject zone = ServerFacade.requestJson(ServerFacade.StoreMethod.GET, "private/mobileapp/zoneinfov1",
				params("latitude", "51.5074", "longitude", "-0.1278"));
		assertEquals(6, zone.getInt("waitTime"));
	}

	@Test
	public void failedRepliesAndNoNetwork() throws Exception {
		JSONObject none = ServerFacade.requestJson(APIURL.getUrl("private/mobileapp/findv1"), params("findPickup", "nowhere at all"));
		assertFalse(APIURL.isResponseSuccessful(none));
		assertFalse(APIURL.isResponseSuccessful(null));
		try {
			ServerFacade.store(ServerFacade.StoreMethod.GET, "private/mobileapp/nosuchpath", null);
			fail();
		} catch (HttpException e) {
			assertTrue(e.getMessage().startsWith("HTTP 404"));
		}
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(ServerFacade.isOnline(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(ServerFacade.isOnline(app));
	}
}
