package com.torteno.desktop;

class FlagSetterThread extends Thread {
	
	@Override
	public void run() {
		// The only thing this thread does is set Main.shuttingDown when it runs.
		Main.shuttingDown = true;
	}
	
}
