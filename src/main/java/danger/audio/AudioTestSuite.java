/*
 * Checks an audio player's public API against expected values and prints an indented report.
 * runUnitTests loads a player from a file or a byte buffer, and testPlayerAPI then runs a set of
 * sub-tests in a fixed order: table-driven reflective getter/setter checks, then transport,
 * looping and marker calls, and sequencer calls when the player is a Sequence. Each sub-test
 * returns an error count that the caller adds to its total. A static listener counts stop and loop
 * events for one target player; every instance of the suite shares it, and the transport and
 * looping tests reset it before use. descend() and ascend() change the shared indent depth that
 * print() uses.
 */
package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.media.MarkableMedia;
import danger.media.PlayableMedia;
import danger.media.PlayableMediaException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Extends Thread only so that run() can be started on its own thread; the unit-test entry points
 * are ordinary methods that run on the caller's thread.
 */
public class AudioTestSuite extends Thread {

    /**
     * Sentinel in the data tables and in the listener meaning "no value". A default of NO_VALUE
     * skips the return-value check, and a set value of NO_VALUE makes the setter be called with no
     * arguments.
     */
    static final int NO_VALUE = -1;

    /**
     * Only raises the flag that aborted() reports; no test method in this class reads it.
     */
    public void abort() {
        mAbort = true;
    }

    /**
     * Prints only the banner and a summary line. It runs no tests itself, so totalErrors is never
     * changed from its starting value.
     */
    public void run() {

        int totalErrors = 0;

        print("----------------------------");
        print("Test Suite Running...");
        print("----------------------------");

        if (totalErrors == 0)
            print("Test Suite Succeeded WITH NO ERRORS");
        else
            print("Test Suite Failed WITH " + totalErrors + " ERRORS");

        print("----------------------------");
    }

    /**
     * Loads a player from the file, runs every API test on it, and returns the summed error count.
     * The result is also printed as a summary line.
     */
    public int runUnitTests(File file) {
        print("----------------------------");
        print("Unit Tests Running...");
        int totalErrors = 0;

        descend();

        // load() returns null if AudioManager.load throws. That null is still handed to
        // testPlayerAPI, and each sub-test then reports its own failures.
        mPlayable = load(file);
        totalErrors += testPlayerAPI(mPlayable);
        // Clears the reference once testing ends, so the field holds a player only while a run is
        // in progress.
        mPlayable = null;

        if (totalErrors == 0)
            print("Unit Tests Succeeded WITH NO ERRORS");
        else
            print("Unit Tests Failed with " + totalErrors + " ERRORS");
        print("----------------------------");

        return totalErrors;
    }

    /**
     * Same flow as the File overload, except the player is built from an in-memory buffer through
     * load(byte[]).
     */
    public int runUnitTests(byte[] buffer) {
        print("----------------------------");
        print("Unit Tests Running...");
        int totalErrors = 0;

        descend();

        mPlayable = load(buffer);
        totalErrors += testPlayerAPI(mPlayable);
        mPlayable = null;

        if (totalErrors == 0)
            print("Unit Tests Succeeded WITH NO ERRORS");
        else
            print("Unit Tests Failed with " + totalErrors + " ERRORS");

        print("----------------------------");

        return totalErrors;
    }

    /**
     * One row of a data table after decoding: the getter to read, an optional setter, whether the
     * values are boolean, the expected default, the value to set, and two values the setter must
     * reject.
     */
    class MethodTest {
        public MethodTest(String setterMethod, String getterMethod, int isBooleanInt,
                          int defVal, int setVal, int badVal1, int badVal2) {
            this.setterMethod = setterMethod;
            this.getterMethod = getterMethod;
            // Only the exact value 1 marks a boolean row. Any other flag, including 0, makes the
            // test use int argument and return types.
            this.isBoolean = isBooleanInt == 1;
            this.defaultRetValue = defVal;
            this.goodSetValue = setVal;
            this.illegalValue1 = badVal1;
            this.illegalValue2 = badVal2;
        }

        public String setterMethod;
        public String getterMethod;
        public boolean isBoolean;
        public int defaultRetValue;
        public int goodSetValue;
        public int illegalValue1;
        public int illegalValue2;
    }

    /**
     * Setters parallel to the getter table below, matched by index. A null entry makes the getter
     * read-only, so only the default pass runs for it. "stopPlaying" takes no argument: its row's
     * set value is NO_VALUE, so testAPI calls it with no arguments and expects isDone to return
     * true afterwards.
     */
    final static String sPlayableMediaSetterMethods[] = {
            null,                   // getMillisecondLength
            "setMillisecondPosition", // getMillisecondPosition
            null,                   // isPlaying
            null,                   // isLoaded
            null,                   // getMediaType
            "stopPlaying",          // isDone
            "setLoopingEnabled",    // isLoopingEnabled
            "setLoopCount",         // getLoopCount
            null,                   // getCurrentLoopNumber
            "setPriority",          // getPriority
            "setPlaybackRate",      // getPlaybackRate
            null                    // dummy to simplify test code for last entry above
    };

