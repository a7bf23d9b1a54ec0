// Stands in for the device's OTA token generator, which its platform layer installed: a plain
// stand-in, no encryption. The token UpgradeThread sends the OTA server is the device id in
// plain text, and a token "decrypts" to itself.
package danger.crypto;

import danger.system.Hardware;

public class DesktopOTAGenerator extends OTAGenerator {

	public String generateToken() {
		return Hardware.getDeviceID();
	}

	public String decryptToken(String otaToken) {
		return otaToken;
	}
}
