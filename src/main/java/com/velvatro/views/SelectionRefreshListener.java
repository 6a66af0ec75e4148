package com.velvatro.views;

import com.velvatro.permission.PermissionCallback;

class SelectionRefreshListener implements PermissionCallback {
    final MusicDialog host;

    SelectionRefreshListener(MusicDialog host) {
	this.host = host;
    }

    @Override
    public void onComplete() {
	// Resets the host's type selection once the permission request completes.
	this.host.resetTypeSelection();
    }
}
