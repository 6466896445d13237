// Stand-in for the valvadex agent's HashUtil.
package valvadex.util;

public class HashUtil {
	public static int hash(String s) {
		return java.util.Objects.hashCode(s);
	}
}
