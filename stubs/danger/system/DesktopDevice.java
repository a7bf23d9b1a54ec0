// Stands in for the device's native platform layer at power-on: it installs the host parts,
// loads the system resources, boots the system app and then launches the applications named
// on the command line, as the device's launcher would.
package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.DesktopAppImpl;
import danger.app.DesktopResourceDatabase;
import danger.app.Registrar;
import danger.crypto.CryptoFactory;
import danger.crypto.DesktopCryptoFactory;
import danger.crypto.DesktopOTAGenerator;
import danger.crypto.OTAGenerator;
import danger.font.DesktopFontManager;
import danger.font.FontManager;
import danger.io.ATInterface;
import danger.io.DesktopATInterfaceFactory;
import danger.io.DesktopSocketFactory;
import danger.io.Service;
import danger.io.ServiceStandIn;
import danger.io.Socket;
import danger.lock.DesktopSystemLockApp;
import danger.net.RepeaterStandIn;
import danger.net.URL;
import danger.net.URLStreamHandlerFactory;
import danger.ui.DesktopGIFCodec;
import danger.ui.DesktopJPEGCodec;
import danger.ui.DesktopPNGCodec;
import danger.ui.DesktopScreen;
import danger.ui.ImageCodec;
import danger.ui.Screen;
import danger.util.DesktopLzssDecoderFactory;
import danger.util.DesktopUtilFactory;
import danger.util.LzssDecoderFactory;
import danger.util.UtilFactory;

import java.io.IOException;
import java.io.InputStream;

public class DesktopDevice {

	public static final int SCREEN_WIDTH = 320;
	public static final int SCREEN_HEIGHT = 240;

	private static DesktopScreen sScreen;
	private static DesktopAppImpl sAppImpl;
	private static boolean sBooted;
	private static Thread sBooting;
	private static Throwable sBootFailure;
	private static Throwable sServiceFailure;
	private static ServiceStandIn sService;
	private static RepeaterStandIn sRepeater;

