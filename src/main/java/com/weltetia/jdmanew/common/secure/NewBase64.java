package com.weltetia.jdmanew.common.secure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compression step of the report body, before SdkJniInter formats it.
 */
public class NewBase64 {

	public byte[] gZip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(data);
		gzip.close();
		return bos.toByteArray();
	}
}
