import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class FunSchool extends MIDlet {
    
    /**
     * Static so that destroyApp stops the same canvas that startMainApp created. It stays null
     * until startMainApp runs with mainAppFlag set to 1.
     */
    private static SchoolGameCanvas gameCanvas;
int mainAppFlag; // To check the instatiation of main class
static Hashtable configHashTable;
static boolean isStartInstanceRunning = false;// to check whether the startApp() is in middle of the execution
    
    /**
     * Builds the canvas only after constructorMainApp has set mainAppFlag to 1. Otherwise the call
     * does nothing, and gameCanvas keeps whatever it held before.
     */
    public void startMainApp()
    {
        // constructor of the main application is  called from here
        if(mainAppFlag == 1) {
            gameCanvas = new SchoolGameCanvas(this);            
        }
    }

    public void pauseMainApp()
    {
        // on pauseApp(), call pause of the main application from here
    	pauseLock();

    }

    /**
     * The canvas thread is stopped before the end ad. instance is created and shown. The null
     * check covers an exit before any canvas was made.
     */
    public void destroyApp(boolean unconditional) {

        // NOTE: start of the end ad. related things  -------------------------
        
        if (gameCanvas != null)
            gameCanvas.stopThread();
        
        
        // setting the configuration info. for the end ad. instance                
        configHashTable = new Hashtable();
        // A fresh table replaces the static one. It differs from the start ad. settings only in
        // staticAdTemplate.
        configHashTable.put("staticAdOnlyOnFailure","false");
        configHashTable.put("zoneId","9460");
        configHashTable.put("viewMandatory","true");
        configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition","0");
        configHashTable.put("staticAdTemplate","staticAd_end.txt");
        configHashTable.put("showAds","true");
        
        // create the instance for the end ad.
        VservManager vm = new VservManager(this, configHashTable);
        
        // call the end ad.
        vm.showAtEnd();
        
        // NOTE: end of the end ad. related things  -------------------------

    }

    /**
     * An empty synchronized method, so a call only waits until no other thread holds this MIDlet's
     * lock.
     */
    final synchronized void pauseLock()
    {
    }

    public void communicate()
    {
        System.out.println("communication.............................");
        try {
            // A ConnectionNotFoundException is only logged, so the caller is never told the
            // request failed.
            platformRequest(gameCanvas.adUrl);
        } catch (ConnectionNotFoundException cnfe) {
            System.out.println("ConnectionNotFoundException communicate "+cnfe);
        }
        System.out.println("COMPLETE");
    }
    
    public void pauseApp() {
        if (!VservManager.startMainApp) // if it's the start ad. instance
            return; // if in the start ad. instance don't call the mainApp.pauseMainApp()
        else // if it's the main app instance
            pauseMainApp(); // call to the mainApp.pauseMainApp()         
    }

    public void constructorMainApp()
    {
        mainAppFlag = 1;
    }

    protected void startApp()  {

        if(VservManager.startMainApp) // if it's the main app instance
        {
            // call to the mainApp.startMainApp()
            startMainApp();                
        } 
        else // if it's the start ad. app instance
        {
            // The flag is static and never cleared here, so the start ad. is set up only once,
            // even if the platform calls startApp again after a pause.
            if(isStartInstanceRunning == true)// check if the start ad. is already running, so prevent from re-execution
                return;
            else
                isStartInstanceRunning = true;            

            // NOTE: start of the start ad. related things  -------------------------

            // setting the configuration info. for the start ad. instance                
            configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure","false");
            configHashTable.put("staticAdTemplate","staticAd_start.txt");
            configHashTable.put("zoneId","9460");
            configHashTable.put("viewMandatory","true");
            configHashTable.put("staticAdPosition","0");
            configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds","true");
            
            // create the instance for the start ad.
            VservManager vm = new VservManager(this, configHashTable); 
            
            // call the start ad.
            vm.showAtStart();
            
            // NOTE: end of the start ad. related things  -------------------------

        }
    }

}
