/*
 * Escapes regex metacharacters with a backslash, and rewrites unescaped '*' to '?' while dropping
 * unescaped '+'.
 */
package gr.pelmeria;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil
{
	public static final Pattern GRAB_SP_CHARS = Pattern.compile("([\\\\*+\\[\\](){}\\$.?\\^|])");
	
	public static String escape(String inStr)
	{ 
		Matcher match = GRAB_SP_CHARS.matcher(inStr);
		return match.replaceAll("\\\\$1");
	}

	public static String replaceWildcards(String regex)
	{
		// Each match needs a preceding non-backslash character, so a leading '*' stays unchanged.
		String ret = regex.replaceAll("([^\\\\])\\*", "$1" + Matcher.quoteReplacement("?"));
		ret = ret.replaceAll("([^\\\\])\\+", "$1");
		return ret;
	}
	
}
