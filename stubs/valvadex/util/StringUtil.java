// Stand-in for the valvadex agent's StringUtil.
package valvadex.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return trimToEmpty(s).isEmpty();
	}

	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}

	public static String[] tokenizer(String s, String delim) {
		return s == null ? null : s.split(java.util.regex.Pattern.quote(delim));
	}
}