    /**
     * Entry i here pairs with entry i of the setter table and with the five data entries starting
     * at index 5*i of sPlayableMediaMethodData. For example, i=1 (position) reads
     * 0,0,3,-30,999999999: an int getter, default 0, set to 3, and both -30 and 999999999 must be
     * rejected. The final null is not a test; testAPI builds length-1 tests, which here is 11.
     */
    final static String sPlayableMediaGetterMethods[] = {
            "getMillisecondLength",     // getMillisecondLength
            "getMillisecondPosition",   // getMillisecondPosition
            "isPlaying",                // isPlaying
            "isLoaded",                 // isLoaded
            "getMediaType",             // getMediaType
            "isDone",                   // isDone
            "isLoopingEnabled",         // isLoopingEnabled
            "getLoopCount",             // getLoopCount
            "getCurrentLoopNumber",     // getCurrentLoopNumber
            "getPriority",              // getPriority
            "getPlaybackRate",          // getPlaybackRate
            null          // dummy to simplify test code for last entry above
    };

    /* There are five data entries per method.
           1) 1 if the method takes/returns a boolean, else 0
           2) Default return value or NO_VALUE if no value is defined
           3) Value to set via setter method
           4) and 5) Illegal values for the setter method            */
    final static int sPlayableMediaMethodData[] =   {
            0, -1, -1, 0, 0,                // length
            0, 0, 3, -30, 999999999,        // pos
            1, 0, 0, 0, 0,                  // playing
            1, 1, 0, 0, 0,                  // isLoaded
            0, -1, 0, 0, 0,                 // Type
            1, 1, -1, 0, 0,                 // isDone
            1, 0, 1, 0, 0,                  // isLooping
            0, 0, 10, -30, -1,              // loopcount
            0, 0, -1, 0, 0,                 // currLoopNum
            0, 5, 3, 0, 999999999,          // pri
            0, 100, 200, -30, 999999999     // rate
    };

    /**
     * Volume, stereo, transpose, tuning and mute setters, matched by index with the getters below.
     * None is null, so every row goes through the set, error and restore passes.
     */
    final static String sPlayableAudioSetterMethods[] = {
            "setVolumeClass",
            "setVolume",
            "setStereoPosition",
            "setTranspose",
            "setTuning",
            "setMute",
            null          // dummy to simplify test code for last entry above
    };

    //
    // getter methods for PlayableAudio testing
    //
    final static String sPlayableAudioGetterMethods[] = {
            "getVolumeClass",
            "getVolume",
            "getStereoPosition",
            "getTranspose",
            "getTuning",
            "isMuted",
            null          // dummy to simplify test code for last entry above
    };

    /**
     * Read five entries per test like the media table, even though the lines are laid out seven
     * wide. Decoded in order: volume class 0,1,5,15,99999; volume 0,100,25,-30,99999; stereo
     * position 0,0,50,-300,99999; transpose 0,0,7,-300000,99999999; tuning
     * 0,0,500,-9999999,99999999; mute 1,0,1,-1,-1. That gives 30 entries for six tests.
     */
    final static int sPlayableAudioMethodData[] =   {
            0, 1, 5, 15, 99999, 0, 100,
            25, -30, 99999, 0, 0,
            50, -300, 99999, 0, 0,
            7, -300000, 99999999, 0, 0,
            500, -9999999, 99999999, 1, 0,
            1, -1, -1
    };

    /**
     * Parameter-type arrays passed to Class.getMethod to find the one-argument int or boolean
     * setter overloads.
     */
    static Class[] s1IntegerType = { int.class };
    static Class[] s1BooleanType = { boolean.class };
    /**
     * Pass indices for testAPI's inner loop, which runs them in this order. Values are set before
     * the error pass, so the error pass can confirm that rejected values left the set value in
     * place. Restore runs last so later rows and tests start from the defaults.
     */
    static final int TEST_DEFAULT = 0;
    static final int TEST_SET     = 1;
    static final int TEST_ERRORS  = 2;
    static final int RESTORE_DEFAULT = 3;

    /**
     * Runs the sub-tests in a fixed order and adds up their error counts. Both reflective passes
     * resolve methods on AbstractPlayableAudio, so the player must be an instance of that class
     * for Method.invoke to accept it.
     */
    int testPlayerAPI(PlayableAudio player) {
        int totalErrors = 0;

        descend();

        print("----------------------------");
        print("Testing PlayableMedia portion of API");
        totalErrors += testAPI(player, "danger.audio.AbstractPlayableAudio",
                               sPlayableMediaSetterMethods,
                               sPlayableMediaGetterMethods,
                               sPlayableMediaMethodData);
        print("----------------------------");
        print("Testing PlayableAudio portion of API");
        totalErrors += testAPI(player, "danger.audio.AbstractPlayableAudio",
                               sPlayableAudioSetterMethods,
                               sPlayableAudioGetterMethods,
                               sPlayableAudioMethodData);

        print("----------------------------");
        print("Testing PlayableAudio transport methods");
        totalErrors += testTransportAPI(player);
        print("----------------------------");
        print("Testing PlayableAudio looping methods");
        totalErrors += testLoopingAPI(player);
        print("----------------------------");
        print("Testing PlayableAudio marker methods");
        totalErrors += testMarkerAPI(player);

        // The sequencer test runs only for Sequence players. If it throws, the catch discards the
        // throw and nothing from that test is added to the total.
        if (player instanceof Sequence) {
            try {
                Sequence sequence = (Sequence)player;
                print("Testing Sequence methods");
                totalErrors += testSequencerAPI(sequence);
            } catch (Throwable t) {
            }
        }

        ascend();
        return totalErrors;
    }

