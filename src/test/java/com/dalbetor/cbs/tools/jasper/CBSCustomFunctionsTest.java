/*
 * Fills the example statement report once, before any test, under a fixed default locale, default
 * time zone and US report locale. It gathers every printed text by element key in fill order, so
 * tests can read the Nth text of a key as the Nth row. Most tests check those texts. The rest call
 * CBSCustomFunctions directly for edge cases: null and blank inputs, code ranges and currency
 * digits. One test inspects the CBS category of the JasperReports function catalogue.
 */
package com.dalbetor.cbs.tools.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.data.JRCsvDataSource;
import net.sf.jasperreports.functions.annotations.FunctionCategoryBean;
import net.sf.jasperreports.functions.annotations.FunctionParameterBean;
import net.sf.jasperreports.functions.annotations.FunctionsInfo;

import org.junit.BeforeClass;
import org.junit.Test;

public class CBSCustomFunctionsTest {

	/** Texts of the example report, filled from its CSV in en-US: element key to one text a row. */
	private static final Map<String, List<String>> report = new HashMap<>();

	@BeforeClass
	public static void fillExampleReport() throws Exception {
		Locale.setDefault(Locale.US); // FORMAT_DATE and FORMAT_DATE_TIME take the default locale
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London")); // a zone with DST
		// These CSV settings match the command-line runner's, so both read the same values from
		// the statement data.
		JRCsvDataSource data = new JRCsvDataSource("example/statement.csv");
		data.setUseFirstRowAsHeader(true);
		data.setDatePattern("yyyy-MM-dd");
		data.setLocale(Locale.ROOT);
		Map<String, Object> parameters = new HashMap<>();
		parameters.put(JRParameter.REPORT_LOCALE, Locale.US);
		// Only the first page's elements are collected, so row indexes count within that page.
		for (JRPrintElement element : JasperFillManager.fillReport(
				JasperCompileManager.compileReport("example/statement.jrxml"), parameters, data).getPages().get(0).getElements()) {
			// The cast throws ClassCastException if any element on the page is not a text element.
			// Texts sharing a key append in fill order.
			report.computeIfAbsent(element.getKey(), key -> new ArrayList<>()).add(((JRPrintText) element).getFullText());
		}
	}

	private static String text(String key, int row) {
		// Throws NullPointerException for an unknown key and IndexOutOfBoundsException for a row
		// past the texts collected.
		return report.get(key).get(row);
	}

