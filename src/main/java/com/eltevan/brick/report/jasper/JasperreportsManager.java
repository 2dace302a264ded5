/*
 * Fills compiled JasperReports reports into a JasperPrint and exports that print as PDF, XLS,
 * XLSX, HTML, RTF, ODT, XML, plain text, CSV or DOCX. Filling uses either a database connection
 * borrowed from the injected JdbcTemplate or a supplied JRDataSource. Each format has four
 * overloads: a core one that runs the exporter into an OutputStream and then flushes and closes
 * it, one that sets servlet response headers and writes to the response stream, and two that fill
 * from a report stream and then call one of those. Fill, export and stream errors are rethrown as
 * AppException, and the report input stream is closed once filling ends.
 */
package com.eltevan.brick.report.jasper;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Its only state is the JdbcTemplate; every export call builds a fresh exporter, so no exporter
 * settings carry over between calls.
 */
public class JasperreportsManager implements IPublished {

	/**
	 * Supplies the connection for the two-argument toJasperPrint, and so for every overload that
	 * takes a report InputStream; it must be set through setJdbc before those run, while the
	 * JRDataSource overload and the JasperPrint-based exports never touch it.
	 */
	private JdbcTemplate jdbc;

	/**
	 * 报表文件jasper生成jasperPrint文件，需要数据库连接
	 *
	 * @param reportStream
	 * @param map
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public JasperPrint toJasperPrint(final InputStream reportStream,
			Map<?, ?> map) {
		// A null map becomes an empty HashMap, so the report is filled with no parameters instead
		// of a null map; the local is final because the anonymous callback reads it.
		final Map parameters = map == null ? new HashMap() : map;
		JasperPrint jasperPrint = null;
		try {
			// JdbcTemplate.execute obtains a connection, hands it to the callback and releases it
			// when the callback returns or throws, so this class never closes the connection
			// itself; the Object result is cast back to JasperPrint.
			jasperPrint = (JasperPrint) jdbc.execute(new ConnectionCallback() {
				@Override
				public Object doInConnection(Connection con)
						throws SQLException, DataAccessException {
					try {
						// The report's own query runs on this borrowed connection while the print
						// is filled.
						return JasperFillManager.fillReport(reportStream,
								parameters, con);
					} catch (JRException e) {
						// AppException has to be unchecked, because doInConnection only declares
						// SQLException and DataAccessException; it passes out of execute to the
						// caller as is.
						throw new AppException("生成jasperPrint文件出错", e);
					}
				}
			});
		} finally {
			try {
				// The caller gives up the stream: it is closed whether the fill succeeded or
				// failed. If close itself fails, the AppException thrown from this finally block
				// replaces any exception the fill raised.
				reportStream.close();
			} catch (IOException e) {
				throw new AppException("读取已编译的报表文件IO异常！", e);
			}
		}
		return jasperPrint;
	}

	/**
	 * 报表文件jasper生成jasperPrint文件，如果不需要数据库连接的可选择使用此方法，dataSource为空时使用
	 * JREmptyDataSource()空对象
	 *
	 * @param reportStream
	 * @param map
	 * @param dataSource
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public JasperPrint toJasperPrint(InputStream reportStream, Map<?, ?> map,
			JRDataSource dataSource) {
		Map parameters = map == null ? new HashMap() : map;
		JasperPrint jasperPrint = null;
		try {
			// A null data source becomes a JREmptyDataSource, which by default yields a single
			// empty record, so the report's static bands still print once.
			dataSource = dataSource == null ? new JREmptyDataSource()
					: dataSource;
			jasperPrint = JasperFillManager.fillReport(reportStream,
					parameters, dataSource);
		} catch (Exception e) {
			// Catching Exception means any failure while filling, checked or unchecked, reaches
			// the caller as AppException.
			throw new AppException("生成jasperPrint文件出错", e);
		} finally {
			// Only a non-null stream is closed, so a null argument causes no second exception
			// here.
			if (reportStream != null) {
				try {
					reportStream.close();
				} catch (IOException e) {
					throw new AppException("读取已编译的报表文件IO异常！", e);
				}
			}
		}
		return jasperPrint;
	}

	/**
	 * 显示PDF
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toPDF(JasperPrint jasperPrint, OutputStream outputStream) {
		JRPdfExporter exporter = new JRPdfExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		try {
			exporter.exportReport();
			// Flushing and then closing the caller's stream ends it for good; for a servlet
			// response stream this completes the body, so nothing can be appended after the
			// export.
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示PDF出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出PDF时写入错误", e);
		}
	}

	/**
	 * 显示PDF
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toPDF(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		// Headers are set before getOutputStream and before any byte is written, so they still
		// reach the client; the response is not reset first, so headers the caller set earlier are
		// kept alongside these.
		applyPdfHeaders(response);
		try {
			outputStream = response.getOutputStream();
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
		// Errors from the export itself come back as AppException from the core overload, not from
		// the catch above.
		toPDF(jasperPrint, outputStream);
	}

	/**
	 * 显示PDF
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toPDF(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Fills through the database path, so jdbc must already be set; the report stream is
		// closed before the export begins.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toPDF(jasperPrint, outputStream);
	}

	/**
	 * 显示PDF
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toPDF(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toPDF(jasperPrint, response);
	}

	/**
	 * Marks the body as PDF and requests a kept-alive connection with a 5-second idle timeout and
	 * at most 100 requests on it.
	 */
	private void applyPdfHeaders(HttpServletResponse response) {
		response.setContentType("application/pdf");
		response.setHeader("Accept-Ranges", "bytes");
		response.setHeader("Connection", "Keep-Alive");
		response.setHeader("Keep-Alive", "timeout=5,max=100");
		response.setHeader("Cache-Control", "");
	}