    /**
     * Labels indexed by pass number. The restore label is never printed, because the restore pass
     * continues before the getter step.
     */
    static final String sPassNames[] = { "Default return", "Set/Get",
                                         "Error verify", "Restoring default" };

    /**
     * Table-driven check of getter/setter pairs by reflection. Each row is decoded into a
     * MethodTest. Then, per row, the getter's default is read, a good value is set and read back,
     * two bad values are checked for rejection, and the default is restored. Returns the number of
     * failed checks.
     */
    int testAPI(PlayableAudio player, String className,
                String[] setterMethodStrings, String[] getterMethodStrings,
                int[] data) {
        int errors = 0;
        int expectedReturnValue;
        Class c;
        int passNumber;
        Method m;

        descend();

        // The minus one skips the null that ends each getter table. The data array must hold at
        // least five entries per test, or the decoding loop throws ArrayIndexOutOfBoundsException.
        MethodTest tests[] = new MethodTest[getterMethodStrings.length-1];
        int fieldsPerTest = 5;

        int j = 0;
        // j steps five entries at a time, so test i uses data[5*i] through data[5*i+4]. For
        // example, i=2 reads entries 10 to 14.
        for (int i = 0; i < tests.length; i++) {
            tests[i] = new MethodTest(setterMethodStrings[i],
                    getterMethodStrings[i], data[j], data[j+1],
                                        data[j+2], data[j+3], data[j+4]);
            j += fieldsPerTest;
        }

        try {
            // If the class cannot be loaded, the whole table counts as one error and no rows are
            // tested.
            c = Class.forName(className);
        } catch (Exception e) {
            print("> Caught exception: " + e);
            errors++;
            ascend();
            return errors;
        }


        for (int i = 0; i < tests.length; i++) {
            MethodTest test = tests[i];

            print("- " + test.getterMethod);
            expectedReturnValue = test.defaultRetValue;

            // expectedReturnValue carries over between passes. It starts as the default and is
            // replaced by goodSetValue in the set and error passes, so the error-pass read expects
            // the value set in the previous pass.
            for (passNumber = 0; passNumber <= RESTORE_DEFAULT;
                 passNumber++) {
                Object[] values;
                Object o;
                Class[] type;

                // Boolean setters have no illegal inputs, so the error pass is skipped for boolean
                // rows.
                if ((passNumber == TEST_ERRORS) && (test.isBoolean))
                    continue;

                try {
                    if (test.setterMethod != null) {
                        // The set pass always calls the setter. The restore pass calls it only
                        // when the row has a real set value, so no-argument actions such as
                        // stopPlaying are not repeated during restore.
                        if (passNumber == TEST_SET  || (passNumber == RESTORE_DEFAULT
                                                        && (test.goodSetValue != NO_VALUE))) {
                            int val;
                            if (passNumber == TEST_SET)
                                val = test.goodSetValue;
                            else
                                val = test.defaultRetValue;

                            // In the restore pass val is the default. If that default is NO_VALUE,
                            // the no-argument branch below is taken.
                            if (val != NO_VALUE) {
                                if (test.isBoolean) {
                                    type = s1BooleanType;
                                    values = new Object[1];
                                    values[0] = new Boolean(val != 0);
                                    // Boolean rows still hold their expected value as an int. For
                                    // the mute row, set value 1 is passed as true and the
                                    // read-back is expected to be true.
                                    expectedReturnValue = test.goodSetValue;
                                }
                                else {
                                    type = s1IntegerType;
                                    values = new Object[1];
                                    values[0] = new Integer(val);
                                    expectedReturnValue = test.goodSetValue;
                                }
                            }
                            else {
                                // A null type array and null arguments select and invoke the
                                // no-argument overload. After that the getter is expected to
                                // return 1, which for a boolean getter means true.
                                type = null;
                                values = null;
                                expectedReturnValue = 1;
                            }
                            if (values == null) {
                                print("- " + test.setterMethod);
                            }
                            else
                                print("- " + test.setterMethod + " to " +
                                        values[0].toString());

                            // Throws NoSuchMethodException when no public method with that name
                            // and parameter types exists. The general Exception catch below counts
                            // that as an error and ends this row's passes.
                            m = c.getMethod(test.setterMethod, type);
                            print("DEBUG: invoking method " + m);
                            m.invoke(player, values);
                            if (passNumber == TEST_SET)
                                print("-- Checking that state was correctly set");
                        }
                        else if (passNumber == TEST_ERRORS) {
                            // Both illegal values are checked against the int overload only;
                            // boolean rows never reach this branch.
                            boolean caught = false;
                            // Reflection wraps any exception the setter throws in
                            // InvocationTargetException. A rejection counts only if the wrapped
                            // cause is an IllegalArgumentException, or if PlayableMediaException
                            // reaches this catch directly.
                            m = c.getMethod(test.setterMethod, s1IntegerType);

                            // test bad value 1

                            values = new Object[1];
                            values[0] = new Integer(test.illegalValue1);

                            print("- negative test 1: " + test.setterMethod + " to "
                                  + values[0].toString());
                            try {
                                m.invoke(player, values);
                            }
                            catch (InvocationTargetException ite) {
                                // Any other cause is printed but leaves caught false, so it is
                                // reported as an illegal value that produced no expected
                                // exception.
                                Throwable cause = ite.getCause();
                                 if (cause instanceof IllegalArgumentException) {
                                    caught = true;
                                    print("-- Caught expected indirect Exception");
                                }
                                 else {
                                     print("-- Caught unexpected indirect exception: "
                                           + cause);
                                 }
                            }
                            catch (PlayableMediaException e) {
                                // a media exception also counts as rejecting the value
                                caught = true;
                            }
                            catch (Throwable t) {
                                print("-- got unexpected exception: " + t);
                            }
                            // A failed rejection adds one error and leaves the pass loop, so the
                            // remaining passes for this row, including the restore, are skipped.
                            if (!caught) {
                                print("ERROR: illegal value did not produce expected exception");
                                errors++;
                                break;
                            }

                            // test bad value 2

                            caught = false;

                            values = new Object[1];
                            values[0] = new Integer(test.illegalValue2);

                            print("- negative test 2: " + test.setterMethod + " to "
                                  + values[0].toString());
                            try {
                                m.invoke(player, values);
                            }
                            catch (InvocationTargetException ite) {
                                Throwable cause = ite.getCause();
                                 if (cause instanceof IllegalArgumentException) {
                                    caught = true;
                                    print("-- Caught expected indirect Exception");
                                }
                                 else {
                                     print("-- Caught unexpected indirect exception: "
                                           + cause);
                                 }
                            }
                            catch (PlayableMediaException e) {
                                // a media exception also counts as rejecting the value
                                caught = true;
                            }
                            catch (Throwable t) {
                                print("-- got unexpected exception: " + t);
                            }
                            if (!caught) {
                                print("ERROR: illegal value did not produce expected exception");
                                errors++;
                                break;
                            }

                            // After both rejections the getter is read against the value from the
                            // set pass. This confirms that the rejected values did not change the
                            // player's state.
                            expectedReturnValue = test.goodSetValue;
                        }


                    }
                    else if (passNumber > TEST_DEFAULT)
                        // no setter method to run
                        continue;

                    // The restore pass never reads back the value; it only puts the default back.
                    if (passNumber == RESTORE_DEFAULT)
                        continue;

                    // A null parameter-type array is treated as an empty one, so this finds the
                    // no-argument getter.
                    m = c.getMethod(test.getterMethod, null);
                    print("DEBUG: invoking method " + m);

                    print("-- pass " + (passNumber + 1) + ": " + 
                          sPassNames[passNumber]);
                    // The result is cast to Boolean or Integer below according to the row's flag.
                    // A getter whose return type does not match that flag throws
                    // ClassCastException, which the general catch counts as an error.
                    o = m.invoke(player);

                    if (test.isBoolean) {
                        print("-- checking boolean return value");

                        Boolean b = (Boolean)o;
                        boolean ret = b.booleanValue();

                        // Any nonzero expected value means true. For example, the isLoaded default
                        // 1 expects true, and the isPlaying default 0 expects false.
                        boolean expectedBool = expectedReturnValue != 0;
                        if (ret != expectedBool) {
                            print("ERROR: method returned " + 
                                  b.toString() + " expected " + expectedBool);
                            errors++;
                        }
                        else
                            print("-- returned " + b.toString());
                    }
                    else {
                        print("-- checking integer return value");
                        Integer inte = (Integer)o;
                        // A NO_VALUE expectation, such as the length row's default of -1, accepts
                        // whatever the getter returns and only prints it.
                        if (expectedReturnValue != NO_VALUE) {
                            if (inte.intValue() != expectedReturnValue) {
                                print("ERROR: method returned " +
                                      inte.toString() + " expected " + expectedReturnValue);
                                errors++;
                            }
                            else
                                print("-- returned " + inte.toString());
                        }
                        else
                            print("-- returned " + inte.toString());
                            
                    }
                }
                catch (InvocationTargetException ite) {
                    // A PlayableMediaException thrown by a setter or getter counts as an error and
                    // ends this row. A different wrapped cause is only printed, and the next pass
                    // continues.
                    Throwable cause = ite.getCause();
                    if (cause instanceof PlayableMediaException) {
                        PlayableMediaException e = (PlayableMediaException)cause;
                        print("> Caught indirect PlayableMediaException: "
                              + e.getMessage());
                        errors++;
                        break;
                    }
                     else {
                         print("-- Caught unexpected indirect exception: "
                               + cause);
                     }
                }
                catch (PlayableMediaException e) {
                    // Any exception that reaches these handlers counts one error and stops the
                    // remaining passes for the row. The next row still runs.
                    print("> ERROR: Caught PlayableMediaException: " + e.getMessage());
                    errors++;
                    break;
                }
                catch (Exception e) {
                    print("> ERROR: Caught other exception: " + e);
                    errors++;
                    break;
                }
            }
        }

        ascend();
        return errors;
    }


