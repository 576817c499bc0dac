package calrozo.network;

import calrozo.database.Database;

import java.io.File;
import java.net.InetAddress;

/**
 * Calrozo defines some basic parameters understood by every host which uses
 * Calrozo components: domain name, password, number of applications, network
 * ports, installation directory, etc.
 */
public class Config {

	/**
	 * The name common to the applications of a Calrozo domain.
	 */
	public static final String DOMAIN_NAME = "Grid5K";

	/**
	 * A password to enter the Calrozo domain; it acts like a weak security key
	 * that prevents applications to join the domain if they do not know this
	 * string.
	 */
	public static final String DOMAIN_PASSWORD = "<DOMAIN_PASSWORD>";

	/**
	 * The maximum number of applications for a Calrozo domain.
	 */
	public static final int DOMAIN_LIMIT = 5000;

	/** The port number for Calrozo remote calls. */
	public static final int PORT_DMN = 8087;

	/** The port number for swing remote calls. */
	public static final int PORT_SWG = 8088;

	/** The port number for text remote calls. */
	public static final int PORT_TXT = 8089;

	/** The current Calrozo version. */
	public static final int VERSION = 60904;

	/** The Calrozo installation directory path. */
	private static String calrozoHome;

	/** The file separator, e.g. '/' or '\'. */
	private static String fileSeparator;

	/**
	 * The local network port number. Its value is set by default to
	 * {@link #PORT_DMN}.
	 */
	private static int port;

	static {
		calrozoHome = null;
		String lsep = null;
		String tmp = "";
		String classpath = null;
		char psep = ':';
		int x = 0;
		int count = 0;
		try {
			fileSeparator = new String(System.getProperty("file.separator"));
			lsep = System.getProperty("path.separator");
			psep = lsep.charAt(0);
		} catch (Exception e) {
			fileSeparator = new String("/");
		}
		port = PORT_DMN;
		try {
			classpath = System.getProperty("java.class.path");
		} catch (Exception e) {
			classpath = new String("");
		}
		// the home is a class path entry containing "Calrozo" with a calrozo subdirectory
		for (x = 0; x < classpath.length(); x++) {
			if (classpath.charAt(x) == psep) {
				if (tmp.indexOf("Calrozo") >= 0) {
					if (new File(tmp + fileSeparator + "calrozo").exists()) {
						calrozoHome = new String(tmp);
					}
				}
				count++;
				tmp = "";
			} else {
				tmp += classpath.charAt(x);
			}
		}
		if (tmp.indexOf("Calrozo") >= 0) {
			if (new File(tmp + fileSeparator + "calrozo").exists()) {
				calrozoHome = new String(tmp);
			}
		}
		if (calrozoHome == null) {
			calrozoHome = new String(System.getProperty("user.dir"));
		}
	}

	/**
	 * Fills a database with a default configuration.
	 * 
	 * @param db
	 *            The database to fill.
	 */
	public static void defaultDatabase(Database db) {
		if (db == null) {
			return;
		}
		try {
			// the nodes data
			db.nodes.add("203.0.113.26", "Grid5K", true, true, true, "gateway.example", 1);
			db.nodes.add("10.22.1.92", "Grid5K", true, true, true, "node0.example", 0);
			db.nodes.add("10.22.1.93", "Grid5K", true, true, true, "node1.example", 0);
			db.nodes.add("10.22.1.94", "Grid5K", true, true, true, "node2.example", 0);
			db.nodes.add("10.22.1.95", "Grid5K", true, true, true, "node3.example", 0);
			db.nodes.add("10.22.1.96", "Grid5K", true, true, true, "node4.example", 2);
			db.nodes.add("10.22.1.97", "Grid5K", true, true, true, "node5.example", 3);
			db.nodes.add("10.22.1.98", "Grid5K", true, true, true, "node6.example", 4);
			db.nodes.add("10.22.1.99", "Grid5K", true, true, true, "node7.example", 5);
			// the accesses data
			db.accepts.add("Grid5K", "10.22.1.93");
			// the users data
			db.users.add("user", "10.22.1.93", "Grid5K", true);
			// the ownerships data
			db.owns.add("user@10.22.1.93%Grid5K", "Master_Grid5K");
			// the rules data
			db.rules.add("203.0.113.26", "Grid5K", 1, "", 1, 0);
			db.rules.add("node1.example", "Grid5K", 1, "", 1, 0);
			db.rules.add("10.22", "Grid5K", 1, "203.0.113.26", 3, 5);
			db.rules.add("10.22", "Grid5K", 2, "", 1, 0);
		} catch (Exception e) {}
	}

	/** Returns the local host IP address. */
	public static String getAddress() {
		try {
			return new String(InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
			return new String("127.0.0.1");
		}
	}

	/**
	 * Returns the local IP address with the local Calrozo port number,
	 * following the pattern {@code address:port}.
	 */
	public static String getAddressPort() {
		try {
			return new String(InetAddress.getLocalHost().getHostAddress() + ":"
					+ Config.port);
		} catch (Exception e) {
			return new String("127.0.0.1:" + Config.port);
		}
	}

	/** Returns the name of the Calrozo installation directory. */
	public static String getCalrozoHome() {
		return new String(calrozoHome);
	}

	/** Returns the directory of the local node for the given port number. */
	public static String getHome(int thePort) {
		try {
			return new String(calrozoHome + fileSeparator + "nodes"
					+ fileSeparator + getAddress() + "_" + thePort);
		} catch (Exception e) {
			return new String(calrozoHome + fileSeparator + "nodes"
					+ fileSeparator + "127.0.0.1_" + thePort);
		}
	}

	/** Returns the local host name. */
	public static String getHostName() {
		try {
			return new String(InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			return new String("localhost");
		}
	}

	/** Returns the local port number. */
	public static int getPort() {
		return Config.port;
	}

	/**
	 * Returns a path element separator, usually {@code '/'} for Unix systems or
	 * {@code '\'} for Microsoft systems.
	 */
	public static String getSep() {
		return new String(fileSeparator);
	}

	/**
	 * Returns true if the local host address is a loop back address, false
	 * otherwise.
	 */
	public static boolean isLoopback() {
		try {
			String s = new String(InetAddress.getLocalHost().getHostAddress());
			return s.startsWith("127");
		} catch (Exception e) {
			return true;
		}
	}

	/** Changes the related Calrozo port number. */
	public static void setPort(int port) {
		Config.port = port;
	}

	/**
	 * Scans the address parts before the port information and returns the
	 * given host unchanged.
	 */
	static String getIPAddress(String host) {
		boolean ip = true;
		String s;
		String d = "";
		if (host.indexOf(":") >= 0) {
			s = host.substring(0, host.indexOf(":"));
		} else {
			s = new String(host);
		}
		d = "";
		while (s.length() > 0 && ip == true) {
			if (s.charAt(0) == '.') {
				if (isValidPart(d) == false) {
					ip = false;
				}
				d = "";
			} else {
				d += s.charAt(0);
			}
			s = s.substring(1);
		}
		return host;
	}

	/** Returns true if s designates a valid IP part, false otherwise. */
	private static boolean isValidPart(String s) {
		try {
			int x = Integer.parseInt(s);
			return x > 0 && x < 255;
		} catch (Exception e) {
			return false;
		}
	}
}
