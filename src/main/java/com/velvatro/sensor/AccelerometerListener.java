/*
 * Wraps the device accelerometer: start registers for events at UI rate and stop unregisters, with
 * the registered flag preventing double registration. After a first baseline reading, each event
 * becomes per-axis squared change from the previous reading, with squares below 1 zeroed, and is
 * passed to every registered AccelerationCallback.
 */
package com.velvatro.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velvatro.logger.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AccelerometerListener implements SensorEventListener
{
	private Sensor accelerometer;
	private SensorManager sensorManager;
	private float lastX, lastY, lastZ;
	private final float sensitivity = 1;
	/**
	 * registered tracks the system subscription, listening gates event handling, and hasReading
	 * marks that a baseline exists.
	 */
	boolean registered = false, listening = false, hasReading = false;
	List listeners;
	
	public AccelerometerListener(Context context)
	{
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		listeners = new Vector();
	}
	
	public void start()
	{
		listening = true;
		if (!registered && sensorManager != null)
		{
			Logger.log("registering Accelerometer");
			registered = true;
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	public void stop()
	{
		listening = false;
		hasReading = false;
		if (registered && sensorManager != null)
		{
			Logger.log("unregistering Accelerometer");
			registered = false;
			sensorManager.unregisterListener(this);
		}
	}	
	
	public void addListener(AccelerationCallback listener)
	{
		listeners.add(listener);
	}
	
	public synchronized void removeListener(AccelerationCallback listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * synchronized, so removeListener from another thread waits until the current round has
	 * finished.
	 */
	protected synchronized void notifyListeners(float x, float y,float z)
	{
		// A copy is walked, so a listener may remove itself (a finished task) while it is told.
		for (Iterator it = new Vector(listeners).iterator(); it.hasNext();)
		{
			AccelerationCallback type = (AccelerationCallback) it.next();
			type.onAcceleration(x, y, z);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// accuracy changes are ignored
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (listening)
		{
			if (hasReading==false)
			{
				lastX = event.values[0];
				lastY = event.values[1];
				lastZ = event.values[2];
				// hasReading is cleared by stop, so after stop and start the first event only
				// stores values again.
				hasReading = true;
			}
			else
			{
				// Squared change per axis: a move from 0.5 to 2.0 gives 2.25.
				float valueX = (lastX - event.values[0]) * (lastX - event.values[0]);
				float valueY = (lastY - event.values[1]) * (lastY - event.values[1]);
				float valueZ = (lastZ - event.values[2]) * (lastZ - event.values[2]);
				
				// A change of 0.8 squares to 0.64, below sensitivity 1, and is reported as 0.
				if (valueX < sensitivity) valueX = 0;
				if (valueY < sensitivity) valueY = 0;
				if (valueZ < sensitivity) valueZ = 0;
				
				// The baseline moves even when the change was zeroed, so slow drift of under 1 per
				// event is never reported.
				lastX = event.values[0];
				lastY = event.values[1];
				lastZ = event.values[2];
				notifyListeners(valueX, valueY, valueZ);
			}
		}
	}
}
