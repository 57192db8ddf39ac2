// Stand-in for Oracle's ARRAY (Oracle's own class works only against an Oracle server): an array
// of SQLData rows that a plain JDBC driver takes through setArray, as the array literal of the
// elements' composite type, each row's values as its writeSQL writes them.
package oracle.sql;

import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ARRAY implements Array {

	private final ArrayDescriptor descriptor;
	private final Object[] elements;

	public ARRAY(ArrayDescriptor descriptor, Connection connection, Object[] elements) {
		this.descriptor = descriptor;
		this.elements = elements;
	}

	/** The elements' SQL type name, as an unquoted identifier: lower case. */
	@Override
	public String getBaseTypeName() throws SQLException {
		return elements.length == 0 ? descriptor.getTypeName().toLowerCase()
				: ((SQLData) elements[0]).getSQLTypeName().toLowerCase();
	}

	@Override
	public int getBaseType() {
		return java.sql.Types.STRUCT;
	}

	@Override
	public Object getArray() {
		return elements;
	}

	/** The array literal, such as {"(a,b)","(c,)"}: each row a composite literal. */
	@Override
	public String toString() {
		StringBuilder literal = new StringBuilder("{");
		for (Object element : elements) {
			List<Object> fields = new ArrayList<Object>();
			SQLOutput output = (SQLOutput) Proxy.newProxyInstance(SQLOutput.class.getClassLoader(),
					new Class<?>[] { SQLOutput.class }, (proxy, method, args) -> {
						fields.add(args[0]);
						return null;
					});
			try {
				((SQLData) element).writeSQL(output);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			StringBuilder row = new StringBuilder("(");
			for (int i = 0; i < fields.size(); i++) {
				row.append(i > 0 ? "," : "").append(fields.get(i) == null ? "" : quote(fields.get(i).toString()));
			}
			literal.append(literal.length() > 1 ? "," : "").append(quote(row.append(')').toString()));
		}
		return literal.append('}').toString();
	}

	private static String quote(String value) {
		return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	@Override
	public Object getArray(Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public Object getArray(long index, int count) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public ResultSet getResultSet(long index, int count) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void free() {
	}
}
