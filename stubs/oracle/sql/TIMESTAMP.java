// Stand-in for Oracle's TIMESTAMP value (Oracle's own class works only against an Oracle server):
// wraps the JDBC timestamp that the driver gives.
package oracle.sql;

import java.sql.Timestamp;

public class TIMESTAMP {

	private final Timestamp timestamp;

	public TIMESTAMP(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public Timestamp timestampValue() {
		return timestamp;
	}

	@Override
	public String toString() {
		return timestamp.toString();
	}
}
