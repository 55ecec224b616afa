// Stand-in for the host application's exception handler: the framework's one.
package com.eldano.jhaven.app.exception;

public class ExceptionHandler {
	public static void handleException(Throwable t, boolean show) {
		org.ifmc.qms.exception.ExceptionHandler.handleException(t, show);
	}
}
