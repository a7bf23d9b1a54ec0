package tests.danger.audio.ProfileGallery;

import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.UIException;

import java.util.Vector;

import junit.framework.TestCase;

import tests.danger.audio.Common.Utils;

/**
 * Each test starts from the default gallery and puts the previously current profile back
 * afterwards, so tests can run in any order and leave the device's own selection as it was.
 */
public class TEST extends TestCase {

    /**
     * Flag controlling whether to log debug output.
     */
    private static final boolean VERBOSE = false;

    /**
     * Current profile prior to the beginning of this test run,
     * so we can restore it during tearDown().
     */
    private Profile previousProfile;

    /**
     * Logs <code>msg</code> to output if the {@link #VERBOSE} is set to
     * {@literal true}. Always adds a newline to the end of <code>msg</code>.
     *
     * @param msg message to log
     */
    private static void log(String msg) {
        if (VERBOSE) {
            System.out.println(msg);
        }
    }

    /**
     * Sets up objects for this test run.
     */
    @Override
    protected void setUp() throws Exception {
        // This must be captured before resetDefaults(), so tearDown() can switch back to the
        // profile that was current before this test.
        previousProfile = ProfileGallery.getCurrent();
        // Tests that compare against Utils.getDefaultProfileNames() depend on the gallery holding
        // exactly the defaults, in that order, when the test body begins.
        ProfileGallery.resetDefaults();
        log("Entering " + getName());
    }

    /**
     * Cleans up after test run.
     */
    @Override
    protected void tearDown() throws Exception {
        log("Leaving " + getName());
        // Undo any changes we may have made.
        ProfileGallery.resetDefaults();
        // Restore current profile back to what it was before
        // we started.
        log("tearDown(): changing profile from "
                    + ProfileGallery.getCurrent().getName() + " back to "
                    + previousProfile.getName());
        // Restoring is done by name rather than by object or index, so it only works if
        // resetDefaults() left a profile with that name in the gallery.
        ProfileGallery.setCurrent(previousProfile.getName());
        // Any exception from the collection request is only logged, so a cleanup failure never
        // hides the test's own result.
        try {
            System.gc();
        } catch (Exception e) {
            log("tearDown(): System.gc() threw " + e);
        }
    }

    /**
     * Dumps the {@link ProfileGallery#get}-able Profile objects to output.
     */
    private void listCurrentProfiles() {
        // This is for debugging output only and asserts nothing. With VERBOSE off, it still calls
        // get(i) for every index.
        int numProfiles = ProfileGallery.getSize();
        for (int i = 0; i < numProfiles; ++i) {
            log(getName() + ": profile " + i + ": "
                        + ProfileGallery.get(i).getName());
        }
    }

    /**
     * Verifies that all of the default profiles exist as expected.
     */
    private void verifyDefaultProfiles() {
        // Both the count and the order must match: profile i has to be named expectedNames[i]. An
        // extra profile fails the size check before any name is compared.
        String[] expectedNames = Utils.getDefaultProfileNames();
        int numProfiles = ProfileGallery.getSize();
        assertEquals("ProfileGallery.getSize() returned wrong/unexpected value",
                     expectedNames.length, numProfiles);
        for (int i = 0; i < expectedNames.length; ++i) {
            String actualName = ProfileGallery.get(i).getName();
            assertEquals("Wrong/unexpected profile name:", expectedNames[i],
                         actualName);
        }
    }

