/*
 * Tests FilteredActiveList, a view over a StdActiveList that exposes only the items its isVisible
 * accepts and numbers them by their place in that view. TestFAL keeps items whose text starts with
 * "s", while a plain FilteredActiveList shows every item; TestDelegate logs each notification as
 * text such as "add(item,0);". Each test changes the source list and then checks the log, size,
 * getItem, getItems, forEach or eqIndexOf on the view. Indices in the expected strings are
 * therefore view positions, not source positions.
 */
package tests.danger.util.FilteredActiveList;

import danger.util.ActiveList;
import danger.util.FilteredActiveList;
import danger.util.StdActiveList;
import danger.util.StdActiveObject;

import junit.framework.TestCase;

public class TEST extends TestCase
{
	public void test_addDelegate()
	{
		StdActiveList sal = new StdActiveList();
		FilteredActiveList fal = new FilteredActiveList(sal);
		TestDelegate dg1 = new TestDelegate(fal);
		TestDelegate dg2 = new TestDelegate(fal);
		
		fal.addDelegate(dg1);
		sal.addItem("item");
		// dg2 is registered after "item" was added, so it sees only the later add; index 1 is that
		// item's place in the full view.
		fal.addDelegate(dg2);
		sal.addItem("schmitem");
		
		assertEquals("(#1)", "add(item,0);add(schmitem,1);", dg1.get());
		assertEquals("(#2)", "add(schmitem,1);", dg2.get());
	}

	public void test_removeDelegate()
	{
		StdActiveList sal = new StdActiveList();
		FilteredActiveList fal = new FilteredActiveList(sal);
		TestDelegate dg1 = new TestDelegate(fal);
		TestDelegate dg2 = new TestDelegate(fal);
		
		fal.addDelegate(dg1);
		fal.addDelegate(dg2);
		sal.addItem("item");
		// Removing dg1 ends its log after the first add, and once dg2 is also removed, "skritem"
		// reaches neither delegate.
		fal.removeDelegate(dg1);
		sal.addItem("schmitem");
		fal.removeDelegate(dg2);
		sal.addItem("skritem");
		
		assertEquals("(#1)", "add(item,0);", dg1.get());
		assertEquals("(#2)", "add(item,0);add(schmitem,1);", dg2.get());
	}	
	
	public void test_isVisible()
	{
		StdActiveList sal = new StdActiveList();
		TestFAL fal = new TestFAL();
		TestDelegate dg = new TestDelegate(fal);
		
		fal.setList(sal);
		fal.addDelegate(dg);
		// The source becomes item, schmitem, bitem, skritem; only schmitem and skritem pass
		// TestFAL, so they take view positions 0 and 1.
		sal.addItem("item");
		sal.addItem("schmitem");
		sal.addItem("bitem");
		sal.addItem("skritem");
		
		assertEquals("(#1)", "add(schmitem,0);add(skritem,1);", dg.get());
		assertEquals("(#2)", 2, fal.size());
		
		dg.reset();
		// Removes bitem, which is hidden, so no event fires and skritem stays at view position 1.
		sal.removeItemAt(2);
		assertEquals("(#3)", "", dg.get());
		assertEquals("(#4)", "skritem", fal.getItem(1));
		
		// The source is now item, schmitem, skritem; index 1 is schmitem, which is reported at its
		// view position 0.
		sal.removeItemAt(1);
		assertEquals("(#5)", "remove(schmitem,0);", dg.get());
		assertEquals("(#6)", 1, fal.size());
		
		dg.reset();
		// Removes all that is left (item, skritem) and reports only the visible part, as one range
		// event.
		sal.removeRange(0, 2);
		assertEquals("(#7)", "removeRange([skritem],0);", dg.get());
	}
	
	public void test_size()
	{
		StdActiveList sal = new StdActiveList();
		TestFAL fal = new TestFAL();
		
		fal.setList(sal);
		sal.addItem("item");
		// item is hidden, so the view stays empty until schmitem arrives; bitem and lightem
		// likewise leave the size unchanged.
		assertEquals("(#1)", 0, fal.size());
		sal.addItem("schmitem");
		assertEquals("(#2)", 1, fal.size());
		sal.addItem("bitem");
		assertEquals("(#3)", 1, fal.size());
		sal.addItem("skritem");
		assertEquals("(#4)", 2, fal.size());
		sal.addItem("lightem");
		assertEquals("(#5)", 2, fal.size());
	}
	
