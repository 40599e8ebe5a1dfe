// Stand-in for the config service behind http://appconfig.example/api.php, compiled with the tests
// only (stubs/hosts points that name at 127.0.0.1). For request_for=details&app_package=P it answers
// {"0": the settings in stubs/config/P.json}, and {} for a package it has no file for.
package appconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer
{
	private static HttpServer server;

	public static void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
			{
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			Path settings = Path.of("stubs/config", query.get("app_package") + ".json");
			String body = "details".equals(query.get("request_for")) && Files.isRegularFile(settings)
					? "{\"0\": " + Files.readString(settings) + "}" : "{}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		});
		server.start();
	}

	public static void stop()
	{
		server.stop(0);
	}
}
