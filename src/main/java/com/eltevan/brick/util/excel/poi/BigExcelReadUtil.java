/*
 * Reads an Excel file of either format by checking its header bytes and passing it to the OLE2 or
 * OOXML event reader, which report rows to the given IExcelDataReader. Checked I/O, SAX and
 * package errors are rethrown as AppException, with a message naming the stage that failed.
 */
package com.eltevan.brick.util.excel.poi;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.excel.IExcelDataReader;
import com.eltevan.brick.util.excel.poi.reader.OleExcelReader;
import com.eltevan.brick.util.excel.poi.reader.OoxmlExcelReader;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.xml.sax.SAXException;

public class BigExcelReadUtil implements IPublished {
    public static void readExcel(final InputStream inp, IExcelDataReader dataReader) {
        InputStream file = inp;
        // The header checks read the first bytes and then put them back, which needs mark support
        // or a PushbackInputStream; 8 bytes of pushback room covers what they read.
        if (!inp.markSupported()) {
            file = new PushbackInputStream(inp, 8);
        }

        try {
            // 如果是OLE2格式（Excel 97或2003版本）……
            if (POIFSFileSystem.hasPOIFSHeader(file)) {
                readOLE2Excel(file, dataReader);
            } else if (POIXMLDocument.hasOOXMLHeader(file)) {
                readOOXMLExcel(file, dataReader);
            } else {
                // This is not wrapped in AppException, so callers get an IllegalArgumentException
                // for an unknown format.
                throw new IllegalArgumentException("输入的Excel文件不是OLE2（Excel97-2003）或OOXML（Excel2007）格式。");
            }
        } catch (IOException e) {
            throw new AppException("Excel文件读取失败：文件读取失败。", e);
        }
    }

    public static void readOOXMLExcel(InputStream file, IExcelDataReader dataReader) {
        try {
            OoxmlExcelReader.read(file, dataReader);
        } catch (IOException e) {
            throw new AppException("Excel文件读取失败：文件读取失败。", e);
        } catch (SAXException e) {
            throw new AppException("Excel文件读取失败：文件内容解析失败。", e);
        } catch (OpenXML4JException e) {
            throw new AppException("Excel文件读取失败：文件内容处理失败。", e);
        }
    }

    public static void readOLE2Excel(InputStream file, IExcelDataReader dataReader) {
        try {
            OleExcelReader.read(file, dataReader);
        } catch (IOException e) {
            throw new AppException("Excel文件读取失败：文件读取失败。", e);
        }
    }

}
