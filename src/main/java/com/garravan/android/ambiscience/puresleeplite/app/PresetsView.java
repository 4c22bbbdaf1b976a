/*
 * Screen for building a sound mix from a music track, a sound effect and two ambient sounds, each
 * with its own volume. The mix can be played or stopped through the service, given a name, or
 * loaded from and deleted among stored presets. Every edit goes into one working MyPreset: the
 * list dialogs set its resource names, the seek bars set its volumes, and updateView copies it
 * back onto the widgets after a load, a delete or a resume. The service and storage objects come
 * from the application in onCreate. The working preset is handed to storage as the selected preset
 * when a name is saved and again in onDestroy, and storage's selection is offered back to it in
 * onResume. Dialogs keyed by id are built once in onCreateDialog, while the load, option and error
 * dialogs are built and shown directly each time.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;
import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.R;
import com.garravan.android.ambiscience.puresleeplite.utils.Storage;

public class PresetsView extends BaseActivity {

    // View id of the preset name input in the save dialog
    private static final int INPUT_TEXT_VIEW_ID = 1;

    // Dialog options
    private static final int DIALOG_SHOW_LIST_OF_TRACKS = 0;
    /**
     * Ids passed to showDialog. The platform builds the matching dialog through onCreateDialog the
     * first time an id is shown and reuses it afterwards, so anything that changes between shows
     * must be refreshed in onPrepareDialog.
     */
    private static final int DIALOG_SHOW_LIST_OF_EFFECTS = 1;
    private static final int DIALOG_SHOW_LIST_OF_SOUND1 = 2;
    private static final int DIALOG_SHOW_LIST_OF_SOUND2 = 3;
    private static final int DIALOG_SHOW_SAVE_PRESET_ERROR = 4;
    private static final int DIALOG_SHOW_SAVE_PRESET_DIALOG = 5;
    private static final int DIALOG_DELETE_PRESET_IS_IN_ALARM_ERROR = 6;
    
    /**
     * Compared against the index of the tapped row in the R.array.preset_options list, so their
     * values must follow the order of that array.
     */
    private static final int LOAD_PRESET_OPTION_LOAD = 0;
    private static final int LOAD_PRESET_OPTION_DELETE = 1; 
    
    /**
     * All four bars share mSeekBarListener, which tells them apart by view id.
     */
    private SeekBar mTrackVolumeSeekBar;
    private SeekBar mEffectVolumeSeekBar;
    private SeekBar mSound1VolumeSeekBar;
    private SeekBar mSound2VolumeSeekBar;
    /**
     * These labels show display names, while the preset itself keeps resource names.
     */
    private TextView mSelectedTrackView;
    private TextView mSelectedEffectView;
    private TextView mSelectedSound1View;
    private TextView mSelectedSound2View;
    /**
     * Shows the preset_loaded text for a named preset, or is cleared when the name is empty.
     */
    private TextView mSelectedPresetView;
    private AmbiSciApp mAmbiSciApp;
    private AmbiSciStorage mAmbiSciStorage;
    /**
     * Read once in onCreate and may be null. Every call on it is guarded; without it, volume
     * changes are not recorded in the preset and the play button shows an error.
     */
    private IAmbiSciService mService;
    /**
     * The working preset edited by this screen. It is created in initialize, replaced by a copy on
     * load, and handed to storage as the selected preset on save and in onDestroy.
     */
    private MyPreset mCurrentPreset;
    /**
     * Created inside initialize, so onCreate may register it only after initialize has run; it is
     * unregistered in onDestroy.
     */
    private IShutdownListener mShutdownListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.presets_view);
        mAmbiSciApp = AmbiSciApp.getApp(this);
        mService = mAmbiSciApp.getService();
        mAmbiSciStorage = mAmbiSciApp.getStorage();
        
        // initialize both finds the widgets and creates mShutdownListener, so it has to run before
        // registerListener, or a null listener would be registered.
        initialize();
        mAmbiSciApp.registerListener(mShutdownListener);
    }

    @Override
    public void onPause() {
        super.onPause();
     }

    @Override
    public void onResume() {
        super.onResume();
        // Hands storage's selected preset to update and redraws the widgets only when update
        // returns true. This is how a selection stored by onDestroy or by the save dialog reaches
        // the working preset of a new instance of this screen.
        if (mCurrentPreset.update(mAmbiSciStorage.getSelectedPreset())){
            updateView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stored even when the preset was never named, so a later onResume can offer it back.
        mAmbiSciStorage.setSelectedPreset(mCurrentPreset);
        mAmbiSciApp.unRegisterListener(mShutdownListener);
    }

    private void initialize() {
        // A fresh preset. Only the track and effect volumes are set to the default below; the two
        // ambient volumes keep whatever MyPreset starts with.
        mCurrentPreset = new MyPreset();
        
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // initialize volume seekbars of track sound effect and ambient sound 1 and 2
        // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        mTrackVolumeSeekBar = (SeekBar) findViewById(R.id.track_volume_seekbar);
        ImageView trackScaleImage = (ImageView) findViewById(R.id.track_volume_scaleimage);
        mAmbiSciApp.fixSeekBarView(mTrackVolumeSeekBar,trackScaleImage);
        mCurrentPreset.setTrackVolume(AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE);
        // The listener is attached after the preset volume is set. From then on, each progress
        // change goes to the service first and only then into the preset.
        mTrackVolumeSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
            
        mEffectVolumeSeekBar = (SeekBar) findViewById(R.id.effect_volume_seekbar);
        ImageView effectScaleImage = (ImageView) findViewById(R.id.effect_volume_scaleimage);
        mAmbiSciApp.fixSeekBarView(mEffectVolumeSeekBar,effectScaleImage);
        mCurrentPreset.setEffectVolume(AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE);
        mEffectVolumeSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        
        mSound1VolumeSeekBar = (SeekBar) findViewById(R.id.sound1_volume_seekbar);
        ImageView sound1ScaleImage = (ImageView) findViewById(R.id.sound1_volume_scaleimage);
        mAmbiSciApp.fixSeekBarView(mSound1VolumeSeekBar,sound1ScaleImage);
        mSound1VolumeSeekBar.setOnSeekBarChangeListener(mSeekBarListener);        
        
        mSound2VolumeSeekBar = (SeekBar) findViewById(R.id.sound2_volume_seekbar);
        ImageView sound2ScaleImage = (ImageView) findViewById(R.id.sound2_volume_scaleimage);
        mAmbiSciApp.fixSeekBarView(mSound2VolumeSeekBar,sound2ScaleImage);
        mSound2VolumeSeekBar.setOnSeekBarChangeListener(mSeekBarListener);                
        
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // initialize Preset Track, Sound Effect, and Ambient Sound selection views 
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        mSelectedTrackView = (TextView) findViewById(R.id.preset_selected_track);
        // Each select button opens its list dialog and each reset button clears its name. All of
        // them go through mButtonClickListener, which switches on the view id.
        Button selectTrackButton = (Button) findViewById(R.id.preset_select_track_button);
        selectTrackButton.setOnClickListener(mButtonClickListener);
        Button resetTrackButton = (Button) findViewById(R.id.preset_reset_track_button);
        resetTrackButton.setOnClickListener(mButtonClickListener);
        
        mSelectedEffectView = (TextView) findViewById(R.id.preset_selected_effect);
        Button selectEffectButton = (Button) findViewById(R.id.preset_select_effect_button);
        selectEffectButton.setOnClickListener(mButtonClickListener);
        Button resetEffectButton = (Button) findViewById(R.id.preset_reset_effect_button);
        resetEffectButton.setOnClickListener(mButtonClickListener);
        
        mSelectedSound1View = (TextView) findViewById(R.id.preset_selected_sound1);
        Button selectSound1Button = (Button) findViewById(R.id.preset_select_sound1_button);
        selectSound1Button.setOnClickListener(mButtonClickListener);
        Button resetSound1Button = (Button) findViewById(R.id.preset_reset_sound1_button);
        resetSound1Button.setOnClickListener(mButtonClickListener);
        
        mSelectedSound2View = (TextView) findViewById(R.id.preset_selected_sound2);
        Button selectSound2Button = (Button) findViewById(R.id.preset_select_sound2_button);
        selectSound2Button.setOnClickListener(mButtonClickListener);
        Button resetSound2Button = (Button) findViewById(R.id.preset_reset_sound2_button);
        resetSound2Button.setOnClickListener(mButtonClickListener);

        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // save preset button
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
         Button savePresetButton = (Button) findViewById(R.id.save_preset_button);
        // The save, play, stop, load and home buttons share the same listener.
        savePresetButton.setOnClickListener(mButtonClickListener);
        
        Button playButton = (Button) findViewById(R.id.play_button);
        playButton.setOnClickListener(mButtonClickListener);
        
        Button stopButton = (Button) findViewById(R.id.stop_button);
        stopButton.setOnClickListener(mButtonClickListener);
        
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // load preset button and preset title
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        Button loadPresetButton = (Button) findViewById(R.id.load_preset_button);
        loadPresetButton.setOnClickListener(mButtonClickListener);
        mSelectedPresetView = (TextView) findViewById(R.id.selected_preset);
        
        Button homeButton = (Button) findViewById(R.id.home_button);
        homeButton.setOnClickListener(mButtonClickListener);
        
        mShutdownListener = new IShutdownListener.Stub() {
            // Clears mIsPredictedTransition before closing the screen; the home button does the
            // opposite and sets it before leaving.
            public void shutdown() throws RemoteException {
                mIsPredictedTransition = false;
                finish();
            }           
        };
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        // An id without a case leaves the result null.
        Dialog result = null;
        switch (id) {
            case DIALOG_SHOW_SAVE_PRESET_ERROR:
                result = showSavePresetErrorDialog();
                break;
            case DIALOG_SHOW_LIST_OF_TRACKS:
                result = showTrackNamesDialog();
                break;
            case DIALOG_SHOW_LIST_OF_EFFECTS:
                result = showEffectNamesDialog();
                break;
            case DIALOG_SHOW_LIST_OF_SOUND1:
                result = showSound1NamesDialog();
                break;
            case DIALOG_SHOW_LIST_OF_SOUND2:
                result = showSound2NamesDialog();
                break;
            case DIALOG_SHOW_SAVE_PRESET_DIALOG:
                // The name passed here only fills the box the first time the dialog is built.
                // Later shows get the current name from onPrepareDialog.
                result = showSavePresetDialog(mCurrentPreset.getPresetName());
                break;
            case DIALOG_DELETE_PRESET_IS_IN_ALARM_ERROR:
                result = showDeleteAlarmPresetErrorDialog();
                break;
        }
        return result;
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id)
        {
            case DIALOG_SHOW_SAVE_PRESET_DIALOG:
                // Finds the EditText by the id that showSavePresetDialog gave it. This runs on
                // every show, so the box always starts with the current preset name.
                EditText input = (EditText) dialog.findViewById(INPUT_TEXT_VIEW_ID);
                if (input != null)
                {
                    String name = mCurrentPreset.getPresetName();
                    input.setText(name);
                    // A null name skips the call that puts the cursor at the end, since there is
                    // no length to use.
                    if (name != null)
                    {
                        input.setSelection(name.length());
                    }                    
                }
                break;
        }
    }     

    
    // Dialog Hookups
    private Dialog showTrackNamesDialog() {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(R.string.pick_track);
         // The tapped row position is passed to mAmbiSciApp to look up both the resource name and
         // the display name.
         builder.setItems(R.array.track_display_names , new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int item) {
                 // Only a resource whose file passes Storage.verifyFile is stored in the preset.
                 // Otherwise the preset and label stay as they were and an error dialog is shown;
                 // for display name A and resource name B the body reads To play "A",You need to
                 // download "B".
                 if(Storage.verifyFile(mAmbiSciApp.getTrackResourceName(item))){
                  mCurrentPreset.setTrackName(mAmbiSciApp.getTrackResourceName(item));
                  mSelectedTrackView.setText(mAmbiSciApp.getTrackDisplayName(item));
                 }
                 else{
                                  System.out.println("[TRACK DIALOG FILE NOT FOUND ] " +  mAmbiSciApp.getTrackDisplayName(item));
                                  String strBody = "To play "+"\"" + 
                                                        mAmbiSciApp.getTrackDisplayName(item)+ "\""+ ","
                                                       +"You need to download "+"\"" + 
                                                         mAmbiSciApp.getTrackResourceName(item)+"\"";
                                  // showErrorDialog returns a new dialog each time, so it is shown
                                  // here directly rather than through showDialog.
                                  showErrorDialog("Missing Information", strBody).show();
                 }
             }
         });
         builder.setNegativeButton(R.string.cancel, null);
         AlertDialog alert = builder.create();
         return alert;
    }
    
    private Dialog showEffectNamesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pick_effect);
        builder.setItems(R.array.effects_display_names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The same check as for tracks: the effect name is stored only when its file
                // passes verifyFile, and otherwise the error dialog names both the display and the
                // resource name.
                if(Storage.verifyFile(mAmbiSciApp.getEffectResourceName(item))){
                mCurrentPreset.setEffectName(mAmbiSciApp.getEffectResourceName(item));
                mSelectedEffectView.setText(mAmbiSciApp.getEffectDisplayName(item));
                }
                else{
                               System.out.println("[TRACK DIALOG FILE NOT FOUND ] " +  mAmbiSciApp.getEffectDisplayName(item));
                               String strBody = "To play "+"\"" + 
                                                     mAmbiSciApp.getEffectDisplayName(item)+ "\""+ ","
                                                    +"You need to download "+"\"" + 
                                                      mAmbiSciApp.getEffectResourceName(item)+"\"";
                               showErrorDialog("Missing Information", strBody).show();
              }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
         AlertDialog alert = builder.create();
         return alert;
    }
    
    private Dialog showSound1NamesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pick_sound1);
        builder.setItems(R.array.sound1_display_names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {            
                // The same check for the first ambient sound. A missing file leaves the previous
                // choice in place.
                if(Storage.verifyFile(mAmbiSciApp.getSound1ResourceName(item))){
               
                mCurrentPreset.setSound1Name(mAmbiSciApp.getSound1ResourceName(item));
                mSelectedSound1View.setText(mAmbiSciApp.getSound1DisplayName(item));          
                }
                else{
                               System.out.println("[SOUNDE 1 DIALOG FILE NOT FOUND ] " +  mAmbiSciApp.getSound1DisplayName(item));
                               String strBody = "To play "+"\""+  
                                                    mAmbiSciApp.getSound1DisplayName(item)+"\""+","+
                                                     "You need to download "+"\""+ 
                                                      mAmbiSciApp.getSound1ResourceName(item)+ "\"";
                               showErrorDialog("Missing Information", strBody).show();
             }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
         AlertDialog alert = builder.create();
         return alert;
    }
    
    private Dialog showSound2NamesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pick_sound2);
        builder.setItems(R.array.sound2_display_names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The same check for the second ambient sound. Here the error body ends with an
                // extra space after the closing quote.
                if(Storage.verifyFile(mAmbiSciApp.getSound2ResourceName(item))){                
                mCurrentPreset.setSound2Name(mAmbiSciApp.getSound2ResourceName(item));
                mSelectedSound2View.setText(mAmbiSciApp.getSound2DisplayName(item));
                }
                else{
                             System.out.println("[SOUNDE 1 DIALOG FILE NOT FOUND ] " +  mAmbiSciApp.getSound2DisplayName(item));
                             String strBody = "To play "+"\""+
                                                  mAmbiSciApp.getSound2DisplayName(item)+"\""+","+
                                                   "You need to download "+"\""+ 
                                                     mAmbiSciApp.getSound2ResourceName(item)+"\""+" ";
                             showErrorDialog("Missing Information", strBody).show();
             }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
         AlertDialog alert = builder.create();
         return alert;
    }
   
    private Dialog showSavePresetErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_preset_error_title);
        builder.setMessage(R.string.save_preset_error_message);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();
        return alert;
    }
    
    private void updateView(){
        // setProgress calls mSeekBarListener whenever the value changes, so loading or resetting a
        // preset also sends its volumes to the service.
        mTrackVolumeSeekBar.setProgress(mCurrentPreset.getTrackVolume());
        mEffectVolumeSeekBar.setProgress(mCurrentPreset.getEffectVolume());
        mSound1VolumeSeekBar.setProgress(mCurrentPreset.getSound1Volume());
        mSound2VolumeSeekBar.setProgress(mCurrentPreset.getSound2Volume());
        
        int pos = mAmbiSciApp.getTrackResourcePosition(mCurrentPreset.getTrackName());
        // INVALID_POSITION means no resource has that name, for example after a reset; the label is
        // then cleared.
        if (pos != AmbiSciApp.INVALID_POSITION){
            mSelectedTrackView.setText(mAmbiSciApp.getTrackDisplayName(pos));
        } else {
            mSelectedTrackView.setText(null);
        }
        pos = mAmbiSciApp.getEffectResourcePosition(mCurrentPreset.getEffectName());
        if (pos != AmbiSciApp.INVALID_POSITION){
            mSelectedEffectView.setText(mAmbiSciApp.getEffectDisplayName(pos));
        } else {
            mSelectedEffectView.setText(null);
        }
        pos = mAmbiSciApp.getSound1ResourcePosition(mCurrentPreset.getSound1Name());
        if (pos != AmbiSciApp.INVALID_POSITION){
            mSelectedSound1View.setText(mAmbiSciApp.getSound1DisplayName(pos));
        } else {
            mSelectedSound1View.setText(null);
        }
        pos = mAmbiSciApp.getSound2ResourcePosition(mCurrentPreset.getSound2Name());
        if (pos != AmbiSciApp.INVALID_POSITION){
            mSelectedSound2View.setText(mAmbiSciApp.getSound2DisplayName(pos));
        } else {
            mSelectedSound2View.setText(null);
        }        
        // A non-empty name is wrapped in the preset_loaded text. An empty or null name is set as
        // it is, which clears the label.
        String loadedPreset = mCurrentPreset.getPresetName();
        if (!TextUtils.isEmpty(loadedPreset))
        {
            loadedPreset = getResources().getString(R.string.preset_loaded, loadedPreset);
        }
        mSelectedPresetView.setText(loadedPreset);
    }
    
    // Button Hookups
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Each case is chosen by the clicked view's id. An id without a case does nothing.
            switch (v.getId()) {
                case R.id.home_button:
                    // Set before leaving. Any running preset is stopped first, with a failed stop
                    // only logged, then HomeView starts and this screen finishes.
                    mIsPredictedTransition = true;
                    if (mService != null) {
                        try {
                            mService.stopPreset();
                        } catch (RemoteException e) {
                            Log.e("AmbiSci", Log.getStackTraceString(e));
                        }
                    }      
                    startActivity(new Intent(PresetsView.this, HomeView.class));
                    finish();        
                    break;
                case R.id.stop_button:
                    if (mService != null) {
                        try {
                            // Stops playback but leaves the working preset and widgets untouched.
                            mService.stopPreset();
                        } catch (RemoteException e) {
                            Log.e("AmbiSci", Log.getStackTraceString(e));
                        }
                    }
                    break;
                case R.id.play_button:

                    // mCurrentPreset is set in initialize, so in practice the error dialog appears
                    // when there is no service. A RemoteException is only logged and shows no
                    // dialog.
                    if (mService != null && mCurrentPreset != null) {
                        try {
                            mService.playPreset(mCurrentPreset);
                        } catch (RemoteException e) {
                            Log.e("AmbiSci", Log.getStackTraceString(e));
                        }
                    } else {
                        showErrorDialog(getResources().getString(R.string.Play_Preset_errTitle), getResources().getString(R.string.play_Preset_msgBody)).show();
                    }
                    break;
                case R.id.preset_select_track_button:
                    showDialog(DIALOG_SHOW_LIST_OF_TRACKS);
                    break;
                case R.id.preset_reset_track_button:
                    // Clearing the name to empty makes later calls to updateView clear the label
                    // as well; the volume is kept.
                    mCurrentPreset.setTrackName("");
                    mSelectedTrackView.setText("");
                    break;
                case R.id.preset_select_sound1_button:
                    showDialog(DIALOG_SHOW_LIST_OF_SOUND1);
                    break;
                case R.id.preset_reset_sound1_button:
                    mCurrentPreset.setSound1Name("");
                    mSelectedSound1View.setText("");
                    break;
                case R.id.preset_select_effect_button:
                    showDialog(DIALOG_SHOW_LIST_OF_EFFECTS);
                    break;
                case R.id.preset_reset_effect_button:
                    mCurrentPreset.setEffectName("");
                    mSelectedEffectView.setText("");
                    break;
                case R.id.preset_select_sound2_button:
                    showDialog(DIALOG_SHOW_LIST_OF_SOUND2);
                    break;
                case R.id.preset_reset_sound2_button:
                    mCurrentPreset.setSound2Name("");
                    mSelectedSound2View.setText("");
                    break;
                case R.id.save_preset_button:
                    // isSavable decides between asking for a name and showing the save error. The
                    // working preset is not changed either way.
                    if (mCurrentPreset.isSavable())
                    {
                        showDialog(DIALOG_SHOW_SAVE_PRESET_DIALOG);
                    }
                    else
                    {
                        showDialog(DIALOG_SHOW_SAVE_PRESET_ERROR);
                    }
                    break;
                case R.id.load_preset_button:
                    // Stored names are read again on every tap. The array is copied into a final
                    // local so the row listener can map the tapped index back to a name.
                    String presetNames[] = mAmbiSciStorage.getStoredPresetNames();
                    if (presetNames.length > 0)
                    {
                        final String [] fPresetNames = presetNames;
                        AlertDialog.Builder builder = new AlertDialog.Builder(PresetsView.this);
                        builder.setTitle(R.string.pick_track);
                        builder.setItems(fPresetNames , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                displayPresetOptionsDialog(fPresetNames[item]);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        AlertDialog alert = builder.create();
                        // Built and shown directly rather than through showDialog, so the list
                        // never comes from an earlier build.
                        alert.show();
                    }
                    else
                    {
                        // With no stored presets, only a short toast is shown.
                        Toast.makeText(PresetsView.this, R.string.error_no_stored_presets, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // fromUser is ignored, so changes made by updateView reach the service too. The preset is
        // updated only after the service call returns; with no service or a RemoteException, the
        // bar moves but the preset keeps its old volume.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.track_volume_seekbar:
                    if (mService != null) {
                        try {
                            mService.setTrackVolume(progress);
                            mCurrentPreset.setTrackVolume(progress);
                        } catch (RemoteException e) {
                            Log.e("AmbiSci", Log.getStackTraceString(e));
                        }
                    }
                    break;

                case R.id.effect_volume_seekbar:
                    if (mService != null) {
                        try {
                            mService.setEffectVolume(progress);
                            mCurrentPreset.setEffectVolume(progress);
                        } catch (RemoteException e) {
                            Log.e("AmbiSci", Log.getStackTraceString(e));
                        }
                    }
                    break;
                case R.id.sound1_volume_seekbar:
                    if (mService != null) {
                        try {
                            mService.setSound1Volume(progress);
                            mCurrentPreset.setSound1Volume(progress);
                        } catch (RemoteException e) {
                            Log.e("AmbiSci", Log.getStackTraceString(e));
                        }
                    }
                    break;                    
                case R.id.sound2_volume_seekbar:
                    if (mService != null) {
                        try {
                            mService.setSound2Volume(progress);
                            mCurrentPreset.setSound2Volume(progress);
                        } catch (RemoteException e) {
                            Log.e("AmbiSci", Log.getStackTraceString(e));
                        }
                    }
                    break;                    
            }
        }

        // Touch start and stop need no handling, because every progress step is already sent as it
        // happens.
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    
    private Dialog showSavePresetDialog(String presetName){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Given INPUT_TEXT_VIEW_ID so that onPrepareDialog can find this box on later shows.
        final EditText input = new EditText(this);
        input.setId(INPUT_TEXT_VIEW_ID);
        input.setHint(R.string.save_preset_hint);
        input.setText(presetName);
        if (presetName != null)
        {
            input.setSelection(presetName.length());
        }
        builder.setView(input);
        builder.setTitle(R.string.save_preset_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The name is trimmed first, so a name of only spaces counts as empty, and "  Rain
                // " is stored as "Rain".
                String name = input.getText().toString().trim();
                if (TextUtils.isEmpty(name))
                {
                    // A blank name closes this dialog and shows a newly built one with an empty
                    // box. That new dialog is not managed through showDialog, so onPrepareDialog
                    // does not fill it.
                    dialog.cancel();
                    showSavePresetDialog(null).show();
                }
                else
                {
                    // The name is put into the working preset before the preset is handed to
                    // storage, so the stored selection carries it. The label is then updated to
                    // match.
                    mCurrentPreset.setPresetName(name);
                    mAmbiSciStorage.setSelectedPreset(mCurrentPreset);
                    name = getResources().getString(R.string.preset_loaded, name);
                    mSelectedPresetView.setText(name);
                    Toast.makeText(PresetsView.this, R.string.preset_stored_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        return alert;
    }   
        
    /**
     * Shown through showDialog by deletePreset when the chosen name matches the alarm preset name.
     */
    private Dialog showDeleteAlarmPresetErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_preset_in_alarm_error_title);
        builder.setMessage(R.string.delete_preset_in_alarm_error_message);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();
        return alert;
    }
    
    /**
     * Shown for the name tapped in the load list. The name is kept as a final parameter so the
     * option listener can pass it on.
     */
    private void displayPresetOptionsDialog(final String presetName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(presetName);
        builder.setItems(R.array.preset_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                loadPresetOptionsClicked(item, presetName);
            }
         });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }
        
    private void loadPresetOptionsClicked(int item, String presetName){
        // An index other than the two constants does nothing.
        switch (item)
        {
            case LOAD_PRESET_OPTION_LOAD:
                loadPreset(presetName);
                break;
                
            case LOAD_PRESET_OPTION_DELETE:
                deletePreset(presetName);
                break;
        }
    }
    
    private void deletePreset(String presetName)
    {
        // An empty name is ignored with no message.
        if (!TextUtils.isEmpty(presetName))
        {
            // A preset that matches the alarm preset name is never deleted; the error dialog is
            // shown instead.
            if (presetName.equals(mAmbiSciStorage.getAlarmPresetName()))
            {
                showDialog(DIALOG_DELETE_PRESET_IS_IN_ALARM_ERROR);
            }
            else
            {
                mAmbiSciStorage.deletePreset(presetName);
                // If the deleted preset is the one being edited, the working preset is reset and
                // the widgets are redrawn. Otherwise the current edits stay.
                if (presetName.equals(mCurrentPreset.getPresetName()))
                {
                    mCurrentPreset.reset();
                    updateView();
                }
                // The deleted name is put into the success text, which is shown as a short toast.
                String deleteText = getResources().getString(R.string.preset_delete_success, presetName);
                
                Toast.makeText(this, deleteText, Toast.LENGTH_SHORT).show();
            }
        }
    }    
       
    private void loadPreset(String presetName){
        // A copy of the stored preset, so later edits leave the stored one as it was.
        mCurrentPreset = new MyPreset(mAmbiSciStorage.getPreset(presetName));
        // The redraw also moves the seek bars, which sends the loaded volumes to the service
        // through mSeekBarListener.
        updateView();
    }

    /**
     * Builds a plain dialog with an OK button that only closes it, but does not show it; callers
     * call show themselves.
     */
    private Dialog showErrorDialog(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(R.string.ok,null);                        
        AlertDialog alert = builder.create();
       return alert;
 }        

}
