/*
 * Stand-in for the app's back-end servers: the Account endpoints.
 */
package standin;

final class AccountApi {
	static void register(StandInServer s) {
	}
}
