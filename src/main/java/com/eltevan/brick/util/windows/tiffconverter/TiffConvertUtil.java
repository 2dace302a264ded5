/*
 * Exposes Word-to-TIFF conversion as a static entry point by handing both paths to
 * WordTiffWriter.convert.
 */
package com.eltevan.brick.util.windows.tiffconverter;

import com.eltevan.brick.util.windows.tiffconverter.word.WordTiffWriter;
import com.eltevan.commons.IPublished;

/**
 * 将word文件转换成TIFF格式
 */
public class TiffConvertUtil implements IPublished{

	public static void word2tiff(String wordFilePath,String tiffFilePath){
		WordTiffWriter.convert(wordFilePath, tiffFilePath);
	}
	
}
