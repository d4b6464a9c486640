package vax.math;

/**
 * Holds a fixed nine-element float array, exposed directly.
 */
public class Float9 {

	public float[] val = new float[9];
}
