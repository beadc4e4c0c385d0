/*
 * Launches the engine activity with a new SDKDelegate as its platform.
 */
package com.dravirel.xjhx;

import Common.EngineActivity;

public class UnityPlayerActivity extends EngineActivity {
    public UnityPlayerActivity() {
        super(new SDKDelegate());
    }
}