    /**
     * Runs the player through start, pause, resume and stop, checking the isPlaying/isPaused state
     * after each step. It then checks that the listener saw exactly one stop event for this
     * player. A paused player is expected to report isPlaying as true.
     */
    int testTransportAPI(PlayableAudio p) {
        int totalErrors = 0;
        boolean state;

        descend();
        print("Testing PlayableMedia transport API");

        try {
            int duration = p.getMillisecondLength();

            // reset() clears the target, so setTargetPlayer must come after it; in the reverse
            // order no events would be counted.
            sListener.reset();
            sListener.setTargetPlayer(p);

            print("- startPlaying(0)");
            p.startPlaying(0);

            print("sleeping...");
            // Waits a quarter of the clip length before checking state. A 2000 ms clip gives a 500
            // ms wait, which leaves the clip still playing when it is checked.
            sleep(duration / 4);

            print("- isPlaying");
            state = p.isPlaying();
            if (state != true) {
                print("ERROR: isPlaying returned " + state + " expected " + true);
                totalErrors++;
            }
            else print(" -- returned " + state);

            print("- isPaused");
            state = p.isPaused();
            if (state != false) {
                print("ERROR: isPaused returned " + state + " expected " + false);
                totalErrors++;
            }
            else print(" -- returned " + state);

            print("- pause");
            p.pause();
            print(" -- void method");

            print("- isPaused");
            state = p.isPaused();
            if (state != true) {
                print("ERROR: isPaused returned " + state + " expected " + true);
                totalErrors++;
            }
            else print(" -- returned " + state);

            // Pausing must not clear the playing state: isPlaying is still expected to be true
            // while paused.
            print("- isPlaying");
            state = p.isPlaying();
            if (state != true) {
                print("ERROR: isPlaying returned " + state + " expected " + true);
                totalErrors++;
            }
            else print(" -- returned " + state);

            print("sleeping...");
            sleep(500);

            print("- resume");
            p.resume();

            print("- isPaused");
            state = p.isPaused();
            if (state != false) {
                print("ERROR: isPaused returned " + state + " expected " + false);
                totalErrors++;
            }
            else print(" -- returned " + state);

            print("sleeping...");
            sleep(500);
            print("- stopPlaying");
            p.stopPlaying();

            print("- isPlaying");
            state = p.isPlaying();
            if (state != false) {
                print("ERROR: isPlaying returned " + state + " expected " + false);
                totalErrors++;
            }
            else print(" -- returned " + state);

            sleep(500);
            // The 500 ms wait gives the dispatcher thread time to deliver the stop event before
            // the count is read. More than one stop event also counts as an error.
            if (sListener.playerStoppedCount != 1) {
                print("ERROR: Received " + sListener.playerStoppedCount + " stop events, expected " + 1);
                totalErrors++;
            }
        }
        catch (PlayableMediaException pe) {
            print("> ERROR: Caught PlayableMediaException: " + pe);
            totalErrors++;
        }
        catch (Exception e) {
            print("> ERROR: Caught other exception: " + e);
            totalErrors++;
        }

        ascend();
        return totalErrors;
    }

