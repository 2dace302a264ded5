package com.eltevan.brick.applet.report;

import com.eltevan.brick.report.jasper.JasperreportsManager;
import com.eltevan.brick.report.jasper.JasperreportsManagerTest;
import com.eltevan.brick.util.Base64;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Does a browser's part for JasperPrintApplet: fills the test report, hands it to the applet as
 * the Base64 "report" parameter and shows the applet's viewer in a window. Run it under a display
 * (see README); pass "print" to print directly instead.
 */
public class JasperPrintAppletExample {

	public static void main(String[] args) throws Exception {
		ByteArrayOutputStream serialized = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(serialized);
		out.writeObject(JasperreportsManagerTest.fill(new JasperreportsManager()));
		out.close();

		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("report", Base64.encodeBytes(serialized.toByteArray()));
		parameters.put("directprint", String.valueOf(args.length > 0 && "print".equals(args[0])));
		parameters.put("showPrintDialog", "true");

		JasperPrintApplet applet = new JasperPrintApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return parameters.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();

		JFrame frame = new JFrame("JasperPrintApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(800, 600);
		frame.setVisible(true);
	}
}
