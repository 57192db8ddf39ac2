// Stand-in for Oracle's array type descriptor (Oracle's own class works only against an Oracle
// server): the name of the database array type.
package oracle.sql;

import java.sql.Connection;

public class ArrayDescriptor {

	private final String typeName;

	private ArrayDescriptor(String typeName) {
		this.typeName = typeName;
	}

	public static ArrayDescriptor createDescriptor(String typeName, Connection connection) {
		return new ArrayDescriptor(typeName);
	}

	public String getTypeName() {
		return typeName;
	}
}
