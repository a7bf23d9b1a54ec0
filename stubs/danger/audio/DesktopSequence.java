// Stands in for the device's Sequence player class: every call goes to the engine through the
// handle, as Sequence itself does.
package danger.audio;

class DesktopSequence extends Sequence {

	DesktopSequence(int ref) throws AudioException {
		super(ref);
	}
}
