/*
 * Declares an empty package-private class with no fields or methods.
 */
package danger.ui;

class EditorClosure
{
}
