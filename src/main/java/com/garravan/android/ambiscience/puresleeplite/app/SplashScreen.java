/*
 * Shows the splash layout, then on a worker thread chooses where sound files live and, on first
 * launch, prepares them, before handing over to the main app activity. The stored "MODE"
 * preference picks the path. When it is empty, checkInitial checks external storage, sets Const's
 * mode, records "SdCard" or "PrivateData" and copies resource files. Otherwise the stored value
 * alone sets the mode. The thread then waits out the splash delay, and its finally block closes
 * this activity and starts AMBISCI_APP_COMPONENT, even after an interruption or a failed copy.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;
import com.garravan.android.ambiscience.puresleeplite.R;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.garravan.android.ambiscience.puresleeplite.utils.Log;
import com.garravan.android.ambiscience.puresleeplite.utils.Pref;
import com.garravan.android.ambiscience.puresleeplite.utils.Storage;

public class SplashScreen extends Activity {

    /**
     * Read by the wait loop. Once false, the loop ends at its next check and the hand-off comes
     * early.
     */
    protected boolean mActive = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        AmbiSciApp.getApp(this);

        // A static context set before the worker thread starts, so code reading Const.CONTEXT from
        // that thread sees this activity.
        Const.CONTEXT=this;
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        Thread splashThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int waited = 0;
                    // An empty MODE means no storage choice has been recorded yet, so the
                    // first-run setup runs.
                    if(Pref.getValue("MODE", "").equals(""))
                    {

                        Log.debug("SplashScreen,Application Build Date", "21012012600PM");

                        // 200 means the copy reported 0. 101 means a mode was chosen but the copy
                        // gave another code. -1 means an exception occurred.
                        int tracNo=checkInitial();
                        if(tracNo == 200)
                        {  
                            System.out.println("!!!!!!  Error("+tracNo+"): - DATA TRANSFUR SUCCESSFULLY !!!!!!!");
                        } 
                        else if( tracNo == 101)
                        {  
                            System.out.println("!!!!!!  Error("+tracNo+"): - android.os.Environment.getExternalStorageState() !!!!!!!");
                        }
                        else if( tracNo == -1)
                        {                           
                            System.out.println("!!!!!! \tError("+tracNo+"): - Exceptio occured  !!!!!!!");
                        }
                    }//end if
                    else
                    {
                        // A stored value other than these two sets no mode at all.
                        if( Pref.getValue("MODE", "").equals("SdCard") )
                        {
                            Const.setMode(0);                          
                        }
                        if( Pref.getValue("MODE", "").equals("PrivateData"))
                        {
                            Const.setMode(1);
                        }
                    }
                    // Splash screen pause time
                    while (mActive && (waited < AmbiSciConstants.SPLASH_SCREEN_DELAY))
                    {
                        // 40 steps of 100 ms make the 4 s wait. The count only advances while
                        // mActive is true.
                        sleep(100);
                        if (mActive)
                        {
                            waited += 100;
                        }
                    }

                }
                catch (InterruptedException e)
                {
                    Log.error("SplashScreen , onCreate()",e.toString());
                    e.printStackTrace();
                    // A return inside try does not skip finally, so the next activity still starts
                    // after an interruption.
                    return;
                }
                finally
                {
                    finish();
                    startActivity(new Intent().setComponent(AmbiSciConstants.AMBISCI_APP_COMPONENT));
                }
            }
        };
        splashThread.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every touch and leaves mActive unchanged, so tapping does not end the splash
        // early.
        return true;
    }

    /**
     * Runs on the splash thread, not the UI thread. Each branch sets the mode, verifies the music
     * path and stores MODE before copying files.
     */
    public int checkInitial()
    {
        // Stays -1 only if an exception occurs before either branch sets 101.
        int intErrorNo=-1;
        try
        {
            String state = Environment.getExternalStorageState();
            System.out.println(" [ MEDIA MOUNTED ] "+state);
            Log.debug("SplashScreen , checkInitial(),MEDIA MOUNTED CHECKED ", state);
            if (Environment.MEDIA_MOUNTED.equals(state)) 
            {
                Log.debug("SplashScreen , checkInitial(),Environment.MEDIA_MOUNTED ", state);
            } 
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                Log.debug("SplashScreen , checkInitial(),Environment.MEDIA_MOUNTED_READ_ONLY ", state);
            }

            // Only MEDIA_MOUNTED counts here. A read-only card, MEDIA_MOUNTED_READ_ONLY, takes the
            // private-data branch even though it was logged above.
            Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

            if(isSDPresent)
            { 
                // Set before setup, so a non-zero copy result leaves 101; only a result of 0
                // raises it to 200.
                intErrorNo=101;

                Const.setMode(0);

                Storage.verifyMusicPath();

                Log.debug("SplashScreen , MODE ", "SDCARD");
                System.out.println("[ ***** SDCARD IS AVAILABLE  ********* ");

                // MODE is stored before the copy. Even when copyResourceFiles returns -1 or -2,
                // the next launch skips checkInitial and reuses this mode.
                Pref.setValue("MODE", "SdCard");

                int intCopyCode = Storage.copyResourceFiles(0);
                if(intCopyCode == 0)
                {	intErrorNo=200;
                System.out.println("!!!!!!!!!!  Error("+ 0 +") :- Done   !!!!!!!");
                }
                else if(intCopyCode == -1)				
                {
                    System.out.println("!!!!!!!!!!  Error("+-1+") :- Copy Assests\t!!!!!!!");
                }
                else if(intCopyCode == -2)
                {

                    System.out.println("!!!!!!!!!!  Error("+-2+") :- Copy Assests\t!!!!!!!");
                }
            }
            else
            {
                Log.debug("SplashScreen , MODE ", "PrivateData");
                System.out.println("[ ***** SDCARD IS NOT AVAILABLE  ********* ");
                intErrorNo=101;

                // Mode 1 goes with the MODE value "PrivateData" that run reads back, as mode 0
                // goes with "SdCard".
                Const.setMode(1); // SD card not mounted

                Storage.verifyMusicPath();
                Pref.setValue("MODE", "PrivateData");
                int intCopyCode = Storage.copyResourceFiles(0);
                if(intCopyCode == 0)
                {	intErrorNo=200;	
                System.out.println("!!!!!!!!!!  Error("+ 0 +") :- Done   !!!!!!!");
                }
                else if(intCopyCode == -1)							
                {
                    System.out.println("!!!!!!!!!!  Error("+-1+") :- Copy Assests\t!!!!!!!");	
                }
                else if(intCopyCode == -2)							
                {
                    System.out.println("!!!!!!!!!!  Error("+-2+") :- Copy Assests\t!!!!!!!");
                }
            }
        }catch(Exception e)
        {
            Log.error("SplashScreen ,checkInitial() ",e.toString()) ;
            // Any exception, including one from the storage or preference calls, ends with -1,
            // even after 101 was set.
            intErrorNo=-1;
            e.printStackTrace();
        }
        return intErrorNo;		
    }
}
