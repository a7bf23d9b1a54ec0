/*
 * Marker interface with no members; implementers inherit nothing from it.
 */
package danger.midlet;

public interface SystemScreen
{
}