    /**
     * Performs a basic verification of a Profile object.
     *
     * @param profile  Profile object to check
     * @param expectedName  name that the {@link Profile#getName}
     *                      should return
     */
    private void verifyProfile(Profile profile, String expectedName) {
        // Null is checked first, so the getName() calls below never dereference a null profile.
        assertNotNull("profile (expected name \"" + expectedName
                              + "\") is null",
                      profile);
        String name = profile.getName();
        assertNotNull("getName() returned null", name);
        // An empty name fails here, before the equality check, so the failure message shows the
        // cause directly.
        if (name.length() < 1) {
            fail("getName() returned empty String");
        }
        assertEquals("getName() returned wrong value:", expectedName, name);

        byte[] data = profile.toByteArray();
        assertNotNull("For Profile \"" + expectedName
                              + "\", toByteArray() returned null",
                      data);
        if (data.length < 1) {
            fail("For Profile \"" + expectedName
                         + "\", toByteArray() returned empty array");
        }

        // Only 0 and -1 are accepted as profile classes. Any other value fails the test.
        int profileClass = profile.getProfileClass();
        if ((profileClass != 0)
                    && (profileClass != -1)) {
            fail("For Profile \"" + expectedName
                         + "\", getProfileClass() returned "
                         + profileClass);
        }

        // Volumes are expected to lie within 0..100.
        int value = profile.getMaxVolume();
        // The same 0..100 check, with both ends included, is repeated for each volume getter
        // below. For example, 0 and 100 pass, while -1 and 101 fail.
        if ((value < 0)
                    || (value > 100)) {
            fail("For Profile \"" + expectedName
                         + "\", getMaxVolume() returned "
                         + value);
        }

        value = profile.getForegroundVolume();
        if ((value < 0)
                    || (value > 100)) {
            fail("For Profile \"" + expectedName
                         + "\", getForegroundVolume() returned "
                         + value);
        }

        value = profile.getBackgroundVolume();
        if ((value < 0)
                    || (value > 100)) {
            fail("For Profile \"" + expectedName
                         + "\", getBackgroundVolume() returned "
                         + value);
        }

        value = profile.getSystemVolume();
        if ((value < 0)
                    || (value > 100)) {
            fail("For Profile \"" + expectedName
                         + "\", getSystemVolume() returned "
                         + value);
        }

        value = profile.getKeyVolume();
        if ((value < 0)
                    || (value > 100)) {
            fail("For Profile \"" + expectedName
                         + "\", getKeyVolume() returned "
                         + value);
        }

        value = profile.getTrackballVolume();
        if ((value < 0)
                    || (value > 100)) {
            fail("For Profile \"" + expectedName
                         + "\", getTrackballVolume() returned "
                         + value);
        }

        // XXX TBD verify getSwitchToProfile()
        // XXX TBD verify getSwitchToProfileIndex()
        // XXX TBD verify getSwitchBackProfile()
        // XXX TBD verify getSwitchBackProfileIndex()
        // XXX TBD verify getSwitchWeekProfile()
        // XXX TBD verify getSwitchWeekProfileIndex()

        int route = profile.getRoute();
        // Route validity is delegated to Utils.isValidRoute(), so the accepted route values are
        // defined in that helper rather than here.
        if (!Utils.isValidRoute(route)) {
            fail("For Profile \"" + expectedName
                         + "\", getRoute() returned "
                         + route);
        }
    }

    /**
     * Tests that {@link ProfileGallery#add} works OK.
     * Does not check for leaks.
     */
    public void test_add_test1() throws Exception {
        int numProfilesBeforeAdd = ProfileGallery.getSize();
        log(getName() + ": (before add) - ProfileGallery.getSize() returns "
                    + numProfilesBeforeAdd);
        log(getName() + ": (before add) - ProfileGallery.getMaxSize() returns "
                    + ProfileGallery.getMaxSize());

        String profileName = getName();
        // A new profile is built with this test's name, so it is easy to spot in log output.
        // tearDown() removes it again through resetDefaults().
        Profile profile = new Profile(profileName, 100, 100, 40, 40, 5,
                                      false, false, 3,
                                      1,
                                      false);
        // The -999 sentinel lands in the default case below if add() never assigns errorCode. In
        // practice fail() already stops the test when add() throws.
        int errorCode = -999;
        try {
            errorCode = ProfileGallery.add(profile);
        } catch (Exception e) {
            fail("ProfileGallery.add() threw " + e);
        }

        // The size is checked before the return code. A failed add therefore shows up first as a
        // size mismatch rather than as the error-code message.
        int numProfilesAfterAdd = ProfileGallery.getSize();
        log(getName() + ": (after add) - ProfileGallery.getSize() returns "
                    + numProfilesAfterAdd);
        log(getName() + ": (after add) - ProfileGallery.getMaxSize() returns "
                    + ProfileGallery.getMaxSize());

        // Verify that the number of profiles grew by 1.
        assertEquals(numProfilesBeforeAdd + 1, numProfilesAfterAdd);

        // Verify that the add() went OK.  This may fail if there wasn't
        // any room to add the new profile.
        switch (errorCode) {
        // The return codes are handled as follows: 0 is success, -1 is NOT_FOUND, -2 is NOT_SETUP,
        // and anything else is reported as unknown.
        case ProfileGallery.Errors.OK:
            log(getName() + ": ProfileGallery.add() returned OK");
            break;
        case ProfileGallery.Errors.NOT_FOUND:
            fail("ProfileGallery.add() returned NOT_FOUND error");
            break;
        case ProfileGallery.Errors.NOT_SETUP:
            fail("ProfileGallery.add() returned NOT_SETUP error");
            break;
        default:
            fail("ProfileGallery.add() returned an unknown error");
            break;
        } // end switch
    }

