/*
 * Declares an empty package-private class with no members.
 */
package tests.danger.util.IdentityHashtable;

class TESTClosure {
}
