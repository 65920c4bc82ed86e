package net.bravidex.object;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

/**
 * Lets the mail API write a PDF given as bytes, as EmailHelper attaches one; registered for
 * application/pdf in META-INF/mailcap.
 */
public class PdfContentHandler implements DataContentHandler {

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { new ActivationDataFlavor(byte[].class, "application/pdf", "PDF") };
	}

	public Object getTransferData(DataFlavor flavor, DataSource source) throws IOException {
		return getContent(source);
	}

	public Object getContent(DataSource source) throws IOException {
		try (InputStream in = source.getInputStream()) {
			return in.readAllBytes();
		}
	}

	public void writeTo(Object content, String mimeType, OutputStream out) throws IOException {
		out.write((byte[]) content);
	}
}
