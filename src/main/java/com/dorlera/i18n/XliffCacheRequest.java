/*
 * Stores a cached HTTP response in a file. The constructor writes the response headers into the
 * file as a Java serialized map, and the caller writes the body through getBody into the same file
 * stream. XliffCacheResponse reads a file of this layout back. abort closes the stream and deletes
 * the file.
 */
package com.dorlera.i18n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class XliffCacheRequest extends CacheRequest {

	private static final Logger logger = Logger.getLogger(XliffCacheRequest.class);
	private ObjectOutputStream outputStream;
	private FileOutputStream fileOutputStream;
	private File cacheFile;
	
	public XliffCacheRequest(String fileName, Map<String,List<String>> headers) {
		try {
			cacheFile = new File(fileName);
			fileOutputStream = new FileOutputStream(cacheFile);
			outputStream = new ObjectOutputStream(fileOutputStream);
			outputStream.writeObject(headers);
		} catch(Exception e) {
			logger.error("Exception attempting to cache xliff request", e);
		}
	}
	@Override
	public OutputStream getBody() {
		return fileOutputStream;
	}

	@Override
	public void abort() {
		if(fileOutputStream!=null) {
			try {
				fileOutputStream.close();
				cacheFile.delete();
			} catch (IOException e) {
				logger.error("Exception attempting to close output stream in XliffCacheRequest.abort",e);
			}
		}
	}

}