    /**
     * Enables looping with a count of 5, plays the clip to its end, and compares the number of
     * loop events against the count. The setter/getter mismatches are only printed; only the final
     * loop-event count and exceptions add to the returned total.
     */
    int testLoopingAPI(PlayableMedia p) {

        int totalErrors = 0;
        boolean b;

        descend();

        try {
            print(" - setLoopingEnabled(true)");
            p.setLoopingEnabled(true);

            print("- isLoopingEnabled");
            b = p.isLoopingEnabled();
            if (b != true) {
                print("ERROR: isLoopingEnabled returned " + b + " expected " + true);
            }
            else print(" -- returned " + b);

            int testCount = 5;
            print("- setLoopCount to " + testCount);
            p.setLoopCount(testCount);

            print("- getLoopCount");
            int lc = p.getLoopCount();
            if (lc != testCount) {
                print("ERROR: getLoopCount returned " + lc + " expected " + testCount);
            }
            else print(" -- returned " + lc);

            print("- getCurrentLoopNumber");
            int loopNum = p.getCurrentLoopNumber();
            if (loopNum != 0) {
                print("ERROR: getCurrentLoopNumber returned " + loopNum + " expected " + 0);
            }
            else print(" -- returned " + loopNum);

            print("- testing looping during playback");

            sListener.reset();
            sListener.setTargetPlayer(p);

            // Budget of five clip lengths. A 2000 ms clip gives 10000 ms.
            int timeout = testCount * p.getMillisecondLength();

            p.startPlaying();

            int delayTime = 100;
            // Polls every 100 ms until playback ends or the budget reaches -500. That allows 500
            // ms beyond the expected length: with a 10000 ms budget, at most 105 sleeps.
            while (p.isPlaying() && timeout > -500) {
                sleep(delayTime);
                timeout -= delayTime;
            }

            if (p.isPlaying()) {
                print("ERROR: player still playing 0.5 seconds after " + testCount + "x duration of file");
                p.stopPlaying();
            }

            int playerLoopCount = sListener.playerLoopCount;
            // Five plays have four transitions between them, so testCount-1 loop events are
            // expected. For 5, that is 4.
            if (playerLoopCount != (testCount-1)) {
                print("ERROR: Final player loopCount when done was " + playerLoopCount +
                      " expected " + (testCount-1));
                totalErrors++;
            }

        }
        catch (PlayableMediaException pe) {
            print("> ERROR: Caught PlayableMediaException: " + pe);
            totalErrors++;
        }
        catch (Exception e) {
            print("> ERROR: Caught other exception: " + e);
            totalErrors++;
        }

        ascend();
        return totalErrors;
    }

