/*
 * Exposes zip extraction as a static call that returns the bytes of the first .xls entry in a zip
 * stream.
 */
package com.eltevan.brick.util.zip;

import com.eltevan.brick.util.zip.extract.ZipExtractor;
import com.eltevan.commons.IPublished;

import java.io.InputStream;

public class ZipUtil implements IPublished{
	
	public static byte [] readFirstExcelEntry(InputStream stream){
		return ZipExtractor.readFirstExcelBytes(stream);
	}

}
