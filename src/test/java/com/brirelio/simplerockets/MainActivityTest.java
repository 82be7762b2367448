/*
 * Covers MainActivity's start: copying assets into the external files folder or, failing that,
 * internal storage, and the Initialize arguments for plain, link and file starts. It also covers
 * the fatal-error dialog, recreation and lifecycle calls into the engine. Results are read from
 * the engine log and from files in the storage folder.
 */
package com.brirelio.simplerockets;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static final Intent Launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	
	private static String Storage() {
		// The trailing slash matches the storage path exactly as Initialize receives it.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.brirelio.simplerockets/files") + "/";
	}
	
	private static String Read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
	
	@Test
	public void StartCopiesAssetsAndInitializesTheEngine() {
		MainActivity activity = Device.Start(Launcher).get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Exactly one Initialize call is expected. A plain launch passes an empty game code, the
		// storage folder, an empty file path and false.
		assertEquals(Arrays.asList("Initialize(, " + Storage() + ", , false)"), Device.EngineLog());
		assertTrue(new File(Storage(), "level.txt").exists());
		// level.txt must be copied and notes.dat must not, so the copy is selective.
		assertFalse(new File(Storage(), "notes.dat").exists());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertSame(GameView.Instance(), activity.findViewById(R.id.GameView));
		assertEquals(View.GONE, activity.findViewById(R.id.keyboard_view).getVisibility());
		assertNotNull(activity.GetStoreManager());
	}
	
	@Test
	public void StartFallsBackToInternalStorageWithoutExternal() {
		// This start skips Device.Start, so the Android/data folder is missing and both the assets
		// and the storage path Initialize gets fall back to getFilesDir.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList("Initialize(, " + activity.getFilesDir() + "/, , false)"), Device.EngineLog());
		assertTrue(new File(activity.getFilesDir(), "level.txt").exists());
	}
	
	@Test
	public void GameCodeLinkStartsTheEngineWithTheCode() {
		// The host part of a simplerockets link, ABC, becomes the game code.
		Device.Start(new Intent(Intent.ACTION_VIEW, Uri.parse("simplerockets://ABC")));
		assertEquals(Arrays.asList("Initialize(ABC, " + Storage() + ", , false)"), Device.EngineLog());
	}
	
	@Test
	public void OpenedFileIsCopiedToTempmodsAndReplacedWhenOpenedAgain() throws Exception {
		File source = File.createTempFile("ship", ".xml");
		File copy = new File(Storage() + "tempmods/" + source.getName());
		// A second start with different contents checks that the copy in tempmods is replaced, not
		// kept.
		for (String contents : new String[] { "first", "second" }) {
			Files.write(source.toPath(), contents.getBytes());
			Device.Start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(source)));
			assertEquals(contents, Read(copy));
		}
		String initialize = "Initialize(, " + Storage() + ", " + copy.getAbsolutePath() + ", false)";
		assertEquals(Arrays.asList(initialize, initialize), Device.EngineLog());
		
		// An http URI adds nothing to the log, so the size stays at the two Initialize entries.
		Device.Start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/ship.xml")));
		assertEquals(2, Device.EngineLog().size());
	}
	
	@Test
	public void UnreadableFileEndsInFatalErrorThatClosesTheApp() {
		// The file behind this URI can't be read, so the start ends in a dialog whose message
		// begins with the fatal-error text.
		MainActivity activity = Device.Start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:/missing/ship.xml"))).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("A fatal error occurred!"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void RecreateReusesStorageOnlyWhileItsAssetsAreThere() throws Exception {
		ActivityController<MainActivity> controller = Device.Start(Launcher);
		File level = new File(Storage(), "level.txt");
		Files.write(level.toPath(), "kept".getBytes());
		// The edited level.txt survives recreation, so assets that are present are not copied
		// again. Once the file is deleted, the next recreate copies it back from the assets.
		controller.recreate();
		assertEquals("kept", Read(level));
		
		level.delete();
		controller.recreate();
		assertEquals("Level data for the asset copy.\n", Read(level));
		String initialize = "Initialize(, " + Storage() + ", , false)";
		// Only Initialize entries are counted, one per start and per recreate, because recreation
		// also logs lifecycle calls.
		assertEquals(Arrays.asList(initialize, initialize, initialize), Device.EngineLog().stream().filter(initialize::equals).toList());
	}
	
	@Test
	public void LifecycleReachesTheEngineAndDestroyReleasesTheStore() {
		ActivityController<MainActivity> controller = Device.Start(Launcher);
		controller.pause().stop().restart().resume();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// The first pause and stop give StopApplication and the restart gives RestartApplication.
		// The back press gives QueueBackButtonEvent, and the final stop gives StopApplication
		// again.
		assertEquals(Arrays.asList("StopApplication()", "RestartApplication()", "QueueBackButtonEvent()", "StopApplication()"),
			Device.EngineLog().subList(1, 5));
		// StoreManager is itself the service connection, so finding it among the unbound
		// connections shows that destroy released the billing binding.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(controller.get().GetStoreManager()));
	}
}
