package vax.math;

/**
 * Single-argument float function used to shape oscillator output, with three ready-made instances.
 */
public interface Fx {

	public float f(float x);

	public static Fx ZERO = new Fx() {
		@Override
		public float f(final float x) {
			return 0;
		}
	};
	public static Fx LINE = new Fx() {
		@Override
		public float f(final float x) {
			return x;
		}
	};
	public static Fx SINE = new Fx() {
		@Override
		public float f(final float x) {
			// Over x in -1 to 1 this covers a quarter sine period each way, so f(1)=1 and
			// f(-1)=-1.
			return (float) Math.sin(Math.PI / 2.0f * x);
		}
	};
}
