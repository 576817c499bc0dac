/*
 * Plain holder for a host's idle time and its Java and OS version strings.
 */
package calrozo;

public class SystemInfo {

	public long idleTime;

	public String javaVersion;

	public String javaVmVersion;

	public String osArch;
	public String osName;

	public String osVersion;

}
