// Stand-in for the platform's service base: the service manager (here the example) starts and
// stops each service.
package com.aldavio.library.util;

public abstract class AbstractService {

	private final String name;
	private final String description;
	private final String startupType;

	public AbstractService(String name, String description, String startupType) {
		this.name = name;
		this.description = description;
		this.startupType = startupType;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getStartupType() {
		return startupType;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;
}
