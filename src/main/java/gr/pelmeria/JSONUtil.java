/*
 * Converts objects to and from JSON through one shared XStream instance, which the static block
 * configures once, before any call can use it.
 */
package gr.pelmeria;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

public final class JSONUtil {
	public final static XStream xStream = new XStream(new JettisonMappedXmlDriver());

	static {
		// Writes each occurrence of an object in full rather than as a reference to an earlier
		// one.
		xStream.setMode(XStream.NO_REFERENCES);
		// besides XStream's standard types, only this library's own are read
		xStream.allowTypesByWildcard(new String[] { "gr.pelmeria.**" });
	}

	public static String toJson(Object obj) {
		return xStream.toXML(obj);
	}

	public static Object toObject(String json) {
		return xStream.fromXML(json);
	}
}
