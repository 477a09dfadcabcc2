// Stand-in for the host game server's boot (not the real host): sets up the host from the settings,
// then does the host's part of booting its embedded web server with this project's servlets.
package host;

import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.config.Configurator;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.servlet.MultipartConfigElement;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

import welvedor.bluebox.v3.BBServlet;
import welvedor.secure.CryptoKeyManager;
import welvedor.upload.HttpUploadManager;
import welvedor.websocket.SFS2XWSService;

public class Main
{
	private static final List<Class<? extends HttpServlet>> SERVLETS = List.of(CryptoKeyManager.class, HttpUploadManager.class, BBServlet.class);

	public static void main(String[] args) throws Exception
	{
		start(load(args.length > 0 ? args[0] : "stubs/server.properties")).join();
	}

	public static Properties load(String path) throws Exception
	{
		Properties settings = new Properties();

		try (Reader in = Files.newBufferedReader(Path.of(path)))
		{
			settings.load(in);
		}

		return settings;
	}

	/**
	 * Starts the host and its web server on loopback: each servlet at the path of its @WebServlet
	 * annotation, the WebSocket service at /websocket, and HTTPS beside HTTP when a keystore is set.
	 */
	public static Server start(Properties properties) throws Exception
	{
		var web = SmartFoxServer.start(new Configurator(properties)).getConfigurator().getServerSettings().webServer;
		Server server = new Server();

		ServerConnector http = new ServerConnector(server);
		http.setHost("127.0.0.1");
		http.setPort(web.port);
		server.addConnector(http);

		if (!web.keystore.isEmpty())
		{
			SslContextFactory.Server ssl = new SslContextFactory.Server();
			ssl.setKeyStorePath(web.keystore);
			ssl.setKeyStorePassword(web.keystorePassword);

			HttpConfiguration config = new HttpConfiguration();
			config.addCustomizer(new SecureRequestCustomizer());

			ServerConnector https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(config));
			https.setHost("127.0.0.1");
			https.setPort(web.httpsPort);
			server.addConnector(https);
		}

		ServletContextHandler context = new ServletContextHandler();

		for (Class<? extends HttpServlet> servlet : SERVLETS)
		{
			WebServlet mapping = servlet.getAnnotation(WebServlet.class);
			ServletHolder holder = context.addServlet(servlet, mapping.value()[0]);
			holder.setAsyncSupported(mapping.asyncSupported());

			MultipartConfig multipart = servlet.getAnnotation(MultipartConfig.class);

			if (multipart != null)
				holder.getRegistration().setMultipartConfig(new MultipartConfigElement(multipart));
		}

		context.addServlet(SFS2XWSService.class, "/websocket");
		server.setHandler(context);
		server.start();
		return server;
	}
}
