// Stand-in for the platform's database connection: runs a stored procedure call.
package com.aldavio.utils.db.connection;

import com.aldavio.utils.db.connection.param.InParameter;
import com.aldavio.utils.db.connection.param.ProcedureOutParameter;
import com.aldavio.utils.db.connection.result.ProcedureResult;

public interface IDBConnection {

	ProcedureResult executePrepareCall(String sql, InParameter inParameter, ProcedureOutParameter outParameter)
			throws Exception;
}