    /**
     * Reads marker data from index 0 when any markers exist. It then checks that an index one past
     * the end, and an ID it treats as unused, are rejected with IllegalArgumentException. Each
     * rejection that does not happen counts as one error.
     */
    int testMarkerAPI(PlayableAudio p) {
        int totalErrors = 0;
        int markerCount;

        descend();

        print("Testing Marker API");

        try {
            // A non-markable player is reported as one error and the method returns at once.
            if (!(p instanceof MarkableMedia)) {
                print("player is not instance of MarkableMedia???");
                return 1;
            }

            MarkableMedia m = (MarkableMedia)p;

            print("- getMarkerCount");
            markerCount = p.getMarkerCount();
            print(" -- returned " + markerCount);

            // perform the following exercises only if player has markers

            if (markerCount > 0) {
                // This inner catch keeps a failure among the positive calls from skipping the
                // negative tests that follow.
                try {
                    print("- getMarkerIDByIndex(0)");
                    int id = m.getMarkerIDByIndex(0);
                    print(" -- returned " + id);

                    print("- getMarkerNameByIndex(0)");
                    String name = m.getMarkerNameByIndex(0);
                    print(" -- returned " + name);

                    print("- getMarkerPosition(0)");
                    int pos = m.getMarkerPositionByIndex(0);
                    print(" -- returned " + pos);

                    print("- setPositionToMarkerByIndex(0)");
                    m.setPositionToMarkerByIndex(0);
                    print(" -- void method");

                    print("- setPositionToMarkerByID(" + id + ")");
                    m.setPositionToMarkerByID(id);
                    print(" -- void method");
                }
                catch (PlayableMediaException pe) {
                    print("> ERROR: Caught PlayableMediaException: " + pe);
                    totalErrors++;
                }
                catch (Exception e) {
                    print("> ERROR: Caught other exception: " + e);
                    totalErrors++;
                }
            }

            // Valid indices run from 0 to markerCount-1, so markerCount is the first invalid
            // index. With three markers it is 3, and with no markers it is 0.
            int badIndex = markerCount;
            boolean exceptionCaught;

            print("Negative tests with marker index " + badIndex);
            print("- getMarkerIDByIndex");

            exceptionCaught = false;
            // Only IllegalArgumentException counts as a rejection. Any other exception is
            // swallowed and reported as a missing rejection. The same pattern is repeated for the
            // checks that follow.
            try {
                m.getMarkerIDByIndex(badIndex);
            }
            catch(IllegalArgumentException e) {
                exceptionCaught = true;
            }
            catch(Exception e) {
            }
            if (!exceptionCaught) {
                print("ERROR: Illegal value did not produce expected exception");
                totalErrors++;
            }

            print("- getMarkerNameByIndex");

            exceptionCaught = false;
            try {
                m.getMarkerNameByIndex(badIndex);
            }
            catch(IllegalArgumentException e) {
                exceptionCaught = true;
            }
            catch(Exception e) {
            }
            if (!exceptionCaught) {
                print("ERROR: Illegal value did not produce expected exception");
                totalErrors++;
            }

            print("- getMarkerPositionByIndex");

            exceptionCaught = false;
            try {
                m.getMarkerPositionByIndex(badIndex);
            }
            catch(IllegalArgumentException e) {
                exceptionCaught = true;
            }
            catch(Exception e) {
            }
            if (!exceptionCaught) {
                print("ERROR: Illegal value did not produce expected exception");
                totalErrors++;
            }

            // An ID this test treats as absent from the media; setPositionToMarkerByID must reject
            // it.
            int badID = 345678;

            print("Negative test with illegal marker ID");
            print("- setPositionToMarkerByID");

            exceptionCaught = false;
            try {
                m.setPositionToMarkerByID(badID);
            }
            catch(IllegalArgumentException e) {
                exceptionCaught = true;
            }
            catch(Exception e) {
            }
            if (!exceptionCaught) {
                print("ERROR: Illegal value did not produce expected exception");
                totalErrors++;
            }
        }
        catch (PlayableMediaException pe) {
            print("> ERROR: Caught PlayableMediaException: " + pe);
            totalErrors++;
        }
        catch (Exception e) {
            print("> ERROR: Caught other exception: " + e);
            totalErrors++;
        }

        ascend();

        return totalErrors;
    }

    /**
     * Each overload returns 1 on a mismatch and 0 on a match, so callers can add the result
     * straight into their error totals. A match prints the returned value.
     */
    int checkReturn(String method, boolean ret, boolean expected) {
        if (ret != expected) {
            print("ERROR: " + method + " returned " + ret +
                  " expected " + expected);
            return 1;
        }
        else
            print(" -- returned " + ret);

        return 0;
    }

