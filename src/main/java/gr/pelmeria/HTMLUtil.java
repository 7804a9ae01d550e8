package gr.pelmeria;

import gr.pelmeria.http.ObjectRequestHandler;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public final class HTMLUtil {
	private final static String STYLESHEET = ObjectRequestHandler.DEF_CP_RSRC_DIR
			+ "/" + ObjectRequestHandler.DEF_XML_STYLESHEET;

	/**
	 * The object's XML (as {@link XMLUtil#toXML(Object)}) rendered to HTML by
	 * the default stylesheet found in the class path.
	 * 
	 * @param obj
	 * @return
	 */
	public static String toHTML(Object obj) {
		try {
			// The stylesheet goes in as a URL string rather than a stream, so relative references
			// inside it resolve against its own location in the class path.
			StreamSource xsl = new StreamSource(HTMLUtil.class.getClassLoader()
					.getResource(STYLESHEET).toString());
			StringWriter html = new StringWriter();
			TransformerFactory.newInstance().newTransformer(xsl).transform(
					new StreamSource(new StringReader(XMLUtil.toXML(obj))),
					new StreamResult(html));
			return html.toString();
		} catch (TransformerException e) {
			// Transformer failures are rethrown unchecked, so callers of toHTML need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
