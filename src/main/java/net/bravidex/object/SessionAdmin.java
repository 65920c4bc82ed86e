/*
 * Marks an admin login by storing its token under the "admin" session attribute. check only tests
 * that the attribute is present. stop also invalidates the whole session.
 */
package net.bravidex.object;

import javax.servlet.http.HttpServletRequest;

public class SessionAdmin
	extends SessionGeneric
{
	private static final String		REALM_NAME = "admin";


	public SessionAdmin() { super(); }
	
	
	public static void start(HttpServletRequest request, String token)
	{
		realmSet(request, REALM_NAME, token);
	}
	
	public static void stop(HttpServletRequest request)
	{
		realmRemove(request, REALM_NAME);
		sessionRemove(request);
	}
	
	public static boolean check(HttpServletRequest request)
	{
		return (realmGet(request, REALM_NAME) != null);
	}	
}
