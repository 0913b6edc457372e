/*
 * Holds one step's id, display name, original name, state code and start flag, which SvgParser
 * looks up for each graph node. At construction the original name falls back to the display name
 * when none is given. Every field can be changed later through its setter.
 */
package org.eclipse.ebpm.graph.parser;

public class StepInfo {
	private String stepName;
	private String originalStepName;
	private String stepID;
	private int    stepState;
	private boolean isStartStep;
	
	public StepInfo(String stepID, String stepName, String originalStepName, int stepState, boolean isStartStep){
		this.stepID 	= stepID;
		this.stepName 	= stepName;
		// A null or empty original name counts as missing: ("s1", "Approve", "", 0, false) stores
		// "Approve" as the original name too.
		if(originalStepName!=null && !originalStepName.equalsIgnoreCase("")){
			this.originalStepName = originalStepName;	
		}else{
			this.originalStepName = this.stepName;	
		}
		this.stepState 	= stepState;
		this.isStartStep = isStartStep;
	}
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	public String getStepID() {
		return stepID;
	}
	public void setStepID(String stepID) {
		this.stepID = stepID;
	}
	public int getStepState() {
		return stepState;
	}
	public void setStepState(int stepState) {
		this.stepState = stepState;
	}
	public boolean isStartStep() {
		return isStartStep;
	}
	public void setStartStep(boolean isStartStep) {
		this.isStartStep = isStartStep;
	}
	public String getOriginalStepName() {
		return originalStepName;
	}
	public void setOriginalStepName(String originalStepName) {
		this.originalStepName = originalStepName;
	}
	
}
