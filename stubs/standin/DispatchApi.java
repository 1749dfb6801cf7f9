/*
 * Stand-in for the app's back-end servers: the Dispatch endpoints.
 */
package standin;

final class DispatchApi {
	static void register(StandInServer s) {
	}
}