    int checkReturn(String method, int ret, int expected) {
        if (ret != expected) {
            print("ERROR: " + method + " returned " + ret +
                  " expected " + expected);
            return 1;
        }
        else
            print(" -- returned " + ret);

        return 0;
    }

    int checkReturn(String method, String ret, String expected) {
        // Compares with != on String operands, so this is a reference comparison rather than a
        // comparison of text content.
        if (ret != expected) {
            print("ERROR: " + method + " returned " + ret +
                  " expected " + expected);
            return 1;
        }
        else
            print(" -- returned " + ret);

        return 0;
    }

    /**
     * Checks sequencer-only calls: metadata, tempo, per-track mute and solo, channel transpose,
     * and instrument load and unload. Each checked call that disagrees adds one error. The first
     * exception ends the method after adding one more error.
     */
    int testSequencerAPI(Sequence s) {

        int totalErrors = 0;
        // Output buffer for the track-status getters, with one flag per track index; only tracks 0
        // and 1 are checked.
        boolean[] trackFlags = new boolean[65];

        descend();

        try {
            print("- getTitle");
            String title = s.getTitle()  ;
            print(" -- returned " + title);

            print("- getData");
            if (s.getData() == null) {
                print("ERROR: getData returned null");
                totalErrors++;
            }

            print("- getType");
            int type = s.getType();
            // Any value outside this accepted set counts as one error.
            if ((type != 1) && (type != 2) &&
                (type != 10) && (type != 6) &&
                (type != 8) && (type != 11)) {

                print("ERROR: getType returned unknown type " + type);
                totalErrors++;
            }
            else
                print(" -- returned " + type);

            print("- areMidiEventsPending");
            totalErrors += checkReturn("areMidiEventsPending", s.areMidiEventsPending(), false);

            print("- getMasterTempo");
            // The tempo is expected to read 100 before any change, then to read back the value
            // just set.
            totalErrors += checkReturn("getMasterTempo", s.getMasterTempo(), 100);

            int newTempo = 250;
            print("- setMasterTempo to " + newTempo);
            s.setMasterTempo(newTempo);
            print("-- Checking that state was correctly set");
            totalErrors += checkReturn("getMasterTempo", s.getMasterTempo(), newTempo);

            int track = 0;

            print("- muteTrack on track " + track);
            s.muteTrack((byte)track);
            print("- getTrackMuteStatus");
            // The same array is filled again by every status call, so each check reads only the
            // latest result. Track 1 is checked to make sure muting track 0 did not affect another
            // track.
            s.getTrackMuteStatus(trackFlags);
            if (trackFlags[track] != true) {
                print("ERROR: getTrackMuteStatus returned " + trackFlags[track] +
                      " for track " + track + " expected " + true);
                totalErrors++;
            }

            if (trackFlags[track+1] != false) {
                print("ERROR: getTrackMuteStatus returned " + trackFlags[track+1] +
                      " for track " + (track+1) + " expected " + false);
                totalErrors++;
            }

            print("- unmuteTrack on track " + track);
            s.unmuteTrack((byte)track);
            print("- getTrackMuteStatus");
            s.getTrackMuteStatus(trackFlags);
            if (trackFlags[track] != false) {
                print("ERROR: getTrackMuteStatus returned " + trackFlags[track] +
                      " for track " + track + " expected " + false);
                totalErrors++;
            }

            print("- soloTrack on track" + track);
            // Solo is checked the same way as mute: track 0 is expected to be set and track 1
            // clear.
            s.soloTrack((byte)track);
            print("- getSoloTrackStatus");
            s.getSoloTrackStatus(trackFlags);
            if (trackFlags[track] != true) {
                print("ERROR: getSoloTrackStatus returned " + trackFlags[track] +
                      " for track " + track + " expected " + true);
                totalErrors++;
            }

            if (trackFlags[track+1] != false) {
                print("ERROR: getSoloTrackStatus returned " + trackFlags[track+1] +
                      " for track " + (track+1) + " expected " + false);
                totalErrors++;
            }

            print("- unSoloTrack on track" + track);
            s.unSoloTrack((byte)track);
            print("- getSoloTrackStatus");
            s.getSoloTrackStatus(trackFlags);
            if (trackFlags[track] != false) {
                print("ERROR: getSoloTrackStatus returned " + trackFlags[track] +
                      " for track " + track + " expected " + false);
                totalErrors++;
            }

            byte newChannel = (byte)5;
            print("- doesChannelAllowTranspose");
            // Channel 5 is expected to allow transpose by default and to report false after it is
            // disabled.
            totalErrors += checkReturn("doesChannelAllowTranspose", s.doesChannelAllowTranspose(newChannel),
                                       true);

            print("- allowChannelTranspose to false");
            s.allowChannelTranspose(newChannel, false);
            print("-- Checking that state was correctly set");
            totalErrors += checkReturn("doesChannelAllowTranspose",
                          s.doesChannelAllowTranspose(newChannel), false);

            // test loading non-GM instrument program

            byte program = 67;
            byte mbank   = 0;
            byte lbank   = 4;

            print("- isInstrumentLoaded (non-GM instrument)");
            totalErrors += checkReturn("isInstrumentLoaded", s.isInstrumentLoaded(program, mbank, lbank), false);

            // test loading of GM piano program

            program = 0;
            mbank   = 0;
            lbank   = 121;

            print("- loadInstrument (GM piano)");
            // The load, check, unload, check sequence depends on this order: the checks expect
            // loaded after loadInstrument and not loaded after unloadInstrument, using the same
            // program and bank values.
            totalErrors += checkReturn("loadInstrument", s.loadInstrument(program, mbank, lbank) , true);

            print("-- Checking that instrument was loaded");
            totalErrors += checkReturn("isInstrumentLoaded", s.isInstrumentLoaded(program, mbank, lbank), true);

            print("- unloadInstrument (GM piano)");
            totalErrors += checkReturn("unloadInstrument", s.unloadInstrument(program, mbank, lbank), true);

            print("-- Checking that instrument was unloaded");
            totalErrors += checkReturn("isInstrumentLoaded", s.isInstrumentLoaded(program, mbank, lbank), false);
        }
        catch (PlayableMediaException pe) {
            print("> ERROR: Caught PlayableMediaException: " + pe);
            totalErrors++;
        }
        catch (Exception e) {
            print("> ERROR: Caught other exception: " + e);
            totalErrors++;
        }

        ascend();
        return totalErrors;
    }

