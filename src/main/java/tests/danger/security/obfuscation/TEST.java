package tests.danger.security.obfuscation;

import junit.framework.TestSuite;

/**
 * Suite of the JUnit tests for the classes in danger.security.obfuscation.
 */
	public class TEST extends TestSuite {
		public TEST() {
			super();			
				// Each test class in the package must be added here, or it is left out of this
				// suite.
				this.addTestSuite(tests.danger.security.obfuscation.ObfuscatedArray.TEST.class);
		}
	}
