/*
 * Sends a single-recipient email through a mail Session looked up by JNDI under
 * java:comp/env/mail/Session. The message is either a plain body, a body plus a file attachment,
 * or a body plus an in-memory PDF. Each send overload checks the addresses, opens an SMTP
 * transport through createTransport, builds and saves the MimeMessage, sends it to the one TO
 * address, and closes the transport in a finally block through close. Results come back as message
 * keys rather than exceptions: "success.emailSent", "error.email.noaddr" or
 * "error.email.unspecified". The reason code built alongside is only written to the debug log.
 */
package net.bravidex.object;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class EmailHelper 
{
    private static Logger logger = Logger.getLogger(EmailHelper.class);

    /**
     * Sends mailBody as the whole message content: UTF-8 HTML when isHtmlContent is true,
     * otherwise UTF-8 plain text. Any failure from the JNDI lookup through to the send, including
     * a malformed address, is caught and reported as "error.email.unspecified".
     */
    public static String send(String fromEmailAddr, String toEmailAddress,
			    String mailSubject, String mailBody, 
			    boolean isHtmlContent)
    {
    	String sendEmailResult = "success.emailSent";
    	String reasonCode = "";
    	
		// Only a null sender is rejected, while the recipient must be both non-null and non-empty.
		// Both checks return before any lookup or connection, so there is no transport to close on
		// these paths.
		if(fromEmailAddr == null)
		{
			sendEmailResult = "error.email.unspecified";
			reasonCode = "noFromAddr";
			logger.debug("sendEmailResult is " + sendEmailResult  + "reason code is " + reasonCode);
			return sendEmailResult;			
		}
		else if(toEmailAddress == null || toEmailAddress.equalsIgnoreCase(""))
		{
			sendEmailResult = "error.email.noaddr";
			reasonCode = reasonCode + "error.email.noaddr";
			logger.debug("sendEmailResult is " + sendEmailResult  + "reason code is " + reasonCode);
			return sendEmailResult;			
		}
		
	        logger.debug("Sending email from \"" + fromEmailAddr + "\" " + 
	        	     "to \"" + toEmailAddress + "\" " + 
	        	     "subject \"" + mailSubject + "\"");

		Transport transport = null;
		try
		{
            // The Session comes from the container's JNDI environment, so its SMTP properties are
            // whatever is configured for mail/Session, and createTransport reads them from there.
            Context ctx = new InitialContext();
            Context envCtx = (Context)ctx.lookup("java:comp/env");
            
			Session sess = (Session)envCtx.lookup("mail/Session");
            // The transport is connected before the message is built, so from here on the finally
            // block is what closes it, whichever later step throws.
            transport = createTransport(sess);
			MimeMessage msg = new MimeMessage(sess);
			msg.setFrom(new InternetAddress(fromEmailAddr));
			msg.setRecipients(MimeMessage.RecipientType.TO, new InternetAddress[] {
							      new InternetAddress(toEmailAddress)} );
			String mimeType = (isHtmlContent == true) ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
			msg.setSubject(mailSubject);
			msg.setContent(mailBody, mimeType);
			// sendMessage on an already connected transport does not update the headers itself,
			// unlike the static Transport.send. saveChanges must therefore run first to set
			// Content-Type and the other headers from the content just set.
			msg.saveChanges();
                        transport.sendMessage(msg, new InternetAddress[] {
                                              new InternetAddress(toEmailAddress)});
		}
		catch(Exception ex)
		{
            System.out.println("!!!!!Erroor" + ex);
            ex.printStackTrace();
			logger.error("Receiving exception \"" + ex.getMessage() + "\" "+
				     "when sending email via email helper");
			// The address checks return early, so the reason code here always ends up as exactly
			// "exception".
			sendEmailResult = "error.email.unspecified";
			reasonCode = reasonCode + "exception";
		}
		finally
		{
			close(transport);
		}
		
		logger.debug("sendEmailResult is " + sendEmailResult  + " ," + "reason code is " + reasonCode);
		return sendEmailResult;

    }
    
    /**
     * Follows the same flow as the plain overload, but the message is a multipart with the body as
     * the first part and the file as the second. A null pdfAttachment fails at getName inside the
     * try and is reported as "error.email.unspecified".
     */
    public static String send(String fromEmailAddr, String toEmailAddress,
            String mailSubject, String mailBody, 
            File pdfAttachment, boolean isHtmlContent) {
		String sendEmailResult = "success.emailSent";
		String reasonCode = "";
		
		if(fromEmailAddr == null)
		{
		sendEmailResult = "error.email.unspecified";
		reasonCode = "noFromAddr";
		logger.debug("sendEmailResult is " + sendEmailResult  + "reason code is " + reasonCode);
		return sendEmailResult;			
		}
		else if(toEmailAddress == null || toEmailAddress.equalsIgnoreCase(""))
		{
		sendEmailResult = "error.email.noaddr";
		reasonCode = reasonCode + "error.email.noaddr";
		logger.debug("sendEmailResult is " + sendEmailResult  + "reason code is " + reasonCode);
		return sendEmailResult;			
		}
		
		logger.debug("Sending email from \"" + fromEmailAddr + "\" " + 
		"to \"" + toEmailAddress + "\" " + 
		"subject \"" + mailSubject + "\"");
		
		Transport transport = null;
		try
		{
	        Context ctx = new InitialContext();
	        Context envCtx = (Context)ctx.lookup("java:comp/env");
	        
	        Session sess = (Session)envCtx.lookup("mail/Session");
	        transport = createTransport(sess);
	        MimeMessage msg = new MimeMessage(sess);
	        msg.setFrom(new InternetAddress(fromEmailAddr));
	        msg.setRecipients(MimeMessage.RecipientType.TO,
	        		          new InternetAddress[] {
	                              new InternetAddress(toEmailAddress)} );

        
	        msg.setSubject(mailSubject);
	        
	        MimeBodyPart mbp1 = new MimeBodyPart();
        	String mimeType = isHtmlContent ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
        	mbp1.setContent(mailBody, mimeType);
        	Multipart mp = new MimeMultipart();
        	mp.addBodyPart(mbp1);
        
	        MimeBodyPart mbp2 = new MimeBodyPart();
	        // FileDataSource does not open the file when it is constructed. A missing or
	        // unreadable file shows up as an exception when the part's content is read later in
	        // this try.
	        FileDataSource fds = new FileDataSource(pdfAttachment);
	        mbp2.setDataHandler(new DataHandler(fds));
	        // The attachment keeps the file's own name, whereas the byte-array overload rewrites
	        // the name it is given.
	        mbp2.setFileName(pdfAttachment.getName());
	        mp.addBodyPart(mbp2);
        
	        msg.setContent(mp);
	        msg.saveChanges();
	        transport.sendMessage(msg, new InternetAddress[] {
	                              new InternetAddress(toEmailAddress)});
		}
		catch(Exception ex)
		{
	        System.out.println("!!!!!Erroor" + ex);
	        ex.printStackTrace();
		logger.error("Receiving exception \"" + ex.getMessage() + "\" "+
			     "when sending email via email helper");
		sendEmailResult = "error.email.unspecified";
		reasonCode = reasonCode + "exception";
		}
		finally
		{
		close(transport);
		}
		
		logger.debug("sendEmailResult is " + sendEmailResult  + " ," + "reason code is " + reasonCode);
		return sendEmailResult;
    }//end send 


/**
 * Follows the same flow again, with the attachment taken from memory as application/pdf under a
 * name the caller chooses. A null attachmentName throws at the first replace, inside the try, and
 * gives "error.email.unspecified".
 */
public static String send(String fromEmailAddr, String toEmailAddress,String mailSubject, String mailBody, 
        						   byte[] document, String attachmentName ,boolean isHtmlContent) {
String sendEmailResult = "success.emailSent";
String reasonCode = "";

if(fromEmailAddr == null)
{
sendEmailResult = "error.email.unspecified";
reasonCode = "noFromAddr";
logger.debug("sendEmailResult is " + sendEmailResult  + "reason code is " + reasonCode);
return sendEmailResult;			
}
else if(toEmailAddress == null || toEmailAddress.equalsIgnoreCase(""))
{
sendEmailResult = "error.email.noaddr";
reasonCode = reasonCode + "error.email.noaddr";
logger.debug("sendEmailResult is " + sendEmailResult  + "reason code is " + reasonCode);
return sendEmailResult;			
}

logger.debug("Sending email from \"" + fromEmailAddr + "\" " + 
"to \"" + toEmailAddress + "\" " + 
"subject \"" + mailSubject + "\"");

Transport transport = null;
try
{
        Context ctx = new InitialContext();
        Context envCtx = (Context)ctx.lookup("java:comp/env");
        
        Session sess = (Session)envCtx.lookup("mail/Session");
        transport = createTransport(sess);
        MimeMessage msg = new MimeMessage(sess);
        msg.setFrom(new InternetAddress(fromEmailAddr));
        msg.setRecipients(MimeMessage.RecipientType.TO,
        		          new InternetAddress[] {
                              new InternetAddress(toEmailAddress)} );

        
        msg.setSubject(mailSubject);
        
        MimeBodyPart mbp1 = new MimeBodyPart();
    	String mimeType = isHtmlContent ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
    	mbp1.setContent(mailBody, mimeType);
    	
    	// As in the File overload, the body and the attachment are parts of a "mixed" multipart.
    	Multipart mp = new MimeMultipart();
    	mp.addBodyPart(mbp1);
    	
        // Each listed character becomes an underscore, and every other character, dots included,
        // is kept. For example, "Report #3 & notes?.pdf" becomes "Report__3___notes_.pdf".
        attachmentName = attachmentName.replace(" ", "_");//can't use blank to name the attachment for confirmation
        attachmentName = attachmentName.replace("%", "_");//can't use % to name the attachment for confirmation
        attachmentName = attachmentName.replace("^", "_");//can't use ^ to name the attachment for confirmation
        attachmentName = attachmentName.replace("#", "_");//can't use # to name the attachment for confirmation
        attachmentName = attachmentName.replace("*", "_");//can't use * to name the attachment for confirmation       
        attachmentName = attachmentName.replace("@", "_");//can't use @ to name the attachment for confirmation
        attachmentName = attachmentName.replace("&", "_");//can't use & to name the attachment for confirmation
        attachmentName = attachmentName.replace("?", "_");//can't use ? to name the attachment for confirmation
        attachmentName = attachmentName.replace("/", "_");//can't use / to name the attachment for confirmation
        attachmentName = attachmentName.replace("\\", "_");//can't use \ to name the attachment for confirmation

        MimeBodyPart mbp2 = new MimeBodyPart();
        // The content type is fixed as application/pdf, whatever the bytes actually hold.
        mbp2.setContent(document, "application/pdf");
        mbp2.setFileName(attachmentName);
        mp.addBodyPart(mbp2);
        
        msg.setContent(mp);
        msg.saveChanges();
        transport.sendMessage(msg, new InternetAddress[] {
                              new InternetAddress(toEmailAddress)});
}
catch(Exception ex)
{
        System.out.println("!!!!!Erroor" + ex);
        ex.printStackTrace();
	logger.error("Receiving exception \"" + ex.getMessage() + "\" "+
		     "when sending email via email helper");
	sendEmailResult = "error.email.unspecified";
	reasonCode = reasonCode + "exception";
}
finally
{
	close(transport);
}

logger.debug("sendEmailResult is " + sendEmailResult  + " ," + "reason code is " + reasonCode);
return sendEmailResult;
}//end send 


	/**
	 * Opens an SMTP transport from the session's properties. Explicit host, port and credentials
	 * are used only when mail.smtp.host, mail.smtp.port, mail.smtp.user and mail.smtp.password are
	 * all set and mail.smtp.auth is "true" in any letter case. Otherwise connect() relies on the
	 * session's own settings. A non-numeric port throws NumberFormatException, which each send
	 * reports as "error.email.unspecified".
	 */
	private static Transport createTransport(Session session) 
	throws Exception
	{
		Transport transport = session.getTransport("smtp");
		String host = session.getProperty("mail.smtp.host");
		String sport = session.getProperty("mail.smtp.port");
		String auth = session.getProperty("mail.smtp.auth");
		String user = session.getProperty("mail.smtp.user");
		String pass = session.getProperty("mail.smtp.password");
	
if (host != null && sport != null && 
		auth != null && 
		auth.equalsIgnoreCase("true") && 
		user != null && pass != null) 
				transport.connect (host, Integer.parseInt(sport), user, pass);
		 else 
				transport.connect ();
			
		// The caller owns the returned connected transport and must close it; each send does this
		// in its finally block.
		return transport;
	}

	/** Closes the connection of a send; a send that got through stays a success if this fails. */
	private static void close(Transport transport)
	{
		try
		{
			if (transport != null) transport.close();
		}
		catch(Exception ex)
		{
			logger.error("Receiving exception \"" + ex.getMessage() + "\" when closing the mail transport");
		}
	}
}
