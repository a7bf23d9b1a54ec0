package danger.io;

import danger.app.Application;
import danger.io.ServiceObjects.CellUpdate;
import danger.io.ServiceObjects.ChunkedObject;
import danger.system.CustomerCareTools;
import danger.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * ChunkedObjectHandler splits large outbound objects into chunks and
 * re-assembles received chunks into the original message. It also tracks
 * message order per application and holds back objects that must wait for a
 * pending chunk list.
 */
public class ChunkedObjectHandler {

	/** List of {@link ChunkedObjectList} receive buffers. **/
	static Vector sReceiveChunkLists = new Vector();

	/** List of {@link MessageOrderTracker} trackers. **/
	static Vector sMessageOrderTrackerList = new Vector();

	private static final boolean CHUNK_TEST = true;

	/**
	 * Debug output hook, currently disabled.
	 *
	 * @param msg The debug message.
	 */
	static void _debug(String msg) {
	}

	/**
	 * Main method, breaks the byte payload into pieces if needed.
	 *
	 * @param so        Original message object.
	 * @param byteArray The serialized bytes of the original message.
	 * @param sequence  The sequence number of the original message.
	 * @param mtu       The MTU size, used to determine the payload size for each chunk
	 *                  object.
	 *
	 * @return The vector contains the broken chunked objects.  If no change were
	 *         made, it returns null.  If the handler fails to chunk up the
	 *         object successfully, it returns null as well.
	 */
	static Vector chunkupObject(Storable so, byte[] byteArray, int sequence, int mtu) {
		Vector chunkedObjects = null;

		try {
			int totalSize = byteArray.length;
			int classID = so.getClassID();

			//-- Not needed to chunk up the obj
			if (totalSize <= mtu) {
				return null;
			}

			String chunkID = createChunkID(sequence);
			// The space per chunk is the MTU minus the worst-case header for this chunk ID. If the
			// overhead is equal to or larger than the MTU, payloadSize is zero or negative, the
			// division throws or the loop misbehaves, and the catch below returns null.
			int payloadSize =
				mtu - ChunkedObject.getMaxOverheadSize(chunkID);
			// Ceiling division of totalSize by payloadSize. For example, 1200 bytes with a payload
			// size of 500 gives (1200 + 499) / 500 = 3 parts of 500, 500 and 200 bytes. The cast
			// to short limits a message to 32767 parts.
			short totalParts = (short) ((totalSize + payloadSize - 1) / payloadSize);
			short partNumber = 1;
			int offset = 0;

			chunkedObjects = new Vector();

			while (offset < totalSize) {
				int bytesLeft = totalSize - offset;

				if (bytesLeft > payloadSize) {
					bytesLeft = payloadSize;
				}

				chunkedObjects.addElement(new ChunkedObject(so, chunkID, (short) classID,
						partNumber++, totalParts, byteArray, offset, bytesLeft));
				// Advances by the full payload size, not bytesLeft, so the last short chunk ends
				// the loop; earlier chunks are always exactly payloadSize long.
				offset += payloadSize;
			}
		} catch (Throwable t) {
			// Any failure, including a null byte array or a zero payload size, discards the
			// partial vector so callers see the same null as "no chunking needed".
			chunkedObjects = null;
		}

		return chunkedObjects;
	}

	/**
	 * Create a chunk ID from the current time in seconds and the sequence.
	 *
	 * @param sequence The sequence number of the original message.
	 *
	 * @return The generated ID string.
	 */
	static String createChunkID(int sequence) {
		StringBuilder uid = new StringBuilder();
		// Whole seconds fit in an int. Two messages chunked in the same second are told apart only
		// by the low 16 bits of the sequence.
		int time = (int) (System.currentTimeMillis() / 1000);

		uid.append(time);
		uid.append('.');
		// Sequences that differ only above bit 15, such as 1 and 65537, produce the same ID within
		// the same second.
		uid.append(sequence & 0x0000ffff); //-- keep the lower 16 bits only

		return uid.toString();
	}

