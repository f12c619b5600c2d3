/*
 * Holds the user's game options, loads them from a binary save whose layout depends on a version
 * number, writes them back in the newest layout and pushes them into the game view. readFrom takes
 * fields in the same order writeTo emits them, skipping any a version lacks, so those fields keep
 * their current values. apply builds the localized strings, forwards game options only before a
 * game starts, sets the requested screen orientation and passes the sound settings on.
 */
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
    public int difficulty;
    public boolean clockOn;
    public boolean solvableOnly;
    public boolean animations;
    public String language;
    public boolean soundOn;
    public float volume;
    public int gameNumber;
    public int orientation;
    public int pilesSide;
    public int detail;
    public int faceStyle;
    public int backStyle;
    public float landscapeZoom;
    public float portraitZoom;
    public int gamesPlayed;
    /**
     * Not saved; apply builds it from language the first time it finds it null.
     */
    public LocalizedStrings strings;
    public boolean dontAsk;
    /**
     * Neither saved nor read; apply copies it to the host only when the host allows exit
     * confirmation.
     */
    public boolean confirmExit;

    public Settings() {
        variant = 0;
        difficulty = 0;
        clockOn = true;
        solvableOnly = true;
        animations = true;
        language = "en";
        soundOn = true;
        volume = 0.5f;
        gameNumber = 1;
        orientation = 0;
        pilesSide = 1;
        detail = 1;
        faceStyle = 0;
        backStyle = 0;
        landscapeZoom = -1.0f;
        portraitZoom = -1.0f;
        gamesPlayed = 0;
        dontAsk = false;
        confirmExit = true;
    }

    /**
     * Advances through 1 to 1000000 and wraps around: 5 gives 6, and 1000000 gives 1000000 %
     * 1000000 + 1 = 1. The new value is both stored and returned.
     */
    public int nextGameNumber() {
        return gameNumber = (gameNumber % 1000000) + 1;
    }

    /**
     * Reads must match writeTo's order field for field. A field that a version lacks is not read
     * and keeps whatever value this object already holds, which for a new object is the
     * constructor default.
     */
    public void readFrom(DataInputStream source, int version) throws IOException {
        variant = source.readInt();

        // Saves older than version 11 have no difficulty. It is set to 1, not the constructor's 0.
        if (version >= 11)
            difficulty = source.readInt();
        else
            difficulty = 1;

        if (version >= 6)
            clockOn = source.readBoolean();

        if (version >= 9)
            solvableOnly = source.readBoolean();

        // animations and language are read for every version.
        animations = source.readBoolean();
        language = source.readUTF();

        if (version >= 8) {
            soundOn = source.readBoolean();
            volume = source.readFloat();
        }

        if (version >= 6)
            gameNumber = source.readInt();

        if (version >= 5) {
            orientation = source.readInt();
            pilesSide = source.readInt();
        }

        if (version >= 4)
            detail = source.readInt();

        // gamesPlayed is still read for versions 5 and 6, so the stream stays aligned, and is then
        // discarded.
        if (version >= 5) {
            faceStyle = source.readInt();
            backStyle = source.readInt();
            landscapeZoom = source.readFloat();
            portraitZoom = source.readFloat();
            gamesPlayed = source.readInt();
            if (version < 7)
                gamesPlayed = 0;
        }

        // Version 4 and older saves have detail 1 raised to 2 and faceStyle set to 2.
        if (version < 5) {
            if (detail == 1)
                detail = 2;
            faceStyle = 2;
        }

        if (version >= 10)
            dontAsk = source.readBoolean();
    }

    public void apply(PyramidGameView pyramidGame) {
        PuzzleGame game = pyramidGame.gameState;

        // strings is built only once, so changing language later does not rebuild it unless
        // strings is set back to null.
        if (strings == null)
            strings = LocalizedStrings.forLanguage(language);

        // Game options reach the game only in phase 0; they are not applied to a game in any other
        // phase.
        if (game.getPhase() == 0)
            game.applySettings(variant, clockOn, solvableOnly, difficulty);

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

        // The second argument is true when sound is off.
        StatsTracker.applySoundSettings(volume, !soundOn);
    }

    /**
     * Writes every saved field in the newest layout and no version number, so the reader must be
     * given version 11 or higher to stay aligned. confirmExit and strings are not written.
     */
    public void writeTo(DataOutputStream dest) throws IOException {
        dest.writeInt(variant);
        dest.writeInt(difficulty);
        dest.writeBoolean(clockOn);
        dest.writeBoolean(solvableOnly);
        dest.writeBoolean(animations);
        dest.writeUTF(language);
        dest.writeBoolean(soundOn);
        dest.writeFloat(volume);
        dest.writeInt(gameNumber);
        dest.writeInt(orientation);
        dest.writeInt(pilesSide);
        dest.writeInt(detail);
        dest.writeInt(faceStyle);
        dest.writeInt(backStyle);
        dest.writeFloat(landscapeZoom);
        dest.writeFloat(portraitZoom);
        dest.writeInt(gamesPlayed);
        dest.writeBoolean(dontAsk);
    }
}
