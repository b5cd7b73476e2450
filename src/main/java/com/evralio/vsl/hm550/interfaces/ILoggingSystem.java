package com.evralio.vsl.hm550.interfaces;

import java.io.OutputStream;

/**
 * The log that the protocol layer and the whole client write to.
 */
public interface ILoggingSystem {

	public OutputStream getOutputStream();

	public void LogStandard(Class<?> source, String method, String message);

	public void LogDebug(Class<?> source, String method, String message);

	public void LogWarning(Class<?> source, String method, String message);

	public void LogError(Class<?> source, String method, String message);

	public void LogError(Class<?> source, String message);

	public void LogException(Exception ex);
}
