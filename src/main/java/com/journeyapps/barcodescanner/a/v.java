package com.journeyapps.barcodescanner.a;

import com.journeyapps.barcodescanner.SourceData;

/**
 * Two outcome callbacks: one takes a SourceData, the other takes an exception.
 */
public interface v {
    public void a(SourceData result);

    public void a(Exception exception);
}
