/*
 * Node of a doubly linked list that holds one element with links to the next and previous nodes.
 */
package danger.util;

class LinkedListEntry
{
    LinkedListEntry(Object element, LinkedListEntry next, LinkedListEntry previous)
    {
        this.element = element;
        this.next = next;
        this.previous = previous;
    }

    Object element;
    LinkedListEntry next;
    LinkedListEntry previous;
}
