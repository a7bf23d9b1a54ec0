package danger.bluetooth;

import danger.util.StringUtils;

/**
 * Parser for Bluetooth status values.
 */
public class Status {
    private static final String PREFIX_STATUS = "status ";
    private static final String PREFIX_UNKNOWN_COMMAND = "unk_cmd";
    private static final String PREFIX_NO_COMMAND = "no_cmd";
    private static final String PREFIX_COMMAND_REFUSED = "refused";
    private static final String PREFIX_INVALID_ARGUMENT = "arg";

    /**
     * Command initiated successfully.  You must register a listener for
     * a finish event in order to learn about the asynchronous command result.
     */
    public static final int COMMAND_INITIATED = 2;

    /**
     * The command was immediately successful.
     */
    public static final int COMMAND_SUCCEEDED = 0;

    /**
     * No valid status was given.
     */
    public static final int INVALID_STATUS = -1;

    /**
     * The requested command is not supported by the specified service.
     */
    public static final int UNKNOWN_COMMAND = -2;

    /**
     * The service does not support commands and may only be controlled
     * at the UI level.
     */
    public static final int NO_COMMAND = -3;

    /**
     * The service is currently in a state in which the command is not allowed.
     */
    public static final int COMMAND_REFUSED = -4;

    /**
     * The argument to the command is invalid.
     */
    public static final int INVALID_ARGUMENT = -5;

    /**
     * The command was accepted by the server but then failed in some
     * unspecified manner.
     */
    public static final int COMMAND_FAILED = -6;

    /**
     * The command was cancelled prior to completion.
     */
    public static final int COMMAND_CANCELLED = -7;

    /**
     * The error prefixes are tested before "status ", and each is only a prefix, so anything
     * beginning with "arg" maps to INVALID_ARGUMENT. Example: "status 2" gives COMMAND_INITIATED;
     * "status x", null or empty give INVALID_STATUS.
     */
    public static int parse(String str) {
        if (StringUtils.isEmpty(str)) {
            return INVALID_STATUS;
        }

        if (str.startsWith(PREFIX_UNKNOWN_COMMAND)) {
            return UNKNOWN_COMMAND;
        }

        if (str.startsWith(PREFIX_NO_COMMAND)) {
            return NO_COMMAND;
        }

        if (str.startsWith(PREFIX_COMMAND_REFUSED)) {
            return COMMAND_REFUSED;
        }

        if (str.startsWith(PREFIX_INVALID_ARGUMENT)) {
            return INVALID_ARGUMENT;
        }

        if (!str.startsWith(PREFIX_STATUS)) {
            return INVALID_STATUS;
        }

        try {
            // Any numeric text after the prefix is returned as is, even if it is not one of the
            // constants above.
            return Integer.parseInt(str.substring(PREFIX_STATUS.length()));
        } catch (Exception e) {}

        return INVALID_STATUS;
    }

    /**
     * Only COMMAND_INITIATED and COMMAND_SUCCEEDED count as success; every other value, including
     * unknown positive ones, is an error.
     */
    public static boolean isError(int status) {
        return ((status != COMMAND_INITIATED)
                && (status != COMMAND_SUCCEEDED));
    }
}
