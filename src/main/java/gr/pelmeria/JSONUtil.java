package gr.pelmeria;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

public final class JSONUtil {
	public final static XStream xStream = new XStream(new JettisonMappedXmlDriver());

	static {
		xStream.setMode(XStream.NO_REFERENCES);
		xStream.addPermission(AnyTypePermission.ANY);
	}

	public static String toJson(Object obj) {
		return xStream.toXML(obj);
	}

	public static Object toObject(String json) {
		return xStream.fromXML(json);
	}
}
