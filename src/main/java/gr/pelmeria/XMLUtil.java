/*
 * Converts objects to and from XML text through one shared XStream instance, and builds or parses
 * DOM documents. The static block configures that instance before any use. omitField, omitType and
 * omitTypeTree register fields on it that later serialization skips, so they must run before the
 * calls they should affect. toXML prefixes the UTF-8 declaration, and toObject or fromXML read
 * such text back.
 */
package gr.pelmeria;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public final class XMLUtil {
	/**
	 * Public and static, so every caller shares one configuration, including any fields registered
	 * as omitted.
	 */
	public final static XStream xStream = new XStream(new DomDriver());

	public final static String VERSION = "1.0";
	public final static String ENCODING = "UTF-8";
	public final static String XML_UTF8_HEADER = "<?xml version='" + VERSION
			+ "' " + "encoding=\"" + ENCODING + "\"?>";

	static {
		// Repeated references to one object are written as relative XPath paths instead of as
		// copies.
		xStream.setMode(XStream.XPATH_RELATIVE_REFERENCES);
		// besides XStream's standard types, only this library's own are read
		xStream.allowTypesByWildcard(new String[] { "gr.pelmeria.**" });
	}

	public static String toXML(Object obj) {
		return XML_UTF8_HEADER + System.getProperty("line.separator")
				+ xStream.toXML(obj);
	}

	/**
	 * Includes "XML_UTF8_HEADER"
	 * 
	 * @param obj
	 * @param xslHRef
	 * @return
	 */
	public static String toStyledXML(Object obj, String xslHRef) {
		// The stylesheet instruction follows the declaration, since an XML declaration must come
		// first in a document.
		return XML_UTF8_HEADER + System.getProperty("line.separator")
				+ "<?xml-stylesheet type=\"text/xsl\" href=\"" + xslHRef
				+ "\"?>" + System.getProperty("line.separator")
				+ xStream.toXML(obj);
	}

	public static Object toObject(String xml) {
		return xStream.fromXML(xml);
	}

	public static Object toObject(URL xml) {
		return xStream.fromXML(xml);
	}

	/**
	 * Throws ClassCastException when the decoded object is not an instance of cls.
	 */
	public static <E> E fromXML(String xml, Class<E> cls) {
		return cls.cast(toObject(xml));
	}

	public static void omitField(Class<?> definedIn, String fieldName) {
		xStream.omitField(definedIn, fieldName);
	}

	public static void omitType(Class<?>... definedIn) {
		for (Class<?> clazz : definedIn) {
			// getDeclaredFields covers this class's own fields, private ones included, but not
			// inherited ones.
			for (Field field : clazz.getDeclaredFields()) {
				XMLUtil.omitField(clazz, field.getName());
			}
		}
	}

	public static void omitTypeTree(Class<?>... definedIn) {
		for (Class<?> clazz : definedIn) {
			Class<?> superClass = clazz.getSuperclass();
			if (superClass != null) {
				// Recursing first handles ancestors before the class itself; for C extends B
				// extends A, the fields of Object, A, B, then C are omitted.
				omitTypeTree(superClass);
			}
			for (Field field : clazz.getDeclaredFields()) {
				XMLUtil.omitField(clazz, field.getName());
			}
		}
	}

	public static Document createDomDocument() {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return builder.newDocument();
	}

	public static Document parseDomDocument(URI uri) {
		return parseDomDocument(uri.toString());
	}

	public static Document parseDomDocument(String uri) {
		Document document = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = dbFactory.newDocumentBuilder();
			// The string is fetched as a URI; on any failure the stack trace is printed and null
			// is returned.
			document = builder.parse(uri);
			// Merges adjacent text nodes so the tree has no empty or split text.
			document.normalize();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return document;
	}
}
