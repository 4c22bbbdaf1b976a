/*
 * Stand-in for the app's sound server, which can't be had here: it serves the sample sound files
 * of stubs/www/puresleeplite over FTP (Apache FtpServer, for AmbiFTPClient's listing) and over HTTP
 * (the JDK's HttpServer, for DownloadFTP's fetch under /puresleeplite/), on this machine's
 * loopback address at the protocols' default ports. stubs/hosts points the server names that Const
 * gives at that address (-Djdk.net.hosts.file).
 */
package stubs;

import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SoundServer {
	private static final String HOST = "127.0.0.1";
	/** The served root: Const.FTP_WAV_PATH and the path of Const.SOUND_URL are folders below it. */
	public static final File ROOT = new File(System.getProperty("soundserver.root", "stubs/www"));

	private static boolean sStarted;

	/**
	 * Starts both servers once; a port already bound is taken as this server started by another
	 * class loader of the same run.
	 */
	public static synchronized void start() throws Exception {
		if (sStarted) {
			return;
		}
		try {
			startFtp();
			startHttp();
		} catch (Exception e) {
			if (!(e instanceof BindException || e.getCause() instanceof BindException)) {
				throw e;
			}
			System.out.println("[ sound server already running ] " + e);
		}
		sStarted = true;
	}

	private static void startFtp() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress(HOST);
		listenerFactory.setPort(21);
		DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
		dataConnection.setPassiveAddress(HOST);
		dataConnection.setPassiveExternalAddress(HOST);
		listenerFactory.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
		serverFactory.addListener("default", listenerFactory.createListener());

		// Read-only: the user has no write permission.
		BaseUser user = new BaseUser();
		user.setName(Const.FTP_USER);
		user.setPassword(Const.FTP_PASSWORD);
		user.setHomeDirectory(ROOT.getAbsolutePath());
		serverFactory.getUserManager().save(user);

		FtpServer server = serverFactory.createServer();
		server.start();
	}

	private static void startHttp() throws IOException {
		final String prefix = Const.FTP_WAV_PATH + "/";
		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		server.createContext(prefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring(prefix.length());
				File file = new File(ROOT, prefix + name);
				if (name.isEmpty() || name.contains("/") || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					OutputStream body = exchange.getResponseBody();
					Files.copy(file.toPath(), body);
					body.close();
				}
				exchange.close();
			}
		});
		server.start();
	}
}
