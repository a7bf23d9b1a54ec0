/*
 * Translates key codes between the platform's numbering and the one a Nokia FullCanvas uses; any
 * other canvas, and codes without an entry, pass through unchanged.
 */
package danger.midlet;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;

/**
 *	A subclass of CanvasGameAction for Nokia
 *	FullCanvas.
 */
class NokiaCanvasGameAction extends CanvasGameAction
{
	public int dangerToCustom(Canvas c, int i)
	{
		if (!(c instanceof FullCanvas)) return i;
		switch (i) {
			case -1: return -8;
			case -2: return -13;
			case -3: return -7;
			case -4: return -14;
			case -5: return -3;
			case -6: return -1;
			case -7: return -4;
			case -8: return -2;
			case -10: return -18;
			case -11: return -20;
			case -13: return -10;
			case -14: return -11;
			case -18: return -5;
			case -20: return -6;
		}
		return i;
	}

	/**
	 * Exact inverse of dangerToCustom: each pair there appears reversed here, so a round trip
	 * returns the original code.
	 */
	public int customToDanger(Canvas c, int i)
	{
		if (!(c instanceof FullCanvas)) return i;
		switch (i) {
			case -1: return -6;
			case -3: return -5;
			case -2: return -8;
			case -5: return -18;
			case -4: return -7;
			case -6: return -20;
			case -7: return -3;
			case -8: return -1;
			case -10: return -13;
			case -11: return -14;
			case -13: return -2;
			case -14: return -4;
			case -18: return -10;
			case -20: return -11;
		}
		return i;
	}
}
