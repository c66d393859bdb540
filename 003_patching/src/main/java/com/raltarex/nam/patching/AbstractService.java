/*
 * Models an operating system service that patching stops and starts again, with a name, ordering
 * numbers, a delay and tracked initial and current states. stopService reads the initial state
 * lazily through initialize, runs the subclass's stop command through Util.execCmd, sleeps for the
 * delay and records STOPPED. startService runs the start command only for a service that was
 * running or unknown at first, so a service found stopped stays stopped. The comparators sort by
 * startOrder, and by stopOrder, with services left at the default stopOrder stopped in reverse
 * start order.
 */
package com.raltarex.nam.patching;

import java.util.Comparator;
import java.util.logging.Logger;

public abstract class AbstractService {
	protected static Logger logger = Logger
			.getLogger(AbstractService.class.getName());
	protected String name;
	/**
	 * When true, a missing service makes stopService throw instead of only logging.
	 */
	protected boolean mustStop;
	protected long delay; // in milli seconds
	protected int startOrder;
	/**
	 * Integer.MAX_VALUE marks an unset stop order; the stop comparator then falls back to reverse
	 * startOrder.
	 */
	protected int stopOrder = Integer.MAX_VALUE;
	protected ServiceState initialState; // allowable values are STOPPED, RUNNING or UNKNOWN
	protected ServiceState currentState; // allowable values are STOPPED, RUNNING or UNKNOWN

	public int getStopOrder() {
		return stopOrder;
	}

	public void setStopOrder(int stopOrder) {
		this.stopOrder = stopOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Runs the stop command only when the initial state is RUNNING or UNKNOWN and the current
	 * state is not STOPPED, so a repeated call only updates the message. currentState becomes
	 * STOPPED once execCmd returns and the delay has passed.
	 */
	public void stopService(ProgressBar pb) throws PatchingException {
		if (exists()) {
			// The initial state is read on the first stop and kept afterwards, so startService can
			// tell whether to restart.
			if (initialState == null) {
				initialize();
			}
			logger.fine("The initial state and current state of the service "
					+ name + " are " + initialState + " and " + currentState
					+ ".");
			pb.resetMessage("Stopping the service " + getName());
			if ((initialState == ServiceState.RUNNING || initialState == ServiceState.UNKNOWN)
					&& currentState != ServiceState.STOPPED) {
				execCmd(getStopCommand());
				logger.fine("The service " + name + " is stopped.");
				waitAWhile(getDelay());
				currentState = ServiceState.STOPPED;
				pb.resetMessage("Stopped the service " + getName());
			} else {
				logger.fine("The service " + getName() + " was already stopped");
				pb.resetMessage("The service " + getName()
						+ " was already stopped");
			}
		} else {
			if (this.mustStop) {
				logger.warning("The service " + name
						+ " does not exist. This patch cannot be installed.");
				throw new PatchingException("The service " + name
						+ " does not exist. This patch cannot be installed.");
			} else {
				logger.fine("The service "
						+ name
						+ " cannot be stopped as it does not exist.");
			}
		}
	}

	/**
	 * Never calls initialize: if initialState is still null or is STOPPED, the start command is
	 * skipped. A missing service is only logged, whatever mustStop says.
	 */
	public void startService(ProgressBar pb) throws PatchingException {
		if (exists()) {
			logger.fine("The initial state and current state of the service "
					+ name + " are " + initialState + " and " + currentState
					+ ".");
			pb.resetMessage("Starting the service " + getName());
			if ((initialState == ServiceState.RUNNING || initialState == ServiceState.UNKNOWN)
					&& currentState != ServiceState.RUNNING) {
				execCmd(getStartCommand());
				logger.fine("The service " + name + " is started.");
				waitAWhile(getDelay());
				currentState = ServiceState.RUNNING;
				pb.resetMessage("Started the service " + getName());
			} else {
				logger.fine("The service "
						+ getName()
						+ " was not started as it was in stopped state initially");
				pb.resetMessage("The service "
						+ getName()
						+ " was not started as it was in stopped state initially");
			}
		} else {
			logger.fine("The service " + name
					+ " cannot be started as it does not exist.");
		}
	}

	public abstract String getStartCommand();

	public abstract String getStopCommand();

	public abstract boolean exists() throws PatchingException;

	public abstract ServiceState initialize() throws PatchingException; // checks the initial state of the service.

	protected void execCmd(String cmdLine) throws PatchingException {
		Util.execCmd(cmdLine);
	}

	/**
	 * Milliseconds; setDelay(5) makes this 5000.
	 */
	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) { // set in seconds
		this.delay = delay * 1000L; // multiply with 1000 to make it millis
	}

	public int getStartOrder() {
		return startOrder;
	}

	public void setStartOrder(int startOrder) {
		this.startOrder = startOrder;
	}

	public static Comparator<AbstractService> getStartOrderComparator() {
		return new Comparator<AbstractService>() {
			public int compare(AbstractService o1, AbstractService o2) {
				return new Integer(o1.startOrder).compareTo(new Integer(
						o2.startOrder));
			}
		};
	}

	/**
	 * For example, stopOrders 1, MAX, MAX with startOrders 0, 2, 5 sort as the stopOrder-1
	 * service, then startOrder 5, then startOrder 2.
	 */
	public static Comparator<AbstractService> getStopOrderComparator() {
		return new Comparator<AbstractService>() {
			public int compare(AbstractService o1, AbstractService o2) {
				int result = new Integer(o1.stopOrder)
						.compareTo(new Integer(o2.stopOrder));
				// if stop order are MAX VALUE for 2 services, stop them in
				// reverse order of startOrder
				if (result == 0 && o1.stopOrder == Integer.MAX_VALUE) {
					return new Integer(o2.startOrder)
							.compareTo(new Integer(o1.startOrder));
				}
				return result;
			}
		};
	}

	/**
	 * An interrupt ends the sleep early, and the caller carries on as if the full delay had
	 * passed.
	 */
	protected void waitAWhile(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ie) {
			// Just ignore
		}
	}

	@Override
	public String toString() {
		return new String(getClass().getSimpleName() + "[ " + "name=" + name
				+ ", mustStop=" + mustStop + ", startOrder=" + startOrder
				+ ", " + " delay=" + delay + ", stopOrder=" + stopOrder
				+ ", initialState=" + initialState + ", currentState="
				+ currentState + " ]");
	}

	public boolean isMustStop() {
		return mustStop;
	}

	public void setMustStop(boolean mustStop) {
		this.mustStop = mustStop;
	}

	public ServiceState getinitialState() {
		return initialState;
	}

	public void setinitialState(ServiceState initialState) {
		this.initialState = initialState;
	}

	public ServiceState getcurrentState() {
		return currentState;
	}

	public void setcurrentState(ServiceState currentState) {
		this.currentState = currentState;
	}
}