	/**
	 * The main entry point into this handler.
	 *
	 * @param co       The received chunked object.
	 * @param sequence The sequence number of the original message
	 *
	 * @return The resulting original message, only when all the parts arrive
	 *         in order.  If the handler fails to build the msg successfully,
	 *         it returns null as well.
	 */
	static Storable handleObject(ChunkedObject co, short sequence) {
		Storable result = null;

		//-- Internally handle the complete chunked objects
		byte[] byteArray = buildMessage(co, sequence);

		if (byteArray != null) {
			ByteArrayInputStream als = new ByteArrayInputStream(byteArray);
			ObjectInputStream ois = new ObjectInputStream(als);

			_debug("assemble object...");

			String chunkID = co.getID();

			try {
				result = ois.readObject();

				//-- Restore Response.mRequest from the matching request
				int classID = result.getClassID();

				// Class ID 18 is treated as a Response throughout this handler. The request found
				// while receiving part 1 is restored here, because the request reference is not
				// part of the reassembled bytes.
				if (classID == NetworkObject.TYPE_RESPONSE) {
					Response resp = (Response) result;
					// This lookup must come before removeChunks below, which discards the list
					// holding the matching request.
					ChunkedObjectList chunkList = getChunkListForID(chunkID);
					resp.setRequest(chunkList.mMatchingRequest);
				}
			} catch (Throwable t) {
				// A deserialization failure leaves result as the partly read object or null, but
				// the chunk list is still removed.
				_debug("handleObject: caught" + t);
			}

			// Removing the buffer also recomputes the application's order tracker, releasing
			// objects that were held back for this message.
			removeChunks(chunkID);
		}

		return result;
	}

	/**
	 * Returns the reassembled bytes only when this chunk completes its message; otherwise returns
	 * null, including when the chunk was rejected.
	 */
	static byte[] buildMessage(ChunkedObject co, short sequence) {
		byte[] result = null;

		//-- Collect the chunk and try to build the outbound msg as possible.
		if (handleNewChunk(co, sequence) == true) {
			String chunkID = co.getID();

			if (getAllPartsAvailable(chunkID)) {
				_debug("final chunk of " + chunkID + " received, assembling message...");
				try {
					result = assembleMessage(chunkID);
				} catch (Throwable t) {
					_debug("buildMessage() caught" + t);
				}
			}
		}

		return result;
	}

	/**
	 * Accepts only strictly increasing part numbers, and the first entry must be part 1. The first
	 * accepted chunk records the starting sequence and raises the application's highest allowed
	 * sequence to it, so later objects of that application are held back until this message is
	 * complete. Gaps are not rejected here; they are caught by verifyChunkCompleteness.
	 */
	static boolean addChunkToList(ChunkedObjectList list, ChunkedObject co,
		short sequence) {
		Vector chunkList = list.mList;
		int size = chunkList.size();
		short partNumber = co.getPartNumber();

		if (size == 0) {
			//-- Verify the first chunk in the list is part 1
			if (partNumber != 1) {
				return false;
			}

			list.mStartSequence = sequence;
			updateMessageOrderTracker(sequence, list.mApplication);
		} else {
			//-- Check the last chunk, the new part number must be larger
			ChunkedObject last = (ChunkedObject) chunkList.elementAt(size - 1);

			// Duplicates fail this check as well, because equal part numbers count as out of
			// order.
			if (partNumber <= last.getPartNumber()) { //-- out of order chunk
				System.err.println(
					"ChunkObjHandler.addChunkToList: out of order chunk id=" +
					co.getID() + ", part=" + partNumber);

				return false;
			}
		}

		chunkList.addElement(co);

		return true;
	}

