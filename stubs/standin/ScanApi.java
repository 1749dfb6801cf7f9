/*
 * Stand-in for the app's back-end servers: the Scan endpoints.
 */
package standin;

final class ScanApi {
	static void register(StandInServer s) {
	}
}
