package org.obrinix.registry.utils;

/**
 * The one exception every registry operation reports its failures with.
 */
public class ServiceRegistryException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceRegistryException(String message) {
		super(message);
	}

	public ServiceRegistryException(Throwable cause) {
		super(cause);
	}
}
