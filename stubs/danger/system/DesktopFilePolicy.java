// Stands in for the device VM's file access policy: code may read, write and delete the files on
// the memory card (the host folder /removable0), which FileConnectionImpl asks the VM's security
// manager about; every other permission is left to the host's policy.
package danger.system;

import java.io.FilePermission;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;

class DesktopFilePolicy extends Policy {

	DesktopFilePolicy(Policy host) {
		mHost = host;
		mCard.add(new FilePermission("/removable0", "read,write,delete"));
		mCard.add(new FilePermission("/removable0/-", "read,write,delete"));
	}

	public boolean implies(ProtectionDomain domain, Permission permission) {
		return mCard.implies(permission) || mHost.implies(domain, permission);
	}

	private final Policy mHost;
	private final Permissions mCard = new Permissions();
}
