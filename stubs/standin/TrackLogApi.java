/*
 * Stand-in for the app's back-end servers: the TrackLog endpoints.
 */
package standin;

final class TrackLogApi {
	static void register(StandInServer s) {
	}
}