	/**
	 * Arguments: application classes to launch; --service then starts the service stand-ins.
	 */
	public static void main(String[] args) throws IOException {
		boot();
		boolean service = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--service"))
				service = true;
			else
				launch(args[i]);
		}
		if (service)
			startService();
	}

	/**
	 * Brings the platform up to the end of boot (SysApp ready, boot complete). Later calls
	 * return at once, so every test that needs a booted device can call it. The device boots
	 * once: after a boot that failed, or while one has not finished (on the device SysApp's
	 * readiness is waited for without end), later calls throw instead of going on with a
	 * half-booted device.
	 */
	public static void boot() throws IOException {
		synchronized (DesktopDevice.class) {
			if (sBooted)
				return;
			if (sBootFailure != null)
				throw new IllegalStateException("the device failed to boot: " + sBootFailure, sBootFailure);
			if (sBooting != null)
				throw new IllegalStateException("the boot on thread " + sBooting.getName() + " has not finished");
			sBooting = Thread.currentThread();
		}
		try {
			bootParts();
		} catch (Throwable e) {
			synchronized (DesktopDevice.class) {
				sBootFailure = e;
			}
			throw e;
		}
		synchronized (DesktopDevice.class) {
			sBooted = true;
		}
	}

	private static void bootParts() throws IOException {
		// 1. device parts
		Hardware.installImpl(new DesktopHardware(SCREEN_WIDTH, SCREEN_HEIGHT));
		Settings.installImpl(new DesktopSettings());
		Sysctl.installImpl(new DesktopSysctl());
		// the VM's file policy: FileConnection's checks let code use the card's files
		java.security.Policy.setPolicy(new DesktopFilePolicy(java.security.Policy.getPolicy()));
		CryptoFactory.installFactory(new DesktopCryptoFactory());
		OTAGenerator.installGenerator(new DesktopOTAGenerator());
		UtilFactory.installFactory(new DesktopUtilFactory());
		LzssDecoderFactory.installFactory(new DesktopLzssDecoderFactory());
		ImageCodec.installPNGImpl(new DesktopPNGCodec());
		ImageCodec.installJPEGImpl(new DesktopJPEGCodec());
		ImageCodec.installGIFImpl(new DesktopGIFCodec());
		Socket.installFactory(new DesktopSocketFactory());
		URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
		ATInterface.installFactory(new DesktopATInterfaceFactory());

		// 2. the system resource database
		InputStream listing = DesktopDevice.class.getResourceAsStream("resources.txt");
		if (listing == null)
			throw new IOException("no system resource listing danger/system/resources.txt");
		try {
			DesktopResourceDatabase.installSystemResources(listing);
		} finally {
			listing.close();
		}

		// 3. screen and fonts
		sScreen = new DesktopScreen(SCREEN_WIDTH, SCREEN_HEIGHT);
		Screen.installScreen(sScreen);
		FontManager.installImpl(new DesktopFontManager());
		Screen.notifySystemFontChanged();

		// 4. the audio and video engines come once SysApp has made the preferences (below)

		// 5. applications
		sAppImpl = new DesktopAppImpl();
		Application.setAppImpl(sAppImpl);

		// 6. the system app, the ROM's bundles (the MIDP runtime and the system-lock application,
		// which BootCommon's prelaunch starts), the common boot, boot complete
		Registrar.initializeSystemApp();
		sAppImpl.addMIDPBundle();
		sAppImpl.addApplication(DesktopSystemLockApp.class.getName(), "L");
		Bundle.checkForBundles();
		// the managers read their debug levels from the preferences SysApp restored
		danger.audio.DesktopAudio.install();
		danger.video.DesktopVideo.install();
		BootCommon.run();
		Registrar.bootComplete();
	}

	/**
	 * Starts the service server and repeater stand-ins on 127.0.0.1, points the settings at them
	 * and lets the service connect.
	 */
	public static synchronized void startService() throws IOException {
		if (sService != null)
			return;
		// the stand-ins bind their ports once: after a start that failed, later calls throw
		if (sServiceFailure != null)
			throw new IllegalStateException("the service stand-ins failed to start: " + sServiceFailure,
					sServiceFailure);
		try {
			ServiceStandIn service = new ServiceStandIn();
			service.pointSettings();
			service.start();
			RepeaterStandIn repeater = new RepeaterStandIn();
			repeater.pointSettings();
			repeater.start();
			Service.enableConnect(true);
			sService = service;
			sRepeater = repeater;
		} catch (Throwable e) {
			sServiceFailure = e;
			throw e;
		}
	}

	public static ServiceStandIn getService() {
		return sService;
	}

	public static RepeaterStandIn getRepeater() {
		return sRepeater;
	}

	/**
	 * Makes a bundle for the application class, unless it has one already, and brings it to the
	 * front.
	 */
	public static Bundle launch(String className) {
		Bundle b = Bundle.findByClassName(className);
		if (b == null) {
			sAppImpl.addApplication(className);
			Bundle.checkForBundles();
			b = Bundle.findByClassName(className);
		}
		if (b != null)
			Registrar.bringToForeground(b);
		return b;
	}

	/**
	 * Installs a MIDlet suite from its JAR entries, unless a suite of that name is installed
	 * already, and brings it to the front.
	 */
	public static Bundle launchSuite(String suiteName, String[] names, byte[][] data) throws IOException {
		Bundle b = Bundle.findByName("midlet." + suiteName);
		if (b == null) {
			sAppImpl.addMIDletSuite(suiteName, names, data);
			Bundle.checkForBundles();
			b = Bundle.findByName("midlet." + suiteName);
		}
		if (b != null)
			Registrar.bringToForeground(b);
		return b;
	}

	public static DesktopScreen getScreen() {
		return sScreen;
	}
}
