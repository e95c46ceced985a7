package com.galravo.enjoystudy;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServer;

/** The README's start: brings up the stand-in server on loopback, then runs the app under Robolectric (AppHost). */
public class AppRunner {
	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StubServer server = StubServer.start(Integer.getInteger("stubserver.port", 18080));
		Result result = new JUnitCore().run(AppHost.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
