package com.jalbevio.wordsnack.desktop;

import com.jalbevio.wordsnack.WordSnackGame;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

/**
 * Runs the game on libGDX's headless backend. The working directory must be assets/.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        new HeadlessApplication(new WordSnackGame(), new HeadlessApplicationConfiguration());
    }
}
