/*
 * Declares an empty package-private class, with no fields, methods or behaviour.
 */
package danger.io;

class SyncObjectStoreClosure {}
