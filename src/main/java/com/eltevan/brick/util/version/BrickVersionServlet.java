/*
 * Serves an HTML page with the framework's license and version details for every HTTP method,
 * since it overrides service. Each request builds a fresh PackageVersion; if that fails, only a
 * failure notice is shown.
 */
package com.eltevan.brick.util.version;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title:Brick Version
 * </p>
 * <p>
 * Description:Brick版本信息和合法性验证
 * </p>
 */
public class BrickVersionServlet extends HttpServlet implements Servlet {
	private Logger logger = Logger.getLogger(BrickVersionServlet.class);
	
	private static final long serialVersionUID = 2547516767284034969L;

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		PackageVersion version = null;
		boolean canInitVersion = true;
		try {
			// The constructor reads the license and the jar signing key, and any exception there,
			// including an unsigned jar, leads to the failure branch instead of an error response.
			version = new PackageVersion(PackageVersion.class);
		} catch (Exception e) {
			String m=new StringBuilder("brick version get PackageVersion error:").append(e.getMessage()).toString();
			// Only the message is logged, at info level; the stack trace is dropped.
			logger.info(m);
			canInitVersion = false;
		}
		// The content type is set before getWriter so that the writer encodes the Chinese text as
		// UTF-8.
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>Brick Version!</title></head>");
		out.println("<body>");
		
		if (canInitVersion) {
			out.println("<h1 align='center'>版本信息</h1>");
			out.println("<font color='blue'><h3 align='center'>此系统已通过初步验证，符合劳动关系管理信息系统统一软件的标准</h3></font>");
			out.println("<pre>");
			out.println(new StringBuilder("\t项目名称：").append(version.getLicensee()).toString());
			out.println(new StringBuilder("\t供应商名称 :  ").append(
					version.getVendor()).toString());
			out.println(new StringBuilder("\t框架名称:  ").append(
					version.getTitle()).toString());
			out.println(new StringBuilder("\t框架版本号: ").append(
					version.getVersion()).toString());
			out.println(new StringBuilder("\t授权类型：").append(
					version.getType()).toString());
			out.println(new StringBuilder("\t许可证过期时间：").append(
					version.getExpiration()).toString());
			out.println(new StringBuilder("\t许可证IP限制：").append(
					version.getIp()).toString());
			out.println("\t框架验证信息:");			
			// The encrypted fingerprint is computed here, per request, and carries this
			// PackageVersion's creation time; an exception from it is not caught and cuts off the
			// page already being written.
			out.println("\t<textarea rows='5' style='width:650px;word-break:break-all;'>" + version.getPackCertificates() + "</textarea>");		
			out.println("");
			out.println("\t<font color='red' size='2'>如需进行进一步验证，请将上述框架验证信息通过电子邮件方式发送至：verify@mail.example</font>");
		} else {
			out.println("<h1 align='center'>提示信息</h1>");
			out.println("<pre>");
			out.println("");
			out.println("");
			out.println("    <font color='red'><h3 align='center'>验证失败，此系统不符合劳动关系管理信息系统统一软件的标准</h3></font>");
			out.println("");
			out.println("");
		}
		out.println("</pre></body></html>");
	}
}
