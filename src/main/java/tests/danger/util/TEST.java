/*
 * Gathers the danger.util test classes into one JUnit TestSuite. The suite is built entirely in
 * the constructor, so a runner that creates this class gets every listed suite, run in the order
 * they are added.
 */
package tests.danger.util;

import junit.framework.TestSuite;

public class TEST extends TestSuite {
	public TEST()
	{

		addTestSuite(tests.danger.util.Arrays.TEST.class);
		addTestSuite(tests.danger.util.ByteArray.TEST.class);
		addTestSuite(tests.danger.util.Collections.TEST.class);
		addTestSuite(tests.danger.util.DateUtils.TEST.class);
		addTestSuite(tests.danger.util.Decompressor.TEST.class);
		addTestSuite(tests.danger.util.FilteredActiveList.TEST.class);
		addTestSuite(tests.danger.util.Fixed.TEST.class);
		// format is passed to addTest as a ready Test instance. The other entries are classes,
		// which addTestSuite turns into suites of their test methods.
		addTest(new tests.danger.util.format.TEST());
		addTestSuite(tests.danger.util.IdentityHashtable.TEST.class);
		addTestSuite(tests.danger.util.LocaleUtils.TEST.class);
		addTestSuite(tests.danger.util.LzssStringDecoder.TEST.class);
		addTestSuite(tests.danger.util.MathUtils.TEST.class);
		addTestSuite(tests.danger.util.PackedIntVector.TEST.class);
		addTestSuite(tests.danger.util.StdActiveObject.TEST.class);
		addTestSuite(tests.danger.util.StringUtils.TEST.class);
		addTestSuite(tests.danger.util.VectorUtils.TEST.class);
		addTestSuite(tests.danger.util.WeakHashtable.TEST.class);
		addTestSuite(tests.danger.util.WeakIdentityHashMap.TEST.class);
		addTestSuite(tests.danger.util.WeakIdentityHashtable.TEST.class);
		addTestSuite(tests.danger.util.ZoneInfo.TEST.class);
	}
}
