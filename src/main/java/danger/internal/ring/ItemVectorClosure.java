/*
 * Empty package-private class that declares no fields or methods.
 */
package danger.internal.ring;

class ItemVectorClosure {}