    /**
     * Tests that {@link ProfileGallery#get(String)} returns
     * a non-null Profile for all default profiles.
     */
    public void test_get_defaultProfiles() {
        String[] profileNames = Utils.getDefaultProfileNames();
        for (int i = 0; i < profileNames.length; ++i) {
            Profile profile = null;
            try {
                // The lookup is by name, so this does not depend on the order of the defaults.
                // verifyProfile() fails on a null result.
                profile = ProfileGallery.get(profileNames[i]);
            } catch (Exception e) {
                fail("ProfileGallery.get(\"" + profileNames[i] + "\") threw "
                             + e);
            }
            verifyProfile(profile, profileNames[i]);
        } // end for
    }

    /**
     * Tests that repeatedly calling {@link ProfileGallery#get(int)}
     * (from 0 until it returns null) works OK.
     * Does not check for leaks.
     */
    public void test_get2_test1() throws Exception {
        String[] expectedNames = Utils.getDefaultProfileNames();
        Profile p = null;
        int index = 0;
        try {
            // Index 0 is fetched but not verified. Only the profiles from index 1 onward are
            // checked against expectedNames[index].
            p = ProfileGallery.get(index);
        } catch (Exception e) {
            fail("ProfileGallery.get(" + index + ") threw " + e);
        }
        // The loop stops at the first null result from get(index). After the loop, index holds the
        // number of profiles reached, which is logged next to getSize() for comparison.
        while (p != null) {
            log(getName() + ": profile index=" + index + ", name=" + p.getName());
            index++;
            try {
                p = ProfileGallery.get(index);
            } catch (Exception e) {
                fail("ProfileGallery.get(" + index + ") threw " + e);
            }
            if (p == null) {
                // End of list reached
                break;
            } else {
                verifyProfile(p, expectedNames[index]);
            }
        } // end while loop

        log(getName() + ": after while loop, i=" + index);

        // Log the size for comparison with the final index
        log(getName()
            + ": compare to getSize() return value: "
            + ProfileGallery.getSize());
    }

    /**
     * Tests that {@link ProfileGallery#getCurrent} returns a Profile.
     */
    public void test_getCurrent_withoutChangingCurrentFirst() throws Exception {
        Profile currentProfile = null;
        try {
            // Called without any prior setCurrent() in this test, so this checks the current
            // profile as it stands right after setUp().
            currentProfile = ProfileGallery.getCurrent();
        } catch (Exception e) {
            fail("ProfileGallery.getCurrent() threw " + e);
        }
        log(getName() + ": ProfileGallery.getCurrent() returned "
                    + currentProfile);
        assertNotNull("ProfileGallery.getCurrent() returned null",
                      currentProfile);
    }

