package danger.internal;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

import java.io.IOException;
import java.util.Date;

/**
 * A log entry sent through {@link danger.io.Service}.
 *
 * @see danger.io.Service
 */
public class ServiceEventLogger implements Storable {

        /**
         * Adds an entry to the service event log.
         *
         * @param category a subsystem identifier; null becomes "".
         *
         * @param message the message; null becomes "".
         */

	public static void log( String category, String message )
	{
		// The entry is sent before the formatting calls below run; those calls do not change what
		// is sent.
		ServiceEventLogger logger = new ServiceEventLogger(category,message);
		danger.io.Service.send(logger);

		Date date      = new Date(logger.mDate);
		String longfmt = danger.util.LocaleUtils.getDateTimePattern();
		DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), date);
		DateFormat.withFormat(LocaleUtils.getLongDateFormat(), date);
	}

	/**
	 * Seconds since the epoch, held as an int, which overflows in 2038.
	 */
	private int mDate = (int) (System.currentTimeMillis() / 1000); // secs since the epoch (UTC)

        /**
         * Creates an entry; null values become empty strings.
         */
        public ServiceEventLogger(String category,String message)
        {
		// Null arguments are stored as empty strings, so writeString never receives null.
		this.mCategory = category == null ? "" : category;
		this.mMessage  = message  == null ? "" : message;
	}

        /** Writes this object to the output stream */
        public void writeToStream(ObjectOutputStream stream) throws IOException {
		// Field order must match readFromStream version 1.
		stream.writeInt(mDate);
		stream.writeString(mCategory);
		stream.writeString(mMessage);
	}
        
        /** Either reads the object from the given stream or throws an exception. */
        public void readFromStream(ObjectInputStream stream, int classVersion) throws IOException, ObjectFormatException {
		switch (classVersion) {
		case 1: {
			mDate = stream.readInt();
			mCategory = stream.readString();
			mMessage = stream.readString();
			break;
		}
		default:
			// Only version 1 is read; any other version is rejected instead of guessed at.
			throw new ObjectFormatException("unsupported version");
		}
	}
        
        /** Returns the versioned class ID for Storable. */
        public int getClassID() { return 57; }
        /**
         * Raise this together with a new case in readFromStream whenever the stored fields change.
         */
        public int getClassVersion() { return 1; }

	private String mCategory;
	private String mMessage;
}
