package vax.math;

/**
 * Shared step counters for the oscillators; subclasses set them and advance them in step.
 */
public abstract class Stepper {

	protected int currentStep, stepMax, stepsTotal;

	public int getStepsTotal() {
		return stepsTotal;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public int getStepMax() {
		return stepMax;
	}

	public abstract float step();

}
