package org.eclipse.ebpm.graph.parser;

/**
 * State codes are negative; SvgParser colours only DONE, ACTIVE, WARNING and FAULTED, so a MISSING
 * step keeps its original look.
 */
public interface IProcessInfo {
	public final static int TRANSITION_MISSING = -1;	// Transition is missing
	public final static int TRANSITION_DONE		=	-2;	// No errors and no warnings
	public final static int TRANSITION_ACTIVE	=	-3;	// Executing
	public final static int TRANSITION_WARNING	=	-4;	// Warnings found
	public final static int TRANSITION_FAULTED	=	-5;	// Errors found

	public abstract StepInfo getStepInfo(String stepName);
	public abstract int getExecutionStateInstanceService(String stepName, long processInstanceId);
	public abstract SubProcessInfo getSubProcessInfo(String stepName);
}
