/*
 * Abstract hook whose subclasses report heap usage as text.
 */
package danger.system;

public abstract class MementoImpl
{
    abstract String heapUsage();
}
