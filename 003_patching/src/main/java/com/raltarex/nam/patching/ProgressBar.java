/*
 * Prints a console spinner, a message followed by one of four characters, on a thread of its own
 * until stopped. showProgressBar sets the running flag and starts that thread; pause, resume, stop
 * and resetMessage change the flags while holding this object's monitor and notify the thread.
 * While not paused the thread redraws every 120 ms, and otherwise it waits. Pausing and stopping
 * reprint the message without a spinner character.
 */
package com.raltarex.nam.patching;

class ProgressBar implements Runnable {
	private String anim = "|/-\\";
	boolean showProgress = false;
	private boolean paused = false;
    private String message;
    private Thread t;
    
    public String getMessage() {
    	return message;
    }
    
    ProgressBar(String m) {
    	setMessage(m);
    }
    
    void showProgressBar() {
    	showProgress = true;
    	t = new Thread(this);
    	t.start();
    }
    
    private void setMessage(String m) {
    	this.message = m;
    }
    
    /**
     * Stops the Progress bar.
     * Note if already stopped, do not do anything.
     */
    synchronized void stopProgressBar() {
    	if(!showProgress) {
    		return;
    	}
    	showProgress = false;
    	// Setting paused as well makes the drawing loop end before the outer loop reads
    	// showProgress.
    	paused = true;
    	this.notify();
    	System.out.println("\r" + message + "    ");
    }

    /**
     * should be called only if progress bar is not paused.
     */
    synchronized void pauseProgressBar() {
    	paused = true;
    	this.notify();
    	System.out.println("\r" + message + "    ");
    	return;
    }
    
    /**
     * should be called after pausing.
     */
    synchronized void resumeProgressBar() {
    	paused = false;
    	this.notify();
    }
    
    
    @Override
	public void run() {
	    int x = 0;
	    while(showProgress) {
	    	while(!paused) {
	    		// The leading \r returns to the line start so each frame overwrites the last; x++
	    		// % 4 cycles the index, e.g. x=5 draws '/'.
	    		System.out.print("\r" + message + " " + anim.charAt(x++ % anim.length()));
	    		synchronized(this) {
					try {
						// A timed wait, not a sleep, so a notify from pause or stop ends the delay
						// at once.
						this.wait(120);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						return;
					}
	    		}
	    	}
			synchronized(this) {
				try {
					// Checked under the monitor so a stop that happened first does not leave the
					// thread waiting with no notify to come.
					if (showProgress) {
						wait();
					}
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}
	    }
	}
    
    /**
     * Reset Message but ensure progress bar is paused.
     * @param m
     */
    synchronized void resetMessage(String m) {
    	// The message is changed only while drawing is paused, and drawing resumes only if it was
    	// showing.
    	if(showProgress) {
    		pauseProgressBar();
    	}
    	setMessage(m);
    	if(showProgress) {
    		resumeProgressBar();
    	}
    }
    
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName());
		sb.append("[ ");
		sb.append("showProgress=" + showProgress);
		sb.append(" paused=" + paused);
		sb.append(", message=" + message);
		sb.append(" ]");
		return sb.toString();
	}
}
