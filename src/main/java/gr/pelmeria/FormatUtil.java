/*
 * Converts objects to and from strings under a given MIME type, and converts single strings into a
 * fixed set of simple types. marshall and the two unmarshall overloads pick a branch by lowercased
 * MIME type and hand structured formats to the XML, JSON and HTML helpers. Plain-text and
 * form-encoded data go through toString and fromString instead. Colors get their own ARGB hex text
 * form, which colorFromString reads back, and main checks that round trip.
 */
package gr.pelmeria;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashSet;

public final class FormatUtil {
	/**
	 * The types fromString accepts, each primitive alongside its wrapper; adding a type here
	 * without a matching branch in fromString makes isConvertibleFromString report it as
	 * convertible while fromString still throws UnsupportedClassException.
	 */
	private static final LinkedHashSet<Class<?>> CONVERTIBLE_FROM_STRING = new LinkedHashSet<Class<?>>();
	
	static {
		CONVERTIBLE_FROM_STRING.add(String.class);
		
		CONVERTIBLE_FROM_STRING.add(boolean.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(boolean.class));
		
		CONVERTIBLE_FROM_STRING.add(byte.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(byte.class));
		
		CONVERTIBLE_FROM_STRING.add(short.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(short.class));
		
		CONVERTIBLE_FROM_STRING.add(char.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(char.class));
		
		CONVERTIBLE_FROM_STRING.add(int.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(int.class));
		
		CONVERTIBLE_FROM_STRING.add(long.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(long.class));
		
		CONVERTIBLE_FROM_STRING.add(float.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(float.class));
		
		CONVERTIBLE_FROM_STRING.add(double.class);
		CONVERTIBLE_FROM_STRING.add(ReflUtil.PRIM_TO_WRAPPED.get(double.class));
		
		CONVERTIBLE_FROM_STRING.add(URI.class);
		CONVERTIBLE_FROM_STRING.add(URL.class);
		CONVERTIBLE_FROM_STRING.add(Color.class);
	}

