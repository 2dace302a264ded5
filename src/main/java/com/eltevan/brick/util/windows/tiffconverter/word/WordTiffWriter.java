/*
 * Converts a Word document to TIFF by driving the Word application over COM through JACOB on the
 * calling thread. The thread is put in a single-threaded COM apartment, Word is started hidden,
 * its active printer is switched to the image-writer printer, and the document is opened and
 * printed with the TIFF path as the print-to-file target. Cleanup runs in nested finally blocks,
 * so the document is closed, Word quits and the apartment is released in that order even when a
 * step fails.
 */
package com.eltevan.brick.util.windows.tiffconverter.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class WordTiffWriter {

	public static void convert(String wordFilePath,String tiffFilePath){
		// The COM apartment must be entered before any ActiveXComponent is created on this thread,
		// and the inner finally releases it even if Close or Quit throw.
		ComThread.InitSTA();
		ActiveXComponent wordApp = null;
		Dispatch doc = null;
		try{
			wordApp = new ActiveXComponent("Word.Application");
			Dispatch word = wordApp.getObject();
			Dispatch.put(word, "Visible", new Variant(false));
			// The printer is switched before the document is opened, so the PrintOut call below
			// uses the image-writer printer rather than the system default.
			Dispatch.put(word, "ActivePrinter", new Variant("Microsoft Office Document Image Writer"));
			// Documents.Open gets the path plus two positional flags, the second opening the file
			// read-only; the PrintOut call then passes tiffFilePath twice among its positional
			// arguments, once as the output file name and once as the file name.
			doc = Dispatch.call(wordApp.getProperty("Documents").toDispatch(), 
					"Open", wordFilePath,new Variant(false),new Variant(true)).toDispatch();
			// 通过Image Writer打印机将文档打印到tiffFilePath
			Dispatch.invoke(doc, "PrintOut", Dispatch.Method,new Object[]{new Variant(false),
					new Variant(false),
					new Variant(0),
					new Variant(tiffFilePath),
					new Variant(""),
					new Variant(""),
					new Variant(0),
					new Variant(1),
					new Variant(""),
					new Variant(0),
					new Variant(true),
					new Variant(true),
					new Variant(tiffFilePath)
					},  new int[1]); 
		}finally{
			// The document is closed and Word quits even when opening or printing failed.
			try{
				if(doc != null) Dispatch.call(doc, "Close"); 
				if(wordApp != null) Dispatch.call(wordApp, "Quit",new Variant(0));
			}finally{
				ComThread.Release();
			}
		}
	}
	
}
