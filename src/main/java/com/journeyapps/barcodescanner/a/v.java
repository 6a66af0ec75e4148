package com.journeyapps.barcodescanner.a;

import com.journeyapps.barcodescanner.aj;

/**
 * Two outcome callbacks: one takes an aj, the other takes an exception.
 */
public interface v {
    public void a(aj result);

    public void a(Exception exception);
}
