/*
 * Base helpers that store, read and remove one named attribute ("realm") per login type in the
 * HTTP session.
 */
package net.bravidex.object;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionGeneric
{

	protected static void realmSet(HttpServletRequest request, String realm, Object object)
	{
		// getSession(true) creates a session if none exists, even for a read or a remove.
		HttpSession session = request.getSession(true);
		session.setAttribute(realm, object);
	}
	
	
	protected static Object realmGet(HttpServletRequest request, String realm)
	{
		HttpSession session = request.getSession(true);
		return (session.getAttribute(realm));
	}
	
	
	protected static void realmRemove(HttpServletRequest request, String realm)
	{
		HttpSession session = request.getSession(true);
		session.removeAttribute(realm);			
	}

	
	protected static void sessionRemove(HttpServletRequest request)
	{
		HttpSession session = request.getSession();
		// Invalidating drops every realm in the session, not only the caller's.
		session.invalidate();			
	}
}
