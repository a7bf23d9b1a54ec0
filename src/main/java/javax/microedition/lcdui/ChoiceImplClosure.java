/*
 * Declares an empty package-private class with no members.
 */
package javax.microedition.lcdui;

class ChoiceImplClosure {
}
