package com.melnoto.utils.cmd;

/**
 * A long running command that can be told to stop.
 */
public interface Command {

	/**
	 * Stops the command.
	 */
	void stop() throws Exception;
}
