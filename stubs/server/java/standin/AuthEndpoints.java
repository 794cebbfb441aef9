/*
 * Part of the platform stand-in server (see PlatformServer): sign-in, tokens and profiles.
 */
package standin;

class AuthEndpoints {

	static void register(final PlatformServer server) {
	}
}