	/**
	 * 显示EXCEL
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toExcel(JasperPrint jasperPrint, OutputStream outputStream) {
		JRXlsExporter exporter = new JRXlsExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		// The exporter is given UTF-8 as its character encoding, as are the XLSX, RTF, ODT, text
		// and CSV exporters.
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示EXCEL出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出EXCEL时写入错误", e);
		}
	}

	/**
	 * 显示EXCEL
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toExcel(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		// reset clears the status, headers and buffered body set earlier and, under the servlet
		// API, throws IllegalStateException if the response is already committed; it has to come
		// before setContentType, or the type would be wiped.
		response.reset();
		response.setContentType("application/vnd.ms-excel");
		try {
			outputStream = response.getOutputStream();
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
		// Any JRException or write error surfaces as AppException from the core overload, after
		// the content type has already been set.
		toExcel(jasperPrint, outputStream);
	}

	/**
	 * 显示EXCEL
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toExcel(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Same fill-then-export path as the PDF stream overload; the caller's output stream ends
		// up closed.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toExcel(jasperPrint, outputStream);
	}

	/**
	 * 显示EXCEL
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toExcel(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toExcel(jasperPrint, response);
	}

	/**
	 * 显示EXCEL
	 */
	public void toXlsx(JasperPrint jasperPrint, OutputStream outputStream) {
		JRXlsxExporter exporter = new JRXlsxExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示EXCEL出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出EXCEL时写入错误", e);
		}
	}

	/**
	 * 显示EXCEL
	 */
	public void toXlsx(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		response.reset();
		// Uses the OOXML spreadsheet type, unlike the binary application/vnd.ms-excel type that
		// toExcel sends.
		response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		try {
			outputStream = response.getOutputStream();
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
		toXlsx(jasperPrint, outputStream);
	}

	/**
	 * 显示EXCEL
	 */
	public void toXlsx(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Fills via the database connection and then writes XLSX, closing both the report stream
		// and the output stream.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toXlsx(jasperPrint, outputStream);
	}

	/**
	 * 显示EXCEL
	 */
	public void toXlsx(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toXlsx(jasperPrint, response);
	}

	/**
	 * 显示网页
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toHtml(HttpServletRequest request, JasperPrint jasperPrint,
			OutputStream outputStream) {
		JRHtmlExporter exporter = new JRHtmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		// Image references in the HTML are built from this prefix plus each image's name, so with
		// context path /app they start with /app/report/image?image=, and with the root context
		// they start with /report/image?image=.
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, request.getContextPath()+"/report/image?image=");
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示HTML出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出HTML时写入错误", e);
		}
	}

	/**
	 * 显示网页
	 *
	 * @param request
	 * @param response
	 * @param jasperPrint
	 */
	public void toHtml(HttpServletRequest request,
			HttpServletResponse response, JasperPrint jasperPrint) {
		OutputStream outputStream = null;
		try {
			// The type is set without a charset and without resetting the response.
			response.setContentType("text/html");
			// Only getOutputStream can raise the IOException caught below; the inner toHtml wraps
			// its own write errors in AppException.
			outputStream = response.getOutputStream();
			toHtml(request, jasperPrint, outputStream);
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
	}

	/**
	 * 显示网页
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toHtml(HttpServletRequest request, InputStream reportStream,
			Map<?, ?> parameters, OutputStream outputStream) {
		// The request is still needed here because the image URI is built from its context path.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toHtml(request, jasperPrint, outputStream);
	}

	/**
	 * 显示网页
	 *
	 * @param response
	 * @param reportStream
	 * @param parameters
	 */
	public void toHtml(HttpServletRequest request,
			HttpServletResponse response, InputStream reportStream,
			Map<?, ?> parameters) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toHtml(request, response, jasperPrint);
	}

	/**
	 * 显示RTF
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toRtf(JasperPrint jasperPrint, OutputStream outputStream) {
		JRRtfExporter exporter = new JRRtfExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示Rtf出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出Rtf时写入错误", e);
		}
	}

	/**
	 * 显示RTF
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toRtf(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		try {
			// Reset comes first so the content type set next survives; a committed response makes
			// reset throw IllegalStateException before anything is written.
			response.reset();
			response.setContentType("application/rtf");
			outputStream = response.getOutputStream();
			toRtf(jasperPrint, outputStream);
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
	}

	/**
	 * 显示RTF
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toRtf(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Fills through jdbc, then writes RTF and closes the output stream.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toRtf(jasperPrint, outputStream);
	}

	/**
	 * 显示RTF
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toRtf(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toRtf(jasperPrint, response);
	}

	/**
	 * 显示ODT
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toOdt(JasperPrint jasperPrint, OutputStream outputStream) {
		JROdtExporter exporter = new JROdtExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示Odt出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出Odt时写入错误", e);
		}
	}

	/**
	 * 显示ODT
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toOdt(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		try {
			response.reset();
			// The OpenDocument text type is set only after reset has cleared earlier headers.
			response.setContentType("application/vnd.oasis.opendocument.text");
			outputStream = response.getOutputStream();
			toOdt(jasperPrint, outputStream);
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
	}

	/**
	 * 显示ODT
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toOdt(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Database fill followed by ODT export; both streams are closed by the time this returns.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toOdt(jasperPrint, outputStream);
	}

	/**
	 * 显示ODT
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toOdt(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toOdt(jasperPrint, response);
	}

	/**
	 * 显示XML
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toXML(JasperPrint jasperPrint, OutputStream outputStream) {
		JRXmlExporter exporter = new JRXmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		// No character encoding is passed, so the XML exporter uses its own default.
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示Odt出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出Odt时写入错误", e);
		}
	}

	/**
	 * 显示XML
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toXML(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		try {
			// Only the content type is set; the response is not reset, so earlier headers stay.
			response.setContentType("text/xml");
			outputStream = response.getOutputStream();
			toXML(jasperPrint, outputStream);
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
	}

	/**
	 * 显示XML
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toXML(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toXML(jasperPrint, outputStream);
	}

	/**
	 * 显示XML
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toXML(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toXML(jasperPrint, response);
	}

	/**
	 * 显示TEXT
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toText(JasperPrint jasperPrint, OutputStream outputStream) {
		JRTextExporter exporter = new JRTextExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		// The text grid is the page size divided by these cell sizes, so a 595 by 842 page becomes
		// 119 columns by 168 rows; smaller values give more columns and rows.
		exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH,
				new Float(5.0f));
		exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT,
				new Float(5.0f));
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示Text出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出Text时写入错误", e);
		}
	}

	/**
	 * 显示TEXT
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toText(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		try {
			// The charset in the header matches the UTF-8 encoding given to the text exporter, so
			// clients decode the bytes as they were written.
			response.setContentType("text/plain;charset=UTF-8");
			outputStream = response.getOutputStream();
			toText(jasperPrint, outputStream);
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
	}

	/**
	 * 显示TEXT
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toText(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Fills through the database connection, then writes the plain-text layout into the given
		// stream and closes it.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toText(jasperPrint, outputStream);
	}

	/**
	 * 显示TEXT
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toText(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toText(jasperPrint, response);
	}

	/**
	 * 显示CSV
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toCSV(JasperPrint jasperPrint, OutputStream outputStream) {
		JRCsvExporter exporter = new JRCsvExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		try {
			exporter.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示CSV出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出CSV时写入错误", e);
		}
	}

	/**
	 * 显示CSV
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toCSV(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		try {
			response.reset();
			// After reset clears earlier headers, the body is sent as text/csv without a charset,
			// though the exporter writes UTF-8.
			response.setContentType("text/csv");
			outputStream = response.getOutputStream();
			toCSV(jasperPrint, outputStream);
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
	}

	/**
	 * 显示CSV
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toCSV(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Database fill, then CSV export into the given stream, which ends up closed.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toCSV(jasperPrint, outputStream);
	}

	/**
	 * 显示CSV
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toCSV(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toCSV(jasperPrint, response);
	}

	/**
	 * 显示 JRDocx
	 *
	 * @param jasperPrint
	 * @param outputStream
	 */
	public void toDocx(JasperPrint jasperPrint, OutputStream outputStream) {
		JRDocxExporter exportWord = new JRDocxExporter();
		exportWord.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		// No character encoding is passed to the DOCX exporter, unlike the XLSX and ODT exporters.
		exportWord.setParameter(JRExporterParameter.OUTPUT_STREAM,
				outputStream);
		try {
			exportWord.exportReport();
			outputStream.flush();
			outputStream.close();
		} catch (JRException e) {
			throw new AppException("显示WORD出错！", e);
		} catch (IOException e) {
			throw new AppException("报表导出WORD时写入错误", e);
		}
	}

	/**
	 * 显示WORD（jrdocx）
	 *
	 * @param jasperPrint
	 * @param response
	 */
	public void toDocx(JasperPrint jasperPrint, HttpServletResponse response) {
		OutputStream outputStream = null;
		try {
			// The response is not reset here, so headers set by the caller before this call
			// remain.
			response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			outputStream = response.getOutputStream();
			// The header is still sent after getOutputStream because nothing has been written yet.
			// The attachment disposition makes the browser save the file as report.docx.
			response.setHeader("Content-disposition", "attachment; filename="
					+ "report" + ".docx");
			toDocx(jasperPrint, outputStream);
		} catch (IOException e) {
			throw new AppException("OutputStream输出流对象出错！", e);
		}
	}

	/**
	 * 显示WORD（jrdocx）
	 *
	 * @param reportStream
	 * @param parameters
	 * @param outputStream
	 */
	public void toDocx(InputStream reportStream, Map<?, ?> parameters,
			OutputStream outputStream) {
		// Fills via jdbc and writes DOCX to the stream without any download header; only the
		// response overload adds the attachment name.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toDocx(jasperPrint, outputStream);
	}

	/**
	 * 显示WORD（jrdocx）
	 *
	 * @param reportStream
	 * @param parameters
	 * @param response
	 */
	public void toDocx(InputStream reportStream, Map<?, ?> parameters,
			HttpServletResponse response) {
		// Same path as the other response overloads: database fill, then DOCX export with the
		// attachment header.
		JasperPrint jasperPrint = toJasperPrint(reportStream, parameters);
		toDocx(jasperPrint, response);
	}

	public JdbcTemplate getJdbc() {
		return jdbc;
	}

	/**
	 * Must be called before any overload that fills from a report InputStream, since those all
	 * borrow their connection from this template.
	 */
	public void setJdbc(JdbcTemplate jdbc) {
		this.jdbc = jdbc;
	}
}