	/**
	 * The MIME type is lowercased before matching, so "Application/JSON" works, and any type
	 * ending in "/xml" (text/xml, application/xml) goes to XML. A null object becomes "" for
	 * text/plain and form encoding. If encoding throws, control falls through to the
	 * UnsupportedMIMETypeException below.
	 */
	public static String marshall(Object obj, String mimeType) {
		mimeType = mimeType.toLowerCase();

		if (mimeType.equals("text/plain")) {
			return toString(obj);

		} else if (mimeType.endsWith("/xml")) {
			return XMLUtil.toXML(obj);

		} else if (mimeType.equals("application/json")) {
			return JSONUtil.toJson(obj);

		} else if (mimeType.equals("text/html")) {
			return HTMLUtil.toHTML(obj);

		} else if (mimeType.equals("application/x-www-form-urlencoded")) {
			try {
				return URLEncoder.encode(toString(obj), "utf-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		throw new UnsupportedMIMETypeException(
				"Cannot marshall \"" + obj + "\" using MIME type:" + mimeType);
	}

	/**
	 * Only XML and JSON are handled here; text types need a target class, so they are accepted
	 * only by the three-argument overload.
	 */
	public static Object unmarshall(String str, String mimeType) {
		mimeType = mimeType.toLowerCase();

		if (mimeType.endsWith("/xml")) {
			return XMLUtil.toObject(str);

		} else if (mimeType.equals("application/json")) {
			return JSONUtil.toObject(str);
		}

		throw new UnsupportedMIMETypeException("Cannot unmarshall \"" + str
				+ "\" using MIME type:" + mimeType);
	}

	/**
	 * targetCls drives conversion only for text/plain, text/html and form-encoded input; XML and
	 * JSON results are cast to E unchecked, so a type mismatch shows up as a ClassCastException
	 * where the caller uses the result. Runtime exceptions pass through unchanged, while checked
	 * ones such as MalformedURLException are wrapped in IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public static <E> E unmarshall(String str, String mimeType,
			Class<E> targetCls) {
		mimeType = mimeType.toLowerCase();

		try {
			Object o = null;

			if (mimeType.endsWith("/xml")) {
				o = XMLUtil.toObject(str);

			} else if (mimeType.equals("application/json")) {
				o = JSONUtil.toObject(str);

			} else if (mimeType.equals("text/plain")
					|| mimeType.equals("text/html")) {
				o = fromString(str, targetCls);

			} else if (mimeType.equals("application/x-www-form-urlencoded")) {
				o = fromString(URLDecoder.decode(str, "utf-8"), targetCls);

			} else {

				throw new UnsupportedMIMETypeException("Cannot unmarshall \""
						+ str + "\" using MIME type:" + mimeType + " into "
						+ targetCls.getCanonicalName());
			}

			return (E) o;

		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean isConvertibleFromString(Class<?> cls) {
		return CONVERTIBLE_FROM_STRING.contains(cls);
	}
	
	@SuppressWarnings("unchecked")
	public static <E> E fromString(String value, Class<E> cls) throws Exception {
		// A null value yields null even when cls is a primitive type.
		if (value == null) {
			return null;
		}

		Object obj = null;

		// Classes are compared by identity, so subclasses of URI, URL or Color are not matched.
		if (cls == String.class) {
			obj = value;

		} else if (cls == boolean.class
				|| cls == ReflUtil.PRIM_TO_WRAPPED.get(boolean.class)) {

			// Only "true" or "yes" in any case give true; every other string gives false rather
			// than an error.
			obj = Boolean.valueOf(booleanFromString(value));

		} else if (cls == byte.class || cls == ReflUtil.PRIM_TO_WRAPPED.get(byte.class)) {

			obj = Byte.valueOf(value);

		} else if (cls == short.class
				|| cls == ReflUtil.PRIM_TO_WRAPPED.get(short.class)) {

			obj = Short.valueOf(value);

		} else if (cls == char.class || cls == ReflUtil.PRIM_TO_WRAPPED.get(char.class)) {

			// Takes just the first character, so "xyz" gives 'x' and an empty string throws
			// StringIndexOutOfBoundsException.
			obj = Character.valueOf(value.charAt(0));

		} else if (cls == int.class || cls == ReflUtil.PRIM_TO_WRAPPED.get(int.class)) {

			obj = Integer.valueOf(value);

		} else if (cls == long.class || cls == ReflUtil.PRIM_TO_WRAPPED.get(long.class)) {

			obj = Long.valueOf(value);

		} else if (cls == float.class
				|| cls == ReflUtil.PRIM_TO_WRAPPED.get(float.class)) {

			obj = Float.valueOf(value);

		} else if (cls == double.class
				|| cls == ReflUtil.PRIM_TO_WRAPPED.get(double.class)) {

			obj = Double.valueOf(value);

		} else if (cls == URI.class) {
			obj = URI.create(value);

		} else if (cls == URL.class) {
			obj = new URL(value);

		} else if (cls == Color.class) {
			obj = colorFromString(value);

		} else {
			throw new UnsupportedClassException("Cannot convert \"" + value
					+ "\" into " + cls.getCanonicalName());
		}

		return (E) obj;
	}

	/**
	 * Null maps to "", and colors use the ARGB hex form so that colorFromString can read them
	 * back.
	 */
	public static String toString(Object obj) {
		if (obj == null) {
			return "";

		} else if (obj instanceof Color) {
			return colorToString((Color) obj);
		}
		
		return obj.toString();
	}

	public static boolean booleanFromString(String value) {
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
	}

	/*
	 * Hexadecimal: prefix 0x / 0X / #, suffix h / H, or any digit a-f.
	 * Octal: leading 0. Decimal otherwise.
	 * Hexadecimal values longer than six digits carry the alpha in the
	 * leading digits (ARGB). Falls back to Color.decode if parsing fails.
	 */
	public static Color colorFromString(String c) throws NumberFormatException {
		if (c == null || c.length() == 0) {
			return null;
		}

		String alpha = null, rgb = c;
		int radix = 10;

		if (c.startsWith("0x") || c.startsWith("0X")) {
			rgb = c.substring(2);
			radix = 16;

		} else if (c.startsWith("#")) {
			rgb = c.substring(1);
			radix = 16;
			
		} else if (c.endsWith("h") || c.endsWith("H")) {
			rgb = c.substring(0, c.length() - 1);
			radix = 16;

		} else if (c.matches(".*(a|A|b|B|c|C|d|D|e|E|f|F).*")) {
			radix = 16;

		} else if (c.startsWith("0")) {
			rgb = c.substring(1);
			radix = 8;
		}

		// Digits beyond the last six hold alpha, for example "0x0a010203" splits into alpha "0a"
		// (10) and rgb "010203".
		if (radix == 16 && rgb.length() > 6) {
			alpha = rgb.substring(0, rgb.length() - 6);
			rgb = rgb.substring(rgb.length() - 6);
		}
		
		NumberFormatException nfe = null;

		try {
			int rgbValue = Integer.parseInt(rgb, radix);

			if (alpha != null) {
				int alphaValue = Integer.parseInt(alpha, radix);

				// The alpha is shifted into the top byte of the packed ARGB int, so the example
				// gives a color with alpha 10.
				return new Color(rgbValue + (alphaValue << 24), true);
			}

			// Hex without alpha yields an opaque color. Decimal and octal values are read as
			// packed ARGB, so "16777215" gives white with alpha 0.
			return new Color(rgbValue, radix != 16);

		} catch (NumberFormatException e) {
			nfe = e;
		}
		
		// Color.decode is tried with the untouched input. If it also fails, the first parse error
		// is rethrown instead of the decode error.
		try {
			return Color.decode(c);
			
		} catch (Throwable t) {
			throw nfe;
		}
	}

	public static String colorToString(Color c) {
		// Always eight uppercase hex digits after 0x, alpha first, which makes colorFromString
		// take its alpha branch on the way back.
		return String.format("0x%02X%02X%02X%02X", c.getAlpha(), c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public static void main(String[] args) {
		// Only alpha varies here; the red, green and blue loops each run once, with 255.
		for (int alpha = 0; alpha < 256; alpha++) {
			for (int r = 255; r < 256; r++) {
				for (int g = 255; g < 256; g++) {
					for (int b = 255; b < 256; b++) {
						final Color c = new Color(r, g, b, alpha);
						
						if (!c.equals(colorFromString(colorToString(c)))) {
							System.err.println("Error:" + c + " " + c.getAlpha());
						}
					}
				}
			}
		}
		
		final Color c = colorFromString("0x0a010203");
		System.out.println(c + " " + c.getAlpha());
		System.out.println(colorToString(c));
	}
}
