/*
 * Checks that converting a Word document to TIFF sends Word one fixed sequence of COM calls, each
 * recorded as text in the static Dispatch.CALLS list: apartment setup, hidden Word, printer
 * choice, read-only open, print to file, close, quit and release.
 */
package com.eltevan.brick.util.windows.tiffconverter;

import static org.junit.Assert.assertEquals;

import com.jacob.com.Dispatch;

import org.junit.Test;

/** Runs against the jacob stand-in in stubs/, which records the COM calls that Word would get. */
public class TiffConvertUtilTest {

	@Test
	public void printsTheDocumentToTheImageWriterAndQuitsWord() {
		// CALLS is static and shared across tests, so it must be emptied first or records from an
		// earlier run would break the whole-string comparison below.
		Dispatch.CALLS.clear();
		TiffConvertUtil.word2tiff("C:\\in\\letter.doc", "C:\\out\\letter.tif");
		// The expected text lists the calls in the order they reached Dispatch; the PrintOut
		// arguments carry the output path twice, as the fourth and the last argument.
		assertEquals("[ComThread.InitSTA, new Word.Application, Word.Application.Visible=false, "
				+ "Word.Application.ActivePrinter=Microsoft Office Document Image Writer, "
				+ "Word.Application.Documents.Open[C:\\in\\letter.doc, false, true], "
				+ "Word.Application.Documents.Open[C:\\in\\letter.doc, false, true].PrintOut[false, false, 0, "
				+ "C:\\out\\letter.tif, , , 0, 1, , 0, true, true, C:\\out\\letter.tif], "
				+ "Word.Application.Documents.Open[C:\\in\\letter.doc, false, true].Close[], "
				+ "Word.Application.Quit[0], ComThread.Release]", Dispatch.CALLS.toString());
	}
}
