package com.ibm.mm.framework.rest;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web app of src/main/webapp in an embedded Jetty on a free loopback port, once for all
 * tests, and sends HTTP requests to it.
 */
public final class WebApp {

	public static final String PUBLIC = "/rest/public";
	public static final String PRIVATE = "/rest/private";

	private static String base;
	private static final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

	private WebApp() {
	}

	/**
	 * Starts another instance of the web app and returns its server.
	 */
	public static Server start() throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		return server;
	}

	public static synchronized String base() throws Exception {
		if (base == null) {
			Server server = start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	public static HttpResponse<String> get(String pathAndQuery, String user) throws Exception {
		return send("GET", pathAndQuery, user, null, null);
	}

	/**
	 * Sends a request; a user signs in with the password "user-pw", a null user does not sign in.
	 */
	public static HttpResponse<String> send(String method, String pathAndQuery, String user, String contentType, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + pathAndQuery))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		if (user != null) {
			String credentials = user + ":" + user + "-pw";
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		if (headers.length > 0) {
			request.headers(headers);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}
}
