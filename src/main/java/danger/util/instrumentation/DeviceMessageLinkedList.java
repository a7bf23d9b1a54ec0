/*
 * Binds the generic flag-carrying list to device messages, one per category.
 */
package danger.util.instrumentation;

class DeviceMessageLinkedList extends MessageLinkedList<DeviceMessage> {

}
