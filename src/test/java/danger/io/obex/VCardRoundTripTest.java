package danger.io.obex;

import java.util.List;

import danger.system.DesktopDevice;

import junit.framework.TestCase;

/** N8: a vCard written by VCardGenerator and read back by VEntityParser. */
public class VCardRoundTripTest extends TestCase {

	protected void setUp() throws Exception {
		// StringUtils reads the clock and the locale strings of the system resources at class load
		DesktopDevice.boot();
	}

	public void testGeneratedCardParsesBack() {
		VCardGenerator gen = new VCardGenerator();
		gen.addName("Dr.", "Ada", null, "Lovelace", null);
		gen.addPhoneNumber("650-555-1212", "cell", true);
		gen.addPhoneNumber("650-555-0000", "work", false);
		// The note holds a semicolon, a comma and a backslash, all of which the card must escape.
		gen.addNote("tea; cake, and\\more");
		String card = gen.toString();
		assertTrue(card.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
		assertTrue(card.endsWith("END:VCARD\r\n"));

		VEntityParser p = new VEntityParser(card);
		// Field names are matched regardless of case: "tel" here, "TEL" below.
		List<VEntityField> tels = p.getFields("tel");
		assertEquals(2, tels.size());
		assertEquals("650-555-1212", tels.get(0).mValue);
		assertEquals("650-555-0000", tels.get(1).mValue);
		// the primary number carries a second type parameter
		assertEquals(tels.get(1).numProperties() + 1, tels.get(0).numProperties());

		VEntityField n = p.getFields("N").get(0);
		// The vCard N order is family;given;additional;prefix;suffix, with the null parts left
		// empty.
		assertEquals("Lovelace;Ada;;Dr.;", n.mValue);
		// escaped separators come back through unquoteString
		VEntityField note = p.getFields("NOTE").get(0);
		assertEquals("tea; cake, and\\more", VEntityParser.unquoteString(note.mValue));
	}

	public void testFoldedCardFromAnotherDeviceIsUnfolded() {
		// generated lines are not folded; a card from elsewhere may be
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nNOTE:first half\r\n  and second half\r\n"
				+ "item1.TEL;HOME;type=pref:555-0100\r\nEND:VCARD\r\nNOTE:after the end\r\n";
		VEntityParser p = new VEntityParser(card);
		// The NOTE after END:VCARD is not among the fields.
		assertEquals(4, p.numFields());
		// A line starting with whitespace continues the previous one. One leading space is
		// dropped: "first half" + " and second half".
		assertEquals("first half and second half", p.getFields("note").get(0).mValue);
		VEntityField tel = p.getFields("TEL").get(0);
		// The "item1." group prefix becomes item number 1.
		assertEquals(1, tel.mItemNumber);
		// The bare HOME parameter is reported as TYPE=HOME.
		assertEquals("TYPE", tel.propertyName(0));
		assertEquals("HOME", tel.propertyValue(0));
		assertEquals("pref", tel.propertyValue(1));
	}
}
