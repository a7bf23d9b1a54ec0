// Stands in for the device's native platform layer at power-on: it installs the host parts,
// loads the system resources, boots the system app and then launches the applications named
// on the command line, as the device's launcher would.
package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.DesktopAppImpl;
import danger.app.DesktopResourceDatabase;
import danger.app.Registrar;
import danger.font.DesktopFontManager;
import danger.font.FontManager;
import danger.ui.DesktopGIFCodec;
import danger.ui.DesktopJPEGCodec;
import danger.ui.DesktopPNGCodec;
import danger.ui.DesktopScreen;
import danger.ui.ImageCodec;
import danger.ui.Screen;

import java.io.IOException;
import java.io.InputStream;

public class DesktopDevice {

	public static final int SCREEN_WIDTH = 320;
	public static final int SCREEN_HEIGHT = 240;

	private static DesktopScreen sScreen;
	private static DesktopAppImpl sAppImpl;

	public static void main(String[] args) throws IOException {
		boot();
		for (int i = 0; i < args.length; i++)
			launch(args[i]);
	}

	/** Brings the platform up to the end of boot. */
	public static synchronized void boot() throws IOException {
		if (sScreen != null)
			return;

		// 1. device parts
		Hardware.installImpl(new DesktopHardware(SCREEN_WIDTH, SCREEN_HEIGHT));
		Settings.installImpl(new DesktopSettings());
		Sysctl.installImpl(new DesktopSysctl());
		// the crypto, util (zlib) and LZSS string decoder factories are installed here
		// (a later issue)
		ImageCodec.installPNGImpl(new DesktopPNGCodec());
		ImageCodec.installJPEGImpl(new DesktopJPEGCodec());
		ImageCodec.installGIFImpl(new DesktopGIFCodec());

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

		// 4. AudioManager.installImpl, VideoManager and the sSimAudio/sSimVideo engines are
		// installed here (a later issue)

		// 5. applications
		sAppImpl = new DesktopAppImpl();
		Application.setAppImpl(sAppImpl);

		// 6. the system app, the common boot, boot complete
		Registrar.initializeSystemApp();
		BootCommon.run();
		Registrar.bootComplete();
	}

	/** Makes a bundle for the application class and brings it to the front. */
	public static Bundle launch(String className) {
		sAppImpl.addApplication(className);
		Bundle.checkForBundles();
		Bundle b = Bundle.findByClassName(className);
		if (b != null)
			Registrar.bringToForeground(b);
		return b;
	}

	public static DesktopScreen getScreen() {
		return sScreen;
	}
}
