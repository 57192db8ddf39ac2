// Stand-in for the platform's execution report.
package com.indigo.message;

public class Execution {

	private final String execID;

	public Execution(String execID) {
		this.execID = execID;
	}

	public String getExecID() {
		return execID;
	}
}
