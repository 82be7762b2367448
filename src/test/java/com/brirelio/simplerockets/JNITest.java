/*
 * Checks the helpers JNI offers the engine: web requests, new UUIDs, opening a website, sending
 * email, quitting, and error dialogs shown from another thread. Web requests finish on their own
 * threads, so their results are polled from the engine log by AwaitEngineCall. The other results
 * are read from the activities and dialogs that Robolectric's shadows record.
 */
package com.brirelio.simplerockets;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JNITest
{
	private MainActivity _activity;
	
	@Before
	public void Start() {
		_activity = Device.Start(new Intent(Intent.ACTION_MAIN)).get();
	}
	
	private static String ErrorShown() {
		// Running the main looper's queued work first lets a dialog posted from another thread
		// appear before its message is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
	
	/**
	 * Waits up to ten seconds for the engine to get a call that starts with the prefix.
	 */
	private static String AwaitEngineCall(String prefix) throws Exception {
		// A hundred tries with 100 ms sleeps give the ten seconds. The whole log is scanned on
		// each try, so a matching call that arrived earlier also counts.
		for (int tries = 0; tries < 100; tries++) {
			for (String call : Device.EngineLog()) {
				if (call.startsWith(prefix)) {
					return call;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("The engine got no " + prefix);
	}
	
	@Test
	public void WebRequestCompletesWithBodyAndStatusOrFails() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress, and a
		// backlog of 0 leaves the queue length to the system.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hello", exchange -> {
			// The content length of 5 matches "hello", which the engine then receives as "5 bytes:
			// hello".
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("hello".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			JNI.StartRequest(7, "WebRequest", url + "/hello");
			// No context handles /missing, so the server answers 404. WebRequest reads that body
			// from the error stream and still reports RequestComplete, not RequestFail.
			JNI.StartRequest(8, "WebRequest", url + "/missing");
			assertEquals("RequestComplete(7, 5 bytes: hello, 200)", AwaitEngineCall("RequestComplete(7,"));
			assertTrue(AwaitEngineCall("RequestComplete(8,").endsWith(", 404)"));
		} finally {
			server.stop(0);
		}
		// Once the server is stopped, nothing listens on the port, so opening the connection
		// throws and the engine gets RequestFail with the exception's text.
		JNI.StartRequest(9, "WebRequest", url + "/hello");
		assertTrue(AwaitEngineCall("RequestFail(9,").contains("Connection refused"));
	}
	
	@Test
	public void EngineHelpers() {
		String uuid = JNI.NewUUID();
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertNotEquals(uuid, JNI.NewUUID());
		
		JNI.OpenWebsite("http://example.com/");
		Intent website = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals(Uri.parse("http://example.com/"), website.getData());
		
		JNI.SendEmail("pilot@example.com", "Pilot", "Hi", "Fly");
		Intent email = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:pilot@example.com?subject=Hi&body=Fly", email.getDataString());
		
		// checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
		// second email finds no app and the test expects that message in a dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		JNI.SendEmail("pilot@example.com", "Pilot", "Hi", "Fly");
		assertEquals("No email apps were found.", ErrorShown());
		
		JNI.QuitApp();
		assertTrue(_activity.isFinishing());
	}
	
	@Test
	public void ShowErrorFromAnotherThreadWithKillAppClosesTheAppOnOk() throws Exception {
		// ShowError is called off the main thread, as an engine thread would call it; the dialog
		// is only read after the main looper has run.
		Thread engine = new Thread(() -> MainActivity.ShowError("Engine failed", true));
		engine.start();
		engine.join();
		assertEquals("Engine failed", ErrorShown());
		// With the kill flag set, pressing OK finishes the activity once the click's follow-up
		// work has run on the looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(_activity.isFinishing());
	}
}