    /**
     * Tests that {@link ProfileGallery#getCurrentIndex}
     * returns the expected value.
     */
    public void test_getCurrentIndex_withoutChangingCurrentFirst()
            throws Exception {
        String[]expectedNames = Utils.getDefaultProfileNames();
        int currentIndex = -1;
        try {
            currentIndex = ProfileGallery.getCurrentIndex();
        } catch (Exception e) {
            fail("ProfileGallery.getCurrentIndex() threw " + e);
        }
        // The valid range is 0 up to expectedNames.length - 1. For example, with 5 defaults, the
        // indexes 0..4 pass and 5 fails.
        if ((currentIndex < 0) || (currentIndex >= expectedNames.length)) {
            fail("ProfileGallery.getCurrentIndex() returned "
                         + currentIndex + " (expected 0 <= "
                         + "currentIndex <= " + expectedNames.length + ")");
        }
    }

    /**
     * Tests that {@link ProfileGallery#getMaxSize} returns a value
     * that is greater than or equal to the number of default
     * profiles.
     */
    public void test_getMaxSize_test1() {
        int expected = Utils.getDefaultProfileNames().length;
        int maxSize = -1;
        try {
            maxSize = ProfileGallery.getMaxSize();
        } catch (Exception e) {
            fail("ProfileGallery.getMaxSize() threw " + e);
        }
        // getMaxSize() may be larger than the default count, but never smaller. With 5 defaults, a
        // result of 5 passes and 4 fails.
        if (maxSize < expected) {
            fail("ProfileGallery.getMaxSize() returned: " + maxSize
                         + " (expected >= " + expected + ")");
        } else {
            log(getName()
                        + ": ProfileGallery.getMaxSize() returned: "
                        + maxSize);
        }
    }

    /**
     * Tests that {@link ProfileGallery#getNames} returns a non-empty Vector,
     * and that the Vector contains the default profile names.
     */
    public void test_getNames() throws Exception {
        String[] expected = Utils.getDefaultProfileNames();
        int numExpectedProfiles = expected.length;

        // The gallery is logged before getNames() is called, so a size mismatch can be compared
        // against what get(i) reports.
        listCurrentProfiles();

        Vector profileNames = null;
        try {
            profileNames = ProfileGallery.getNames();
        } catch (Exception e) {
            fail("ProfileGallery.getNames() threw " + e);
        }
        assertNotNull("ProfileGallery.getNames() returned null", profileNames);

        // size() is the number of elements held; capacity() is logged only for diagnosis and is
        // not asserted.
        int size = profileNames.size();
        log(getName() + ": ProfileGallery.getNames() returned vector"
                    + " of size()=" + size
                    + ", capacity()=" + profileNames.capacity());

        // XXX See Bug # 49211
        assertEquals("ProfileGallery.getNames() returned Vector of wrong/unexpected size (Bug # 49211):",
                numExpectedProfiles, size);

        // Only membership is checked here, not order. Order is covered by verifyDefaultProfiles().
        for (int i = 0; i < numExpectedProfiles; ++i) {
            log(getName()
                        + ": profileNames.contains(" + expected[i]
                        + ") = " + profileNames.contains(expected[i]));
            assertTrue("profileNames.contains(\"" + expected[i]
                               + "\") returned false",
                       profileNames.contains(expected[i]));
        }
    }

    /**
     * Tests that {@link ProfileGallery#getSize} returns the expected
     * value if the device hasn't had any profiles added or removed
     * between the {@link #setUp} and the actual test itself.
     */
    public void test_getSize_noProfileChanges() throws Exception {
        int expected = Utils.getDefaultProfileNames().length;
        int size = -1;
        try {
            size = ProfileGallery.getSize();
        } catch (Exception e) {
            fail("ProfileGallery.getSize() threw " + e);
        }
        // A negative size is reported on its own before the equality check, to give a clearer
        // message.
        if (size < 0) {
            fail("ProfileGallery.getSize() returned: " + size);
        }
        log("ProfileGallery.getSize() returned: " + size);
        assertEquals(expected, size);
    }

