/*
 * Captures drawing calls as a compact stream instead of painting them, so they can be replayed
 * later onto another Pen. Each recorded call appends an integer opcode and its integer arguments
 * to one growable array, and any object argument (text, bitmap, font, resource database) to a
 * second array, both in call order. getRecord snapshots both streams into a Record, whose
 * redrawWith walks them with two cursors and issues the matching Pen calls. While recording, a
 * linked stack of State objects tracks offset, clip, colors, font and flags, so getters and
 * push/pop answer as a live pen would.
 */
package danger.ui;

import danger.app.ResourceDatabase;
import danger.util.ArrayUtils;

/** Records all drawing operations on the pen and replays them somewhere else. */
public class RecordingPen extends Pen {

  /**
   * One level of the push/pop stack; mNext links to the level saved by the previous push, and the
   * clip is kept relative to the current offset.
   */
  private static class State {
    private int mXoff, mYoff;
    private int mClipLeft = 0;
    private int mClipTop = 0;
    /**
     * 0x3fffffff equals Integer.MAX_VALUE / 2, the same bound getVisibleRect uses, so the default
     * clip is effectively unbounded while leaving headroom for offsets to be added or subtracted.
     */
    private int mClipRight = 0x3fffffff;
    private int mClipBottom = 0x3fffffff;
    private boolean mDashed;
    private Font mFont;
    private int mColor, mOutlineColor, mShadowColor, mTextureColor;
    private int mRenderHints;
    private State mNext;
  }

  private State mState = new State();
  /**
   * Opcode stream; only the first mCount entries are valid, and the rest is spare capacity left by
   * growth.
   */
  private int[] mOps = new int[ArrayUtils.idealIntArrayLength(1)];
  private int mCount;
  /**
   * Object operands, consumed in the same order by opcodes 10 to 14, 24, 28 and 31 during replay;
   * only the first mObjectCount entries are valid.
   */
  private Object[] mObjectOps = new Object[ArrayUtils.idealObjectArrayLength(1)];
  private int mObjectCount;

  /**
   * Fixed copy of the two streams; the private constructor means only getRecord builds one.
   */
  public static class Record {
    private int[] mOps;
    private int mCount;
    private Object[] mObjectOps;
    private int mObjectCount;
    
    private Record() { }
    
    /**
     * Decodes the stream front to back: each opcode fixes how many ints, and whether one object,
     * follow it, so both cursors must advance exactly as the recorder wrote them. Example:
     * drawLine(1, 2, 3, 4) was stored as 2, 1, 2, 3, 4, and case 2 consumes those four ints left
     * to right because Java evaluates arguments in order.
     */
    public void redrawWith(Pen pen) {
      int ops[] = mOps;
      int count = mCount;
      int opIndex = 0;
      Object[] objectOps = mObjectOps;
      int objectIndex = 0;
      
      // Net pushes issued on the target pen, so the loop at the end can undo any left open.
      int pushCount = 0;
      
      while (opIndex < count) {
        int op = ops[opIndex++];
        switch (op) {
        case 1: pen.drawPoint(ops[opIndex++], ops[opIndex++]); break;
          
        case 2: pen.drawLine(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++]); break;
          
        case 3: pen.drawRect(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++]); break;
          
        case 4: pen.fillRect(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++]); break;
          
        case 5: pen.drawOval(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++]); break;
          
