/*
 * Builds an Envelope from raw multipart bytes and checks its top-level type, a header, and its two
 * parts, with the quoted-printable text part and the base64 image part decoded. It also checks
 * that Part unfolds headers and applies defaults, that Base64 matches the JDK encoder over every
 * byte value, and that Mailto.parse works. setUp runs before each test and boots the desktop
 * device.
 */
package danger.mime;

import danger.parsing.Mailto;
import danger.system.DesktopDevice;

import java.util.Hashtable;

import junit.framework.TestCase;

/** T10: a multipart message is split into its parts and their payloads decoded; mailto: parsing. */
public class EnvelopeTest extends TestCase {

	protected void setUp() throws Exception {
		DesktopDevice.boot();
	}

	/**
	 * The preamble before the first --XYZ and everything after --XYZ-- are outside the parts, so
	 * numParts is expected to be 2.
	 */
	private static final String MESSAGE =
		"From: a@example.com\r\n"
		+ "Subject: parts\r\n"
		+ "Content-Type: multipart/mixed; boundary=XYZ\r\n"
		+ "\r\n"
		+ "preamble\r\n"
		+ "--XYZ\r\n"
		+ "Content-Type: text/plain; charset=ISO-8859-1\r\n"
		+ "Content-Transfer-Encoding: quoted-printable\r\n"
		+ "\r\n"
		+ "caf=E9 =3D 1\r\n"
		+ "line two=\r\n"
		+ ", joined\r\n"
		+ "--XYZ\r\n"
		+ "Content-Type: image/png; name=dot.png\r\n"
		+ "Content-Transfer-Encoding: base64\r\n"
		+ "\r\n"
		+ Base64.encode(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, -1 }) + "\r\n"
		+ "--XYZ--\r\n";

	public void testMultipart() throws Exception {
		// ISO-8859-1 turns each char into exactly one byte, so the byte after =E9 decoding reads
		// back as é.
		Envelope env = new Envelope(MESSAGE.getBytes("ISO-8859-1"));
		assertEquals("multipart", env.getType());
		assertEquals("parts", env.getHeader("Subject").value());
		assertEquals(2, env.numParts());

		Part text = env.getPart(0);
		assertTrue(text instanceof Text);
		assertEquals("plain", text.getSubtype());
		// Quoted-printable: =E9 becomes é, =3D becomes '=', and a trailing '=' drops the line
		// break.
		assertTrue(text.payloadRequiresDecoding());
		// a hard line break stays, a soft one ("=" at the end) joins the lines
		assertEquals("caf\u00e9 = 1\r\nline two, joined", text.toString());

		Part image = env.getPart(1);
		assertTrue(image instanceof Image);
		assertEquals("dot.png", image.getName());
		byte[] png = image.getDecodedPayload();
		assertEquals(6, png.length);
		// The -1 in the source array is byte 0xff, so png[5] checks that the last byte survives
		// the encode and decode.
		assertEquals((byte) 0x89, png[0]);
		assertEquals((byte) 0xff, png[5]);
	}

	/** A header folded over two lines is one header; a part without Content-Type is text/plain. */
	public void testFoldedHeaderAndDefaults() throws Exception {
		// The second line starts with a space, so it continues Subject; unfolding joins it as "one
		// two". No Content-Type or Content-Transfer-Encoding is present, so the defaults text and
		// 7bit apply.
		Part p = new Part("Subject: one\r\n two\r\n\r\nbody".getBytes());
		assertEquals("one two", p.getHeader("Subject").value());
		assertEquals("text", p.getType());
		assertEquals("7bit", p.getContentTransferEncoding());
		assertEquals("body", new String(p.getDecodedPayload()));
	}

	public void testBase64RoundTrip() {
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		String enc = Base64.encode(data);
		// Whitespace is stripped from enc only for the comparison, since the JDK basic encoder
		// emits none; decode gets enc as produced.
		assertEquals(java.util.Base64.getEncoder().encodeToString(data), enc.replaceAll("\\s", ""));
		assertTrue(java.util.Arrays.equals(data, Base64.decode(enc)));
	}

	public void testMailto() {
		// %22, %20, %3C and %3E percent-decode to a quote, a space, < and >. Address fields map to
		// arrays of {name, address} pairs, and subject maps to a plain String.
		Hashtable r = Mailto.parse("mailto:%22Ann%20B%22%20%3Cann@example.com%3E?cc=bob@example.com&subject=Hi");
		String[][] to = (String[][]) r.get("to");
		assertEquals(1, to.length);
		assertEquals("Ann B", to[0][0]);
		assertEquals("ann@example.com", to[0][1]);
		assertEquals("bob@example.com", ((String[][]) r.get("cc"))[0][1]);
		assertEquals("Hi", r.get("subject"));
		assertNull(r.get("bcc"));
	}
}
