/*
 * Declares an empty, package-private class with no state or behavior.
 */
package danger.app;

class RegistrarClosure
{
}
