/*
 * Checks parsing of a license file into named groups of licenses, the manager loading that file
 * through a class path resource loader, and validation of each license. The test file's licenses
 * do not pass validation, so every lookup of a known license reports the invalid-license text.
 */
package com.eltevan.brick.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.license.LicenseInfo.License;
import com.eltevan.brick.license.internal.LicenseParser;
import com.eltevan.brick.util.resource.ClassPathResourceLoader;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class LicenseManagerTest {

	@Test
	public void parsesGroupsAndRefusesForgedOrUnsignedLicences() {
		LicenseInfo info = LicenseParser.parse(getClass().getResourceAsStream("two-groups.lbs"));
		// The expected key strings fix the order in which groups and their licenses come back.
		assertEquals("[brick, portal]", info.getLicenseGroups().keySet().toString());
		assertEquals("[brick, report]", info.getLicenseGroup("brick").getLicenses().keySet().toString());
		assertEquals("3", info.getLicenseGroup("portal").getRelease());
		assertEquals("2000-01-01", info.getLicense("brick", "report").getExpiration());

		LicenseManager manager = new LicenseManager(new ClassPathResourceLoader(getClass(),
				"/com/eltevan/brick/license/two-groups.lbs"), null);
		assertEquals("Test Co.", manager.getLicense("brick", "brick").getLicensee());
		assertEquals("2.1", manager.getLicenseGroup("portal").getLicense("web").getVersion());
		// Found but invalid: the result is false and the message is the invalid-license text, the
		// same for both groups.
		assertFalse(manager.getVldResult("brick", "brick"));
		assertEquals("无效的许可证，请更新许可证！", manager.getLicVldMessage("brick", "brick"));
		assertEquals("无效的许可证，请更新许可证！", manager.getLicVldMessage("portal", "web"));
		assertFalse(manager.getVldResult("nothing", "here"));
		// An unknown group and component gives false with a null message, so only the message
		// separates "absent" from "invalid".
		assertNull(manager.getLicVldMessage("nothing", "here"));
		// Reloading reads the file again through the same loader, and the results do not change.
		manager.reloadLicense();
		assertFalse(manager.getVldResult("portal", "web"));

		StringBuffer reason = new StringBuffer();
		License unsigned = new License();
		unsigned.setComponent("x");
		// A license with only a component set fails, and the reason is written into the
		// StringBuffer the caller passes in.
		assertFalse(LicenseManager.validLicense(unsigned, reason));
		assertEquals("无效的许可证，请更新许可证！", reason.toString());
	}

	@Test
	public void missingOrBrokenFileFails() {
		try {
			new LicenseManager(new ClassPathResourceLoader(getClass(), "/no-such.lbs"), null);
			fail();
		} catch (AppException e) {
			// The message names the path that was requested.
			assertEquals("加载许可证失败：在ClassPath中找不到/no-such.lbs文件！", e.getMessage());
		}
		try {
			// Truncated XML: only the prefix is checked, because the rest of the message carries
			// the parser's own detail.
			LicenseParser.parse(new ByteArrayInputStream("<lbs-licenses><license-group".getBytes()));
			fail();
		} catch (AppException e) {
			assertEquals(true, e.getMessage().startsWith("加载License失败："));
		}
	}
}
