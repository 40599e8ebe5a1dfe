// Stand-in for the config service behind https://appconfig.example/api.php, compiled with the tests
// only (stubs/hosts points that name at 127.0.0.1; its certificate is in stubs/server/appconfig.p12,
// which the tests trust). For request_for=details&app_package=P it answers the rows of settings in
// dir/P.json, a JSON array, as {"0": row, "1": row, ...}, and {} for a package it has no file for.
package appconfig;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the lookup over HTTPS on port 443 with the PKCS12 key pair, and stop needs start first.
 * Query pairs without '=' are dropped, every reply sent has status 200, and an unparsable settings
 * file throws IOException instead of replying.
 */
public class ConfigServer
{
	public static Path dir = Path.of("stubs/config");
	private static HttpsServer server;

	public static void start() throws Exception
	{
		char[] password = "appconfig".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server/appconfig.p12"))
		{
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
			{
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			Path settings = dir.resolve(query.get("app_package") + ".json");
			JSONObject reply = new JSONObject();
			try
			{
				if ("details".equals(query.get("request_for")) && Files.isRegularFile(settings))
				{
					JSONArray rows = new JSONArray(Files.readString(settings));
					for (int i = 0; i < rows.length(); i++)
						reply.put(String.valueOf(i), rows.get(i));
				}
			} catch (org.json.JSONException e)
			{
				throw new IOException(e);
			}
			byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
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
