/*
 * Part of the platform stand-in server (see PlatformServer): wallet, banners, ads, registration and guest promotion.
 */
package standin;

class AccountEndpoints {

	static void register(final PlatformServer server) {
	}
}