	public void test_getItem()
	{
		StdActiveList sal = new StdActiveList();
		TestFAL fal = new TestFAL();

		fal.setList(sal);
		sal.addItem("item");
		sal.addItem("whitem");
		sal.addItem("schmitem");
		sal.addItem("bitem");
		sal.addItem("skritem");
		sal.addItem("sitem");
		sal.addItem("lightem");
		
		// The visible items are schmitem, skritem and sitem; item, whitem, bitem and lightem are
		// skipped.
		assertEquals("(#1)", "schmitem", fal.getItem(0));
		assertEquals("(#2)", "skritem", fal.getItem(1));
		assertEquals("(#3)", "sitem", fal.getItem(2));
		
		// Out-of-range view indices are expected to raise IllegalArgumentException; 3 equals the
		// view size.
		try
		{
			fal.getItem(-1);
			fail("(#4) no exception");
		}
		catch(IllegalArgumentException iae) { }

		try
		{
			fal.getItem(3);
			fail("(#5) no exception");
		}
		catch(IllegalArgumentException iae) { }
	}
	
	public void test_getItems()
	{
		StdActiveList sal = new StdActiveList();
		TestFAL fal = new TestFAL();
		
		fal.setList(sal);
		sal.addItem("item");
		sal.addItem("whitem");
		sal.addItem("schmitem");
		sal.addItem("bitem");
		sal.addItem("skritem");
		sal.addItem("sitem");
		sal.addItem("lightem");
		
		Object[] dest = new Object[3];
		
		// The second argument is an exclusive end in the view: (0, 3) copies three items, and (1,
		// 2) below copies only skritem into dest[2].
		fal.getItems(0, 3, dest, 0);
		
		assertEquals("(#1)", "schmitem", dest[0]);
		assertEquals("(#2)", "skritem", dest[1]);
		assertEquals("(#3)", "sitem", dest[2]);
		
		fal.getItems(1, 2, dest, 2);
		
		assertEquals("(#4)", "schmitem", dest[0]);
		assertEquals("(#5)", "skritem", dest[1]);
		assertEquals("(#6)", "skritem", dest[2]);
		
		// The failure cases are a null destination, a negative destination offset, three items
		// that would overrun dest from offset 1, a negative start, and an end of 4 past the view
		// size of 3; all but the first expect IndexOutOfBoundsException.
		try
		{
			fal.getItems(0, 3, null, 0);
			fail("(#4) no exception");
		}
		catch(NullPointerException npe)
		{
		}
		
		try
		{
			fal.getItems(0, 3, dest, -1);
			fail("(#5) no exception");
		}
		catch(IndexOutOfBoundsException iae)
		{
		}
		
		try
		{
			fal.getItems(0, 3, dest, 1);
			fail("(#6) no exception");
		}
		catch(IndexOutOfBoundsException iae)
		{
		}
		
		try
		{
			fal.getItems(-1, 0, dest, 0);
			fail("(#7) no exception");
		}
		catch(IndexOutOfBoundsException iae)
		{
		}
		
		try
		{
			fal.getItems(2, 4, dest, 0);
			fail("(#8) no exception");
		}
		catch(IndexOutOfBoundsException iae)
		{
		}
	}
	
	public void test_forEach()
	{
		StdActiveList sal = new StdActiveList();
		TestFAL fal = new TestFAL();
		
		fal.setList(sal);
		sal.addItem("item");
		sal.addItem("whitem");
		sal.addItem("rightem");
		sal.addItem("schmitem");
		sal.addItem("bitem");
		sal.addItem("skritem");
		sal.addItem("sitem");
		sal.addItem("lightem");
		sal.addItem("smitem");
		
		final StringBuilder sb = new StringBuilder();
		
		// forEach visits only visible items in source order, so rightem and the other hidden words
		// never reach the callback.
		fal.forEach(new ActiveList.ForEach()
			{
				public void receive(Object item)
				{
					sb.append(item);
				}
			});
			
		assertEquals("(#1)", "schmitemskritemsitemsmitem", sb.toString());
	}
	
	public void test_eqIndexOf()
	{
		StdActiveList sal = new StdActiveList();
		TestFAL fal = new TestFAL();
		
		fal.setList(sal);
		sal.addItem("schmitem");
		sal.addItem("bitem");
		sal.addItem("lightem");
		sal.addItem("skritem");
		sal.addItem("sitem");
		
		// eqIndexOf returns the view position; bitem and lightem are in the source but hidden, so
		// they give -1.
		assertEquals("(#1)", 0, fal.eqIndexOf("schmitem"));
		assertEquals("(#2)", 1, fal.eqIndexOf("skritem"));
		assertEquals("(#3)", 2, fal.eqIndexOf("sitem"));
		assertEquals("(#4)", -1, fal.eqIndexOf("bitem"));
		assertEquals("(#5)", -1, fal.eqIndexOf("lightem"));
	}
	
