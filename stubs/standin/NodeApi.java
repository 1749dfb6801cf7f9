/*
 * Stand-in for the app's back-end servers: the Node endpoints.
 */
package standin;

final class NodeApi {
	static void register(StandInServer s) {
	}
}
