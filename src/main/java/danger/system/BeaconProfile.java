/*
 * Holds one beacon setting (red, green, blue, duty cycle and period), which
 * BeaconManager.installProfile writes to the driver. For example, new BeaconProfile(1, 2, 3, 50,
 * 1000) prints as "P: 1000; DC: 50; RGB: 1, 2, 3".
 */
package danger.system;

public class BeaconProfile
{
    public BeaconProfile( int red, int green, int blue,
			  int dutyCycle, int period )
    {
	mRed = red;
	mGreen = green;
	mBlue = blue;
	mDutyCycle = dutyCycle;
	mPeriod = period;
    }

    public int getRed()
    {
	return(mRed);
    }

    public int getGreen()
    {
	return(mGreen);
    }

    public int getBlue()
    {
	return(mBlue);
    }

    public int getDutyCycle()
    {
	return(mDutyCycle);
    }

    public int getPeriod()
    {
	return(mPeriod);
    }

    public String toString() {
	return( "P: " + mPeriod +
		"; DC: " + mDutyCycle + "; RGB: " + mRed +
		", " + mGreen + ", " + mBlue );
    }
	

    int mRed;
    int mGreen;
    int mBlue;
    int mDutyCycle;
    int mPeriod;
}