	public void test_onItemUpdated()
	{
		StdActiveList sal = new StdActiveList();
		FilteredActiveList fal = new FilteredActiveList();
		
		fal.setList(sal);
		
		// Calling hashCode on this object raises x and calls update(), so each explicit
		// ut.hashCode() below is expected to emit one update whose text carries the new count.
		StdActiveObject ut = new StdActiveObject()
		{
			int x = 0;
			
			public String toString()
			{
				return "sublime" + x;
			}
			
			public int hashCode()
			{
				x++;
				update();
				return 42;
			}
		};
		
		sal.addItem("0");
		sal.addItem("1");
		sal.addItem("2");
		sal.addItem(ut);
		sal.addItem("4");
		sal.addItem("5");
		sal.addItem("6");
		
		TestDelegate dg = new TestDelegate(fal);
		fal.addDelegate(dg);
		dg.reset();
		ut.hashCode();
		// ut sits at source index 3 and the plain view shows everything, so the update is reported
		// at 3; the count 1 holds only if nothing has called hashCode before.
		assertEquals("(#1)", "update(sublime1,3);", dg.get());
		
		// Removing "1" moves ut to index 2.
		sal.removeItemAt(1);
		dg.reset();
		ut.hashCode();
		assertEquals("(#2)", "update(sublime2,2);", dg.get());
		
		// After "0" is removed the list is 2, ut, 4, 5, 6, so index 4 removes "6" and ut sits at
		// 1.
		sal.removeItemAt(0);
		sal.removeItemAt(4);
		dg.reset();
		ut.hashCode();
		assertEquals("(#3)", "update(sublime3,1);", dg.get());
		
		// In a TestFAL view ut is visible because its text starts with "s", while the digit
		// strings are hidden, so it is at view position 0.
		FilteredActiveList fal2 = new TestFAL();
		fal2.setList(sal);
		TestDelegate dg2 = new TestDelegate(fal2);
		fal2.addDelegate(dg2);
		dg2.reset();
		ut.hashCode();
		assertEquals("(#4)", "update(sublime4,0);", dg2.get());
	}
	
	public void test_onRangeAdded()
	{
		StdActiveList sal = new StdActiveList();
		FilteredActiveList fal = new FilteredActiveList(sal);
		TestDelegate dg = new TestDelegate(fal);
		fal.addDelegate(dg);
		dg.reset();
		// A plain view reports an inserted range as one add per item, not as a range event; the
		// last argument is the source insertion index, so x and y land at 2 and 3, between b and
		// c.
		sal.insertRangeAt(new String [] { "a", "b", "c" }, 0, 3, 0);
		assertEquals("(#1)", "add(a,0);add(b,1);add(c,2);", dg.get());
		dg.reset();
		sal.insertRangeAt(new String [] { "x", "y" }, 0, 2, 2);
		assertEquals("(#2)", "add(x,2);add(y,3);", dg.get());
		dg.reset();
		sal.insertRangeAt(new String [] { "q" }, 0, 1, 0);
		assertEquals("(#3)", "add(q,0);", dg.get());
		
		StdActiveList sal2 = new StdActiveList();
		FilteredActiveList fal2 = new TestFAL();
		
		fal2.setList(sal2);
		dg = new TestDelegate(fal2);
		fal2.addDelegate(dg);
		dg.reset();
		sal2.insertRangeAt(new String [] { "0", "s0", "1", "2", "3" },
					0, 5, 0);
		// Only s0 is visible, so there is a single add at view position 0.
		assertEquals("(#4)", "add(s0,0);", dg.get());
		dg.reset();
		// Inserted at source index 3, the list becomes 0, s0, 1, sx, sy, z0, z1, 2, 3; sx and sy
		// follow s0 and get view positions 1 and 2.
		sal2.insertRangeAt(new String [] { "sx", "sy", "z0", "z1" },
					0, 4, 3);
		assertEquals("(#5)", "add(sx,1);add(sy,2);", dg.get());
		dg.reset();
		// Inserted at the front, simple comes before every visible item and takes view position 0.
		sal2.insertRangeAt(new String [] { "a", "b", "c", "simple" }, 0, 4, 0);
		assertEquals("(#6)", "add(simple,0);", dg.get());
	}
	
