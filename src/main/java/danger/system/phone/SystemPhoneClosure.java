/*
 * Declares an empty package-private class with no members or behavior.
 */
package danger.system.phone;

class SystemPhoneClosure {}
