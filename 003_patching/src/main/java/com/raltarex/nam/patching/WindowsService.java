/*
 * Starts, stops and looks up Windows services through command lines built from the service name.
 * The first exists call with an empty cache runs "sc queryex" and fills a static list, shared by
 * every instance, with one entry per service name and one per display name, each joined with "##"
 * to that service's state text. Later calls to exists and initialize read that list, so the states
 * seen are those of the first query. initialize stores the state of the first matching entry as
 * both initial and current state, once.
 */
package com.raltarex.nam.patching;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * This class is to be used with Windows Operating System, in order to start and
 * stop the services.
 */
public class WindowsService extends AbstractService {

	/**
	 * Start Command Prefix used for Windows OS.
	 */
	private static final String START_CMD = "cmd /c net start \"";

	/**
	 * Stop Command Prefix used for Windows OS.
	 */
	private static final String STOP_CMD = "cmd /c net stop \"";

	/**
	 * Starts the service.
	 */
	@Override
	public String getStartCommand() {
		// For name ALG the command is cmd /c net start "ALG"; the quotes surround the name.
		return START_CMD + name + "\"";
	}

	/**
	 * Stops the service.
	 */
	@Override
	public String getStopCommand() {
		return STOP_CMD + name + "\"";
	}

	/**
	 * Return true if this service exists in the system.
	 */
	@Override
	public boolean exists() throws PatchingException {
		// The list is queried again only while empty, e.g. when the first query found nothing.
		if (configuredServices.size() == 0) {
			populateServiceList();
		}
		Iterator<String> i = configuredServices.iterator();
		boolean retValue = false;
		while (i.hasNext()) {
			if (namesThisService(i.next())) {
				retValue = true;
				break;
			}
		}
		return retValue;
	}

	/**
	 * Whether an entry of the service list is this service, by its service or display name.
	 */
	private boolean namesThisService(String entry) {
		// Only the part before "##" is compared, and it must end with ": " plus the exact name,
		// e.g. "SERVICE_NAME: ALG" matches ALG and "DISPLAY_NAME: X" matches X.
		return entry.substring(0, entry.indexOf(DELIM)).endsWith(": " + name);
	}

	private static ArrayList<String> configuredServices = new ArrayList<String>();
	private static String DELIM = "##";

	/**
	 * Fill up the list with the service names and display names, each joined
	 * with its current state.
	 * 
	 * @throws PatchingException
	 */
	private static void populateServiceList() throws PatchingException {

		try {
			String[] cmd1 = { "sc", "queryex", "type=", "service", "state=",
					"all" };
			Process p = new ProcessBuilder(cmd1).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// The child gets no input, and with stderr discarded only stdout must be read.
			p.getOutputStream().close();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String text;
			StringBuffer sb = new StringBuffer();
			// Each non-empty line is followed by "##" and each empty line ends a block with a
			// newline, so the lines of one service become one
			// "SERVICE_NAME...##DISPLAY_NAME...##TYPE...##STATE...##..." block.
			while ((text = in.readLine()) != null) {
				sb.append(text);
				if (text.equalsIgnoreCase("")) {
					sb.append("\n");
				} else {
					sb.append(DELIM);
				}

			}
			in.close();
			p.waitFor();

			// StringTokenizer skips empty tokens, so runs of blank lines give no blocks; for the
			// inner parser "##" is a set of delimiter characters, so every '#' splits.
			StringTokenizer st = new StringTokenizer(sb.toString(), "\n");
			while (st.hasMoreTokens()) {
				String serviceToken = st.nextToken();
				StringTokenizer serviceParser = new StringTokenizer(
						serviceToken, DELIM);
				// Fields are read by position: first the service name, second the display name,
				// fourth the state.
				String serviceName = serviceParser.nextToken();
				String displayName = serviceParser.nextToken();
				// skip the service type
				serviceParser.nextToken();
				String state = serviceParser.nextToken();
				// Two entries per service let either name match with the same state.
				configuredServices.add(serviceName + DELIM + state);
				configuredServices.add(displayName + DELIM + state);
			}
			logger.log(Level.FINE, "The configured services in this system are "
					+ configuredServices);
			return;
		} catch (IOException | InterruptedException ioe) {
			logger.log(Level.WARNING, "Unable to get the list of configured services.", ioe);
			throw new PatchingException(
					"Unable to get the list of configured services.", ioe);
		}
	}

	@Override
	public synchronized ServiceState initialize() throws PatchingException {
		// Runs only while no initial state is stored; if the service is not found, null is kept
		// and returned.
		if (initialState == null && exists()) {
			Iterator<String> i = configuredServices.iterator();
			ServiceState state = null;
			while (i.hasNext()) {
				String st = i.next();
				if (namesThisService(st)) {
					// The whole entry is passed, so e.g. "SERVICE_NAME: ALG##STATE : 4 RUNNING"
					// gives RUNNING.
					state = ServiceState.getState(st);
					break;
				}
			};
			currentState = state;
			initialState = state;
		}
		return initialState;
	}

	public static void main(String[] args) throws Exception {
		// A manual check that looks up the state of the service ALG.
		PatchInstaller.setupLogging();
		ArrayList<WindowsService> al = new ArrayList<WindowsService>();
		WindowsService ws1 = new WindowsService();
		ws1.setName("ALG");
		ws1.setStartOrder(1);
		ws1.setStopOrder(1);
		ws1.exists();
		ws1.initialize();
	}

	public static void main1(String[] args) throws Exception {

		PatchInstaller.setupLogging();
		ArrayList<WindowsService> al = new ArrayList<WindowsService>();
		WindowsService ws1 = new WindowsService();
		ws1.setName("Apache2.2");
		ws1.setStartOrder(1);
		ws1.setStopOrder(1);

		WindowsService ws = new WindowsService();
		ws.setName("ActiveMQ");
		ws.setDelay(0L);
		ws.setStartOrder(2);
		ws.setStopOrder(-1);

		WindowsService ws2 = new WindowsService();
		ws2.setName("Tomcat");
		ws2.setDelay(0L);
		ws2.setStartOrder(3);

		WindowsService ws3 = new WindowsService();
		ws3.setName("JCCServer");
		ws3.setDelay(0L);
		ws3.setStartOrder(4);

		al.add(ws1);
		al.add(ws);
		al.add(ws3);
		al.add(ws2);
		System.out.println(al);
		// The list is printed as added, after sorting by start order, and after sorting by stop
		// order.
		Collections.sort(al, WindowsService.getStartOrderComparator());
		System.out.println(al);
		Collections.sort(al, WindowsService.getStopOrderComparator());
		System.out.println(al);
		System.out.println(al);

		// Starts then stops every service in stop order endlessly, until the process is ended.
		while (true) {
			for (WindowsService w : al) {
				w.startService(new ProgressBar("Starting service"));

			}
			for (WindowsService w : al) {
				w.stopService(new ProgressBar("Starting service"));

			}
		}
	}
}
