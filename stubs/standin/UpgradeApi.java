/*
 * Stand-in for the app's back-end servers: the Upgrade endpoints.
 */
package standin;

final class UpgradeApi {
	static void register(StandInServer s) {
	}
}
