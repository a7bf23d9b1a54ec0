/*
 * Declares an empty package-private class with no members.
 */
package danger.ui;

class AudioPreviewWindowClosure {}
