/*
 * Stand-in for the app's back-end servers: the Sort endpoints.
 */
package standin;

final class SortApi {
	static void register(StandInServer s) {
	}
}
