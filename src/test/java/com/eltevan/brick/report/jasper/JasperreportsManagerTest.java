/*
 * Compiles a small JRXML report and fills it, either from an in-memory list of row maps or from an
 * H2 table through a JdbcTemplate. It then checks that JasperreportsManager exports the filled
 * print to streams and to servlet responses. For each response format it checks the content type,
 * that the body is not empty and, where one is known, the body's leading signature.
 */
package com.eltevan.brick.report.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRProperties;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class JasperreportsManagerTest {

	/** The test report compiled to a .jasper stream; javac compiles its expressions on JDK 17. */
	public static InputStream compiledReport() throws Exception {
		// The compiler property is global, so every later compile in this JVM uses the same
		// compiler.
		JRProperties.setProperty(JRProperties.COMPILER_CLASS, "net.sf.jasperreports.engine.design.JRJdk13Compiler");
		ByteArrayOutputStream jasper = new ByteArrayOutputStream();
		// The design is compiled anew on every call, so each fill gets its own fresh stream.
		JasperCompileManager.compileReportToStream(
				JasperreportsManagerTest.class.getResourceAsStream("items.jrxml"), jasper);
		return new ByteArrayInputStream(jasper.toByteArray());
	}

	public static JasperPrint fill(JasperreportsManager manager) throws Exception {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		for (String name : new String[] { "pen", "cup" }) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("NAME", name);
			// The amount is the name's length plus one half, so "pen" and "cup" both give 3.5.
			row.put("AMOUNT", new BigDecimal(name.length() + ".5"));
			rows.add(row);
		}
		// The title map supplies the TITLE parameter that the CSV shows as its first line.
		return manager.toJasperPrint(compiledReport(), title("Items"),
				new JRMapCollectionDataSource(rows));
	}

	/** The fill adds its built-in parameters to the map, so it must be mutable. */
	static Map<String, Object> title(String title) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("TITLE", title);
		return parameters;
	}

	static String text(byte[] bytes) throws Exception {
		return new String(bytes, "UTF-8");
	}

	@Test
	public void fillsFromADataSourceAndExportsEveryFormat() throws Exception {
		JasperreportsManager manager = new JasperreportsManager();
		JasperPrint print = fill(manager);
		// Two rows and a title fit on a single page.
		assertEquals(1, print.getPages().size());

		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		manager.toCSV(print, csv);
		// Carriage returns and commas at line ends are stripped so the comparison depends only on
		// the title and cell values.
		assertEquals("Items\npen,3.5\ncup,3.5\n", text(csv.toByteArray()).replace("\r", "").replace(",\n", "\n"));
		ByteArrayOutputStream txt = new ByteArrayOutputStream();
		manager.toText(print, txt);
		assertTrue(text(txt.toByteArray()).contains("pen"));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		manager.toXML(print, xml);
		assertTrue(text(xml.toByteArray()).contains("<jasperPrint"));

		// Each entry holds the format, the expected content type and the expected start of the
		// body, or null where no start is checked; "PK" begins the zip container used by xlsx, odt
		// and docx.
		String[][] formats = { { "pdf", "application/pdf", "%PDF" }, { "xls", "application/vnd.ms-excel", null },
				{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "PK" },
				{ "html", "text/html", "<html" }, { "rtf", "application/rtf", "{\\rtf" },
				{ "odt", "application/vnd.oasis.opendocument.text", "PK" }, { "xml", "text/xml", "<?xml" },
				{ "txt", "text/plain;charset=UTF-8", null }, { "csv", "text/csv", "Items" },
				{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "PK" } };
		// Each format gets a fresh response, and exactly one of the branches below matches its
		// name.
		for (String[] format : formats) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			String type = format[0];
			if ("pdf".equals(type)) manager.toPDF(print, response);
			if ("xls".equals(type)) manager.toExcel(print, response);
			if ("xlsx".equals(type)) manager.toXlsx(print, response);
			if ("html".equals(type)) manager.toHtml(new MockHttpServletRequest(), response, print);
			if ("rtf".equals(type)) manager.toRtf(print, response);
			if ("odt".equals(type)) manager.toOdt(print, response);
			if ("xml".equals(type)) manager.toXML(print, response);
			if ("txt".equals(type)) manager.toText(print, response);
			if ("csv".equals(type)) manager.toCSV(print, response);
			if ("docx".equals(type)) manager.toDocx(print, response);
			assertEquals(type, format[1], response.getContentType());
			assertTrue(type, response.getContentAsByteArray().length > 0);
			if (format[2] != null) {
				// The body is trimmed first, so leading whitespace does not break the signature
				// check.
				assertTrue(type, text(response.getContentAsByteArray()).trim().startsWith(format[2]));
			}
		}
	}

	@Test
	public void fillsFromAJdbcConnection() throws Exception {
		// Oracle mode lets H2 accept the varchar2 and number column types.
		JdbcTemplate jdbc = new JdbcTemplate(new SimpleDriverDataSource(new org.h2.Driver(),
				"jdbc:h2:mem:report;MODE=Oracle;DB_CLOSE_DELAY=-1"));
		jdbc.execute("create table item (name varchar2(10), amount number(8,2))");
		jdbc.execute("insert into item values ('ink', 2.25)");
		JasperreportsManager manager = new JasperreportsManager();
		// With a JdbcTemplate set, the CSV overload that takes a compiled stream fills the report
		// through that connection, so its single row comes from the item table.
		manager.setJdbc(jdbc);
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		manager.toCSV(compiledReport(), title("Stock"), csv);
		assertEquals("Stock\nink,2.25\n", text(csv.toByteArray()).replace("\r", "").replace(",\n", "\n"));
	}
}
