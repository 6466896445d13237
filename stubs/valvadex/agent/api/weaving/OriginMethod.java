// Stand-in for the valvadex agent: the weaver turns each call into one to the original method.
package valvadex.agent.api.weaving;

public class OriginMethod {
	public static Object call() {
		return null;
	}
}
