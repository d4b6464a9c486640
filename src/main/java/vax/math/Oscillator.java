package vax.math;

/**
 * Each step moves currentStep by one, sweeping between -stepMax and +stepMax. The first sweep goes
 * downward because goingUp starts false. The output is fx of currentStep/steps, so fx sees values
 * from -1 to 1 and one full cycle takes 4*steps calls.
 */
public class Oscillator extends Stepper {

	private final Fx fx;

	protected boolean goingUp;

	protected float stepFactor;

	public Oscillator(final Fx fx, final int steps) {
		this(fx, steps, 0);
	}

	public Oscillator(final Fx fx, final int steps, final int stepStart) {
		this.fx = fx;
		stepMax = steps;
		stepFactor = 1.0f / steps;
		currentStep = stepStart;
	}

	@Override
	public float step() {
		stepsTotal++;
		if (goingUp) {
			currentStep++;
			if (currentStep >= stepMax) {
				goingUp = false;
			}
		} else {
			currentStep--;
			if (currentStep <= -stepMax) {
				goingUp = true;
			}
		}
		return fx.f(currentStep * stepFactor);
	}

}
