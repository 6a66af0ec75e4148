/*
 * Single-method callback taking three float values, one per axis x, y and z.
 */
package com.velvatro.sensor;

public interface AccelerationCallback
{
	public void onAcceleration(float x, float y, float z);
}
