/*
 * Event type codes that the resource test's listener matches to choose reply strings.
 */
package tests.testmonkey.examples;

public interface ExampleResourceTestCommands {
    int EVENT_RED_PRESSED = 0x8000;
    int EVENT_GREEN_PRESSED = 0x8001;
    int EVENT_BLUE_PRESSED = 0x8002;
}
