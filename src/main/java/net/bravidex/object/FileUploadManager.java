/*
 * Parses a multipart servlet request once, in the constructor, and keeps each item by field name.
 * Callers can then read text fields with getParameter or save uploaded files with writeFile. A
 * request that is not multipart throws before anything is parsed.
 */
package net.bravidex.object;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

public class FileUploadManager 
{
    private static Logger logger = Logger.getLogger(FileUploadManager.class);

    private HashMap fieldsMap;
    public FileUploadManager(HttpServletRequest request) throws Exception 
    {
	if (!ServletFileUpload.isMultipartContent(request))
	{
	    throw new Exception("Not a multipart content");
	}

	DiskFileItemFactory factory = new DiskFileItemFactory();		
	ServletFileUpload upload = new ServletFileUpload(factory);

	List multiList = upload.parseRequest(request);
	fieldsMap = new HashMap();

	ListIterator multiListItem = multiList.listIterator();
	while(multiListItem.hasNext())
	{
	    FileItem fi = (FileItem) multiListItem.next();
	    String fn = fi.getFieldName();
	    // Items that share a field name overwrite each other, so only the last item with a given
	    // name is kept.
	    fieldsMap.put(fn, fi);
	}
    }

    public String getParameter(String par)
    {
	FileItem fi = (FileItem) fieldsMap.get(par);
	if (fi == null) return null;

	if (!fi.isFormField()) 
	    return null;
	return fi.getString();
    }

    /**
     * Returns false for an unknown name, for a plain form field, or for any write error, which is
     * also logged.
     */
    public boolean writeFile(String par, String filePath)
    {
	try
	{
	    FileItem fi = (FileItem) fieldsMap.get(par);
	    if(fi == null)
		return false;
	    if(fi.isFormField())
		return false;
	    //Write the content of uploaded file to the destination.	
	    fi.write(new File(filePath));
	    return true;
        } 
	catch (Exception e) 
	{
	    logger.error("catch Exception ...\n" + e.toString());
	    return false;
        }
    }

}
