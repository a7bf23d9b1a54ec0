/*
 * Base for a drawable object that moves by a fixed-point velocity: positions are kept in 16.16
 * form so sub-pixel velocities add up over many advance calls, and subclasses supply paint.
 */
package danger.ui;

public abstract class Sprite
{
    Point mVelocity = new Point(0,0);
    Point mHotSpot = new Point(0,0);

    // Position in 16.16 fixed point
    int mX, mY;

    public void setHotSpot(Point hotSpot)
    {
        setHotSpot(hotSpot.h, hotSpot.v);
    }

    public void setHotSpot(int x, int y)
    {
        mHotSpot.h = x;
        mHotSpot.v = y;
    }

    public void setVelocity(Point velocity)
    {
        setVelocity(velocity.h, velocity.v);
    }

    public void setVelocity(int x, int y)
    {
        mVelocity.h = x;
        mVelocity.v = y;
    }

    public void advance()
    {
        // Velocity is added unscaled, so it is in 1/65536-pixel units: 32768 moves half a pixel
        // per call.
        mX += mVelocity.h;
        mY += mVelocity.v;
    }

    public void setPosition(Point p)
    {
        setPosition(p.h, p.v);
    }

    public void setPosition(int x, int y)
    {
        mX = x << 16;
        mY = y << 16;
    }

    public Point getPosition()
    {
        return getPosition(new Point());
    }

    public Point getPosition(Point p)
    {
        // The arithmetic shift drops the fraction, rounding toward negative infinity.
        p.h = mX >> 16;
        p.v = mY >> 16;
        return p;
    }

    public abstract void paint(Pen p);
}
