package com.tortaren.chat;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Points the app at the server stand-in before Robolectric creates MainApplication for a test. */
public class ServerPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AppRun.server();
    }
}
