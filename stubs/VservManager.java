/*
 * Stand-in for the Vserv ad SDK's VservManager (an ad service, not rebuilt
 * here). It shows no ad: at the start it hands on to the main application,
 * at the end it ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    static boolean startMainApp = false;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((FunSchool) midlet).constructorMainApp();
        ((FunSchool) midlet).startApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
