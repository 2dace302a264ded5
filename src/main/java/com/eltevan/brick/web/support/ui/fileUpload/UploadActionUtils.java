/*
 * Writes small HTML pages straight to the response output stream. The page's body onload either
 * alerts a message or hands it to a named function of the parent window. Every message first goes
 * through toAttributeScriptText so that it can sit inside a double-quoted JavaScript string within
 * a single-quoted HTML attribute.
 */
package com.eltevan.brick.web.support.ui.fileUpload;

import com.eltevan.brick.util.StringHelper;
import com.eltevan.commons.IPublished;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;

public class UploadActionUtils extends ServletFileUpload implements IPublished {
	public static ActionForward forwardErrors(HttpServletRequest request, HttpServletResponse response, Exception e) throws Exception {
		if (e != null) {
			String msg = e.getMessage();
			// Truncate long messages to 256 characters
			if (msg != null && msg.length() > 256) {
				// The message is cut before escaping, so the escaped text written out can still be
				// longer than 256 characters.
				msg = msg.substring(0, 256);
			}
			response.getOutputStream().print(new StringBuilder("<html><head></head><body onload='alert(\"").append(toAttributeScriptText(msg)).append("\")'></body></html>").toString());
		}
		// The page is already written, so returning null leaves Struts with nothing to forward to.
		return null;
	}

	public static ActionForward forwardMsg(HttpServletRequest request, HttpServletResponse response, String msg) throws Exception {
		StringBuffer sb = new StringBuffer();
		String callback = request.getParameter("notifyJS");
		// Only a plain JavaScript function name is accepted as callback
		if (callback != null && !"".equals(callback) && callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
			sb.append("<html><head><script type='text/javascript'>");
			// Declares a local function with the callback's name that passes its argument on to
			// the parent window's function of that name.
			sb.append("function ").append(callback).append("(obj){window.parent.").append(callback).append("(obj);}");
			sb.append("</script>");
			sb.append("</head><body onload='");
			sb.append(callback).append("(\"");
			sb.append(toAttributeScriptText(msg)).append("\")'></body></html>");
		} else {
			sb.append("<html><head></head><body onload='alert(\"");
			sb.append(toAttributeScriptText(msg)).append("\")'></body></html>");
		}
		
		response.getOutputStream().print(sb.toString());
		return null;
	}

	private static String toAttributeScriptText(String msg) {
		// JavaScript escaping comes first, so the text forms a valid string literal. HTML escaping
		// comes last because the browser decodes entities in the attribute before it runs the
		// script.
		String text = StringHelper.chineseStringToAscii(msg == null ? null : StringEscapeUtils.escapeJavaScript(msg));
		if (text == null) {
			// A null message stays null, and StringBuilder then appends it as the word "null".
			return text;
		}
		// Apostrophes are encoded because the onload attribute is delimited by single quotes.
		return StringEscapeUtils.escapeHtml(text).replace("'", "&#39;");
	}
}
