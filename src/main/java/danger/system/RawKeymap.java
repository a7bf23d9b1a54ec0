/*
 * Numbers every physical key, button, wheel and trackball direction with a fixed code, so a table
 * of COUNT_KEYMAP_ENTRIES slots can be indexed by code. The letter and digit keys are laid out in
 * rows of 16 codes, each starting at a row base, and each key's code is its row base plus its
 * position from the left. For example, KEY_P is TOP_ROW_BASE + 9 = 41, and KEY_L is
 * MIDDLE_ROW_BASE + 8 = 56. Special keys take codes 80 to 120, above the bottom row.
 */
package danger.system;

public interface RawKeymap {
  /**
   * Row bases are 16 apart, so each row has room for 16 codes, although at most 10 are assigned.
   */
  static final int NUM_ROW_BASE = 16;

  static final int TOP_ROW_BASE = 32;

  static final int MIDDLE_ROW_BASE = 48;

  static final int BOTTOM_ROW_BASE = 64;

  /**
   * The four AUX_KEY codes are the same values as KEY_COMMA through KEY_QUESTION_MARK below, so
   * both names reach the same slot.
   */
  static final int AUX_KEY_1 = 80;

  static final int AUX_KEY_2 = 81;

  static final int AUX_KEY_3 = 82;

  static final int AUX_KEY_4 = 83;

  static final int KEY_COMMA = 80;

  static final int KEY_AT = 81;

  static final int KEY_PERIOD = 82;

  static final int KEY_QUESTION_MARK = 83;

  static final int KEY_LEFT_SPACE = 84;

  static final int KEY_MIDDLE_SPACE = 85;

  static final int KEY_RIGHT_SPACE = 86;

  static final int KEY_SYM = 87;

  static final int KEY_LEFT_SHIFT = 88;

  static final int KEY_LEFT_ALT = 89;

  static final int KEY_RIGHT_SHIFT = 90;

  static final int KEY_RIGHT_ALT = 91;

  static final int KEY_DEL = 92;

  static final int KEY_ENTER = 93;

  /**
   * Codes 94 and 95 are not assigned to any key.
   */
  static final int BUTTON_UP_ARROW = 96;

  static final int BUTTON_DOWN_ARROW = 97;

  static final int BUTTON_LEFT_ARROW = 98;

  static final int BUTTON_RIGHT_ARROW = 99;

  static final int KEY_POWER = 100;

  static final int KEY_RESET = 101;

  static final int KEY_SIM = 102;

  static final int BUTTON_JUMP = 103;

  static final int BUTTON_MENU = 104;

  static final int BUTTON_BACK = 105;

  static final int BUTTON_WHEEL = 106;

  static final int WHEEL_UP = 107;

  static final int WHEEL_DOWN = 108;

  static final int BUTTON_PAGE_UP = 109;

  static final int BUTTON_PAGE_DOWN = 110;

  static final int BUTTON_DONE = 111;

  static final int BUTTON_CANCEL = 112;

  static final int BUTTON_LEFT_SHOULDER = 113;

  static final int BUTTON_RIGHT_SHOULDER = 114;

  static final int BUTTON_VOLUME_UP = 115;

  static final int BUTTON_VOLUME_DOWN = 116;

  static final int TRACKBALL_UP = 117;

  static final int TRACKBALL_DOWN = 118;

  static final int TRACKBALL_LEFT = 119;

  static final int TRACKBALL_RIGHT = 120;

  static final int KEY_1 = NUM_ROW_BASE;

  static final int KEY_2 = (NUM_ROW_BASE + 1);

  static final int KEY_3 = (NUM_ROW_BASE + 2);

  static final int KEY_4 = (NUM_ROW_BASE + 3);

  static final int KEY_5 = (NUM_ROW_BASE + 4);

  static final int KEY_6 = (NUM_ROW_BASE + 5);

  static final int KEY_7 = (NUM_ROW_BASE + 6);

  static final int KEY_8 = (NUM_ROW_BASE + 7);

  static final int KEY_9 = (NUM_ROW_BASE + 8);

  static final int KEY_0 = (NUM_ROW_BASE + 9);

  static final int KEY_Q = TOP_ROW_BASE;

  static final int KEY_W = (TOP_ROW_BASE + 1);

  static final int KEY_E = (TOP_ROW_BASE + 2);

  static final int KEY_R = (TOP_ROW_BASE + 3);

  static final int KEY_T = (TOP_ROW_BASE + 4);

  static final int KEY_Y = (TOP_ROW_BASE + 5);

  static final int KEY_U = (TOP_ROW_BASE + 6);

  static final int KEY_I = (TOP_ROW_BASE + 7);

  static final int KEY_O = (TOP_ROW_BASE + 8);

  static final int KEY_P = (TOP_ROW_BASE + 9);

  static final int KEY_A = MIDDLE_ROW_BASE;

  static final int KEY_S = (MIDDLE_ROW_BASE + 1);

  static final int KEY_D = (MIDDLE_ROW_BASE + 2);

  static final int KEY_F = (MIDDLE_ROW_BASE + 3);

  static final int KEY_G = (MIDDLE_ROW_BASE + 4);

  static final int KEY_H = (MIDDLE_ROW_BASE + 5);

  static final int KEY_J = (MIDDLE_ROW_BASE + 6);

  static final int KEY_K = (MIDDLE_ROW_BASE + 7);

  static final int KEY_L = (MIDDLE_ROW_BASE + 8);

  static final int KEY_Z = BOTTOM_ROW_BASE;

  static final int KEY_X = (BOTTOM_ROW_BASE + 1);

  static final int KEY_C = (BOTTOM_ROW_BASE + 2);

  static final int KEY_V = (BOTTOM_ROW_BASE + 3);

  static final int KEY_B = (BOTTOM_ROW_BASE + 4);

  static final int KEY_N = (BOTTOM_ROW_BASE + 5);

  static final int KEY_M = (BOTTOM_ROW_BASE + 6);

  /**
   * 0x79 is 121, one more than the highest code, TRACKBALL_RIGHT (120), so every code from 0 to
   * 120 has a slot.
   */
  static final int COUNT_KEYMAP_ENTRIES = 0x79;
}
