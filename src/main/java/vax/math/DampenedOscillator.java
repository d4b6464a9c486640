/*
 * Produces the same triangle-stepped fx wave as Oscillator, scaled by a linearly falling envelope.
 * After dampenSteps calls, step returns 0 permanently.
 */
package vax.math;

public class DampenedOscillator extends Stepper {

	private final Fx fx;

	protected boolean goingUp;

	protected float stepFactor;
	protected int dampenSteps;
	protected float dampenFactor;

	public DampenedOscillator(final Fx fx, final int steps, final float dampenFactor) {
		this(fx, steps, 0, dampenFactor);
	}

	public DampenedOscillator(final Fx fx, final int steps, final int stepStart, final float dampenCycles) {
		this.fx = fx;
		stepMax = steps;
		currentStep = stepStart;
		stepFactor = 1.0f / steps;
		// For example, steps 10 and cycles 1.5 give dampenSteps 30 and dampenFactor 1/30.
		dampenSteps = (int) (steps * dampenCycles * 2);
		dampenFactor = 1.0f / dampenSteps;
	}

	public boolean isTotallyDampened() {
		return stepsTotal >= dampenSteps;
	}

	@Override
	public float step() {
		if (isTotallyDampened()) {
			return 0.0f;
		}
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
		// The envelope (dampenSteps - stepsTotal) / dampenSteps drops from just under 1 to 0. With
		// 30 dampen steps, the first call scales fx by 29/30.
		return fx.f(currentStep * stepFactor) * (dampenSteps - stepsTotal) * dampenFactor;
	}

}
