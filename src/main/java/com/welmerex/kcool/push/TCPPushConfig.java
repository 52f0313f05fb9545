/*
 * Static settings for the TCP push link; the two timeouts passed to Socket calls are in
 * milliseconds.
 */
package com.welmerex.kcool.push;

public class TCPPushConfig {
	
	public static boolean DEBUG = true;
	
	public static int TIMER_INTERVAL = 10000;
	
	public static int PORT = 8002;
	
	public static int RECEIVE_TIMEOUT = 10;
	
	public static int CONNECT_TIMEOUT = 10000;
	
	public static int RETRY_LOGIN_INTERVAL = 600000;

}
