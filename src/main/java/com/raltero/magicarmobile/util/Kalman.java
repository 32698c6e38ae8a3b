package com.raltero.magicarmobile.util;

/**
 * A one-dimensional Kalman filter for a value that stays about constant between readings, such as
 * the Bluetooth signal strength BLEService smooths. Each update returns the new estimate.
 */
public class Kalman
{
	private static final double PROCESS_NOISE = 0.1;
	private static final double MEASUREMENT_NOISE = 2.0;

	private double m_estimate;
	private double m_error = 1.0;

	public Kalman(double initial)
	{
		m_estimate = initial;
	}

	public double update(double measurement)
	{
		m_error += PROCESS_NOISE;
		double gain = m_error / (m_error + MEASUREMENT_NOISE);
		m_estimate += gain * (measurement - m_estimate);
		m_error *= (1 - gain);
		return m_estimate;
	}
}
