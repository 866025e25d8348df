package com.melnoto.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an external program with its parameters, optionally in a working directory.
 */
public class ExternalCommand {

	private final List<String> command = new ArrayList<String>();
	private final File workingDirectory;

	public ExternalCommand(String program, String[] params, File workingDirectory) {
		command.add(program);
		command.addAll(Arrays.asList(params));
		this.workingDirectory = workingDirectory;
	}

	/**
	 * Starts the program without waiting for it.
	 */
	public Process startExec() throws IOException {
		return new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true).start();
	}
}
