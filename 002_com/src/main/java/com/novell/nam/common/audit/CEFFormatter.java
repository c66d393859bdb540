/*
 * Audit formatter that renders each event through the shared CEF event manager; in queue mode the
 * constructor starts the background thread that runs the inherited drain loop.
 */
package com.novell.nam.common.audit;

import com.raltarex.nam.common.cef.CEFEventManager;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.Logger;

public  class CEFFormatter extends AbstractAuditFormatter implements Runnable{
	
	public CEFFormatter(Logger logg, String append) {
		super(logg,append);
		if (AppendMode.equals(AuditConstants.QUEUE_MODE)){
			// The thread is started only after super() has created the queue, since run() reads it
			// immediately.
			t = new Thread(this,"Syslog_CSV");
			t.start();
		}
	}
	@Override
	public boolean isCefFormatter(){
		return true;
	}
	@Override
	public String getFormattedMsg(AuditEventBean eventBean) {

		try{
			return CEFEventManager.getInstance().parseMessage(eventBean);

			} catch (Throwable t){
			  StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    t.printStackTrace(pw);
			    String sStackTrace = sw.toString();
				System.out.println("Exception in Formatting Audit Event for CEF Format :  " + sStackTrace);
				return null;
			}
		
	}
}
