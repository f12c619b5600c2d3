package app.pyramid;

import android.content.pm.ActivityInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import localization.LocalizedStrings;
import resources.StatsTracker;

/**
 * Persisted user settings for the Pyramid game.
 * Read and written with DataInputStream/DataOutputStream.
 */
public class Settings {
    public int variant;
    public int drawCount;
    public boolean hintsOn;
    public boolean timerOn;
    public boolean musicOn;
    public String language;
    public boolean animate;
    public float animationSpeed;
    public int gameNumber;
    public int orientation;
    public int lockMode;
    public int level;
    public int wins;
    public int losses;
    public float landscapeZoom;
    public float portraitZoom;
    public int undoCount;
    public LocalizedStrings strings;
    public boolean leftHanded;
    public boolean confirmExit;

    public Settings() {
        variant = 0;
        drawCount = 0;
        hintsOn = true;
        timerOn = true;
        musicOn = true;
        language = "en";
        animate = true;
        animationSpeed = 0.5f;
        gameNumber = 1;
        orientation = 0;
        lockMode = 1;
        level = 1;
        wins = 0;
        losses = 0;
        landscapeZoom = -1.0f;
        portraitZoom = -1.0f;
        undoCount = 0;
        leftHanded = false;
        confirmExit = true;
    }

    /**
     * Cycles through 1..1000000: 999999 becomes 1000000, and 1000000 becomes 0 + 1 = 1. The new
     * value is stored and returned.
     */
    public int nextGameNumber() {
        return gameNumber = (gameNumber % 1000000) + 1;
    }

    /**
     * Reads fields in the same order writeTo writes them. Fields that a version lacks are not read
     * and keep their current values, which on a fresh object are the constructor defaults.
     */
    public void readFrom(DataInputStream source, int version) throws IOException {
        variant = source.readInt();

        // Saves older than version 11 have no draw count. It is set to 1, not the constructor's 0.
        if (version >= 11)
            drawCount = source.readInt();
        else
            drawCount = 1;

        if (version >= 6)
            hintsOn = source.readBoolean();

        if (version >= 9)
            timerOn = source.readBoolean();

        musicOn = source.readBoolean();
        language = source.readUTF();

        if (version >= 8) {
            animate = source.readBoolean();
            animationSpeed = source.readFloat();
        }

        if (version >= 6)
            gameNumber = source.readInt();

        if (version >= 5) {
            orientation = source.readInt();
            lockMode = source.readInt();
        }

        if (version >= 4)
            level = source.readInt();

        // undoCount is still read for versions 5 and 6, so the stream stays aligned, and is then
        // discarded.
        if (version >= 5) {
            wins = source.readInt();
            losses = source.readInt();
            landscapeZoom = source.readFloat();
            portraitZoom = source.readFloat();
            undoCount = source.readInt();
            if (version < 7)
                undoCount = 0;
        }

        // Version 4 and older saves have level 1 raised to 2 and wins set to 2.
        if (version < 5) {
            if (level == 1)
                level = 2;
            wins = 2;
        }

        if (version >= 10)
            leftHanded = source.readBoolean();
    }

    public void apply(PyramidGameView pyramidGame) {
        PuzzleGame game = pyramidGame.gameState;

        // Strings are loaded only once; a later language change has no effect here unless strings
        // is reset to null.
        if (strings == null)
            strings = LocalizedStrings.forLanguage(language);

        // Game options are pushed only while the game is in phase 0, so a game in progress keeps
        // its rules.
        if (game.getPhase() == 0)
            game.applySettings(variant, hintsOn, timerOn, drawCount);

        // Orientation values other than 0, 1 and 2 leave the requested orientation unchanged.
        switch (orientation) {
            case 0:
                pyramidGame.host.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 1:
                pyramidGame.host.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                pyramidGame.host.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }

        if (pyramidGame.host.confirmExitEnabled)
            pyramidGame.host.confirmExit = confirmExit;

        StatsTracker.applySpeedSettings(animationSpeed, !animate);
    }

    /**
     * Always writes the newest layout, which readFrom accepts as version 11 or later. confirmExit
     * and strings are not written.
     */
    public void writeTo(DataOutputStream dest) throws IOException {
        dest.writeInt(variant);
        dest.writeInt(drawCount);
        dest.writeBoolean(hintsOn);
        dest.writeBoolean(timerOn);
        dest.writeBoolean(musicOn);
        dest.writeUTF(language);
        dest.writeBoolean(animate);
        dest.writeFloat(animationSpeed);
        dest.writeInt(gameNumber);
        dest.writeInt(orientation);
        dest.writeInt(lockMode);
        dest.writeInt(level);
        dest.writeInt(wins);
        dest.writeInt(losses);
        dest.writeFloat(landscapeZoom);
        dest.writeFloat(portraitZoom);
        dest.writeInt(undoCount);
        dest.writeBoolean(leftHanded);
    }
}
