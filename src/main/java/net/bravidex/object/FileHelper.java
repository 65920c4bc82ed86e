/*
 * Wraps file existence checks, deletion, and reading or writing a single string in calls that
 * report failure as false or null instead of throwing.
 */
package net.bravidex.object;

import java.io.File;
import java.io.RandomAccessFile;

public class FileHelper {

    public static boolean exists (String path)
    {
	    try
	    {
		    if(new File(path).exists())
			    return true;
		    else
			    return false;
	    }
	    catch(Exception e)
	    {
		    return false;
	    }
    }

    public static boolean createText (String path, String contents)
    {
	    try (RandomAccessFile raf = new RandomAccessFile(path, "rw"))
	    {
		    raf.setLength(0);
		    // writeUTF stores a two-byte length followed by modified UTF-8, so the file can only
		    // be read back through readText. Text longer than 65535 encoded bytes throws here, and
		    // the method returns false.
		    raf.writeUTF (contents);
		    return true;
	    }
	    catch(Exception e)
	    {
		    return false;
	    }
    }

    public static String readText (String path)
    {
	    try (RandomAccessFile raf = new RandomAccessFile(path, "r"))
	    {
		    String s = raf.readUTF();
		    return s;
	    }
	    catch(Exception e)
	    {
		    return null;
	    }
    }

    public static boolean delete (String path)
    {
	    try
	    {
		    if(new File(path).delete())
			    return true;
		    else
			    return false;
	    }
	    catch(Exception e)
	    {
		    return false;
	    }
    }
}
