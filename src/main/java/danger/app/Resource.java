/*
 * Wraps a byte array with a numeric type and ID, and offers indexed reads of single bytes, shorts
 * and ints, bulk copies and a stream, all over that same array.
 */
package danger.app;

import danger.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 *
 * @see danger.app.ResourceDatabase
 */
public class Resource
{
	/**
	 * Keeps the given array itself rather than a copy.
	 */
	Resource(byte[] data, int type, int id)
	{
		mType = type;
		mID = id;
		mData = data;
	}


	public int getType() {
		return (mType);
	}
	public int getID() {
		return (mID);
	}

	public int getSize() {
		return mData.length;
	}
	
	/**
	 * Masking with 0xff gives 0 to 255 instead of a sign-extended byte, so a stored 0x80 reads as
	 * 128, not -128.
	 */
	public int getByte(int offset) {
		return mData[offset] & 0xff;
	}
	
	public int getShort(int offset) {
		return ByteArray.readShort(mData, offset);
	}
	
	public int getInt(int offset) {
		return ByteArray.readInt(mData, offset);
	}
	
	/**
	 * Copies into dest starting at its index 0; offset applies only to the resource data.
	 */
	public void getBytes(byte[] dest, int offset, int length) {
		System.arraycopy(mData, offset, dest, 0, length);
	}
	
	public InputStream getInputStream() {
		return new ByteArrayInputStream(mData);
	}

	private int	mType;
	private int	mID;
	private byte[]	mData;
}
