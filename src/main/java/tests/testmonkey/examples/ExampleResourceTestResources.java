/*
 * Identifiers the resource test passes to its resource database to fetch the dialog, a text
 * control and strings.
 */
package tests.testmonkey.examples;

public interface ExampleResourceTestResources {
    int ID_MY_DIALOG = 2;
    int STR_DESCRIPTION = 1;
    int STR_USER_CHOSE_BLUE = 5;
    int STR_USER_CHOSE_GREEN = 4;
    int STR_USER_CHOSE_RED = 3;
    int ID_TEXT = 1;
    int CNTRL_ID_RED_BUTTON = 2;
    int CNTRL_ID_GREEN_BUTTON = 3;
    int CNTRL_ID_BLUE_BUTTON = 4;
    int ID_TEXT2 = 5;
}
