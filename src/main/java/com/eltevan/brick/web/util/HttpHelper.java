package com.eltevan.brick.web.util;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpHelper implements IPublished {

  /**
   * 自动设定浏览器端的缓存行为。
   * 
   * @param request servlet request.
   * @param response servlet response.
   */
  public static void setBrowserCacheOptions(HttpServletRequest request,
                                            HttpServletResponse response) {
    // The path is lowercased, and the pattern is also case-insensitive, so "/img/Logo.PNG" gets
    // long caching.
    String path = request.getServletPath().toLowerCase();
    // Matches "cache" as a whole dot- or slash-delimited segment, such as "/x.cache/y" or
    // "/cache", or a static-file extension at the very end of the path.
    if (CACHE_PATTERN.matcher(path).find()) {
      setLongCacheHeaders(response);
    } else {
      setResponseNoCache(response);
    }
  }

  /** 强制不让浏览器端使用动态页面的缓存 */
  @Deprecated
  public static void disableDynaPageCache(HttpServletRequest request, HttpServletResponse response) {
    setBrowserCacheOptions(request, response);
  }

  /**
   * 31536000000 ms is 365 × 86400 × 1000, the same span as max-age=31536000 seconds, so Expires
   * and Cache-Control agree.
   */
  private static void setLongCacheHeaders(HttpServletResponse response) {
    // Set the response header to support page caching for one year
    response.setDateHeader("Expires", System.currentTimeMillis() + 31536000000L);
    response.setHeader("Cache-Control", "public,max-age=31536000");
  }

  /**
   * 设置响应内容
   * 
   * @param response servlet response.
   * @param contentType content type.
   * @param fileName 附件文件名，为null时不设置Content-disposition.
   */
  public static void setResponseContent(HttpServletResponse response, String contentType, String fileName) {
    response.setContentType(contentType);
    if(fileName != null){
      String clientFileName ;
      try {
        // Each GB18030 byte becomes one ISO-8859-1 char, so the header carries the GB18030 bytes
        // unchanged.
        clientFileName = new String(fileName.getBytes("GB18030"),"ISO8859_1");
      } catch (UnsupportedEncodingException e) {
        throw new AppException("系统不支持GB18030编码！",e);
      }
      response.setHeader("Content-disposition", "attachment; filename=" + clientFileName);

    }
  }

  /**
   * 把响应消息设置为 excel 类型
   * 
   * @param response servlet response.
   */
  public static void setResponseExcelContent(HttpServletResponse response,String fileName) {
    response.setHeader("Cache-Control", "private,must-revalidate");
    setResponseContent(response, "application/vnd.ms-excel",fileName);
  }
  /**
   * 设置响应消息不允许缓存。
   * 
   * @param response servlet response.
   */
  public static void setResponseNoCache(HttpServletResponse response) {
    // Set the response header to prevent page caching
    response.setDateHeader("Expires", 0L);
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Cache-Control", "private,no-cache,no-store,max-age=0,s-maxage=0,must-revalidate");
  }
  
  /**
   * 把响应消息设置为 pdf 类型
   * 
   * @param response servlet response.
   */
  public static void setResponsePDFContent(HttpServletResponse response,String fileName) {
    setResponseContent(response, "application/pdf",fileName);
  }
  /**
   * This uses the same byte-for-byte conversion as attachment names. A null argument throws
   * NullPointerException.
   */
  public static String encodeISO8859_1(String str){
    try {
      return new String(str.getBytes("GB18030"), "iso8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new AppException("将字符串转换为ISO8859-1编码时出错!",e);
    }
  }

  /** 匹配带cache标记的路径或静态资源 */
  static final Pattern CACHE_PATTERN =
    Pattern.compile("([\\./]cache(\\.|\\?|$|/))|(\\.(gif|jpg|png|swf|js|css|htm|html)$)",
                    Pattern.CASE_INSENSITIVE);
}
