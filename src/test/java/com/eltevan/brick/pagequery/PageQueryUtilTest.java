/*
 * Tests PageQueryUtil, which reads paging settings from request parameters into page info. It then
 * fetches a page from an ISortedPageQuery and writes it as an XML TableResponse, with rows, page
 * subtotals and whole-query totals as quoted JSON-like text, or exports it as an XLS sheet.
 * ArrayPageQuery is a small ISortedPageQuery over Object[] rows that both HTTP tests drive, and
 * ListPageQuery is checked for in-memory paging, filtering and sums.
 */
package com.eltevan.brick.pagequery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.eltevan.brick.pagequery.impl.ListPageQuery;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PageQueryUtilTest {

	/** A page query as an application hands one in: Object[] rows of id, name, amount. */
	static class ArrayPageQuery implements ISortedPageQuery {
		private static final long serialVersionUID = 1L;
		/**
		 * Held as given, not copied; getSortedQuery builds a new sorted list instead of changing
		 * this one.
		 */
		final List<Object[]> rows;

		ArrayPageQuery(List<Object[]> rows) {
			this.rows = rows;
		}

		public void fetchData(int first, int pageSize, IDataProcessor processor) {
			// The end index is clamped to the row count so a last, short page works: first 2 and
			// size 2 over 3 rows gives index 2 to 3, which is one row. The page is copied so the
			// processor does not get a view of the shared list.
			processor.processPageData(new ArrayList<Object[]>(rows.subList(first, Math.min(first + pageSize, rows.size()))));
		}

		public void fetchAllData(IDataProcessor processor) {
			processor.processPageData(rows);
		}

		public int getDataAmount() {
			return rows.size();
		}

		/**
		 * Each requested field is mapped to its column position in getQueryFields; a name that is
		 * not there maps to -1, which is passed on to getTotals unchanged.
		 */
		public double[] fetchSum(String[] fields) {
			int[] index = new int[fields.length];
			for (int i = 0; i < fields.length; i++) {
				index[i] = Arrays.asList(getQueryFields()).indexOf(fields[i]);
			}
			return PageQueryUtil.getTotals(rows, fields, index);
		}

		public String[] getQueryFields() {
			return new String[] { "id", "name", "amount" };
		}

		/**
		 * Every instance, including a sorted copy, reports itself as the original query.
		 */
		public IPageQuery getOrigenalQuery() {
			return this;
		}

		/**
		 * Sorts a copy by the column's natural order, so every value in the column must be
		 * Comparable with the others. Only the exact lowercase "desc" reverses the order; any
		 * other value sorts ascending.
		 */
		public ISortedPageQuery getSortedQuery(final String field, final String order) {
			final int column = Arrays.asList(getQueryFields()).indexOf(field);
			List<Object[]> sorted = new ArrayList<Object[]>(rows);
			Collections.sort(sorted, new Comparator<Object[]>() {
				@SuppressWarnings("unchecked")
				public int compare(Object[] a, Object[] b) {
					int c = ((Comparable<Object>) a[column]).compareTo(b[column]);
					return "desc".equals(order) ? -c : c;
				}
			});
			return new ArrayPageQuery(sorted);
		}
	}

	/**
	 * The amounts add up to 24.75, and the apostrophe in "cup's" checks how quotes are escaped in
	 * the output.
	 */
	static List<Object[]> rows() {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] { 1L, "pen", 1.5 });
		rows.add(new Object[] { 2L, "ink", 20.25 });
		rows.add(new Object[] { 3L, "cup's", 3.0 });
		return rows;
	}

	@Test
	public void listPageQueryPagesAndSums() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 1; i <= 25; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("amount", i);
			data.add(row);
		}
		ListPageQuery query = new ListPageQuery(data);
		assertEquals(25, query.getDataAmount());
		// With 25 rows, starting at index 20 with size 10 leaves 5. A null processor returns the
		// stored row objects themselves.
		Collection<?> page = query.fetchData(20, 10, null);
		assertEquals(5, page.size());
		assertSame(data.get(20), page.iterator().next());
		// A processor drops a row by returning null; only amounts 24 and 25 exceed 23, so two rows
		// remain.
		assertEquals(2, query.fetchAllData(new DataProcessor() {
			public Object process(Object row) {
				return ((Integer) ((Map<?, ?>) row).get("amount")) > 23 ? row : null;
			}
		}).size());
		// When every row is dropped, the result is null rather than an empty collection.
		assertNull(query.fetchData(0, 5, new DataProcessor() {
			public Object process(Object row) {
				return null;
			}
		}));
		// The sum of 1 through 25 is 325.
		assertArrayEquals(new double[] { 325 }, query.fetchSum(new String[] { "amount" }), 0);

		// Array rows have no names, so setQueryFields names the columns before summing: 12.5 +
		// 20.4 = 32.9, compared with a tolerance for double rounding.
		query = new ListPageQuery(Arrays.asList(new Object[] { "pen", 3, 12.5 }, new Object[] { "cup", 1, 20.4 }));
		query.setQueryFields(new String[] { "name", "qty", "amount" });
		assertArrayEquals(new double[] { 32.9 }, query.fetchSum(new String[] { "amount" }), 1e-9);
	}

	@Test
	public void pagesAsTableResponseXmlWithSubtotalsTotalsAndSorting() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("pageSize", "2");
		request.setParameter("requestPage", "1");
		request.setParameter("fieldNames", "name,amount");
		// Formats line up with fieldNames by position: blank for name, "0.00" for amount.
		request.setParameter("formats", " ,0.00");
		request.setParameter("subtotal", "true");
		// "weight" is not a query field, and its subtotal still comes back, as 0.0.
		request.setParameter("subtotalColumns", "amount,weight");
		request.setParameter("totalup", "true");
		request.setParameter("totalupColumns", "amount");
		// This request attribute becomes the Message element of the response.
		request.setAttribute("com.eltevan.brick.Exception", "部分数据无权查看");
		ArrayPageQuery query = new ArrayPageQuery(rows());
		MockHttpServletResponse response = new MockHttpServletResponse();
		PageQueryUtil.turnToPage(query, PageQueryUtil.createPageInfo(request, "q"), request, response);

		assertEquals("text/xml;charset=UTF-8", response.getContentType());
		String xml = response.getContentAsString().trim();
		// Page 1 of size 2 over 3 rows gives 2 pages. QueryName is the query's hashCode. The
		// subtotal adds only this page's amounts (1.5 + 20.25 = 21.75), while the total adds all
		// rows (24.75). The "0.00" format is applied to the row values but not to the subtotals or
		// totals.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><TableResponse><ResponseType>ChangePage</ResponseType>"
				+ "<Message>部分数据无权查看</Message><QueryName>" + query.hashCode() + "</QueryName><Success>true</Success>"
				+ "<CurrentPage>1</CurrentPage><PageAmount>2</PageAmount><DataAmount>3</DataAmount>"
				+ "<Data><![CDATA[[{'name':'pen','amount':'1.50'},{'name':'ink','amount':'20.25'}]]]></Data>"
				+ "<SubtotalData><![CDATA[{'amount':'21.75','weight':'0.0'}]]></SubtotalData>"
				+ "<TotalupData><![CDATA[{'amount':'24.75'}]]></TotalupData></TableResponse>", xml);

		request.removeAttribute("com.eltevan.brick.Exception");
		request.setParameter("sortColumn", "name");
		request.setParameter("sortMode", "asc");
		request.setParameter("subtotal", "false");
		request.setParameter("totalup", "false");
		response = new MockHttpServletResponse();
		// Sorting by name ascending gives cup's, ink, pen; the page holds the first two, and the
		// apostrophe is escaped with a backslash.
		PageQueryUtil.sortByColumn(query, PageQueryUtil.createPageInfo(request, "q"), request, response);
		assertEquals(true, response.getContentAsString().contains(
				"<Data><![CDATA[[{'name':'cup\\'s','amount':'3.00'},{'name':'ink','amount':'20.25'}]]]></Data>"));

		// Page size 0 is all rows; a field with no format gets none.
		request.setParameter("pageSize", "0");
		// Without formats, amounts keep the double's own text, so 3.0 and 1.5 rather than 3.00 and
		// 1.50.
		request.removeParameter("formats");
		request.setParameter("totalup", "true");
		response = new MockHttpServletResponse();
		PageQueryUtil.sortByColumn(query, PageQueryUtil.createPageInfo(request, "q"), request, response);
		// All three rows come back in one page, and with subtotals off, the totals follow the data
		// directly.
		assertEquals(true, response.getContentAsString().contains("<Data><![CDATA[[{'name':'cup\\'s','amount':'3.0'},"
				+ "{'name':'ink','amount':'20.25'},{'name':'pen','amount':'1.5'}]]]></Data><TotalupData><![CDATA[{'amount':'24.75'}]]>"));
	}

	@Test
	public void exportsTheCurrentPageAsXls() throws Exception {
		// Keeps only id and amount, so each row has two columns.
		List<Object[]> amounts = new ArrayList<Object[]>();
		for (Object[] row : rows()) {
			amounts.add(new Object[] { row[0], row[2] });
		}
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("pageSize", "2");
		request.setParameter("requestPage", "2");
		// fieldNames sets the sheet's column order, amount before id, and headNames fills the
		// header row.
		request.setParameter("fieldNames", "amount,id");
		request.setParameter("headNames", "数量,编号");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Overridden so field positions match the two-column rows; otherwise "amount" would point
		// at a third column that these rows lack.
		ArrayPageQuery query = new ArrayPageQuery(amounts) {
			private static final long serialVersionUID = 1L;

			public String[] getQueryFields() {
				return new String[] { "id", "amount" };
			}
		};
		PageQueryUtil.exportCurPageData(query, PageQueryUtil.createPageInfo(request, "q"), request, response);

		assertEquals("application/vnd.ms-excel", response.getContentType());
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet(0);
		assertEquals("数量", sheet.getCell(0, 0).getContents());
		// Page 2 of size 2 holds only the third row, amount 3.0 and id 3, so the sheet has a
		// header plus one row.
		assertEquals("3.0", sheet.getCell(0, 1).getContents());
		assertEquals("3", sheet.getCell(1, 1).getContents());
		assertEquals(2, sheet.getRows());

		request.setParameter("pageSize", "0");
		response = new MockHttpServletResponse();
		PageQueryUtil.exportCurPageData(query, PageQueryUtil.createPageInfo(request, "q"), request, response);
		// Page size 0 exports all three rows under the header, 4 sheet rows in all.
		assertEquals(4, Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet(0).getRows());
	}
}
