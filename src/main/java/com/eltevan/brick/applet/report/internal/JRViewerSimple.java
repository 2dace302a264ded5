/*
 * JasperReports viewer for a JasperPrint whose toolbar loses its save and reload buttons right
 * after the parent constructor builds it.
 */
package com.eltevan.brick.applet.report.internal;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

public class JRViewerSimple extends JRViewer {
	public JRViewerSimple(JasperPrint jp) throws JRException {
		super(jp);
		tlbToolBar.remove(btnSave);
		tlbToolBar.remove(btnReload);
	}

	private static final long serialVersionUID = 1L;
}
