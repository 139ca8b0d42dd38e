/*
 * Serves in place of the normal pages when start-up fails: it keeps the exception that stopped
 * loading and writes it into every response, so a browser shows why.
 */
package com.valbevan.fusionreactor.config.osgi.impl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers every request with status 500 and the reason the configuration could not be loaded.
 */
public class ErrorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final Exception exception;

	public ErrorServlet(Exception exception) {
		this.exception = exception;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter writer = response.getWriter();
		writer.println("Abnormal Halt: the configuration could not be loaded.");
		// The exception's toString gives its class name and message, and StartupIT looks for the
		// failing key and value in that text.
		writer.println(exception.toString());
	}
}