    /**
     * Tests that {@link ProfileGallery#getSwitchBackProfileName}
     * returns a non-null String.
     */
    public void test_getSwitchBackProfileName() {
        String name = null;
        try {
            name = ProfileGallery.getSwitchBackProfileName();
        } catch (Exception e) {
            fail("ProfileGallery.getSwitchBackProfileName() threw " + e);
        } finally {
            // The finally block logs the value even when fail() throws out of the catch block.
            log(getName() + ": name = " + name);
        }

        // Verify that the name is non-null
        assertNotNull("ProfileGallery.getSwitchBackProfileName() returned null",
                      name);
    }

    /**
     * Tests that {@link ProfileGallery#getSwitchToProfileName}
     * returns a non-null String.
     */
    public void test_getSwitchToProfileName() {
        String name = null;
        try {
            name = ProfileGallery.getSwitchToProfileName();
        } catch (Exception e) {
            fail("ProfileGallery.getSwitchToProfileName() threw " + e);
        } finally {
            log(getName() + ": name = " + name);
        }

        // Verify that the name is non-null
        assertNotNull("ProfileGallery.getSwitchToProfileName() returned null",
                      name);
    }

    /**
     * Tests that {@link ProfileGallery#getSwitchWeekProfileName}
     * returns a non-null String.
     */
    public void test_getSwitchWeekProfileName() {
        String name = null;
        try {
            name = ProfileGallery.getSwitchWeekProfileName();
        } catch (Exception e) {
            fail("ProfileGallery.getSwitchWeekProfileName() threw " + e);
        } finally {
            log(getName() + ": name = " + name);
        }

        // Verify that the name is non-null
        assertNotNull("ProfileGallery.getSwitchWeekProfileName() returned null",
                      name);
    }

    /**
     * Tests that {@link ProfileGallery#load} works as expected.
     */
    public void test_load() {
        int errorCode = -999;
        try {
            // load() reports its outcome through the return value, not by throwing, so every
            // non-zero code is turned into a failure.
            errorCode = ProfileGallery.load();
        } catch (Exception e) {
            fail("ProfileGallery.load() threw " + e);
        }

        // Verify that the load() was successful
        switch (errorCode) {
        case ProfileGallery.Errors.OK:
            // Nothing more to do
            break;
        case ProfileGallery.Errors.NOT_FOUND:
            fail("ProfileGallery.load() returned NOT_FOUND error");
            break;
        case ProfileGallery.Errors.NOT_SETUP:
            fail("ProfileGallery.load() returned NOT_SETUP error");
            break;
        default:
            fail("ProfileGallery.load() returned an unknown error: "
                         + errorCode);
            break;
        }
    }

    /**
     * Tests that {@link ProfileGallery#remove} works as expected
     * when profiles are removed that were previously added to
     * the list of profiles.
     */
    public void test_remove_test1() throws Exception {
        String[] expectedNames = Utils.getDefaultProfileNames();

        // Clone an existing profile.
        Profile p1 = ProfileGallery.get(expectedNames[2]);
        // The copy of the third default profile (index 2) is renamed, so remove() can target it
        // without touching the original. This requires at least three defaults.
        Profile p2 = new Profile(p1);
        p2.setName("RemoveTest");

        // add() the cloned profile.
        int before = ProfileGallery.getSize();
        // The gallery must hold exactly the defaults here, otherwise the before + 1 check and the
        // final verifyDefaultProfiles() would be meaningless.
        assertEquals(expectedNames.length, before);
        int errorCode = ProfileGallery.add(p2);
        // add() must succeed with 0, because the removal below depends on the profile actually
        // being present.
        assertEquals(0, errorCode);
        log(getName() + ": current profiles after add():");
        listCurrentProfiles();

        int after = ProfileGallery.getSize();
        assertEquals(before + 1, after);

        // Now remove() the new profile.  Then if no other errors
        // occurred between after we call add() above and here, all
        // the profiles that is originally in the vector should
        // still be present.
        errorCode = -999;
        try {
            errorCode = ProfileGallery.remove(p2);
        } catch (Exception e) {
            fail("ProfileGallery.remove() threw " + e);
        }

        // Verify that ProfileGallery.remove() ran OK.
        if (errorCode == ProfileGallery.Errors.NOT_SETUP) {
            fail("ProfileGallery.remove() returned NOT_SETUP error");
        } else if (errorCode == ProfileGallery.Errors.NOT_FOUND) {
            fail("ProfileGallery.remove() returned NOT_FOUND error");
        } else if (errorCode != ProfileGallery.Errors.OK) {
            fail("ProfileGallery.remove() returned unexpected error: "
                         + errorCode);
        }

        // Verify that all of the original profiles are still present.
        log(getName() + ": current profiles after remove():");
        listCurrentProfiles();
        // After the profile is removed, the defaults must be back at their original indexes, not
        // just present somewhere in the gallery.
        verifyDefaultProfiles();
    }

