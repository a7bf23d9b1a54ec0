package danger.util;

import danger.util.format.DateFormat;

import java.io.PrintStream;
import java.util.Date;

/**
 * A simple logging utility class.  Produces messages that look like:
 * <pre>
 *     [context.level]: message
 * </pre>
 * Where 'context' is the message that was passed in to the Logger's
 * constructor and 'level' is one of:
 *
 * <ul>
 *  <li> "debug"
 *  <li> "notice"
 *  <li> "warning"
 *  <li> "error"
 *  <li> "fatal"
 *  <li> "info"
 * </ul>
 *
 * 'message' is the message string that is passed in to the 'print' methods.
 * The header "[context.level]: " can be modified slightly using the
 * {@link #setDateFormat} method.
 *
 * @see danger.util.format.DateFormat
 * @see danger.util.format.SimpleDateFormat
 */
public class Logger
{
    /**
     * Constructs a Logger object with a default logging level
     * @param context Used in the log message
     */
    public Logger(String context)
    {
	this(context, LOG_DEFAULT, null);
    }

    /**
     * Constructs a Logger object with the specified logging level
     * @param context Used in the log message
     * @param level Only messages with the specified level and below will be output
     * @see #LOG_ALL
     * @see #LOG_DEBUG
     * @see #LOG_NOTICE
     * @see #LOG_WARNING
     * @see #LOG_ERROR
     * @see #LOG_FATAL
     */
    public Logger(String context, int level)
    {
	this(context, level, null);
    }

    /**
     * Constructs a logger object with the specified logging level and PrintStream
     * @param context Used in the log message
     * @param level Indicates the finest level of messages that should be output
     * @param out The stream to which message output should go; if null, System.out
     * @see #setLogLevel
     * @see #setPrintStream
     */
    public Logger(String context, int level, PrintStream out)
    {
	mLevel = level;
	mContext = context;
	mStream = (out != null) ? out : System.out;
    }

    /**
     * Sets the finest log level of messages that should be printed.
     * @see #LOG_ALL
     * @see #LOG_DEBUG
     * @see #LOG_NOTICE
     * @see #LOG_WARNING
     * @see #LOG_ERROR
     * @see #LOG_FATAL
     */
    public void setLogLevel(int level)
    {
	mLevel = level;
    }

    /**
     * Returns the current log level.
     *
     * @return The log level.
     */
    public int getLogLevel()
    {

	return mLevel;
    }

    /**
     * Sets the print stream to which messages are printed.
     * @param out The PrintStream to use for printing messages.
     * If null, function defaults to System.out
     */
    public void setPrintStream(PrintStream out)
    {
	if (out == null) out = System.out;
	mStream = out;
    }

    /**
     * Sets the dateFormat for the output message headers
     * @param fmt The date format string to use in DateFormat.
     * @see danger.util.format.DateFormat
     * @see danger.util.format.SimpleDateFormat
     */
    public void setDateFormat(String fmt)
    {
	mDateFormat = fmt;
    }

    /**
     * Prints a debug message if the current log level is set high enough
     * @param message The message that will be printed
     */
    public void debug(String message)
    {
	print(message, LOG_DEBUG);
    }

    /**
     * Prints a notice message if the current log level is set high enough
     * @param message The message that will be printed
     */
    public void notice(String message)
    {
	print(message, LOG_NOTICE);
    }

    /**
     * Prints a warning message if the current log level is set high enough
     * @param message The message that will be printed
     */
    public void warning(String message)
    {
	print(message, LOG_WARNING);
    }

    /**
     * Prints a error message if the current log level is set high enough
     * @param message The message that will be printed
     */
    public void error(String message)
    {
	print(message, LOG_ERROR);
    }

    /**
     * Prints a fatal message if the current log level is set high enough
     * @param message The message that will be printed
     */
    public void fatal(String message)
    {
	print(message, LOG_FATAL);
    }

    public void info(String message)
    {
        print(message, LOG_INFO);
    }

    private void print(String message, int level)
    {
        // Ordinary levels print only when their bit is set in mLevel. LOG_INFO has every bit set,
        // so it is checked for equality on its own and always prints.
        if ( ((level & mLevel) > 0) || level == LOG_INFO ) {
            StringBuilder logmsg = new StringBuilder();

            logmsg.append("[");
            if ( mDateFormat != null ) {
                String date = DateFormat.withFormat(mDateFormat, new Date());
                // The date goes ahead of the context, so the header becomes "[date @
                // context.level]: ".
                logmsg.append(date + " @ ");
            }
            logmsg.append(mContext);
            logmsg.append(".");
            logmsg.append(level2name(level));
            logmsg.append("]: ");
            logmsg.append(message);
            mStream.println(logmsg.toString());
        }
    }

    private String level2name(int level)
    {
        String name = "unknown";

        switch(level) {
            case LOG_DEBUG : name = "debug"; break;
            case LOG_NOTICE : name = "notice"; break;
            case LOG_WARNING : name = "warning"; break;
            case LOG_ERROR : name = "error"; break;
            case LOG_FATAL : name = "fatal"; break;
            case LOG_INFO : name = "info"; break;
        }

        return name;
    }

    /**
     * Constant that sets the log level to print no leveled messages
     * @see #setLogLevel
     */
    public static final int LOG_NONE    = 0x0;
    /**
     * Constant that sets the log level to only print fatal messages
     * @see #setLogLevel
     */
    public static final int LOG_FATAL   = 0x1;
    /**
     * Constant that sets the log level to print error and fatal messages
     * @see #setLogLevel
     */
    public static final int LOG_ERROR   = 0x2;
    /**
     * Constant that sets the log level to print warning, error, and fatal messages
     * @see #setLogLevel
     */
    public static final int LOG_WARNING = 0x4;
    /**
     * Constant that sets the log level to print notice, warning, error, and fatal messages
     * @see #setLogLevel
     */
    public static final int LOG_NOTICE  = 0x8;
    /**
     * Constant that sets the log level to print debug, notice, warning, error, and fatal messages
     * @see #setLogLevel
     */
    public static final int LOG_DEBUG   = 0x10;
    /**
     * Constant that sets the log level to print all messages
     * @see #setLogLevel
     */
    public static final int LOG_ALL     = 0xFF;
    /**
     * Constant that sets the default log level (LOG_ALL without LOG_DEBUG)
     * @see #setLogLevel
     */
    public static final int LOG_DEFAULT = 0xEF;

    /**
     * Constant that treats the given message as an "info" statement
     * Info statements will always be logged regardless of the current 
     * level, but can __not__ be ORed with the other levels.
     */
    private static final int LOG_INFO = 0xFFFFFFFF;

    private int mLevel;
    private String mContext;
    private String mDateFormat;
    private PrintStream mStream;
}
