/*
 * Checks that ServerFacade.store turns a 404 reply from TestServer into an HttpException whose
 * message starts with the status.
 */
package uk.co.beldanor.lib.networking;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.http.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.beldanor.lib.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ServerFacadeTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void anUnknownPathIsAnHttpException() throws Exception {
		try {
			// No such operation exists, so the server answers 404; fail() runs only if store
			// returns normally.
			ServerFacade.store(ServerFacade.StoreMethod.GET, "private/mobileapp/nosuchpath", null);
			fail();
		} catch (HttpException e) {
			assertTrue(e.getMessage().startsWith("HTTP 404"));
		}
	}
}
