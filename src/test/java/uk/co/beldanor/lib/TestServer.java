/*
 * Runs the stub server on port 8080 at most once per class loader, and treats a port that is
 * already bound as a server that is already running.
 */
package uk.co.beldanor.lib;

import java.net.BindException;

/**
 * Starts the taxi server stand-in (stubs/server) on the address the app's settings name, once.
 */
public class TestServer {

	private static boolean sStarted;

	public static synchronized void start() throws Exception {
		if (!sStarted) {
			try {
				server.TaxiServer.main(new String[] { "8080", "stubs/server/data.txt" });
			} catch (BindException alreadyRunning) {
				// another test sandbox started it
			}
			sStarted = true;
		}
	}
}
