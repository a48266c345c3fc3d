/*
 * Static helpers exposed to JasperReports report expressions as named functions, grouped under
 * CBSCustomCategory. They format dates, timestamps and amounts for a locale, join lists, read keys
 * from bundles and properties, map numeric error codes to message keys, swap banking terms for
 * Islamic-finance wording, and count days between instalment dates. Most methods return null or an
 * empty string on null input rather than throwing. FORMAT_AMOUNT reads fraction digits from
 * CurrencyConfig, and TO_ISLAMIC_TERM reads the static term map filled once at class load;
 * formatters are built fresh on each call, so nothing else is shared between calls.
 */
package com.dalbetor.cbs.tools.jasper;

import com.dalbetor.cbs.constant.CurrencyConfig;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.sf.jasperreports.functions.annotations.Function;
import net.sf.jasperreports.functions.annotations.FunctionCategories;
import net.sf.jasperreports.functions.annotations.FunctionParameter;
import net.sf.jasperreports.functions.annotations.FunctionParameters;

import org.apache.commons.lang3.StringUtils;

@FunctionCategories(CBSCustomCategory.class)
public class CBSCustomFunctions {

	
	/**
	 * Conventional term to Islamic-finance term, read only by TO_ISLAMIC_TERM. Each word is listed
	 * separately in title, lower and upper case because matching is case-sensitive.
	 */
	private static Map<String, String> islamicVerbiage = new HashMap<>();
	
	static {
		islamicVerbiage.put("int", "pft");
		islamicVerbiage.put("Int", "Pft");
		islamicVerbiage.put("INT", "PFT");
		
		islamicVerbiage.put("Interest", "Profit");
		islamicVerbiage.put("interest", "profit");
		islamicVerbiage.put("INTEREST", "PROFIT");
		
		islamicVerbiage.put("Fee", "Service Charge");
		islamicVerbiage.put("fee", "service charge");
		islamicVerbiage.put("FEE", "SERVICE CHARGE");

		islamicVerbiage.put("Commission", "Service Charges");
		islamicVerbiage.put("commission", "service charges");
		islamicVerbiage.put("COMMISSION", "SERVICE CHARGES");


		islamicVerbiage.put("Loan", "Financing");
		islamicVerbiage.put("loan", "financing");
		islamicVerbiage.put("LOAN", "FINANCING");


		islamicVerbiage.put("Borrower", "Customer");
		islamicVerbiage.put("borrower", "customer");
		islamicVerbiage.put("BORROWER", "CUSTOMER");


		islamicVerbiage.put("Penalty", "Charity");
		islamicVerbiage.put("penalty", "charity");
		islamicVerbiage.put("PENALTY", "CHARITY");


		islamicVerbiage.put("Penalties", "Charities");
		islamicVerbiage.put("penalties", "charities");
		islamicVerbiage.put("PENALTIES", "CHARITIES");


		islamicVerbiage.put("Overdraft", "Running Finance");
		islamicVerbiage.put("overdraft", "running finance");
		islamicVerbiage.put("OVERDRAFT", "RUNNING FINANCE");
		islamicVerbiage.put("OD", "RF");

		islamicVerbiage.put("Insurance", "Takaful");
		islamicVerbiage.put("insurance", "takaful");
		islamicVerbiage.put("INSURANCE", "TAKAFUL");

		islamicVerbiage.put("Premium", "Contribution");
		islamicVerbiage.put("premium", "contribution");
		islamicVerbiage.put("PREMIUM", "CONTRIBUTION");

		islamicVerbiage.put("TPMR", "Timely Profit Rate");
		islamicVerbiage.put("SMR", "Special Profit Rate");

		islamicVerbiage.put("Leasing", "Ijarah");
		islamicVerbiage.put("leasing", "ijarah");
		islamicVerbiage.put("LEASING", "IJARAH");
		
		islamicVerbiage.put("Co-Customer", "Co-Financier");
		islamicVerbiage.put("Co-customer", "Co-Financier");
		islamicVerbiage.put("CO-CUSTOMER", "CO-FINANCIER");
		islamicVerbiage.put("co-customer", "co-financier");
		
	}
	
	

	/**
	 * Returns null for a null date; a null locale falls back to the JVM default.
	 */
	@Function("LONG_DATE")
	@FunctionParameters({ @FunctionParameter("date"), @FunctionParameter("locale") })
	public static String LONG_DATE(Date date, Locale locale) {
		if (date == null) {
			return null;
		}

		if (locale == null) {
			locale = Locale.getDefault();
		}

		return DateFormat.getDateInstance(DateFormat.LONG, locale).format(date);
	}

	@Function("SHORT_DATE")
	@FunctionParameters({ @FunctionParameter("date"), @FunctionParameter("locale") })
	public static String SHORT_DATE(Date date, Locale locale) {
		if (date == null) {
			return null;
		}

		if (locale == null) {
			locale = Locale.getDefault();
		}

		return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
	}

