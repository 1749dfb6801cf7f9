/*
 * Stand-in for the app's back-end servers: the Lbs endpoints.
 */
package standin;

final class LbsApi {
	static void register(StandInServer s) {
	}
}