	public void test_onRangeRemoved()
	{
		StdActiveList sal = new StdActiveList();
		
		sal.addItem("zero");
		sal.addItem("one");
		sal.addItem("two");
		sal.addItem("three");
		sal.addItem("four");
		sal.addItem("five");
		sal.addItem("six");
		sal.addItem("seven");
		sal.addItem("eight");
		
		FilteredActiveList fal = new FilteredActiveList(sal);
		TestDelegate dg = new TestDelegate(fal);
		fal.addDelegate(dg);
		dg.reset();
		
		// The second argument is an exclusive end: (1, 3) removes one and two, leaving zero,
		// three, four, five, six, seven, eight.
		sal.removeRange(1, 3);
		
		assertEquals("(#1)", "removeRange([one,two],1);", dg.get());
		
		dg.reset();
		// Removes the first five remaining items, leaving seven and eight; (1, 2) then removes
		// eight.
		sal.removeRange(0, 5);
		assertEquals("(#2)", "removeRange([zero,three,four,five,six],0);",
					dg.get());
		dg.reset();
		sal.removeRange(1, 2);
		assertEquals("(#3)", "removeRange([eight],1);", dg.get());
		dg.reset();
		
		sal = new StdActiveList();
		
		sal.addItem("s0");
		sal.addItem("x0");
		sal.addItem("s1");
		sal.addItem("x1");
		sal.addItem("x2");
		sal.addItem("s2");
		sal.addItem("x3");
		sal.addItem("x4");
		sal.addItem("x5");
		sal.addItem("s3");

		fal = new TestFAL();
		fal.setList(sal);
		dg = new TestDelegate(fal);
		fal.addDelegate(dg);
		dg.reset();
		// Removes s0, x0, s1 and x1; only the visible s0 and s1 are reported, at view position 0.
		sal.removeRange(0, 4);
		assertEquals("(#4)", "removeRange([s0,s1],0);", dg.get());
		dg.reset();
		// The source is now x2, s2, x3, x4, x5, s3; removing x3 and x4 touches no visible item, so
		// nothing is logged.
		sal.removeRange(2, 4);
		assertEquals("(#5)", "", dg.get());
		dg.reset();
		// Removes s2 and x5 from x2, s2, x5, s3; s2 was at view position 0, and s3 is left alone
		// for the last step.
		sal.removeRange(1, 3);
		assertEquals("(#6)", "removeRange([s2],0);", dg.get());
		dg.reset();
		sal.removeRange(0, 2);
		assertEquals("(#7)", "removeRange([s3],0);", dg.get());
	}

	public void test_onItemsReordered()
	{
		StdActiveList sal = new StdActiveList();
		FilteredActiveList fal = new FilteredActiveList(sal);
		TestDelegate dg = new TestDelegate(fal);
		
		fal.addDelegate(dg);
		dg.reset();
		// Sorting the source is expected to give a single reorder notification, not per-item
		// events.
		sal.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals("(#1)", "reorder();", dg.get());
	}

	/**
	 * Keeps only items whose toString starts with "s"; every test built on it takes its expected
	 * view contents from this rule.
	 */
	public static class TestFAL extends FilteredActiveList
	{	
		public boolean isVisible(Object item)
		{
			return item.toString().startsWith("s");
		}
	}

	/**
	 * Appends each callback to mStr so a test can compare the whole sequence of notifications
	 * against one string; reset clears it between steps.
	 */
	public static class TestDelegate implements ActiveList.Delegate
	{
		private ActiveList mAL;
		private String mStr = "";

		public TestDelegate(ActiveList al)
		{
			mAL = al;
		}

		public String get() { return mStr; }

		public void reset() { mStr = ""; }

		/**
		 * Each callback first checks that the sender is the view this delegate was built with, so
		 * an event sent with any other list as sender throws instead of being logged.
		 */
		public void onItemUpdated(ActiveList al, Object item, int idx)
		{
			if (al != mAL)
			{
				throw new RuntimeException("bad list");
			}
			mStr += "update(" + item + "," + idx + ");";
		}

		public void onItemAdded(ActiveList al, Object item, int idx)
		{
			if (al != mAL)
			{
				throw new RuntimeException("bad list");
			}
			mStr += "add(" + item + "," + idx + ");";
		}

		public void onRangeAdded(ActiveList al, Object[] array, int idx)
		{
			if (al != mAL)
			{
				throw new RuntimeException("bad list");
			}

			mStr += "addRange([";

			for (int i = 0; i < array.length; i++)
			{
				if (i != 0)
				{
					mStr += ',';
				}

				mStr += array[i];
			}

			mStr += "]," + idx + ");";
		}

		public void onItemRemoved(ActiveList al, Object item, int idx)
		{
			if (al != mAL)
			{
				throw new RuntimeException("bad list");
			}

			mStr += "remove(" + item + "," + idx + ");";
		}

		public void onRangeRemoved(ActiveList al, Object[] array, int idx)
		{
			if (al != mAL)
			{
				throw new RuntimeException("bad list");
			}

			// Range events list their items comma-separated inside brackets, followed by the
			// starting view index, as in removeRange([one,two],1);.
			mStr += "removeRange([";

			for (int i = 0; i < array.length; i++)
			{
				if (i != 0)
				{
					mStr += ',';
				}

				mStr += array[i];
			}

			mStr += "]," + idx + ");";
		}

		public void onItemsReordered(ActiveList al)
		{
			if (al != mAL)
			{
				throw new RuntimeException("bad list");
			}

			mStr += "reorder();";
		}
	}
}
