/*
 * Exchanges the last sent and last received sequence numbers as shorts. The current layout writes
 * a short presence flag and follows it with both numbers only when the flag is set, and
 * readFromStream reads the same shape.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.NETDEBUG;

import java.io.IOException;

public class DropBoxInfo implements Storable
{
  public void readFromStream( ObjectInputStream in, int classVersion ) throws IOException
  {
    if (getClassVersion() == 1)
    {
      mLastSequenceSent = in.readShort();
      mLastSequenceReceived = in.readShort();
    }
    else
    {
      // A nonzero flag means two sequence shorts follow; zero leaves both fields unchanged.
      short n = in.readShort();
      if (n != 0)
      {
        mLastSequenceSent = in.readShort();
        mLastSequenceReceived = in.readShort();
      }
    }
    NETDEBUG.p("DropBoxInfo: done reading.");
	}

	public void writeToStream( ObjectOutputStream out ) throws IOException
	{
	  if (getClassVersion() == 1)
	  {
      out.writeShort(mLastSequenceSent);
      out.writeShort(mLastSequenceReceived);
	  }
	  else
	  {
      // For example, DropBoxInfo(false) writes just 0, while DropBoxInfo((short)5, (short)7)
      // writes 1, 5, 7.
      out.writeShort((short)(mHasSequenceInfo ? 1 : 0));
      if (mHasSequenceInfo)
      {
        out.writeShort(mLastSequenceSent);
        out.writeShort(mLastSequenceReceived);
      }
	  }
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_DROP_BOX_INFO;
	}

	public int getClassVersion()
	{
    return 2;
	}

  public DropBoxInfo()
  {
    // The no-argument form goes through the two-short constructor, so it marks sequence info as
    // present with both values at 0.
    this((short)0, (short)0);
  }

  public DropBoxInfo( boolean hasSequenceNumbers )
  {
    mHasSequenceInfo = hasSequenceNumbers;
    mLastSequenceSent = 0;
    mLastSequenceReceived = 0;
  }

  public DropBoxInfo( short lSent, short lReceived )
  {
    mLastSequenceSent = lSent;
    mLastSequenceReceived = lReceived;
    mHasSequenceInfo = true;
  }

  public short GetLastSequenceSent()
  {
    return mLastSequenceSent;
  }

  public short GetLastSequenceReceived()
  {
    return mLastSequenceReceived;
  }

  private short mLastSequenceSent;
  private short mLastSequenceReceived;
  private boolean mHasSequenceInfo;
}
