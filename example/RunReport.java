/*
 * Compiles the JRXML report named by the first argument and fills it from the CSV file named by
 * the second. It then writes the filled report as CSV to standard output. An optional third
 * argument, a language tag such as en-US, sets the report locale used while filling.
 */
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRCsvDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

public class RunReport {

	public static void main(String[] args) throws Exception {
		JRCsvDataSource data = new JRCsvDataSource(new File(args[1]));
		// The first CSV row supplies the column names that the report's fields are matched
		// against.
		data.setUseFirstRowAsHeader(true);
		data.setDatePattern("yyyy-MM-dd");
		// The root locale makes number and date parsing of the CSV independent of the machine's
		// default locale.
		data.setLocale(Locale.ROOT);

		Map<String, Object> parameters = new HashMap<>();
		// Without a third argument, no REPORT_LOCALE is passed to the fill.
		if (args.length > 2) {
			parameters.put(JRParameter.REPORT_LOCALE, Locale.forLanguageTag(args[2]));
		}

		// The report is compiled from source on every run before filling.
		JasperPrint print = JasperFillManager.fillReport(JasperCompileManager.compileReport(args[0]), parameters, data);
		JRCsvExporter exporter = new JRCsvExporter();
		exporter.setExporterInput(new SimpleExporterInput(print));
		exporter.setExporterOutput(new SimpleWriterExporterOutput(System.out));
		exporter.exportReport();
	}
}
