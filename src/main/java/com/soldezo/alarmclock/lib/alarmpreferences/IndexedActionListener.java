/*
 * Binds a fixed index to the fragment's testMethod() and calls it each time the test-now callback
 * fires.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

class IndexedActionListener implements TestNowListener {
    final AlarmPreferencesFragment fragment;
    private final int index;

    IndexedActionListener(AlarmPreferencesFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onTestNow() {
        fragment.testMethod(index);
    }
}
