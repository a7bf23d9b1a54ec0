/*
 * An empty package-private class with no members or behavior.
 */
package danger.util;

class StdActiveFolder$1 {}
