/*
 * Checks that each way of starting the application stops at the licence step, with the reason
 * found somewhere in the exception's cause chain. The first test needs no licence file to be
 * present. The second copies a bundled licence resource to license.lbs in the directory that holds
 * the compiled test classes and removes it afterwards.
 */
package com.eltevan.brick;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The start from Spring XML ends at the licence check: no licence file, or one whose signature is
 * not valid.
 */
public class ApplicationStartTest {

	@Test
	public void startWithoutLicenceStopsAtLoading() {
		assertStopsWith("加载许可证失败", new Runnable() {
			public void run() {
				Application.initFromClasspathXmlFiles("conf/context-app.xml");
			}
		});
		assertStopsWith("加载许可证失败", new Runnable() {
			public void run() {
				Application.initFromSystemXmlFiles("src/test/resources/conf/context-app.xml");
			}
		});
		// The lazy start behind AppContext loads conf/context-*.xml.
		assertStopsWith("加载许可证失败", new Runnable() {
			public void run() {
				AppContext.getAppConfig();
			}
		});
	}

	@Test
	public void startWithForgedLicenceStopsAtValidation() throws Exception {
		// This is the code-source location of the test class; the licence file is written into it.
		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		File licence = new File(classes, "license.lbs");
		InputStream forged = getClass().getResourceAsStream("license/two-groups.lbs");
		FileOutputStream out = new FileOutputStream(licence);
		IOUtils.copy(forged, out);
		out.close();
		try {
			assertStopsWith("许可证无效，请及时更新许可证：无效的许可证", new Runnable() {
				public void run() {
					Application.initFromClasspathXmlFiles("conf/context-app.xml");
				}
			});
		} finally {
			// The file is deleted in finally so that the test expecting no licence also finds none
			// afterwards.
			licence.delete();
		}
	}

	public static void assertStopsWith(String message, Runnable start) {
		try {
			start.run();
			// The catch below also takes fail's AssertionError; its message lacks the expected
			// text, so it is rethrown as the final AssertionError.
			fail("started without a valid licence");
		} catch (Throwable e) {
			// The whole cause chain is searched, so the text may come from any wrapped exception.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t.getMessage() != null && t.getMessage().contains(message)) {
					return;
				}
			}
			throw new AssertionError("expected \"" + message + "\" in " + e);
		}
	}
}
