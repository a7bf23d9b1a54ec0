package danger.parsing;

import danger.system.DesktopDevice;
import danger.system.phone.GSMStrings;

import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;

/** T9: SMS PDUs in the GSM 7-bit alphabet, extension characters included; a WAP push SI in WBXML. */
public class SMSPDUParserTest extends TestCase {

	protected void setUp() throws Exception {
		// the parser reads dates and numbers through the locale resources of the device
		DesktopDevice.boot();
	}

	public void testSubmitWithEscapedCharacters() {
		// SMS-SUBMIT to +14155505013, 17 septets: "Price: 5", ESC 0x65, " ", ESC 0x28, "ok", ESC 0x29
		SMSPDUParser p = new SMSPDUParser("0011000B914151555010F30000AA1150797A5CD6816A9B3268837AAF3729");
		p.parse();
		assertEquals(1, p.getMessageType());
		assertEquals("14155505013", p.getDestinationAddress());
		// Each escaped pair decodes to one character: the euro sign, "{" and "}".
		assertEquals("Price: 5\u20ac {ok}", p.getUserData());
	}

	public void testConcatenatedPartAfterFillBit() {
		// a concatenation header of 6 octets, then 1 fill bit before the first septet
		SMSPDUParser p = new SMSPDUParser(
			"0051000B914151555010F30000AA1A0500032A02018E72BFA70CDAF4401B1EB59C666F7CA018");
		p.parse();
		assertTrue(p.isConcatenatedMessage());
		assertEquals(42, p.getConcatenationReferenceNumber());
		assertEquals(2, p.getTotalConcatenationPartCount());
		assertEquals("Gr\u00fc\u00dfe ~ [Teil] 1", p.getUserData());
	}

	public void testSeptetPackingRoundTrip() {
		String text = "\u00c9ric {F\u00efscher} \u20ac\u0394";
		// The same third argument is passed to encode and decode.
		String hex = GSMStrings.encode7BitTo8BitString(text, 3);
		byte[] octets = GSMStrings.hexStringToByteArray(hex, 0, hex.length());
		// the unknown \u00ef goes out as a space; each extended character takes two septets
		assertEquals("\u00c9ric {F scher} \u20ac\u0394", GSMStrings.decode8BitTo7BitString(octets, 0, 20, 3));
		// asking for more septets than the octets hold stops at their end
		assertEquals("\u00c9ric {F scher} \u20ac\u0394", GSMStrings.decode8BitTo7BitString(octets, 0, 40, 3));
		assertEquals("", GSMStrings.fromGSM0707HexString("not hex"));
		// Each hex pair is one GSM character, and 1B is the escape before 28.
		assertEquals("@\u00a3{", GSMStrings.fromGSM0707HexString("00011B28"));
	}

	/** Ports set after 134 octets of 8-bit data: each part, with its port header, still fits. */
	public void testPortHeaderFitsEachPart() {
		// 134 octets holding the values 0 to 133.
		byte[] data = new byte[134];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		SMSPDUEncoder enc = new SMSPDUEncoder();
		enc.setDestinationAddress("+14155505013");
		enc.setUserData(0, data, data.length);
		enc.setPorts(0x23F0, 0x0B84);
		enc.encode("");
		int sent = 0;
		for (Object part : enc.getUserDataMessageParts())
			sent += ((byte[]) part).length;
		// Across all parts, every one of the 134 octets is sent.
		assertEquals(134, sent);
		for (String pdu : enc.getEncodedMessageParts()) {
			// no SMSC, first octet, reference, address of 11 digits, PID, DCS, validity: the user
			// data length is octet 14, and the user data the rest
			int udl = Integer.parseInt(pdu.substring(28, 30), 16);
			assertEquals(pdu.length() / 2 - 15, udl);
			// No part's user data may go over 140 octets once its port header is added.
			assertTrue("user data of " + udl + " octets", udl <= 140);
			SMSPDUParser p = new SMSPDUParser(pdu);
			p.parse();
			assertEquals(0x0B84, p.getDestinationPort());
		}
	}

	public void testServiceIndicationWithStringTable() throws Exception {
		// WBXML 1.2, SI 1.0, UTF-8, a string table of two strings (offsets 0 and 17), then
		// <si><indication href="http://" STR_T 0> STR_T 17 </indication></si>
		ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
		// The last byte, 31, is the string table's length: 17 bytes for the first string and its
		// NUL, plus 14 for the second.
		wbxml.write(new byte[] { 0x02, 0x05, 0x6a, 31 });
		wbxml.write("example.com/news\0Read the news\0".getBytes("ISO-8859-1"));
		wbxml.write(new byte[] { 0x45, (byte) 0xc6, 0x0c, (byte) 0x83, 0, 0x01, (byte) 0x83, 17, 0x01, 0x01 });
		WBXMLParser parser = new WBXMLParser(wbxml.toByteArray());
		parser.parse();
		ServiceIndicationDocument si = new ServiceIndicationDocument(parser);
		assertEquals("http://example.com/news", si.getHref());
		assertEquals("Read the news", si.getIndicationContent());
	}
}
