package danger.audio;

import junit.framework.TestCase;

/**
 * danger.vm.SysReference through AudioReference: the reference is dropped by its maker, as
 * AbstractPlayableAudio does, and dispose() runs once, only after the target is collected.
 */
public class AudioReferenceTest extends TestCase {

	static int sDisposed;

	static class Counted extends AudioReference {
		Counted(Object target) {
			super(target, 7);
		}

		public void dispose() {
			// a plain target is none of the three audio types, so super releases nothing
			super.dispose();
			synchronized (AudioReferenceTest.class) {
				sDisposed++;
				AudioReferenceTest.class.notifyAll();
			}
		}
	}

	Object mTarget = new Object();

	public void testDisposeAfterCollection() throws InterruptedException {
		// The reference is not kept here, as its maker does not keep it; dispose must still wait
		// for the target's collection.
		new Counted(mTarget);
		synchronized (AudioReferenceTest.class) {
			System.gc();
			// wait releases the class monitor so dispose can take it to count and notify; the
			// timeout bounds each round.
			AudioReferenceTest.class.wait(200);
			assertEquals(0, sDisposed);  // the target is still alive
			mTarget = null;
			for (int i = 0; i < 50 && sDisposed == 0; i++) {
				System.gc();
				AudioReferenceTest.class.wait(100);
			}
			// A last wait leaves room for a second dispose to show, so the count of 1 proves it
			// ran once.
			AudioReferenceTest.class.wait(200);
			assertEquals(1, sDisposed);
		}
	}
}
