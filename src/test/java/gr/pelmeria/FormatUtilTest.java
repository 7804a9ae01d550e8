/*
 * Tests FormatUtil's conversions between objects and strings by MIME type, its string-to-type and
 * colour parsing, XMLUtil's and JSONUtil's round trips and their whitelist of types, and
 * RegexUtil's escaping. Output of main methods is captured by swapping System.err here and
 * System.out through Http.printed, and both are always restored in finally blocks.
 */
package gr.pelmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.awt.Color;
import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;

import org.junit.Test;

public class FormatUtilTest {

	@Test
	public void checksTheColourRoundTrip() throws Exception {
		// Keeps the real stream so that the finally block can put it back.
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		String printed;
		try {
			printed = Http.printed(() -> {
				FormatUtil.main(new String[0]);
				return null;
			});
		} finally {
			System.setErr(err);
		}
		// main must print its colour without writing anything to the error stream.
		assertEquals("", errors.toString());
		assertTrue(printed, printed.contains("0x0A010203"));
	}

	@Test
	public void marshallsPerMimeType() {
		// A null value marshals to an empty string.
		assertEquals("", FormatUtil.marshall(null, "text/plain"));
		// The MIME type is matched ignoring case; an opaque Color(1, 2, 3) prints alpha FF
		// followed by 01, 02 and 03.
		assertEquals("0xFF010203", FormatUtil.marshall(new Color(1, 2, 3), "TEXT/PLAIN"));
		assertEquals("a b", FormatUtil.unmarshall(FormatUtil.marshall("a b", "application/xml"), "text/xml"));
		assertEquals(42, FormatUtil.unmarshall(FormatUtil.marshall(42, "application/json"), "application/json"));
		assertTrue(FormatUtil.marshall("v", "text/html").contains("<li>string: v</li>"));
		// Form encoding writes a space as "+" and "&" as "%26".
		assertEquals("a+b%26", FormatUtil.marshall("a b&", "application/x-www-form-urlencoded"));

		// With a target class, plain text is parsed into that type.
		assertEquals(Integer.valueOf(7), FormatUtil.unmarshall("7", "text/plain", int.class));
		assertEquals("a b&", FormatUtil.unmarshall("a+b%26", "application/x-www-form-urlencoded", String.class));
		// Without a target class, plain text is refused just like an image type.
		for (String mimeType : new String[] { "image/png", "text/plain" }) {
			try {
				FormatUtil.unmarshall("7", mimeType);
				fail(mimeType);
			} catch (UnsupportedMIMETypeException e) {
				// expected
			}
		}
		try {
			FormatUtil.unmarshall("7", "image/png", int.class);
			fail();
		} catch (UnsupportedMIMETypeException e) {
			// expected
		}
		try {
			// A parse failure escapes as NumberFormatException instead of being wrapped.
			FormatUtil.unmarshall("x", "text/plain", int.class);
			fail();
		} catch (NumberFormatException e) {
			// expected
		}
		try {
			FormatUtil.marshall("7", "image/png");
			fail();
		} catch (UnsupportedMIMETypeException e) {
			// expected
		}
	}

	@Test
	public void convertsFromString() throws Exception {
		// "YES" counts as true ignoring case, while "1" counts as false.
		assertTrue(FormatUtil.fromString("YES", Boolean.class));
		assertFalse(FormatUtil.fromString("1", boolean.class));
		// A char takes the first character and ignores the rest.
		assertEquals(Character.valueOf('a'), FormatUtil.fromString("abc", char.class));
		assertEquals(Double.valueOf(2.5), FormatUtil.fromString("2.5", double.class));
		assertEquals(URI.create("http://h/"), FormatUtil.fromString("http://h/", URI.class));
		assertEquals(new Color(1, 2, 3), FormatUtil.fromString("#010203", Color.class));
		// A null string gives null, even for a primitive type.
		assertNull(FormatUtil.fromString(null, int.class));
		assertTrue(FormatUtil.isConvertibleFromString(Long.class));
		assertFalse(FormatUtil.isConvertibleFromString(Object.class));
		try {
			FormatUtil.fromString("x", Object.class);
			fail();
		} catch (UnsupportedClassException e) {
			// expected
		}
		try {
			FormatUtil.fromString("x", int.class);
			fail();
		} catch (NumberFormatException e) {
			// expected
		}
	}

	@Test
	public void parsesColours() {
		// A "0x" prefix, a "#" prefix, a trailing "h" and bare hex digits all read as hex; six
		// digits give an opaque colour.
		assertEquals(new Color(0x102030), FormatUtil.colorFromString("0x102030"));
		assertEquals(new Color(0x102030), FormatUtil.colorFromString("#102030"));
		assertEquals(new Color(0x102030), FormatUtil.colorFromString("102030h"));
		assertEquals(new Color(0xabcdef), FormatUtil.colorFromString("abcdef"));
		// Eight hex digits keep their alpha byte.
		assertEquals(new Color(0x80102030, true), FormatUtil.colorFromString("0x80102030"));
		// decimal and octal are ARGB
		assertEquals(new Color(255, true), FormatUtil.colorFromString("255"));
		// A leading zero reads as octal, so "010" is 8.
		assertEquals(new Color(8, true), FormatUtil.colorFromString("010"));
		// what the parse refuses, Color.decode may take
		assertEquals(new Color(-16, true).getRGB(), FormatUtil.colorFromString("-0x10").getRGB());
		// An empty string gives null instead of an error.
		assertNull(FormatUtil.colorFromString(""));
		try {
			FormatUtil.colorFromString("zz");
			fail();
		} catch (NumberFormatException e) {
			// expected
		}
	}

	@Test
	public void convertsXML() {
		// The typed read checks the result's class and throws ClassCastException on a mismatch.
		assertEquals(Integer.valueOf(3), XMLUtil.fromXML(XMLUtil.toXML(3), Integer.class));
		try {
			XMLUtil.fromXML(XMLUtil.toXML(3), String.class);
			fail();
		} catch (ClassCastException e) {
			// expected
		}
		// only XStream's standard types and the library's own are read
		try {
			// Beans is written without trouble but refused when read back.
			XMLUtil.toObject(XMLUtil.toXML(new Beans()));
			fail();
		} catch (ForbiddenClassException e) {
			// expected
		}
		try {
			JSONUtil.toObject(JSONUtil.toJson(new Beans()));
			fail();
		} catch (ForbiddenClassException e) {
			// expected
		}
		// The styled XML begins with a stylesheet processing instruction pointing at the given
		// href.
		assertTrue(XMLUtil.toStyledXML("s", "x.xsl").contains("<?xml-stylesheet type=\"text/xsl\" href=\"x.xsl\"?>"));
		assertEquals("a", XMLUtil.createDomDocument().createElement("a").getTagName());
	}

	@Test
	public void escapesRegularExpressions() {
		// Each regex metacharacter gets a backslash, so the result matches exactly the original
		// text.
		assertEquals("a\\.b\\*\\(c\\)", RegexUtil.escape("a.b*(c)"));
		assertTrue("a.b*(c)".matches(RegexUtil.escape("a.b*(c)")));
		// "*" becomes "?", "+" is dropped, and an escaped "\*" stays as it is.
		assertEquals("a?b", RegexUtil.replaceWildcards("a*b"));
		assertEquals("ab", RegexUtil.replaceWildcards("a+b"));
		assertEquals("a\\*b", RegexUtil.replaceWildcards("a\\*b"));
	}
}
