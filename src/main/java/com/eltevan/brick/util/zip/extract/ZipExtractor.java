/*
 * Pulls the first Excel entry out of a zip stream. readFirstExcelBytes buffers the result in
 * memory through copyFirstExcelEntry, which walks entries until one matches and copies only that
 * entry. Every failure, including finding no match, comes out as an AppException.
 */
package com.eltevan.brick.util.zip.extract;

import com.eltevan.brick.exception.AppException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	public static byte[] readFirstExcelBytes(InputStream zipInputStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipExtractor.copyFirstExcelEntry(zipInputStream, baos);
		return baos.toByteArray();
	}

	/**
	 * Entries are skipped while they are directories or their lower-cased name does not end in
	 * ".xls", so "data/A.XLS" matches but "b.xlsx" does not; running out of entries throws.
	 */
	public static void copyFirstExcelEntry(InputStream zipInputStream,
			OutputStream outputStream) {
		try {
			ZipInputStream zin = new ZipInputStream(zipInputStream);
			ZipEntry entry = null;
			do {
				entry = zin.getNextEntry();
				if (entry == null) {
					throw new AppException("压缩文件中没有找到Excel文件！");
				}
			} while (entry.isDirectory()
					|| !entry.getName().toLowerCase().endsWith(".xls"));
			int b = -1;
			// Copies one byte at a time until the current entry ends, so later entries are never
			// read.
			while ((b = zin.read()) != -1) {
				outputStream.write(b);
			}
			// Closing the ZipInputStream also closes the caller's stream.
			zin.close();
		} catch (Exception e) {
			throw new AppException("解压zip文件出错，请检查zip格式是否正确！" + e.getMessage(), e);
		}
	}

}