        case 6: pen.fillOval(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++]); break;
          
        case 7: pen.drawArc(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++], ops[opIndex++], ops[opIndex++]); break;
          
        case 8: pen.fillArc(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++], ops[opIndex++], ops[opIndex++]); break;

        case 9: pen.drawChar(ops[opIndex++], ops[opIndex++], (char) ops[opIndex++]);
          break;

        case 10: pen.drawText(ops[opIndex++], ops[opIndex++], (String) objectOps[objectIndex++]);
          break;

        case 11: pen.drawBitmap(ops[opIndex++], ops[opIndex++], (Bitmap) objectOps[objectIndex++]);
          break;

        case 12: pen.drawBitmap(ops[opIndex++], ops[opIndex++], (Bitmap) objectOps[objectIndex++],
            ops[opIndex++], ops[opIndex++], ops[opIndex++], ops[opIndex++]);
          break;

        case 13: pen.drawBitmap(ops[opIndex++], ops[opIndex++], (Bitmap) objectOps[objectIndex++],
            ops[opIndex++] != 0);
          break;

        case 14: pen.drawBitmap(ops[opIndex++], ops[opIndex++], (Bitmap) objectOps[objectIndex++],
            ops[opIndex++]);
          break;
          
        case 15: pen.drawRoundRect(ops[opIndex++], ops[opIndex++], ops[opIndex++],
            ops[opIndex++], ops[opIndex++], ops[opIndex++]);
          break;
          
        case 16: pen.fillRoundRect(ops[opIndex++], ops[opIndex++], ops[opIndex++],
            ops[opIndex++], ops[opIndex++],ops[opIndex++]);
          break;
          
        case 17: pen.drawTriangle(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++], ops[opIndex++], ops[opIndex++]); break;
          
        case 18: pen.fillTriangle(ops[opIndex++], ops[opIndex++], ops[opIndex++], 
            ops[opIndex++], ops[opIndex++], ops[opIndex++]); break;
          
        case 19: // drawPoly
        case 20: { // fillPoly
          // Layout is a count followed by interleaved x, y pairs: a three-point poly is stored as
          // 19, 3, x0, y0, x1, y1, x2, y2.
          int pointCount = ops[opIndex++];
          int[] xPoints = new int[pointCount];
          int[] yPoints = new int[pointCount];
          for (int i = 0; i < pointCount; i++) {
        	xPoints[i] = ops[opIndex++];
        	yPoints[i] = ops[opIndex++];
          }
          if (op == 19) {
            pen.drawPoly(xPoints, yPoints);
          } else {
            pen.fillPoly(xPoints, yPoints);
          }
        } break;
        
        case 21: pen.offset(ops[opIndex++], ops[opIndex++]); break;
        case 22: pen.setColorAlpha(ops[opIndex++]); break;
        case 23: pen.setTextOutlineColor(ops[opIndex++]); break;
        case 24: pen.setFont((Font) objectOps[objectIndex++]); break;
        case 25: pen.setSize(ops[opIndex++], ops[opIndex++]); break;
        case 26: pen.setClip(ops[opIndex++], ops[opIndex++], ops[opIndex++], ops[opIndex++]);
          break;
        case 27: pen.setDashed(ops[opIndex++] != 0); break;
        // Resource bitmaps were stored as a database plus an ID and are looked up again here,
        // instead of the Bitmap itself being kept.
        case 28: pen.drawBitmap(ops[opIndex++], ops[opIndex++], 
            ((ResourceDatabase) objectOps[objectIndex++]).getBitmap(ops[opIndex++]));
          break;
        case 29:
          pen.push();
          pushCount++;
          break;
          
        case 30:
          pen.pop();
          pushCount--;
          break;
          
        case 31: {
          // The bitmap object comes first, then the count and that many groups of x, y, u, v,
          // matching the write order in fillTexturedPoly.
          Bitmap bm = (Bitmap) objectOps[objectIndex++];
          int pointCount = ops[opIndex++];
          int[] x = new int[pointCount];
          int[] y = new int[pointCount];
          int[] u = new int[pointCount];
          int[] v = new int[pointCount];
          for (int i = 0; i < pointCount; i++) {
        	x[i] = ops[opIndex++];
        	y[i] = ops[opIndex++];
        	u[i] = ops[opIndex++];
        	v[i] = ops[opIndex++];
          }
          pen.fillTexturedPoly(bm, x, y, u, v);
        } break;
        
        case 32: pen.setTextureColor(ops[opIndex++]); break;
        
        case 33: pen.setRenderHints(ops[opIndex++]); break;
          
        default: throw new UIException("mystery opcode " + op);
        }
      }
      
      // Pops the pushes the recording left open, so the target pen ends with the state it had
      // before replay.
      while (pushCount > 0) {
        pen.pop();
        pushCount--;
      }
    }
  }
  
  public Record getRecord() {
    // Copies only the used prefix of each stream into exact-size arrays, so later recording on
    // this pen does not change the returned Record; the object references are shared, not cloned.
    Record rec = new Record();
    rec.mCount = mCount;
    rec.mObjectCount = mObjectCount;
    rec.mOps = new int[rec.mCount];
    rec.mObjectOps = new Object[rec.mObjectCount];
    System.arraycopy(mOps, 0, rec.mOps, 0, rec.mCount);
    System.arraycopy(mObjectOps, 0, rec.mObjectOps, 0, rec.mObjectCount);
    return rec;
  }
  
  /**
   * True once anything has been recorded, including state changes such as setFont or push.
   */
  public boolean hasBeenUsed() { return mCount != 0; }
  
  public void drawPoint(int x, int y) {
    writeInt(1);
    writeInt(x);
    writeInt(y);
  }

  public void drawLine(int p1x, int p1y, int p2x, int p2y) {
    writeInt(2);
    writeInt(p1x);
    writeInt(p1y);
    writeInt(p2x);
    writeInt(p2y);
  }

  public void drawRect(int x, int y, int width, int height) {
    writeInt(3);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
  }

  public void fillRect(int x, int y, int width, int height) {
    writeInt(4);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
  }

  public void drawOval(int x, int y, int width, int height) {
    writeInt(5);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
  }

  public void fillOval(int x, int y, int width, int height) {
    writeInt(6);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
  }

  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    writeInt(7);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
    writeInt(startAngle);
    writeInt(arcAngle);
  }
  
  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    writeInt(8);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
    writeInt(startAngle);
    writeInt(arcAngle);
  }

  /**
   * The returned width comes from the font tracked in the current state, so setFont must have been
   * called first; the state starts with no font.
   */
  public int drawChar(int x, int baseline, char aChar) {
    writeInt(9);
    writeInt(x);
    writeInt(baseline);
    writeInt(aChar);
    return mState.mFont.charWidth(aChar);
  }

  /**
   * The string goes into the object stream; the advance is measured with the tracked font, as in
   * drawChar.
   */
  public int drawText(int x, int y, String str) {
    writeInt(10);
    writeInt(x);
    writeInt(y);
    writeObject(str);
    return mState.mFont.getAdvance(str);
  }

  public void drawBitmap(int x, int y, Bitmap bitmap) {
    // Resource-backed bitmaps are recorded as opcode 28 with their database and ID, all others as
    // opcode 11 holding the Bitmap reference.
    if (bitmap instanceof Bitmap.FromResource) {
      Bitmap.FromResource fb = (Bitmap.FromResource) bitmap;
      writeInt(28);
      writeInt(x);
      writeInt(y);
      writeObject(fb.getResourceDatabase());
      writeInt(fb.getID());
    } else {
      writeInt(11);
      writeInt(x);
      writeInt(y);
      writeObject(bitmap);
    }
  }
  
  public void drawBitmap(int x, int y, Bitmap bitmap,
      int bitmapX, int bitmapY, int width, int height) {
    writeInt(12);
    writeInt(x);
    writeInt(y);
    writeObject(bitmap);
    writeInt(bitmapX);
    writeInt(bitmapY);
    writeInt(width);
    writeInt(height);
  }
  
  public void drawBitmap(int x, int y, Bitmap bitmap, boolean threeBit) {
    writeInt(13);
    writeInt(x);
    writeInt(y);
    writeObject(bitmap);
    // Booleans are encoded as 1 or 0 and decoded on replay by comparing with zero.
    writeInt(threeBit ? 1 : 0);
  }
  
  public void drawBitmap(int x, int y, Bitmap bitmap, int mode) {
    writeInt(14);
    writeInt(x);
    writeInt(y);
    writeObject(bitmap);
    writeInt(mode);
  }
  
  public void drawRoundRect(int x, int y, int width, int height, int xrad, int yrad) {
    writeInt(15);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
    writeInt(xrad);
    writeInt(yrad);
  }
  
  public void fillRoundRect(int x, int y, int width, int height, int xrad, int yrad) {
    writeInt(16);
    writeInt(x);
    writeInt(y);
    writeInt(width);
    writeInt(height);
    writeInt(xrad);
    writeInt(yrad);
  }

  public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    writeInt(17);
    writeInt(x1);
    writeInt(y1);
    writeInt(x2);
    writeInt(y2);
    writeInt(x3);
    writeInt(y3);
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    writeInt(18);
    writeInt(x1);
    writeInt(y1);
    writeInt(x2);
    writeInt(y2);
    writeInt(x3);
    writeInt(y3);
  }

  public void drawPoly(int xPoints[], int yPoints[]) {
    // Only as many points as the shorter array holds are written; 4 x values and 3 y values give a
    // count of 3.
    int nPoints = Math.min(xPoints.length, yPoints.length);
    writeInt(19);
    writeInt(nPoints);
    for (int i = 0; i < nPoints; i++) {
      writeInt(xPoints[i]);
      writeInt(yPoints[i]);
    }
  }

  public void fillPoly(int xPoints[], int yPoints[]) {
    int nPoints = Math.min(xPoints.length, yPoints.length);
    writeInt(20);
    writeInt(nPoints);
    for (int i = 0; i < nPoints; i++) {
      writeInt(xPoints[i]);
      writeInt(yPoints[i]);
    }
  }

  /**
   * Besides recording, shifts the tracked origin and moves the clip the opposite way, since the
   * clip is stored relative to the origin. Example: with clip left 0, offset(10, 5) gives mXoff 10
   * and clip left -10, and getClipGlobal adds 10 back to report 0.
   */
  public void offset(int h, int v) {
    writeInt(21);
    writeInt(h);
    writeInt(v);

    mState.mXoff += h;
    mState.mYoff += v;
    mState.mClipLeft -= h;
    mState.mClipTop -= v;
    mState.mClipRight -= h;
    mState.mClipBottom -= v;
  }

  public Rect getClipGlobal(Rect bounds) {
    getClip(bounds);
    bounds.left += mState.mXoff;
    bounds.top += mState.mYoff;
    bounds.right += mState.mXoff;
    bounds.bottom += mState.mYoff;
    return bounds;
  }
  
  public Rect getClip(Rect bounds) {
    bounds.left = mState.mClipLeft;
    bounds.top = mState.mClipTop;
    bounds.right = mState.mClipRight;
    bounds.bottom = mState.mClipBottom;
    return bounds;
  }
  
  public void setColorAlpha(int argb) {
    writeInt(22);
    writeInt(argb);
    mState.mColor = argb;
  }
  
  /**
   * Drops the alpha byte: a stored 0x80FF0000 reads back as 0xFF0000.
   */
  public int getColor() { return mState.mColor & 0xffffff; }
  
  public void setTextOutlineColor(int argb) {
    writeInt(23);
    writeInt(argb);
    mState.mOutlineColor = argb;
  }
  
  public int getTextOutlineColor() { return mState.mOutlineColor; }
  
  /**
   * Only the tracked state changes; no opcode is written, so a replay does not receive this call.
   */
  public void setTextShadowColor(int argb) {
    mState.mShadowColor = argb;
  }
  
  public int getTextShadowColor() { return mState.mShadowColor; }

  public void setTextureColor(int argb) {
    writeInt(32);
    writeInt(argb);
    mState.mTextureColor = argb;
  }
  
  public int getTextureColor() { return mState.mTextureColor; }
  
  public void setRenderHints(int renderHints) {
    writeInt(33);
    writeInt(renderHints);
    mState.mRenderHints = renderHints;
  }
  
  public int getRenderHints() { return mState.mRenderHints; }
  
  public void setFont(Font f) {
    writeInt(24);
    writeObject(f);
    mState.mFont = f;
  }
  
  public Font getFont() { return mState.mFont; }
  
  /**
   * Recorded for replay but not reflected in any tracked state.
   */
  public void setSize(int w, int h) {
    writeInt(25);
    writeInt(w);
    writeInt(h);
  }

  /**
   * Converts global coordinates to ones relative to the current offset, stores them in the state
   * and records the converted values: with mXoff 10, a left of 30 is stored and written as 20.
   */
  public void setClipGlobal(int l, int t, int r, int b) {
    writeInt(26);
    writeInt((mState.mClipLeft = (l - mState.mXoff)));
    writeInt((mState.mClipTop = (t - mState.mYoff)));
    writeInt((mState.mClipRight = (r - mState.mXoff)));
    writeInt((mState.mClipBottom = (b - mState.mYoff)));
  }

  public int getTop() { return mState.mYoff; }
  public int getLeft() { return mState.mXoff; }
  /**
   * Cloning is not supported, and neither is copy below; both throw.
   */
  public Pen clonePen() { throw new RuntimeException("not supported"); }

  /**
   * Reports an area from the origin to Integer.MAX_VALUE / 2 in each direction, shifted by the
   * offset, matching the unbounded default clip.
   */
  public void getVisibleRect(Rect bounds) {
    bounds.left = 0 + mState.mXoff;
    bounds.top = 0 + mState.mYoff;
    bounds.right = Integer.MAX_VALUE / 2 + mState.mXoff;
    bounds.bottom = Integer.MAX_VALUE / 2 + mState.mYoff;
  }
    
  public int getVisibleTop() { return 0 - mState.mYoff; }
  public int getVisibleBottom() { 
    return Integer.MAX_VALUE / 2 - mState.mYoff; 
  }
  
  public void setDashed(boolean dashed) {
    writeInt(27);
    writeInt(dashed ? 1 : 0);
    mState.mDashed = dashed;
  }
  
  public boolean isDashed() { return mState.mDashed; }
  
  public void copy(Pen fromPen) { throw new RuntimeException("not supported"); }
  
  /**
   * Records opcode 29 and saves a copy of every state field in a new top-of-stack State linked to
   * the old one, so pop can undo later changes.
   */
  public void push() {
    writeInt(29);
    State newState = new State();

    newState.mXoff = mState.mXoff;
    newState.mYoff = mState.mYoff;
    newState.mClipLeft = mState.mClipLeft;
    newState.mClipTop = mState.mClipTop;
    newState.mClipRight = mState.mClipRight;
    newState.mClipBottom = mState.mClipBottom;
    newState.mDashed = mState.mDashed;
    newState.mFont = mState.mFont;
    newState.mColor = mState.mColor;
    newState.mOutlineColor = mState.mOutlineColor;
    newState.mShadowColor = mState.mShadowColor;
    newState.mTextureColor = mState.mTextureColor;
    newState.mRenderHints = mState.mRenderHints;
    
    newState.mNext = mState;
    mState = newState;
  }
  
  public void pop() {
    writeInt(30);
    // Popping when only the initial State is left throws.
    if (mState.mNext == null) throw new UIException("unbalanced push/pop");
    mState = mState.mNext;
  }
  
  public void fillTexturedPoly(Bitmap bitmap, int x[], int y[], int u[], int v[]) {
    // Records every vertex, from index 0 through x.length - 1.
    fillTexturedPoly(bitmap, x, y, u, v, 0, x.length);
  }

  /**
   * Writes the opcode, the bitmap, the count, then count groups of x, y, u, v starting at index
   * first: first 2 and count 3 write vertices 2, 3 and 4, twelve ints after the count.
   */
  public void fillTexturedPoly(Bitmap bitmap, int x[], int y[], int u[], int v[],
      int first, int count) {
    writeInt(31);

    if (x.length - y.length + u.length - v.length != 0) 
      throw new RuntimeException("all arrays must be the same length");

    writeObject(bitmap);
    writeInt(count);
    for (int i = first; i < first + count; i++) {
      writeInt(x[i]);
      writeInt(y[i]);
      writeInt(u[i]);
      writeInt(v[i]);
    }
  }
    
  /**
   * Grows the opcode array when full to ArrayUtils.idealIntArrayLength(mCount + 1), copying the
   * used prefix, so every append has room.
   */
  private void writeInt(int i) {
    if (mCount >= mOps.length) {
      int[] newOps = new int[ArrayUtils.idealIntArrayLength(mCount + 1)];
      System.arraycopy(mOps, 0, newOps, 0, mCount);
      mOps = newOps;
    }
    mOps[mCount++] = i;
  }
  
  /**
   * Object stream counterpart of writeInt, grown by the same rule when full.
   */
  private void writeObject(Object o) {
    if (mObjectCount >= mObjectOps.length) {
      Object[] newObjectOps = new Object[ArrayUtils.idealIntArrayLength(
          mObjectCount + 1)];
      System.arraycopy(mObjectOps, 0, newObjectOps, 0, mObjectCount);
      mObjectOps = newObjectOps;
    }
    mObjectOps[mObjectCount++] = o;
  }
}
