package com.soldezo.alarmclock.free;

import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.AlarmApplication;
import com.soldezo.alarmclock.lib.eula.PolicyState;

/**
 * The free flavour's application: builds the policy state read by the start-up dialogs.
 */
public class AlarmApplicationFree extends AlarmApplication
{
	@Override
	public PolicyState loadSettings(SharedPreferences shPref)
	{
		return new PolicyState(shPref);
	}

	@Override
	public void onDataReset()
	{
		// The ads are a stand-in that keeps no data, so there is nothing to reset.
	}
}
