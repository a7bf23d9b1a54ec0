/*
 * Declares an empty package-private class with no fields or methods.
 */
package danger.text.span;

class HTMLClosure
{
}
