package com.velvatro.sensor;

import android.content.Context;

public class SmoothingAccelerometerListener extends AccelerometerListener
{
	private int windowSize;
	private float[][] history;
	private int index;
	private int count;

	public SmoothingAccelerometerListener(Context context, int windowSize)
	{
		super(context);
		this.windowSize = windowSize;
		// windowSize must be positive; 0 makes the modulo below throw an ArithmeticException.
		reset();
	}

	private void reset()
	{
		history = new float[3][];
		history[0] = new float[windowSize];
		history[1] = new float[windowSize];
		history[2] = new float[windowSize];
		
		count = 0;
		// Starts at -1 so the first sample lands in slot 0.
		index = -1;
	}

	@Override
	protected synchronized void notifyListeners(float x, float y, float z)
	{
		// count grows to windowSize and then stays there; index wraps round the ring.
		if (count<windowSize)
			count ++;
		index = (index + 1) % windowSize;
		
		history[0][index] = x;
		history[1][index] = y;
		history[2][index] = z;
		
		super.notifyListeners(average(0), average(1), average(2));
	}

	private float average(int ai)
	{
		// this serves as a kind of weighted average,
		// using a fixed window size
		
		float total = 0;
		float factor = 0;
		// The first sample read gets weight 1/count and each later one a further 1/count.
		for(int i=index+windowSize-count+1; i<=index+windowSize; i++)
		{
			factor += 1f/(float)count;
			total += history[ai][i%windowSize]*factor;
		}
		
		// Divides by the sum of the weights, (count+1)/2: three samples of 3 with weights 1/3, 2/3 and 1 give 6/2 = 3.
		return total / ((count+1)/2f);
	}
}
