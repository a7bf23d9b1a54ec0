/*
 * Declares an empty package-private interface that has no members.
 */
package javax.microedition.lcdui;

interface PeriodicPulseListener {
}
