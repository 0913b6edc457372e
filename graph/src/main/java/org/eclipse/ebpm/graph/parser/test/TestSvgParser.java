package org.eclipse.ebpm.graph.parser.test;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.ebpm.graph.parser.IProcessInfo;
import org.eclipse.ebpm.graph.parser.StepInfo;
import org.eclipse.ebpm.graph.parser.SubProcessInfo;
import org.eclipse.ebpm.graph.parser.SvgParser;

/**
 * Decorates the process SVG named by the argument for a sample process with the steps Start,
 * pkg.Task0_v_1, Task1 and Split, and prints the definition SVG and the instance SVG.
 */
public class TestSvgParser {

	public static void main(String[] args) throws Exception {
		String svg = new String(Files.readAllBytes(Paths.get(args[0])));

		IProcessInfo processInfo = new IProcessInfo() {
			public StepInfo getStepInfo(String stepName) {
				return new StepInfo(String.valueOf(stepName.length()), stepName, "org." + stepName, 0,
						stepName.equals("Start"));
			}

			public int getExecutionStateInstanceService(String stepName, long processInstanceId) {
				if (stepName.equals("Start")) return TRANSITION_DONE;
				if (stepName.equals("Split")) return TRANSITION_ACTIVE;
				if (stepName.equals("Task1")) return TRANSITION_WARNING;
				return TRANSITION_FAULTED;
			}

			public SubProcessInfo getSubProcessInfo(String stepName) {
				return stepName.equals("Split") ? new SubProcessInfo(7, "Sub process") : null;
			}
		};

		System.out.println(new SvgParser(1, svg, processInfo).createProcessSvgString());
		System.out.println();
		System.out.println(new SvgParser(1, 100, svg, processInfo).createProcessInstanceSvgString());
	}
}