    /**
     * Returns null when AudioManager.load throws; the exception is written to standard error
     * rather than rethrown.
     */
    PlayableAudio load(File file) {
        PlayableAudio b = null;

        try {
            b = AudioManager.load(file, 1);
        } catch (Exception e) {
            System.err.println("Caught exception: " + e);
        }

        return b;
    }

    PlayableAudio load(byte[] buffer) {
        PlayableAudio b = null;

        try {
            b = AudioManager.load(buffer, 1);
        } catch (Exception e) {
            System.err.println("Caught exception: " + e);
        }

        return b;
    }

    /**
     * Stores and returns a filter value; no test method in this class reads it.
     */
    void setPlayFilter(int i) {mCurrentPlayFilter = i;}
    int currentPlayFilter() {return mCurrentPlayFilter;}

    boolean aborted() {return mAbort;}

    /**
     * Each sub-test calls descend() on entry and ascend() on exit, so its report lines are
     * indented one level deeper than its caller's.
     */
    void descend() {mIndent++;}
    void ascend() {mIndent--;}

    /**
     * Prefixes every line with "AUDIO:  " followed by four spaces per indent level. At depth 2,
     * eight spaces follow the prefix.
     */
    void print(String string) {
        String indentString = "AUDIO:  ";
        String indentIncr = "    ";

        for (int i = 0; i < mIndent; i++) {
            indentString += indentIncr;
        }

        string = indentString + string;
        System.out.println(string);
    }

    /**
     * Counts events for a single target player; the transport and looping tests read the counters
     * after playback. Every suite instance shares one static listener, so runs at the same time
     * would mix their counts.
     */
    static class TestListener extends Listener {
        public int playerStoppedCount;
        public int playerLoopCount;
        public int audioPosition;

        private PlayableMedia targetPlayer;

        public TestListener(Dispatcher dispatcher) {
            super(dispatcher);
        }

        public boolean receiveEvent(Event e) {
            // -18 is the audio event type; what codes are player state changes
            if (e.type == -18) {
                Integer i = new Integer(e.data);
                // Events for other players, or arriving while no target is set, are ignored.
                // Player identity is matched by comparing the event's data with getUniqueID().
                if ((targetPlayer != null) && (i.intValue() == targetPlayer.getUniqueID())) {
                    // The first group of codes increments the loop counter and the second
                    // increments the stop counter; all other codes are ignored.
                    switch (e.what) {
                        case -15:
                        case -13:
                        case -12:
                            playerLoopCount++;
                            break;
                        case -14:
                        case -2:
                        case -1:
                            playerStoppedCount++;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The event is passed on to the base Listener after counting, whether or not it
            // matched.
            return super.receiveEvent(e);
        }

        /**
         * Zeroes both counters and clears the target. Callers must set the target again
         * afterwards, or nothing is counted.
         */
        public void reset() {
            playerStoppedCount = playerLoopCount = 0;
            audioPosition = NO_VALUE;
            targetPlayer = null;
        }

        public void setTargetPlayer(PlayableMedia p) {
            targetPlayer = p;
        }
    }

    /**
     * The dispatcher runs on its own thread, started in the static initializer. Event callbacks
     * therefore arrive on that thread rather than the test thread, which is why the tests sleep
     * before reading the counters.
     */
    private static Dispatcher dispatcher = new Dispatcher();
    private static TestListener sListener = new TestListener(dispatcher);

    static {
        // Runs once when the class is loaded, so the listener is registered and the dispatcher
        // thread is started before any test uses them.
        AudioManager.registerForAudioEvents(sListener);
        new Thread(dispatcher).start();
    }

    /**
     * Written by abort(), possibly from another thread, and read only by aborted().
     */
    boolean mAbort;
    int mCurrentPlayFilter;
    PlayableAudio mPlayable;
    int mIndent;
    final static int mTestLength = 2000;
}
