/*
 * Builds zip archives in memory and checks that ZipUtil picks the first entry whose name ends in
 * .xls, ignoring case, and that an archive with no such entry fails with an AppException.
 */
package com.eltevan.brick.util.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.AppException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipUtilTest {

	/**
	 * Takes alternating entry names and contents, so an odd number of arguments makes
	 * namesAndContents[i + 1] throw; contents are written as UTF-8 to match the test's decoding.
	 */
	static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndContents[i]));
			zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		return out.toByteArray();
	}

	@Test
	public void readsTheFirstXlsEntry() throws Exception {
		// readme.txt and book.xlsx are passed over, data/Sheet.XLS matches despite the folder and
		// the upper-case suffix, and the later b.xls is never returned.
		byte[] bytes = ZipUtil.readFirstExcelEntry(new ByteArrayInputStream(
				zip("readme.txt", "no", "book.xlsx", "new format", "data/Sheet.XLS", "first", "b.xls", "second")));
		assertEquals("first", new String(bytes, "UTF-8"));
		try {
			// With only a text entry nothing matches, so the call must throw; reaching fail()
			// means it returned instead.
			ZipUtil.readFirstExcelEntry(new ByteArrayInputStream(zip("readme.txt", "no")));
			fail();
		} catch (AppException e) {
			assertEquals("解压zip文件出错，请检查zip格式是否正确！压缩文件中没有找到Excel文件！", e.getMessage());
		}
	}
}