    /**
     * Tests that {@link ProfileGallery#resetDefaults} resets the
     * list of profiles as expected.
     */
    public void test_resetDefaults_test1() throws Exception {
        try {
            // setUp() has already reset the gallery, so this checks that calling resetDefaults() a
            // second time leaves the same default list.
            ProfileGallery.resetDefaults();
        } catch (Exception e) {
            fail("ProfileGallery.resetDefaults() threw " + e);
        }
        verifyDefaultProfiles();
    }

    /**
     * Tests that {@link ProfileGallery#setCurrent} works as expected.
     */
    public void test_setCurrent() throws Exception {
        // Switch to the "loud" profile to test the setter function.
        String expected = ProfileGallery.PROFILE_LOUD;
        int errorCode = -999;
        try {
            // Uses the constant from ProfileGallery rather than a literal name. tearDown()
            // switches the current profile back afterwards.
            errorCode = ProfileGallery.setCurrent(expected);
        } catch (Exception e) {
            fail("ProfileGallery.setCurrent() threw " + e);
        }

        // Verify that the setCurrent() was successful
        if (errorCode == ProfileGallery.Errors.NOT_FOUND) {
            fail("ProfileGallery.setCurrent() returned NOT_FOUND error");
        } else if (errorCode != ProfileGallery.Errors.OK) {
            fail("ProfileGallery.setCurrent() returned unexpected error: "
                         + errorCode);
        }

        // Verify that the getter returns the expected value
        assertEquals("After calling setCurrent(), (getCurrent()).getName()"
                             + " returned wrong name:", expected,
                     ProfileGallery.getCurrent().getName());
    }

    /**
     * Tests for any exceptions that {@link ProfileGallery#setCurrent}
     * throws, and checks its error code.
     *
     * <p>See Bug # 45812.</p>
     */
    public void test_setCurrent_noUIException() throws Exception {
        String expected[] = Utils.getDefaultProfileNames();

        // Choose the first default profile that differs from the
        // current one, to test the setter function.
        Profile currentProfile = ProfileGallery.getCurrent();
        assertNotNull("ProfileGallery.getCurrent() returned null",
                      currentProfile);
        String currentProfileName = currentProfile.getName();
        assertNotNull("Profile:getName() returned null", currentProfileName);
        log(getName() + ": current profile name is " + currentProfileName);
        // Do not simply assume that the user will be using one of the
        // default profiles.
        int newProfileIndex = -1;
        for (int i = 0; i < expected.length; ++i) {
            if (!expected[i].equals(currentProfileName)) {
                newProfileIndex = i;
                break;
            }
        }
        // If every default has the same name as the current profile, nothing is tested and the
        // test passes.
        if (newProfileIndex == -1) {
            // No default profile differs from the current one.
            return;
        }
        String expectedProfileName = expected[newProfileIndex];


        // -----------------------------------------
        // Test setCurrent() by profile name
        // -----------------------------------------
        log(getName() + ": setting new profile name to " + expectedProfileName);
        // The sentinel 999 matches none of the cases below, so it only passes silently if
        // setCurrent() never returned a value.
        int errorCode = 999;
        try {
            // UIException is caught before Exception so that it gets its own failure message.
            // Reversing the two catch blocks would not compile.
            errorCode = ProfileGallery.setCurrent(expectedProfileName);
        } catch (UIException e) {
            fail("BUG #45812: ProfileGallery.setCurrent(" + expectedProfileName
                         + ") threw " + e);
        } catch (Exception e) {
            fail("ProfileGallery.setCurrent(" + expectedProfileName
                         + ") threw " + e);
        }

        // Verify that the setCurrent() was successful
        switch (errorCode) {
        case ProfileGallery.Errors.OK:
            log(getName() + ": setCurrent() returned OK (expected)");
            break;
        case ProfileGallery.Errors.NOT_FOUND:
            fail("ProfileGallery.setCurrent(" + expectedProfileName
                         + ") returned NOT_FOUND error");
            break;
        case ProfileGallery.Errors.NOT_SETUP:
            fail("ProfileGallery.setCurrent(" + expectedProfileName
                         + ") returned NOT_SETUP error code (not expected)");
            break;
        } // end switch
    }

