// Stand-in for JIDE's CSV export (JIDE Grids is not to be had): the table's rows as CSV.
package com.jidesoft.grid;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.JTable;

public class CsvTableUtils {

	public static void export(JTable table, OutputStream out, boolean withHeader) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		if (withHeader) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				writer.write((column > 0 ? "," : "") + csv(table.getColumnName(column)));
			}
			writer.write("\r\n");
		}
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				writer.write((column > 0 ? "," : "") + csv(table.getValueAt(row, column)));
			}
			writer.write("\r\n");
		}
		writer.flush();
	}

	private static String csv(Object value) {
		String text = value == null ? "" : value.toString();
		return text.matches("(?s).*[,\"\r\n].*") ? '"' + text.replace("\"", "\"\"") + '"' : text;
	}
}
