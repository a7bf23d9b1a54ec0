/*
 * Abstract container that its constructor makes transparent and unable to take focus.
 */
package danger.internal.ring;

import danger.ui.Container;

/*
* Draw instructions for reordering.
*/
public abstract class ReorderInstructions extends Container {
    /**
    * Constructor.
    */
    public ReorderInstructions() {
        setTransparent(true);
        setAcceptFocus(false);
    }
}
