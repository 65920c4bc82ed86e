package net.bravidex.object;

import javax.servlet.http.HttpServletRequest;

/**
 * The messages shown inline on the page of one request; kept on the request as "messagesInline".
 */
public class MessagesInline extends MessagesDisplay {

	public MessagesInline(HttpServletRequest request) {
		request.setAttribute("messagesInline", this);
	}
}
