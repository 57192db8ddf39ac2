// Stand-in for the platform's process descriptor: tells which role this JVM plays,
// taken from the system property aldavio.process (a ProcessCode name, CLIENT when unset).
package com.aldavio.base;

public class AldavioProcess {

	public enum ProcessCode {
		APP_SERVER("AS", "App Server"),
		TRADE_MONITOR("TM", "Trade Monitor"),
		BASKET_SERVER("BS", "Basket Server"),
		STRATEGY_SERVER("SS", "Strategy Server"),
		CLIENT("CL", "Client"),
		FACELESS_CLIENT("FC", "Faceless Client");

		private final String code;
		private final String description;

		ProcessCode(String code, String description) {
			this.code = code;
			this.description = description;
		}

		public String getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}
	}

	public static final String PROCESS_PROPERTY = "aldavio.process";

	private static AldavioProcess instance;

	private final ProcessCode processCode;

	private AldavioProcess(ProcessCode processCode) {
		this.processCode = processCode;
	}

	public static synchronized AldavioProcess getInstance() {
		if (instance == null) {
			instance = new AldavioProcess(ProcessCode.valueOf(System.getProperty(PROCESS_PROPERTY, "CLIENT")));
		}
		return instance;
	}

	public ProcessCode getProcessCode() {
		return processCode;
	}

	public boolean isClient() {
		return processCode == ProcessCode.CLIENT;
	}

	public boolean isFaceLessClient() {
		return processCode == ProcessCode.FACELESS_CLIENT;
	}
}