	/**
	 * @param co       The received chunked object to validate against the current
	 *                 chunk list.
	 * @param sequence The sequence number of the ChunkedObject
	 *
	 * @return True if chunk is added to an exist or a new list buffer correctly;
	 *         otherwise false.
	 */
	static boolean handleNewChunk(ChunkedObject co, short sequence) {
		// A new buffer is created only for part 1. Any other part with an unknown ID is dropped at
		// once, without creating a list.
		boolean added = true;
		String id = co.getID();
		ChunkedObjectList chunkList = getChunkListForID(id);

		//-- New chunk ID, make a new list
		if (chunkList == null) {
			//-- Verify partNumber
			if (co.getPartNumber() != 1) {
				System.err.println("ChunkObjHandler: out of order chunk, id=" + id +
					", part=" + co.getPartNumber());

				return false;
			}

			short classID = co.getObjectClassID(); //-- Internal class ID or application's
			ObjectDispatcher od =
				NetworkObject.getObjectDispatcher(classID);

			Application app = null;
			Storable requestObj = null;

			// A Response has no dispatcher of its own. The owning application is found through the
			// request it answers: its sequence is read from the header of the first chunk and
			// looked up among sent objects.
			if ((od == null) && (classID == NetworkObject.TYPE_RESPONSE)) {
				//-- Try to get the matching od via peeking at Resp.mRequest ID
				byte[] payload = co.getPayload();
				int offset = co.getPayloadOffset();
				int length = co.getPayloadLength();

				ByteArrayInputStream is = new ByteArrayInputStream(payload, offset, length);
				ObjectInputStream ois = new ObjectInputStream(is);

				try {
					ObjectInputStreamHeader ref = new ObjectInputStreamHeader();
					ois.readHeader(ref);

					// A chunk claiming class 18 whose payload header says otherwise is rejected
					// before any buffer exists.
					if (ref.getClassID() != NetworkObject.TYPE_RESPONSE) {
						return false;
					}

					Storable obj = NetworkObject.makeObject(18);
					short requestSequence = ((Response) obj).peekRequestSequence(ois,
							ref.getObjectVersion());
					requestObj = Service.getDropBox().find(requestSequence);

					if (requestObj != null) {
						//-- Unwrap a chunked request
						if (requestObj instanceof ChunkedObject) {
							ChunkedObject rco = (ChunkedObject) requestObj;
							requestObj = rco.getObject();
						}

						od = NetworkObject.getObjectDispatcher(requestObj);
					}
				} catch (Throwable t) {
					_debug("handleNewChunk: peek Response obj for OD caught" + t);
					t.printStackTrace();

					return false;
				}
			}

			// If no dispatcher is found, app stays null. Such lists are never tracked, because the
			// tracker lookup returns null for a null application.
			if (od != null) {
				app = od.getApplication();
			}

			chunkList =
				makeNewChunkListForID(id, sequence, co.getTotalParts(), app, requestObj);
			// The list is added to the receive buffers while still empty. getChunkListForID skips
			// empty lists, so a failed add below leaves an unfindable empty entry.
			sReceiveChunkLists.addElement(chunkList);
		}

		if (addChunkToList(chunkList, co, sequence)) {
			_debug("received chunk " + id + " part " + co.getPartNumber() + " of " +
				co.getTotalParts());
		} else { //-- out of order, destroy the entire chunklist

			System.err.println("ChunkObjHandler: remove chunklist of id=" + id);
			// One bad chunk discards every part received so far for this ID. The sender must
			// resend the whole message.
			removeChunks(id);
			added = false;

			System.err.println("ChunkObjHandler: dispatch pending objects for app=" +
				chunkList.mApplication);

			//-- And dispatch the pending objects (especially those from
			//   the same app)
			dispatchPendingObjects(chunkList.mApplication);
		}

		return added;
	}

	/**
	 * Get the ChunkedObjectList buffer for the matching id.
	 *
	 * @param id The matching id
	 *
	 * @return The desired ChunkedObjectList buffer
	 */
	static ChunkedObjectList getChunkListForID(String id) {
		int size = sReceiveChunkLists.size();
		ChunkedObjectList result = null;

		for (int ii = 0; ii < size; ii++) {
			ChunkedObjectList chunkList =
				(ChunkedObjectList) sReceiveChunkLists.elementAt(ii);

			// Empty lists are ignored, so only buffers that hold at least part 1 count as
			// existing.
			if ((chunkList.mList.size() > 0) && id.equals(chunkList.mChunkID)) {
				result = chunkList;

				break;
			}
		}

		return result;
	}

	static ChunkedObjectList makeNewChunkListForID(String id, short startSequence,
		short totalParts, Application app, Storable requestObj) {
		ChunkedObjectList chunkList = new ChunkedObjectList();

		chunkList.mList = new Vector();
		chunkList.mChunkID = id;
		chunkList.mStartSequence = startSequence;
		chunkList.mTotalParts = totalParts;
		chunkList.mApplication = app;
		chunkList.mMatchingRequest = requestObj;

		return chunkList;
	}

	/**
	 * Check if all the pieces arrived.
	 *
	 * @param id The matching id
	 *
	 * @return True if all the pieces arrived; otherwise false
	 */
	static boolean getAllPartsAvailable(String id) {
		ChunkedObjectList chunkList = getChunkListForID(id);

		if (chunkList == null) {
			return false;
		} else if (chunkList.mList.size() == chunkList.mTotalParts) {
			return true;
		}

		return false;
	}