	/**
	 * A new SimpleDateFormat is built per call because that class is not thread-safe. A null
	 * format gives two-digit month/day followed by a four-digit year.
	 */
	@Function("FORMAT_DATE")
	@FunctionParameters({ @FunctionParameter("date"), @FunctionParameter("format") })
	public static String FORMAT_DATE(Date date, String format) {
		if (date == null) {
			return null;
		}

		if (format == null) {
			format = "MM/dd/yyyy";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * Formats a Number with the locale's currency grouping and decimals but no currency symbol. A
	 * null amount prints as zero, for example "0.00" in the US locale.
	 */
	@Function("LOCALIZE_AMOUNT")
	@FunctionParameters({ @FunctionParameter("amount"), @FunctionParameter("locale") })
	public static String LOCALIZE_AMOUNT(Object amount, Locale locale) {
		if (amount == null) {
			amount = 0.0D;
		}

		if (locale == null) {
			locale = Locale.getDefault();
		}

		DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		// Blanking the symbol leaves only digits and separators, so in the US locale 1234.5
		// becomes "1,234.50" instead of "$1,234.50".
		symbols.setCurrencySymbol("");
		formatter.setDecimalFormatSymbols(symbols);
		String amountVal = formatter.format(amount);
		// Strips ordinary spaces, such as one some locales put between the emptied symbol and the
		// digits.
		return (amountVal != null) ? amountVal.replaceAll(" ", "") : "";
	}

	/**
	 * Timestamp extends Date, so it shares formatDateTime: a long date with a short time.
	 */
	@Function("FORMAT_TIMESTAMP")
	@FunctionParameters({ @FunctionParameter("timestamp"), @FunctionParameter("locale") })
	public static String FORMAT_TIMESTAMP(Timestamp timestamp, Locale locale) {
		return formatDateTime(timestamp, DateFormat.LONG, DateFormat.SHORT, locale);
	}

	@Function("LONG_DATE_TIME")
	@FunctionParameters({ @FunctionParameter("date"), @FunctionParameter("locale") })
	public static String LONG_DATE_TIME(Date date, Locale locale) {
		return formatDateTime(date, DateFormat.LONG, DateFormat.MEDIUM, locale);
	}

	@Function("SHORT_DATE_TIME")
	@FunctionParameters({ @FunctionParameter("date"), @FunctionParameter("locale") })
	public static String SHORT_DATE_TIME(Date date, Locale locale) {
		return formatDateTime(date, DateFormat.SHORT, DateFormat.MEDIUM, locale);
	}

	@Function("FORMAT_DATE_TIME")
	@FunctionParameters({ @FunctionParameter("date"), @FunctionParameter("format") })
	public static String FORMAT_DATE_TIME(Date date, String format) {
		if (date == null) {
			return null;
		}

		if (format == null) {
			format = "MM/dd/yyyy hh:mm a";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * Common null handling for the locale date-time formatters: a null date yields null, and a
	 * null locale uses the default.
	 */
	private static String formatDateTime(Date date, int dateFormat, int timeFormat, Locale locale) {
		if (date == null) {
			return null;
		}

		if (locale == null) {
			locale = Locale.getDefault();
		}

		return DateFormat.getDateTimeInstance(dateFormat, timeFormat, locale).format(date);
	}

	/**
	 * Like LOCALIZE_AMOUNT, but the decimal count depends on the currency.
	 */
	@Function("FORMAT_AMOUNT")
	@FunctionParameters({ @FunctionParameter("amount"), @FunctionParameter("currencyCode"),
			@FunctionParameter("locale") })
	public static String FORMAT_AMOUNT(Object amount, String currencyCode, Locale locale) {
		if (amount == null) {
			amount = 0.0D;
		}

		if (locale == null) {
			locale = Locale.getDefault();
		}
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setCurrencySymbol("");
		formatter.setDecimalFormatSymbols(symbols);
		try{
			// valueOf is case-sensitive and throws on a null or unlisted code, so "jpy", "USD" or
			// null all land in the catch and get two decimals.
			CurrencyConfig config = CurrencyConfig.valueOf(currencyCode);
			// Only the maximum is set. If it falls below the locale's minimum, the minimum drops
			// too: in the US locale, JPY 1234.6 gives "1,235". If it is above, the minimum stays:
			// KWD 1.5 gives "1.50".
			formatter.setMaximumFractionDigits(config.getFractionDigits());	
		} catch(Exception ex){
			formatter.setMaximumFractionDigits(2);
		}


		String amountVal = formatter.format(amount);
		return (amountVal != null) ? amountVal.replaceAll(" ", "") : "";
	}

	/**
	 * Joins elements with commas and no spaces, for example [1, 2, 3] gives "1,2,3"; null elements
	 * become empty text. A null or empty list returns null, not "".
	 */
	@Function("LIST_TO_STRING")
	@FunctionParameters({ @FunctionParameter("list") })
	public static String LIST_TO_STRING(List<?> list) {
		String result = null;
		if ((list != null) && (!list.isEmpty())) {
			result = StringUtils.join(list, ",");
		}
		return result;
	}

	/**
	 * Returns null only when the bundle is null. A key the bundle lacks, or a null key, throws
	 * inside getString and the key itself is returned instead.
	 */
	@Function("GET_FROM_BUNDLE")
	@FunctionParameters({ @FunctionParameter("key"), @FunctionParameter("bundle") })
	public static String GET_FROM_BUNDLE(String key, ResourceBundle bundle) {
		if (bundle == null)
			return null;
		String value = key;
		try {
			value = bundle.getString(key);
		} catch (Exception e) {
			value = key;
		}
		return value;
	}

	@Function("GET_PROPERTY")
	@FunctionParameters({ @FunctionParameter("key"), @FunctionParameter("property") })
	public static String GET_PROPERTY(String key, Properties property) {
		if (property == null)
			return null;
		return property.getProperty(key);
	}

	/**
	 * Builds a message key from a range prefix plus the whole-number code and looks it up. A null
	 * code or null properties gives null.
	 */
	@Function("GET_ERROR_MESSAGE")
	@FunctionParameters({ @FunctionParameter("code"), @FunctionParameter("property") })
	public static String GET_ERROR_MESSAGE(Number code, Properties property) {
		if (property == null)
			return null;
		String errCode = null;
		if (code != null) {
			// The 8000 to 8999 band is tested first so it is not swallowed by the general
			// below-110000 branch. For example, 8500 gives "CBS.B.SWF.008500" and 105 gives
			// "CBS.B.CORE.105".
			if ((code.doubleValue() >= 8000.0D) && (code.doubleValue() < 9000.0D)) {
				errCode = "CBS.B.SWF.00";
			} else if (code.doubleValue() < 110000.0D) {
				errCode = "CBS.B.CORE.";
			} else if (code.doubleValue() < 120000.0D) {
				errCode = "CBS.B.GLA.";
			} else if (code.doubleValue() < 130000.0D) {
				errCode = "CBS.B.LMT.";
			} else if (code.doubleValue() < 300000.0D) {
				/* no prefix for this range */
			} else if (code.doubleValue() < 310000.0D) {
				errCode = "CBS.B.DEP.";
			} else if (code.doubleValue() < 400000.0D) {
				errCode = "CBS.B.LPM.";
			} else if (code.doubleValue() < 500000.0D) {
				errCode = "CBS.B.LND.";
			} else if (code.doubleValue() < 550000.0D) {
				errCode = "CBS.B.TFN.";
			} else if (code.doubleValue() < 560000.0D) {
				errCode = "CBS.B.BGT.";
			} else if (code.doubleValue() < 700000.0D) {
				/* no prefix for this range */
			} else if (code.doubleValue() < 800000.0D) {
				errCode = "CBS.B.GFT.";
			} else if (code.doubleValue() < 810000.0D) {
				/* no prefix for this range */
			} else if (code.doubleValue() < 820000.0D) {
				errCode = "CBS.B.CUT.";
			} else if (code.doubleValue() < 830000.0D) {
				errCode = "CBS.B.CORE.";
			} else if (code.doubleValue() < 860000.0D) {
				/* no prefix for this range */
			} else if (code.doubleValue() < 900000.0D) {
				/* no prefix for this range */
			} else {
				errCode = "CBS.B.CUT.";
			}
		}
		// longValue drops any fraction, so 115000.7 looks up "CBS.B.GLA.115000". For bands that
		// set no prefix, errCode stays null and string concatenation writes it as "null", giving a
		// key like "null200000".
		return code == null ? null : property.getProperty(errCode + code.longValue());
	}

	/**
	 * Empty or null text gives null. Any other text, including whitespace, goes straight to the
	 * BigDecimal constructor, which throws NumberFormatException if it is not numeric.
	 */
	@Function("BIG_DECIMAL_VALUE")
	@FunctionParameters({ @FunctionParameter("value") })
	public static BigDecimal BIG_DECIMAL_VALUE(String value) {
		if (value == null || value.isEmpty())
			return null;
		return new BigDecimal(value);
	}
	
	
	public static void main(String[] args) {
		
	}

	/**
	 * Appends the suffix to each element before joining, for example [10, 20] with "%" gives
	 * "10%,20%". A null element prints as "null" and a null suffix adds nothing.
	 */
	@Function("LIST_TO_STRING_WITH_APPEND")
	@FunctionParameters({ @FunctionParameter("list"), @FunctionParameter("appendParam") })
	public static String LIST_TO_STRING_WITH_APPEND(List<?> list, String appendParam) {
		String result = null;
		if ((list != null) && (!list.isEmpty())) {
			List<String> converted = new ArrayList<>();
			for(Object o : list){
				converted.add( o + (appendParam != null ? appendParam : ""));
			}
			result = StringUtils.join(converted, ",");
		}
		return result;
	}

	/**
	 * Blank input gives "". Terms are replaced only when the flag is exactly "Y"; any other flag
	 * returns the text unchanged.
	 */
	@Function("TO_ISLAMIC_TERM")
	@FunctionParameters({ @FunctionParameter("value"), @FunctionParameter("islamicYn") })
	public static String TO_ISLAMIC_TERM(String value, String islamicYn) {
		if (value == null || value.trim().isEmpty()) 
			return "";
		
		if ("Y".equals(islamicYn)) {
			for(String key : islamicVerbiage.keySet()){
				// The contains check is a cheap case-sensitive filter before the regex passes.
				if (value.contains(key)) {
					// The first pass replaces the term only as a whole word. "Loans" is untouched
					// here because the trailing s leaves no word boundary after "Loan".
					value = value.replaceAll("\\b" + key + "\\b", islamicVerbiage.get(key));
					// The second pass catches the optional plural and forces an s on the
					// replacement. So "Loans" becomes "Financings", and "Fees" becomes "Service
					// Charges", whose replacement already ends in s. The HashMap visits keys in no
					// fixed order, so when one replacement produces text another key matches, the
					// result depends on that order.
					value = value.replaceAll("\\b" + key + "(s)?\\b", islamicVerbiage.get(key).replaceFirst("s?$", "s"));
				}
			}
		}
	
		return value;
	}
	
	/**
	 * Gives the day count for a schedule row as text. The first row measures from dueDate to
	 * ddDate, and later rows measure from dueDate to prevDueDate. A missing input, a counter of
	 * zero or less, or a zero-day gap gives "".
	 */
	@Function("CF_NO_OF_DAYS")
	@FunctionParameters({ @FunctionParameter("recCounter"), @FunctionParameter("dueDate"), @FunctionParameter("ddDate"), @FunctionParameter("prevDueDate")})
	public static String CF_NO_OF_DAYS(Integer recCounter, Date dueDate, Date ddDate, Date prevDueDate) {
		if (recCounter == null || recCounter <= 0) {
			return "";
		}
		if (ddDate == null) {
			return "";
		}
		if (dueDate == null) {
			return "";
		}
		if (recCounter == 1) {
			
			long diffInMillies = Math.abs(localMillis(dueDate) - localMillis(ddDate));
		    // convert truncates, so a 36-hour gap counts as 1 day. The absolute value makes the
		    // order of the two dates irrelevant.
		    long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);

			return (diff == 0) ? "" : ""+diff;
		} else {
			if (prevDueDate == null) {
				return "";
			}

			long diffInMillies = Math.abs(localMillis(dueDate) - localMillis(prevDueDate));
		    long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);

			return (diff == 0) ? "" : ""+diff;
		}
	}

	/**
	 * Shifts the instant by the default zone's offset at that moment, including daylight saving,
	 * so gaps are measured in local wall-clock time. For example, two local midnights that are 23
	 * real hours apart across a clock change still count as 1 day.
	 */
	private static long localMillis(Date date) {
		return date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
	}
	
	/**
	 * Scans available locales in order and uses the first whose currency matches the code,
	 * ignoring case. Codes that are not three characters long, or that no locale uses, fall back
	 * to the default locale's pattern.
	 */
	@Function("GET_AMOUNT_FORMAT_BY_CCY")
	@FunctionParameters(@FunctionParameter("currencyCode"))
	public static String GET_AMOUNT_FORMAT_BY_CCY(String currencyCode) {
		if (currencyCode != null && currencyCode.length() == 3) {
	        Locale[] availableLocales = Locale.getAvailableLocales();
	        for (final Locale locale : availableLocales) {
				final Currency currency = NumberFormat.getCurrencyInstance(locale).getCurrency();
				if (currency.getCurrencyCode().equalsIgnoreCase(currencyCode)) {
					return getAmountFormat(locale);
	            }
	        }
		}
		
		return getAmountFormat(Locale.getDefault());				
	}

	/**
	 * Returns the locale's currency pattern with the currency sign and spaces removed. For
	 * example, the US pattern "¤#,##0.00" becomes "#,##0.00".
	 */
	private static String getAmountFormat(Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
				
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
		// Raising the minimum to the maximum makes the pattern show a fixed number of decimals, as
		// zeros rather than optional digits.
		formatter.setMinimumFractionDigits(formatter.getMaximumFractionDigits());
		
		return formatter.toPattern()
				.replaceAll("\u00a4", "")
				.replaceAll(" ", "");
	}

}
