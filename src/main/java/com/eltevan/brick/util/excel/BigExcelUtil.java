/*
 * Entry point for streaming Excel work. readExcel checks the stream header to choose the OLE2
 * (Excel 97-2003) or the OOXML (Excel 2007) reader, and each reader passes the workbook's sheets
 * and rows to an IExcelDataReader callback. Checked I/O, parsing and package exceptions are
 * rethrown as AppException with a message for each cause. The create methods return writers bound
 * to a caller-supplied output stream.
 */
package com.eltevan.brick.util.excel;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.excel.poi.BigExcel2003Writer;
import com.eltevan.brick.util.excel.poi.reader.OleExcelReader;
import com.eltevan.brick.util.excel.poi.reader.OoxmlExcelReader;
import com.eltevan.brick.util.excel.poi.xssf.BigExcel2007Writer;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.xml.sax.SAXException;

public class BigExcelUtil implements IPublished {

	public static void readExcel(InputStream stream, IExcelDataReader reader) {

		// 构造PushbackInputStream以实现支持回溯最多8字节的流,
		// 以便判断文件类型
		InputStream is = stream;
		if (!is.markSupported()) {
			is = new PushbackInputStream(is, 8);
		}
		try {
			// OLE2 is tested before OOXML. A stream that matches neither header throws
			// IllegalArgumentException, which is not wrapped because only IOException is caught.
			if (POIFSFileSystem.hasPOIFSHeader(is)) {
				readExcel2003(is, reader);
			} else if (POIXMLDocument.hasOOXMLHeader(is)) {
				readExcel2007(is, reader);
			} else {
				throw new IllegalArgumentException("输入的Excel文件不是OLE2（Excel97-2003）或OOXML（Excel2007）格式。");
			}
		} catch (IOException e) {
			throw new AppException("Excel文件读取失败：文件读取失败，IO错误。", e);
		}
	}

	/**
	 * 读取OLE2（Excel97-2003）文件内容。
	 * 
	 * @param stream
	 *            文件流
	 * @param reader
	 *            回调处理接口
	 */
	public static void readExcel2003(InputStream stream, IExcelDataReader reader) {
		try {
			OleExcelReader.read(stream, reader);
		} catch (IOException e) {
			throw new AppException("Excel文件读取失败：文件读取失败，IO错误。", e);
		}
	}

	/**
	 * Each checked failure from the OOXML reader becomes an AppException with its own message:
	 * I/O, SAX parsing, or package handling.
	 */
	public static void readExcel2007(InputStream stream, IExcelDataReader reader) {
		try {
			OoxmlExcelReader.read(stream, reader);
		} catch (IOException e) {
			throw new AppException("Excel文件读取失败：文件读取失败，IO错误。", e);
		} catch (SAXException e) {
			throw new AppException("Excel文件读取失败：文件内容解析失败。", e);
		} catch (OpenXML4JException e) {
			throw new AppException("Excel文件读取失败：文件内容处理失败。", e);
		}
	}

	/**
	 * This only constructs the writer around the caller's stream. Nothing is written or closed
	 * here.
	 */
	public static BigExcel2003Writer createExcel2003(OutputStream stream) {
		return new BigExcel2003Writer(stream);
	}

	public static BigExcel2007Writer createExcel2007(OutputStream stream) {
		return new BigExcel2007Writer(stream);
	}
}
