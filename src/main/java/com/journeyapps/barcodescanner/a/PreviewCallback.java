package com.journeyapps.barcodescanner.a;

import com.journeyapps.barcodescanner.SourceData;

/**
 * Two outcome callbacks: one takes a SourceData, the other takes an exception.
 */
public interface PreviewCallback {
    public void onPreview(SourceData result);

    public void onPreviewError(Exception exception);
}