	/**
	 * Make sure the receive list doesn't have any hole.
	 *
	 * @param list The chunk list to be tested.
	 *
	 * @return True if the chunk list is contiguous and no hole; otherwise false.
	 */
	static boolean verifyChunkCompleteness(ChunkedObjectList list) {
		Vector chunkList = list.mList;
		int size = chunkList.size();

		for (int ii = 0; ii < size; ii++) {
			ChunkedObject co = (ChunkedObject) chunkList.elementAt(ii);

			// Part numbers must be exactly 1, 2, 3 and so on in list order.
			if (co.getPartNumber() != (ii + 1)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get the total payload size from all the chunked objects from this chunk list.
	 *
	 * @param list The ChunkedObjectList obj.
	 *
	 * @return The total payload size.
	 */
	static int getTotalPayloadSize(ChunkedObjectList list) {
		Vector chunkList = list.mList;
		int size = chunkList.size();
		int totalPayloadLength = 0;

		for (int ii = 0; ii < size; ii++) {
			ChunkedObject co = (ChunkedObject) chunkList.elementAt(ii);
			totalPayloadLength += co.getPayloadLength();
		}

		return totalPayloadLength;
	}

	/**
	 * Build the entire outbound original message if all the pieces arrived.
	 *
	 * @param id The chunk ID
	 *
	 * @return The reassembled outbound byte array.
	 *
	 * @exception IOException if the chunk list has a hole
	 */
	static byte[] assembleMessage(String id) throws IOException {
		byte[] byteArray = null;

		ChunkedObjectList chunkList = getChunkListForID(id);

		if (chunkList == null) {
			return null;
		}

		//-- Worst case, no hole is allowed
		if (!verifyChunkCompleteness(chunkList)) {
			// No partial message is ever returned. buildMessage catches this exception and yields
			// null, but the list stays in place.
			throw new IOException();
		}

		int totalPayloadLength = getTotalPayloadSize(chunkList);
		Vector chunkVector = chunkList.mList;
		int size = chunkVector.size();
		int indexInMsg = 0;

		_debug("total payload size = " + totalPayloadLength +
			", assemble payload data...");

		// Sized from the real chunk lengths, not totalParts times the MTU, so the last, shorter
		// chunk leaves no trailing bytes.
		byteArray = new byte[totalPayloadLength];

		for (int ii = 0; ii < size; ii++) {
			ChunkedObject co = (ChunkedObject) chunkVector.elementAt(ii);
			byte[] data = co.getPayload();
			int partSize = co.getPayloadLength();
			System.arraycopy(data, co.getPayloadOffset(), byteArray, indexInMsg, partSize);
			indexInMsg += partSize;
		}

		return byteArray;
	}

	/**
	 * Remove the stored ChunkedObjectList buffer.
	 *
	 * @param id The chunk id to identify which receive buffer to iterate.
	 */
	static void removeChunks(String id) {
		ChunkedObjectList chunkList = getChunkListForID(id);

		if (chunkList != null) {
			sReceiveChunkLists.removeElement(chunkList);

			//-- Handle receive buffer's updates
			updateMessageOrderTracker(chunkList.mApplication);
		}
	}

	/**
	 * Remove all the stored receive buffer and tracking object.
	 */
	public static void removeAllChunks() {
		// The IDs are copied first because removeChunks shrinks sReceiveChunkLists, which would
		// shift indices during direct iteration.
		Vector chunkIDList = new Vector();

		int size = sReceiveChunkLists.size();
		ChunkedObjectList chunkList = null;
		String chunkID = null;

		for (int ii = 0; ii < size; ii++) {
			chunkList = (ChunkedObjectList) sReceiveChunkLists.elementAt(ii);
			chunkIDList.addElement(chunkList.mChunkID);
		}

		//-- dump existing elements of sReceiveChunkLists
		for (int ii = 0; ii < size; ii++) {
			chunkID = (String) chunkIDList.elementAt(ii);
			// Empty lists cannot be found by ID, so they survive this sweep.
			removeChunks(chunkID);
		}
	}

	// For message order tracking
	static MessageOrderTracker getMessageOrderTrackerForApplication(
		Application app) {
		MessageOrderTracker result = null;
		int size = sMessageOrderTrackerList.size();

		// A null application never has a tracker, so objects whose dispatcher has no application
		// are never held back.
		if (app == null) {
			return null;
		}

		for (int ii = 0; ii < size; ii++) {
			MessageOrderTracker tracker =
				(MessageOrderTracker) sMessageOrderTrackerList.elementAt(ii);

			try {
				if (app.equals(tracker.mApplication)) {
					result = tracker;

					break;
				}
			} catch (NullPointerException npe) {
				System.err.println(
					"getMessageOrderTrackerForApplication: caught " + npe);
			}
		}

		return result;
	}

	/**
	 * Registers the new tracker globally. Callers must set or update its sequence, as the tracker
	 * starts with no valid limit.
	 */
	private static MessageOrderTracker newMessageOrderTracker(Application app) {
		MessageOrderTracker tracker = new MessageOrderTracker();
		tracker.mApplication = app;
		sMessageOrderTrackerList.addElement(tracker);

		return tracker;
	}

	private static void updateMessageOrderTracker(short seq, Application app) {
		MessageOrderTracker tracker = getMessageOrderTrackerForApplication(app);

		if (tracker == null) {
			tracker = newMessageOrderTracker(app);
			tracker.setHighestAllowedSequence(seq);
		} else {
			tracker.updateHighestAllowedSequence(seq);
		}
	}

	/**
	 * Rebuilds the limit from scratch using the start sequences of every list the application
	 * still has open. If none remain, the limit stays invalid, which lets everything through.
	 */
	private static void updateMessageOrderTracker(Application app) {
		MessageOrderTracker tracker = getMessageOrderTrackerForApplication(app);

		if (tracker != null) {
			tracker.invalidateHighestAllowedSequence();
		}

		//-- Go through all the elements of sReceiveChunkLists, and update the
		//   tracker using the start sequences of this application's lists
		int size = sReceiveChunkLists.size();

		for (int ii = 0; ii < size; ii++) {
			ChunkedObjectList chunkList =
				(ChunkedObjectList) sReceiveChunkLists.elementAt(ii);

			// Uses reference equality here, while the lookup uses equals.
			if (app == chunkList.mApplication) {
				if (tracker == null) {
					tracker = newMessageOrderTracker(app);
				}

				tracker.updateHighestAllowedSequence(chunkList.mStartSequence);
			}
		}
	}

	//-- Recompute the app's tracker, dispatch its pending objects, and drop
	//   the tracker once it is no longer needed.
	static void dispatchPendingObjects(Application app) {
		updateMessageOrderTracker(app);

		MessageOrderTracker tracker = getMessageOrderTrackerForApplication(app);

		if (tracker != null) {
			tracker.dispatchPendingObjects();

			// The tracker is dropped only when nothing is held back and no open message limits it.
			// Otherwise it must persist to keep the queue.
			if (!tracker.getHasValidHighestAllowedSequence() &&
				(tracker.getPendingObjects().size() == 0)) {
				sMessageOrderTrackerList.removeElement(tracker);
			}
		}
	}

	/**
	 * Returns the object for immediate dispatch, or null when it is queued because its sequence is
	 * newer than the oldest incomplete chunked message of the same application. A Response is
	 * routed by its request's class; without a request it is never queued.
	 */
	static Storable processSequencedObject(Storable object, short sequence) {
		int classID = object.getClassID();

		switch (classID) {
			case NetworkObject.TYPE_RESPONSE: //-- Response
				Response resp = (Response) object;
				Storable req = resp.mRequest;

				if (req != null) {
					classID = req.getClassID();
				} else {
					_debug("processSequencedObject: Response.mRequest is null!");

					return object;
				}

				break;
		}

		ObjectDispatcher od = NetworkObject.getObjectDispatcher(classID);

		if (od != null) {
			Application app = od.getApplication();
			MessageOrderTracker tracker = getMessageOrderTrackerForApplication(app);
			boolean queue = false;

			if (tracker != null) {
				if (tracker.getHasValidHighestAllowedSequence()) {
					short highestSequence = tracker.getHighestAllowedSequence();

					// This is a plain signed short comparison, so sequence wraparound past 32767
					// is not handled.
					if (highestSequence < sequence) {
						queue = true;
					}
				}
			}

			if (queue) {
				_debug("processSequencedObject: queue object (classID=" + classID +
					", seqID=" + (sequence & 0x0000ffff) +
					") to be dispatched later...");
				// The caller must treat null as "queued", not as an error; the tracker dispatches
				// the object later.
				tracker.addObjectToPendingList(object, sequence);
				object = null;
			}
		}

		return object;
	}

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	//----------------                   Test Framework                  -------------
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	public static void test() {
		ChunkedObjectTest test = new ChunkedObjectTest();
		test.setup(512);

		if (test.runBasicTest()) {
			System.err.println("test(1) succeeded!");
		} else {
			System.err.println("test(1) failed!");
		}

		if (test.runObjectOrderTest1()) {
			System.err.println("test(2) succeeded!");
		} else {
			System.err.println("test(2) failed!");
		}

		if (test.runObjectOrderTest2()) {
			System.err.println("test(3) succeeded!");
		} else {
			System.err.println("test(3) failed!");
		}

		if (test.runResponseObjectTest()) {
			System.err.println("test(4) succeeded!");
		} else {
			System.err.println("test(4) failed!");
		}
	}

	/**
	 * Round-trip checks that chunk test objects at a 512-byte payload and send them back in
	 * through Service.dispatchObject, checking reassembly and queueing against the order tracker.
	 */
	static class ChunkedObjectTest {

		ObjectOutputStream mOutStream;
		Storable[] mObjects;
		Storable[] mSmallObjects;
		int mPayloadSize;

		void setup(int payloadSize) {
			mPayloadSize = payloadSize;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mOutStream = new ObjectOutputStream(baos);

			mObjects = new Storable[2];
			mObjects[0] = createTestBackingStoreObject(testData1);
			mObjects[1] = createTestBackingStoreObject(testData2);

			mSmallObjects = new Storable[3];
			mSmallObjects[0] = new CellUpdate("100", "200",
					"300");
			mSmallObjects[1] =
				new CustomerCareTools((short) -3);
			mSmallObjects[2] =
				new ConnectionStatus(1);
		}

		private String[] testData1 =
				{
					"Seattle's weather is a little unpredictable",
					"California's weather is always sunny",
					"Moving to Seattle from California is kind of insane!",
					"But there are other benefits living in the emerald city",
					"such as good coffee, and I am not talking about Starbucks",
					"and what a beautiful place, when the sun sneaks out",
					"and schools are argubly better than the Mr. Governator state",
					"and Thai food is surprisingly good!",
					"and it's close to Vancouver, another outstanding western city in Canada",
					"but you'd have to put up with traffic congestion and the rain:("
				};

		private String[] testData2 =
				{
					"I learned how to bbq chicken yesterday",
					"Not that I haven't done it before, but everytime I managed to burn it",
					"Yesterday I was helping a friend to setup his charcoal grill",
					"It's been a while since we have done that, and didn't soak the charcoal long enuf",
					"So there was a lot of smoke, but no fire!",
					"and took us close to two hours to cook the chicken",
					"but that was a blessing in disguise, because the chicken turned out sooooo good",
					"half smoked, half cooked, and the meat just fell off the bone",
					"the most tender bbq chicken I have ever had",
					"see, bbq isn't hard, all is required is some patience and time."
				};

		private Storable createTestBackingStoreObject(String[] entry) {
			BackingStoreTransaction bst = null;
			int size = entry.length;
			bst = new BackingStoreTransaction();
			bst.setDBName("chunkTestDB");
			bst.setDBVersion(1);
			bst.setCommand((short) 0);

			int[] uids = new int[size];
			byte[][] records = new byte[size][];

			for (int ii = 0; ii < size; ii++) {
				uids[ii] = ii;
				records[ii] = entry[ii].getBytes();
			}

			bst.setUIDs(uids);
			bst.setRecords(records);

			return bst;
		}

		private Response createResponseObject() {
			Response resp = new Response();
			BackingStoreTransaction bst = new BackingStoreTransaction();
			bst.setDBName("");
			bst.setCommand((short) 3);
			resp.setRequest(bst);
			//-- Response seq is retrieved from a dummy request seq
			resp.setRequestSequence((short) 1);
			resp.setResponse(mObjects);

			return resp;
		}

		// Verify the basic chunk and reassembling works.
		boolean runBasicTest() {
			Vector chunkedObjects = null;

			try {
				chunkedObjects = mOutStream.writeObject(mObjects[0], true, 1, true,
						mPayloadSize);
			} catch (Exception e) {
			}

			if (chunkedObjects == null) {
				System.err.println(
					"ChunkedObjectTest.runBasicTest: failed. 0 chunked objects generated.");

				return false;
			}

			int totalChunks = chunkedObjects.size();
			Storable object = null;

			try {
				for (int ii = 0; ii < totalChunks; ii++) {
					ChunkedObject co = (ChunkedObject) chunkedObjects.elementAt(ii);
					object = Service.dispatchObject(co, (short) (ii + 1), true);

					if (object != null) {
						break;
					}
				}
			} catch (Exception e) {
				System.err.println("ChunkedObjectTest.runBasicTest: failed. caught " +
					e);
				e.printStackTrace();

				return false;
			}

			if (!compareObjects(mObjects[0], object)) {
				System.err.println(
					"ChunkedObjectTest.runBasicTest: failed. objects don't match!");

				return false;
			}

			return true;
		}

		// Verify the message tracking works. In this test, only a few small objects
		// are sent before trigger off dispatch
		boolean runObjectOrderTest1() {
			Vector chunkedObjects = null;
			Application app = null;

			ObjectDispatcher od = NetworkObject.getObjectDispatcher(mObjects[0]);
			app = od.getApplication();

			MessageOrderTracker tracker =
				getMessageOrderTrackerForApplication(app);

			if (tracker != null) {
				tracker.clearPendingObjects();
			}

			try {
				chunkedObjects = mOutStream.writeObject(mObjects[0], true, 1, true,
						mPayloadSize);
			} catch (Exception e) {
			}

			if (chunkedObjects == null) {
				System.err.println(
					"ChunkedObjectTest.runObjectOrderTest1: failed. 0 chunked objects generated.");

				return false;
			}

			int totalChunks = chunkedObjects.size();
			Storable object = null;

			try {
				// Send small object which trigger off queueing this obj (until
				// chunk list of mObjects[0] is received in full)
				ChunkedObject co =
					(ChunkedObject) chunkedObjects.elementAt(0);
				Service.dispatchObject(co, (short) 1, true);

				for (int ii = 0; ii < mSmallObjects.length; ii++) {
					object = Service.dispatchObject(mSmallObjects[ii], (short) (ii + 2),
							true);
				}

				tracker = getMessageOrderTrackerForApplication(app);

				int numPending = tracker.getPendingObjects().size();

				// Two of the three small objects are expected to be held behind the open chunked
				// message; the third is expected to be dispatched through because its dispatcher's
				// application differs.
				if (numPending != 2) {
					System.err.println(
						"ChunkedObjectTest.runObjectOrderTest1: failed. # pending messages = " +
						numPending);

					return false;
				}

				for (int ii = 1; ii < totalChunks; ii++) {
					co = (ChunkedObject) chunkedObjects.elementAt(ii);
					object = Service.dispatchObject(co, (short) (ii + 4), true);

					if (object != null) {
						numPending = tracker.getPendingObjects().size();

						if (numPending != 0) {
							System.err.println(
								"ChunkedObjectTest.runObjectOrderTest1: failed. # pending messages = " +
								numPending);

							return false;
						}

						break;
					}
				}
			} catch (Exception e) {
				System.err.println("ChunkedObjectTest.runObjectOrderTest1: failed. caught " +
					e);
				e.printStackTrace();

				return false;
			}

			if (!compareObjects(mObjects[0], object)) {
				System.err.println(
					"ChunkedObjectTest.runObjectOrderTest1: failed. objects don't match!");

				return false;
			}

			return true;
		}

		// Verify the message tracking works.
		boolean runObjectOrderTest2() {
			Vector chunkedObjects1 = null; // mObjects[0]
			Vector chunkedObjects2 = null; // mObjects[1]
			Application app = null;

			ObjectDispatcher od = NetworkObject.getObjectDispatcher(mObjects[0]);
			app = od.getApplication();

			MessageOrderTracker tracker =
				getMessageOrderTrackerForApplication(app);

			if (tracker != null) {
				tracker.clearPendingObjects();
			}

			try {
				chunkedObjects1 = mOutStream.writeObject(mObjects[0], true, 1, true,
						mPayloadSize);
				chunkedObjects2 = mOutStream.writeObject(mObjects[1], true, 3, true,
						mPayloadSize);
			} catch (Exception e) {
			}

			if ((chunkedObjects1 == null) || (chunkedObjects2 == null)) {
				System.err.println(
					"ChunkedObjectTest.runObjectOrderTest2: failed. 0 chunked objects generated.");

				return false;
			}

			Storable object1 = null;
			Storable object2 = null;
			short seq = 1;

			try {
				// Send small object which trigger off queueing this obj (until
				// chunk list of mObjects[0,1] is received in full)
				ChunkedObject co =
					(ChunkedObject) chunkedObjects1.elementAt(0);
				Service.dispatchObject(co, seq++, true);
				Service.dispatchObject(mSmallObjects[0], seq++, true);

				co = (ChunkedObject) chunkedObjects2.elementAt(0);

				Service.dispatchObject(co, seq++, true);

				Service.dispatchObject(mSmallObjects[1], seq++, true);
				Service.dispatchObject(mSmallObjects[2], seq++, true);

				tracker = getMessageOrderTrackerForApplication(app);

				int numPending = tracker.getPendingObjects().size();

				if (numPending != 2) {
					System.err.println(
						"ChunkedObjectTest.runObjectOrderTest2: failed. # pending messages = " +
						numPending);

					return false;
				}

				int totalChunks1 = chunkedObjects1.size();
				int totalChunks2 = chunkedObjects2.size();

				for (int ii = 1; ii < totalChunks1; ii++) {
					co = (ChunkedObject) chunkedObjects1.elementAt(ii);
					object1 = Service.dispatchObject(co, seq++, true);

					if (object1 != null) {
						//-- Verify the pending list at this time
						numPending = tracker.getPendingObjects().size();

						// Once the first message completes, the limit falls back to the second
						// list's start sequence, so only the object sent after that chunk stays
						// queued.
						if (numPending != 1) {
							System.err.println(
								"ChunkedObjectTest.runObjectOrderTest2: failed. # pending messages = " +
								numPending);

							return false;
						}

						break;
					}
				}

				for (int ii = 1; ii < totalChunks2; ii++) {
					co = (ChunkedObject) chunkedObjects2.elementAt(ii);
					object2 = Service.dispatchObject(co, seq++, true);

					if (object2 != null) {
						//-- Verify the pending list is empty now
						numPending = tracker.getPendingObjects().size();

						if (numPending != 0) {
							System.err.println(
								"ChunkedObjectTest.runObjectOrderTest2: failed. # pending messages = " +
								numPending);

							return false;
						}

						break;
					}
				}
			} catch (Exception e) {
				System.err.println("ChunkedObjectTest.runObjectOrderTest2: failed. caught " +
					e);
				e.printStackTrace();

				return false;
			}

			if (!compareObjects(mObjects[0], object1)) {
				System.err.println(
					"ChunkedObjectTest.runObjectOrderTest2: failed. object[0] doesn't match!");

				return false;
			}

			if (!compareObjects(mObjects[1], object2)) {
				System.err.println(
					"ChunkedObjectTest.runObjectOrderTest2: failed. object[1] doesn't match!");

				return false;
			}

			return true;
		}

		// Verify the Response.mRequest is set correctly.
		boolean runResponseObjectTest() {
			Vector chunkedObjects = null;
			Response resp = createResponseObject();

			MessageOrderTracker tracker =
				getMessageOrderTrackerForApplication(NetworkObject.getObjectDispatcher(mObjects[0])
						.getApplication());

			if (tracker != null) {
				tracker.clearPendingObjects();
			}

			try {
				chunkedObjects = mOutStream.writeObject(resp, true, 10, true, mPayloadSize);
			} catch (Exception e) {
			}

			if (chunkedObjects == null) {
				System.err.println(
					"ChunkedObjectTest.runResponseObjectTest: failed. 0 chunked objects generated.");

				return false;
			}

			int totalChunks = chunkedObjects.size();
			Storable object = null;

			try {
				//-- send chunk1 first
				Service.dispatchObject((ChunkedObject) chunkedObjects.elementAt(0), (short) 1,
					true);

				for (int ii = 0; ii < mSmallObjects.length; ii++) {
					object = Service.dispatchObject(mSmallObjects[ii], (short) (ii + 2), true);
				}

				for (int ii = 1; ii < totalChunks; ii++) {
					object = Service.dispatchObject((ChunkedObject) chunkedObjects.elementAt(ii),
							(short) (ii + 4), true);

					if (object != null) {
						break;
					}
				}
			} catch (Exception e) {
				System.err.println("ChunkedObjectTest.runResponseObjectTest: failed. caught " +
					e);
				e.printStackTrace();

				return false;
			}

			if (!compareObjects(resp, object)) {
				System.err.println(
					"ChunkedObjectTest.runResponseObjectTest: failed. objects don't match!");

				return false;
			}

			return true;
		}

		/**
		 * Equality here means an identical serialized byte stream, so a null obj2 throws and is
		 * reported as a mismatch.
		 */
		boolean compareObjects(Storable obj1, Storable obj2) {
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();

			ObjectOutputStream oos1 = new ObjectOutputStream(baos1);
			ObjectOutputStream oos2 = new ObjectOutputStream(baos2);

			try {
				obj1.writeToStream(oos1);
				obj2.writeToStream(oos2);

				int size1 = baos1.size();
				int size2 = baos2.size();

				if (size1 != size2) {
					return false;
				}

				byte[] byteArray1 = baos1.toByteArray();
				byte[] byteArray2 = baos2.toByteArray();

				if (ByteArray.compareTo(byteArray1, 0, size1, byteArray2, 0, size1) == 0) {
					return true;
				} else {
					return false;
				}
			} catch (Throwable t) {
				System.err.println("ChunkedObjectTest.compareObjects: failed, caught " +
					t);

				return false;
			}
		}
	} // ChunkedObjectTest
} // ChunkedObjectHandler
