// Stands in for the device's AT channels to the radio module (the platform layer's serial ports
// behind ATInterface): the desktop has no modem, so every channel opens the first commit's own
// simulated modem, TEST_SimATInterfaceImpl, which answers AT commands with its canned responses
// (a registered network, a ready SIM and its records).
package danger.io;

import danger.system.phone.TEST_SimATInterfaceImpl;

public class DesktopATInterfaceFactory implements ATInterfaceImplFactory {

	public ATInterfaceImpl newInstance() {
		return TEST_SimATInterfaceImpl.getInstance();
	}
}
