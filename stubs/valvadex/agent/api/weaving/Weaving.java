// Stand-in for the valvadex agent: marks a class to weave into the library class of its name.
package valvadex.agent.api.weaving;

public @interface Weaving {
}
