package com.chocoarts;

import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet of the games; the canvas keeps it to ask the platform for URLs and to end the app.
 */
public abstract class ChocoMIDlet extends MIDlet {
}
