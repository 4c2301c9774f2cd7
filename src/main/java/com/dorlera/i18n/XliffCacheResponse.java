/*
 * Reads a cache file of the layout XliffCacheRequest writes. The constructor opens the file and
 * reads the serialized header map from its start. It then leaves the file stream open, so getBody
 * can return it as the body.
 */
package com.dorlera.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.CacheResponse;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class XliffCacheResponse extends CacheResponse {

	private static final Logger logger = Logger.getLogger(XliffCacheResponse.class);
	private FileInputStream inputStream;
	private Map<String,List<String>> headers = null;
	
	public XliffCacheResponse(String fileName) {
		try {
			inputStream = new FileInputStream(new File(fileName));
			ObjectInputStream ois = new ObjectInputStream(inputStream);
			// If opening or reading fails, the error is logged, any opened stream is closed and
			// headers stays null.
			headers = (Map<String,List<String>>)ois.readObject();
		} catch(Exception e) {
			logger.error("Exception attempting to write cached response to file " + fileName, e);
			if(inputStream!=null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					logger.error("Exception attempting to close input stream in XliffCacheResponse", ex);
				}
			}
		}
	}
	
	@Override
	public InputStream getBody() {
		return inputStream;
	}

	@Override
	public Map<String, List<String>> getHeaders() {
		return headers;
	}

}
