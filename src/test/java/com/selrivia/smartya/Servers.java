/*
 * A JUnit rule that starts the backend, load and pay servers before each test and stops them after
 * it. The load and pay servers receive the backend when built, so the backend starts first and
 * stops last.
 */
package com.selrivia.smartya;

import com.brivofen.server.LoadServer;
import com.brivofen.server.PayServer;
import com.selrivia.smartya.server.BackendServer;

import org.junit.rules.ExternalResource;

/** Starts the replacement servers of stubs/server on the ports that the app's settings name, and stops them after. */
public class Servers extends ExternalResource {

	public final BackendServer backend = new BackendServer();
	public final LoadServer load = new LoadServer(backend);
	public final PayServer pay = new PayServer(backend);

	@Override
	protected void before() throws Throwable {
		backend.start();
		load.start();
		pay.start();
	}

	@Override
	protected void after() {
		// Stopped in reverse order, so the backend stays up until the servers built on it have
		// stopped.
		pay.stop();
		load.stop();
		backend.stop();
	}
}
