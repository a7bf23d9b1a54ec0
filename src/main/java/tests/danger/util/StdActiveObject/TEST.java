package tests.danger.util.StdActiveObject;

import danger.util.ActiveObject;
import danger.util.StdActiveObject;

import junit.framework.TestCase;

/**
 * Tests <code>danger.util.StdActiveObject</code>.
 *
 */
public class TEST extends TestCase {
    /**
     * Tests the adding of delegates. This also effectively tests
     * {@link StdActiveObject#update}.
     */
    public void test_addDelegate() {
        // Each delegate keeps its own accumulator and current string, so the two can be told apart
        // in the final asserts.
        TestDelegate d1 = new TestDelegate();
        TestDelegate d2 = new TestDelegate();
        StdActiveObject o = new StdActiveObject();

        // The object is set before either delegate is added; onUpdate compares against it and
        // marks any update that comes from a different object.
        d1.setObj(o);
        d2.setObj(o);

        /*
         * Attach the one delegate, and do a bunch of stuff to it.
         * Adding it a second time makes it receive each update twice.
         */

        o.addDelegate(d1);
        d1.set("a");
        // After this update d1 holds "a", and after the next one it holds "ab".
        o.update();
        d1.set("b");
        o.update();
        d1.set("c");
        // d1 is added a second time, so this update appends "c" twice and d1 holds "abcc". The
        // later "d" step also appends twice, which is why the expected value ends in "dd".
        o.addDelegate(d1);
        o.update();

        /*
         * Attach the other delegate, and then change both before
         * the update.
         */

        o.addDelegate(d2);
        d1.set("d");
        d2.set("q");
        // d2 was added only once, so it gets a single "q". d1 gets "d" twice, giving "abccdd".
        o.update();

        /*
         * Each delegate should have accumulated its own strings.
         */

        assertEquals("(#1)", "abccdd", d1.get());
        assertEquals("(#2)", "q", d2.get());
    }

    /**
     * Tests the removing of delegates. This also effectively tests
     * {@link StdActiveObject#update} as well as the basic check
     * functionality of {@link StdActiveObject#removeDelegate}.
     */
    public void test_removeDelegate() {
        // All ten delegates share one object and keep the starting string "a", so each update
        // appends a single 'a' to every attached delegate.
        TestDelegate[] delegates = new TestDelegate[10];
        StdActiveObject o = new StdActiveObject();

        /*
         * Create the delegates. Tell each of them what object they
         * are attached to (exactly once, since this is just a test...)
         * and give them all a starting string.
         */

        for (int i = 0; i < 10; i++) {
            delegates[i] = new TestDelegate();
            delegates[i].setObj(o);
            delegates[i].set("a");
        }

        /*
         * For each valid number of 'a's (where each delegate should
         * have received a particular number of updates),...
         */

        for (int i = 1; i < 10; i++) {
            /*
             * Add the delegates in a well-defined order. Ensure
             * that each delegate has no leftover state from
             * the previous cycle.
             */

            for (int j = 0; j < i; j++) {
                o.addDelegate(delegates[j]);
                // The reset comes after the add and before any update. Each cycle therefore starts
                // every attached delegate at "", and the count of 'a's depends only on the removal
                // order.
                delegates[j].reset();
            }

            /*
             * Now, remove them one at a time (and in a different order
             * from the order in which they were added). After
             * each one is removed, the corresponding delegate should
             * no longer receive updates.
             */

            String num = "";

            for (int j = 0; j < i; j++) {
                // For a given i this should visit every index below i exactly once. For example,
                // with i = 4 the values of k are 1, 2, 3, 0. If an index were visited twice, the
                // second removeDelegate call would hit an unattached delegate.
                int k = ((j * 53) + 5) % i;
                o.removeDelegate(delegates[k]);
                // The update runs after the removal, so delegates[k] does not get this cycle's
                // 'a'. It keeps the j 'a's it received from the j earlier updates in this cycle.
                o.update();
                assertEquals("(#" + i + '.' + j + ')', num,
                             delegates[k].get());
                // num is built after the assert, so the j-th removed delegate is expected to hold
                // exactly j 'a's.
                num += 'a';
            }
        }

        /*
         * Catch some illegal cases. The argument is either null or
         * a delegate that isn't attached (at the end of the
         * previous block of cases, they were all detached).
         */

        try {
            o.removeDelegate(null);
            fail("(#11) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        // Every delegate was detached by the last cycle, so removing one again is expected to be
        // rejected.
        try {
            o.removeDelegate(delegates[1]);
            fail("(#12) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }
    }

    /**
     * Useful class for testing the delegate functionality of
     * active objects.
     */
    public static class TestDelegate implements ActiveObject.Delegate {
        /** {@link ActiveObject} that updates are expected from. */
        private ActiveObject mAO;

        /** {@link String} appended on each call to {@link #onUpdate}. */
        private String mStr;

        /** Accumulated string of everything appended by {@link
         * #onUpdate}. */
        private String mAll = "";

        /**
         * Sets the {@link ActiveObject} that this delegate
         * is supposed be working with.
         */
        public void setObj(ActiveObject ao) {
            mAO = ao;
        }

        /**
         * Sets this delegate's current string value.
         */
        public void set(String str) {
            mStr = str;
        }

        /**
         * Gets the accumulated string of everything received
         * so far.
         */
        public String get() {
            return mAll;
        }

        /**
         * Resets the accumulated string.
         */
        public void reset() {
            mAll = "";
        }

        // from interface ActiveObject.Delegate
        public void onUpdate(ActiveObject ao) {
            // An update from any object other than the recorded one is written in brackets into
            // the accumulated string, so it also makes the equality asserts fail.
            if (ao != mAO) {
                // Indicates that the delegate mechanism is wrong.
                mAll += "[" + ao + "]";
            }

            // If set was never called, mStr is null and string concatenation appends "null".
            mAll += mStr;
        }
    }
}
