/*
 * Formats audit events and writes each result to a log4j Logger, either at once on the caller's
 * thread or through an unbounded blocking queue that a background loop drains. The constructor
 * fixes the mode, and loggingAudit routes each event by it. Subclasses supply getFormattedMsg and,
 * in queue mode, start thread t on run(). close() interrupts that thread, after which run() drops
 * the logger and queue and returns.
 */
package com.novell.nam.common.audit;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.Logger;

public abstract class  AbstractAuditFormatter {

	
	protected BlockingQueue<AuditEventBean> auditEventQueue = null;
	protected Thread t;
	protected Logger logger;
	protected String AppendMode;
	private SimpleDateFormat sdf;
	private BigInteger qw ;
	private BigInteger qr ;
	
	private final boolean debug = false;


	/**
	 * append must be non-null; any value but QUEUE_MODE leaves the queue null and means direct
	 * appending.
	 */
	public AbstractAuditFormatter(Logger logg, String append){
		logger=logg;
		AppendMode = append;
		if (AppendMode.equals(AuditConstants.QUEUE_MODE)){
		auditEventQueue = new LinkedBlockingQueue<AuditEventBean>() ;
			if (auditEventQueue == null){
				System.out.println("failed to create queue for audit events buffering ,so using direct mode");
				AppendMode = AuditConstants.DIRECT_MODE;
			}
		}

		
	}
	
	public void addToAuditQueue(AuditEventBean eventbean) {
		BlockingQueue<AuditEventBean> queue = auditEventQueue;
		try {
			// A null event is dropped silently, as is any event when the queue is null, in direct
			// mode or after run() has stopped.
			if (eventbean != null && queue != null){
				queue.put(eventbean);
			}
		} catch (InterruptedException e) {
			System.out.println("exception in writing into auditEventqueue"
					+ e.getMessage());
			// On interrupt the event gets one non-blocking retry before the interrupt flag is
			// restored.
			queue.offer(eventbean);
			Thread.currentThread().interrupt();
		}

	}
	
	public AuditEventBean getFromAuditQueue() {
		try {
			return auditEventQueue.take();
		} catch (InterruptedException e) {
			System.out.println("exception in reading from auditEventqueue"
					+ e.getMessage());
			// keep the interrupt so that the reader thread stops
			Thread.currentThread().interrupt();
			// Callers must accept null here; run() then skips the event.
			return null;

		}
	}
	
	public void run() {
		AuditEventBean eventbean = null;
		String auditlog = null;
		
		while (true) {
			// Checking isEmpty first means take() rarely blocks. An interrupt sends control to the
			// else branch even with events left, and those events are never written.
			if (!auditEventQueue.isEmpty() && !Thread.currentThread().isInterrupted()) {
				eventbean = getFromAuditQueue();
				auditlog = (eventbean != null) ? getFormattedMsg(eventbean) : null;
				if(auditlog != null)
				{
					try{
					logger.info(auditlog);
					}
					catch(Exception e){
						System.out.println("exception in log4j2 logging" + e.getMessage());
					}
				}
			}
			else{
				// queue is empty, sleep briefly before polling again
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// keep the interrupt so the check below stops the thread
					Thread.currentThread().interrupt();
				}
				if (Thread.currentThread().isInterrupted()) {
					System.out.println("interrupting syslog thread that reads from buffer");
					logger = null;
					// Once the queue is cleared, later addToAuditQueue calls drop their events.
					auditEventQueue = null;
					return;
				}
			}
		}// while
	}
	
	public void testRun(String testEvent){
		if(logger != null)
			logger.info(testEvent);
		
	}
	public void close(){
		// in queue mode the async reader thread needs to be closed here
		if (AppendMode.equals("queue")){
			System.out.println("cleaning the syslog thread that reads from buffer");
			if (t != null) {
				t.interrupt();
			}
		}
		else{
			logger = null;
		}

	}
	
	public void loggingAudit(AuditEventBean eventbean)
	{	
		if(AppendMode.equals(AuditConstants.QUEUE_MODE)) {
			addToAuditQueue(eventbean);
		}
		else
			directAppend(eventbean);
	}

	public void directAppend(AuditEventBean eventbean)
	{

		String auditlog = getFormattedMsg(eventbean);
		if(auditlog != null)
		{
			try{
			logger.info(auditlog);
			}
			catch(Exception e){
				System.out.println("exception in log4j2 logging" + e.getMessage());
			}
		}
	}


	abstract public String getFormattedMsg(AuditEventBean event);


	public String escapeSpecialCharacter(String msg)
	{
		if(msg != null)
		{
			// Backslashes go first so the ones added for quotes are not doubled, e.g. a"b\ becomes
			// a\"b\\.
			msg	=	msg.replace("\\", "\\\\");
			msg	=	msg.replace("\"", "\\\"");
		}
		
		return msg;
	}
	
	public boolean isCefFormatter()
	{
		return false;
	}
}
