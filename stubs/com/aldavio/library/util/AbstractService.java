// Stand-in for the platform's service base: the service manager (here the example) starts and
// stops each service by its name.
package com.aldavio.library.util;

public abstract class AbstractService {

	private final String name;

	/** The description and startup type are what the platform's service manager shows. */
	public AbstractService(String name, String description, String startupType) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;
}
