/*
 * An empty package-private class with no fields or methods.
 */
package tests.danger.ui.interactive;

class StaticTextTestClosure {
}
