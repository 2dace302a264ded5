/*
 * Applet that decodes a serialized JasperPrint report from its "report" parameter, then either
 * shows it in a trimmed viewer or sends it to the printer. The constructor builds the main panel
 * before init runs, so init can place the viewer in it. Printing runs on a separate thread named
 * "print", which sets isprinted once printing succeeds. A failure in decoding or printing shows
 * its stack trace in a message dialog.
 */
package com.eltevan.brick.applet.report;

import com.eltevan.brick.applet.report.internal.JRViewerSimple;
import com.eltevan.brick.util.Base64;
import com.eltevan.commons.IPublished;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

public class JasperPrintApplet extends JApplet implements IPublished {

	private static final long serialVersionUID = 1467076576902563149L;

	private JasperPrint jasperPrint = null;

	/**
	 * Set to true by the print thread once printReport returns without throwing; stays false in
	 * viewer mode or after a print failure.
	 */
	boolean isprinted;

	private JPanel pnlMain;
	
	public JasperPrintApplet() {
		initMainPanel();
	}

	@Override
	public void init() {
		String directPrint = this.getParameter("directprint");
		// Only the exact value "true" asks for the print dialog; a missing parameter prints
		// without one.
		final boolean showDialog = "true".equals(this.getParameter("showPrintDialog"));
		try {
			// A value that does not decode to a JasperPrint throws ClassCastException, which the
			// outer catch shows in a dialog.
			jasperPrint = (JasperPrint) Base64.decodeToObject(getParameter("report"));
			// Only the exact string "false" opens the viewer; a missing directprint parameter or
			// any other value prints directly.
			if ("false".equals(directPrint)) {
				JRViewerSimple jrViewer = new JRViewerSimple(jasperPrint);
				pnlMain.add(jrViewer, BorderLayout.CENTER);
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JasperPrintManager.printReport(jasperPrint, showDialog);
							isprinted =true;
						} catch (Exception printEx) {
							StringWriter expInfo = new StringWriter();
							PrintWriter writer = new PrintWriter(expInfo);
							printEx.printStackTrace(writer);
							// Shown with a null parent because this runs on the print thread
							// rather than on the applet.
							JOptionPane.showMessageDialog(null, expInfo.toString());
						}
					}

				}, "print").start();
			}
		} catch (Exception e) {
			StringWriter expInfo = new StringWriter();
			PrintWriter writer = new PrintWriter(expInfo);
			e.printStackTrace(writer);
			JOptionPane.showMessageDialog(this, expInfo.toString());
		}
	}

	private void initMainPanel() {
		pnlMain = new JPanel();
		pnlMain.setLayout(new BorderLayout());
		getContentPane().add(pnlMain, BorderLayout.CENTER);
	}
	
}
