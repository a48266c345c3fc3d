/*
 * Empty marker class that JasperReports treats as the category grouping the custom report
 * functions.
 */
package com.dalbetor.cbs.tools.jasper;

import net.sf.jasperreports.functions.annotations.FunctionCategory;

@FunctionCategory
public final class CBSCustomCategory {

}