	private static Date date(int year, int month, int day) {
		// Calendar months are zero-based, hence month - 1. For example, date(2026, 3, 16) is
		// midnight on 16 March 2026 in the default zone set above.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	@Test
	public void dates() {
		assertEquals("June 1, 2026", text("LONG_DATE", 0));
		assertEquals("6/1/26", text("SHORT_DATE", 0));
		assertEquals("06/16/2026", text("FORMAT_DATE", 0));
	}

	@Test
	public void datesAndTimes() {
		// The midnight times come from CSV dates parsed without a time of day.
		assertEquals("June 1, 2026, 12:00 AM", text("FORMAT_TIMESTAMP", 0));
		assertEquals("June 16, 2026, 12:00:00 AM", text("LONG_DATE_TIME", 0));
		assertEquals("6/16/26, 12:00:00 AM", text("SHORT_DATE_TIME", 0));
		assertEquals("16.06.2026 00:00", text("FORMAT_DATE_TIME", 0));
	}

	@Test
	public void amounts() {
		assertEquals("1,234.57", text("LOCALIZE_AMOUNT", 0));
		assertEquals("1,234.568", text("FORMAT_AMOUNT", 0));
		// Row 1 is the second text printed for this key.
		assertEquals("#,##0", text("GET_AMOUNT_FORMAT_BY_CCY", 1));
	}

	@Test
	public void lists() {
		assertEquals("1001,BHD", text("LIST_TO_STRING", 0));
		assertEquals("1001*,BHD*", text("LIST_TO_STRING_WITH_APPEND", 0));
	}

	@Test
	public void lookUps() {
		assertEquals("Account statement", text("GET_FROM_BUNDLE", 0));
		assertEquals("Account statement", text("GET_PROPERTY", 0));
		assertEquals("SWIFT message rejected", text("GET_ERROR_MESSAGE", 0));
	}

	@Test
	public void bigDecimalValue() {
		assertEquals("1001", text("BIG_DECIMAL_VALUE", 0));
	}

	@Test
	public void islamicTerm() {
		assertEquals("Financing Profit", text("TO_ISLAMIC_TERM", 0));
	}

	@Test
	public void daysBetweenDues() {
		assertEquals("15", text("CF_NO_OF_DAYS", 0));
	}

	@Test
	public void catalogueListsCategoryWithItsFunctions() {
		FunctionCategoryBean cbs = FunctionsInfo.getInstance(DefaultJasperReportsContext.getInstance(), Locale.US).getCategories()
				.stream().filter(category -> category.getName().equals("CBS")).findFirst().get();
		// The catalogue must list exactly 18 functions under CBS. CF_NO_OF_DAYS must expose its
		// four parameters in this order.
		assertEquals(18, cbs.getFunctions().size());
		assertEquals(Arrays.asList("recCounter", "dueDate", "ddDate", "prevDueDate"), cbs.getFunctions().stream()
				.filter(function -> function.getName().equals("CF_NO_OF_DAYS")).findFirst().get()
				.getParameters().stream().map(FunctionParameterBean::getName).collect(Collectors.toList()));
	}

	@Test
	public void errorMessageKeyFollowsCodeRange() {
		Properties messages = new Properties();
		// Each key carries a different module name and code range. The lookup therefore has to
		// pick the module from the numeric code alone.
		String[] keys = { "CBS.B.CORE.5000", "CBS.B.GLA.115000", "CBS.B.LMT.125000",
				"CBS.B.DEP.305000", "CBS.B.LPM.350000", "CBS.B.LND.450000", "CBS.B.TFN.520000", "CBS.B.BGT.555000",
				"CBS.B.GFT.750000", "CBS.B.CUT.815000", "CBS.B.CORE.825000", "CBS.B.CUT.950000" };
		for (String key : keys) {
			messages.setProperty(key, "message " + key);
			// The code is the number after the last dot, for example "CBS.B.GLA.115000" gives
			// 115000.
			int code = Integer.parseInt(key.substring(key.lastIndexOf('.') + 1));
			assertEquals("message " + key, CBSCustomFunctions.GET_ERROR_MESSAGE(code, messages));
		}
		// These cases must return null: a code with no matching key, null properties and a null
		// code.
		assertNull(CBSCustomFunctions.GET_ERROR_MESSAGE(200000, messages));
		assertNull(CBSCustomFunctions.GET_ERROR_MESSAGE(8500, null));
		assertNull(CBSCustomFunctions.GET_ERROR_MESSAGE(null, messages));
	}

	@Test
	public void amountDigitsComeFromCurrencyConfigElseTwo() {
		BigDecimal amount = new BigDecimal("1234.5678");
		// JPY has no decimal digits, so 1234.5678 rounds to 1,235, while USD keeps two digits,
		// giving 1,234.57. A null amount prints as 0.
		assertEquals("1,235", CBSCustomFunctions.FORMAT_AMOUNT(amount, "JPY", Locale.US));
		assertEquals("1,234.57", CBSCustomFunctions.FORMAT_AMOUNT(amount, "USD", Locale.US));
		assertEquals("0", CBSCustomFunctions.FORMAT_AMOUNT(null, "JPY", Locale.US));
	}

	@Test
	public void islamicTermPluralAndOnlyWhenIslamic() {
		// With "Y" the terms are swapped in plural form. With "N" the text comes back unchanged. A
		// blank input yields an empty string even when Islamic.
		assertEquals("Financings and Service Charges", CBSCustomFunctions.TO_ISLAMIC_TERM("Loans and Commissions", "Y"));
		assertEquals("Loan Interest", CBSCustomFunctions.TO_ISLAMIC_TERM("Loan Interest", "N"));
		assertEquals("", CBSCustomFunctions.TO_ISLAMIC_TERM(" ", "Y"));
	}

	@Test
	public void daysFromPreviousDueLaterOrEmpty() {
		Date drawdown = date(2026, 3, 1);
		Date firstDue = date(2026, 3, 16);
		Date secondDue = date(2026, 4, 16);
		// From the first due date, 16 March, to the second, 16 April, is 31 days. Every other case
		// here lacks a previous due date or the due or drawdown date, and gives an empty string.
		assertEquals("31", CBSCustomFunctions.CF_NO_OF_DAYS(2, secondDue, drawdown, firstDue));
		assertEquals("", CBSCustomFunctions.CF_NO_OF_DAYS(2, secondDue, drawdown, null));
		assertEquals("", CBSCustomFunctions.CF_NO_OF_DAYS(1, drawdown, drawdown, null));
		assertEquals("", CBSCustomFunctions.CF_NO_OF_DAYS(0, firstDue, drawdown, null));
		assertEquals("", CBSCustomFunctions.CF_NO_OF_DAYS(1, null, drawdown, null));
		assertEquals("", CBSCustomFunctions.CF_NO_OF_DAYS(1, firstDue, null, null));
	}

	@Test
	public void bundleFallsBackToKey() throws Exception {
		// An empty bundle has no entry, so the key itself is returned. A null bundle yields null
		// instead.
		ResourceBundle bundle = new PropertyResourceBundle(new StringReader(""));
		assertEquals("statement.title", CBSCustomFunctions.GET_FROM_BUNDLE("statement.title", bundle));
		assertNull(CBSCustomFunctions.GET_FROM_BUNDLE("statement.title", null));
	}
}
