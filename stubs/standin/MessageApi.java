/*
 * Stand-in for the app's back-end servers: the Message endpoints.
 */
package standin;

final class MessageApi {
	static void register(StandInServer s) {
	}
}
