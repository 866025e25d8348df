/*
 * Stand-in for the maker's diagnostics gathering library (not served by any package registry):
 * runs its actions in order, each adding files to the zip container, and reports which one runs.
 */
package com.solarwinds.diagnostics;

import com.solarwinds.diagnostics.action.DiagnosticAction;
import com.solarwinds.diagnostics.result.ZipFileDiagnosticContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DiagnosticGatherer {

	private List<DiagnosticAction> actions = new ArrayList<DiagnosticAction>();
	private ZipFileDiagnosticContainer container;
	private volatile DiagnosticAction currentAction;
	private volatile boolean running;

	public List<DiagnosticAction> getActions() {
		return actions;
	}

	public void setActions(List<DiagnosticAction> actions) {
		this.actions = new ArrayList<DiagnosticAction>(actions);
	}

	public ZipFileDiagnosticContainer getContainer() {
		return container;
	}

	public void setContainer(ZipFileDiagnosticContainer container) {
		this.container = container;
	}

	public DiagnosticAction getCurrentAction() {
		return currentAction;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Runs the actions, then closes the container. A failing action that ignores errors leaves
	 * its stack trace in the container as "errors/N.txt"; any other failure stops the gathering.
	 */
	public void run() throws DiagnosticException {
		if (container == null) {
			throw new DiagnosticException("No container to gather the diagnostics into");
		}
		List<DiagnosticAction> todo = new ArrayList<DiagnosticAction>(actions);
		currentAction = todo.isEmpty() ? null : todo.get(0);
		running = true;
		try {
			for (int i = 0; i < todo.size(); i++) {
				currentAction = todo.get(i);
				try {
					currentAction.perform(container);
				} catch (Exception e) {
					if (!currentAction.isIgnoringErrors()) {
						throw new DiagnosticException("Diagnostic action '" + currentAction.getDescription() + "' failed", e);
					}
					StringWriter trace = new StringWriter();
					e.printStackTrace(new PrintWriter(trace));
					container.add("errors/" + (i + 1) + ".txt",
							new ByteArrayInputStream((currentAction.getDescription() + "\n" + trace).getBytes(StandardCharsets.UTF_8)));
				}
			}
			container.close();
		} catch (IOException e) {
			throw new DiagnosticException("Cannot write the diagnostics file " + container.getRoot(), e);
		} finally {
			IOUtils.closeQuietly(container);
			running = false;
		}
	}
}
