/*
 * Lists the components an audit record can name. Each constant carries a logical and a display
 * string, and these match in every constant listed.
 */
package com.aldavio.audittrail.data;

import java.io.Serializable;

public enum SubSystem implements Serializable{
	
	BASKET_SERVER		("Basket Server","Basket Server"),
	APP_SERVER			("App Server","App Server"),
	TRADE_MONITOR		("Trade Monitor","Trade Monitor"),
	CLIENT				("Client","Client"),
	ORDER_HANDLER		("Order Handler","Order Handler"),
	STA					("Smart Trading Assistant","Smart Trading Assistant"),
	CROSSING			("Crossing","Crossing"),
	OEXEC_APP			("Order Execution App","Order Execution App"),
	OMS_INTEGRATION		("OMS Integration","OMS Integration"),
	ARCHIVER			("Archiver","Archiver"),
	MARKET_MINDER		("Market Minder","Market Minder"),
	CONFIG_MGMT			("Configuration Management","Configuration Management"),
	SOR					("Smart Order Routing","Smart Order Routing");
	
	/**
	 * Package-private and non-final, like the fields of the other audit enums, so code in this
	 * package can change them on the shared constant.
	 */
	String logicalValue;
	String displayValue;
	
	
	SubSystem (String logicalValue, String displayValue) 
	{
		this.logicalValue = logicalValue;
		this.displayValue = displayValue;
	}
	
	public String getLogicalValue() {
		return logicalValue;
	}
	
	public String getDisplayValue() {
		return displayValue;
	}
	
	
}