    /**
     * Tests that {@link ProfileGallery#setCurrent} does not
     * throw any exception.  Makes the test case fail if a UIException
     * or any other Exception is thrown.
     *
     * <p>See Bug # 45812.</p>
     */
    public void test_setCurrent_noException() {
        // The name is a literal here, so this test relies on a profile called "Normal" existing
        // after resetDefaults().
        String name = "Normal";
        try {
            // The return code is ignored on purpose; this test only checks that no exception is
            // thrown.
            ProfileGallery.setCurrent(name);
        } catch (UIException e) {
            fail("Bug #45812: ProfileGallery.setCurrent(\""
                         + name + "\") threw " + e);
        } catch (Exception e) {
            fail("ProfileGallery.setCurrent(\"" + name + "\") threw " + e);
        }
    }

    /**
     * Tests that {@link ProfileGallery#swap} swaps two valid
     * profiles as expected.
     */
    public void test_swap_twoValidIndexes() {
        String[] expectedNames = Utils.getDefaultProfileNames();

        log(getName() + ": before swap():");
        listCurrentProfiles();
        verifyDefaultProfiles();

        Vector actualBeforeSwap = ProfileGallery.getNames();
        int numProfilesBeforeSwap = ProfileGallery.getSize();
        log(getName() + ": numProfilesBeforeSwap = " + numProfilesBeforeSwap);
        log(getName() + ": actualBeforeSwap.size() = " + actualBeforeSwap.size());
        log(getName() + ": expectedNames.length = " + expectedNames.length);
        assertEquals("ProfileGallery.getSize() returned wrong/unexpected value:",
                     expectedNames.length, numProfilesBeforeSwap);
        // At least two profiles are needed, because the last two indexes are swapped.
        if (numProfilesBeforeSwap < 2) {
            fail(numProfilesBeforeSwap + " profile(s) found,"
                         + " not enough to test swap()");
        } else {
            // Swap the last two profiles in the list.  See
            // verifyDefaultProfiles() for the expected index of
            // each profile.
            int indexA = numProfilesBeforeSwap - 1;
            int indexB = numProfilesBeforeSwap - 2;
            // The profile objects are fetched before the swap, so they can be compared with the
            // profiles at the swapped positions afterwards.
            Profile origProfileA = ProfileGallery.get(indexA);
            Profile origProfileB = ProfileGallery.get(indexB);
            try {
                ProfileGallery.swap(indexA, indexB);
            } catch (Exception e) {
                fail("ProfileGallery.swap(" + indexA + ", " + indexB
                             + ") threw " + e);
            }
            // Verify that A & B are now swapped
            Profile actualProfileA = ProfileGallery.get(indexA);
            Profile actualProfileB = ProfileGallery.get(indexB);

            // After the swap, each index should hold the profile whose expected name belonged to
            // the other index.
            verifyProfile(actualProfileA, expectedNames[indexB]);
            verifyProfile(actualProfileB, expectedNames[indexA]);
            // compareTo() returns a boolean here, so it is asserted as true rather than compared
            // with 0.
            assertTrue(origProfileA.compareTo(actualProfileB));
            assertTrue(origProfileB.compareTo(actualProfileA));
        }
    }
}
