/*
 * Provides the base for CMS-driven screens: it looks up an optional ad container and progress
 * overlay, puts the banner from CMSMain into that container, routes back presses through an
 * interstitial and picks layouts by a configured index. It also runs a runtime-permission flow
 * whose state lives in fields. checkPermision stores the permission, request code, messages and
 * listener, and onRequestPermissionsResult, the denial dialogs and onActivityResult read them
 * back, so only one request is tracked at a time. Subclasses hook in through init, onFirstInit,
 * onRequestedPermission, onDeniedPermission and bannerSizeChanged.
 */
package com.mitatra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.mitatra.dialogs.ConnectionProblemDialog;
import com.mitatra.helpers.LoadingManagerNEW;
import com.mitatra.utils.Constants;

public class MasterActivity extends CMSActivity {


    /**
     * True from onCreate until the first window focus change, so onFirstInit runs once per
     * instance.
     */
    boolean firstInit;
    public RelativeLayout adView,progressBar;
    /**
     * Action ID shown as an interstitial on back press; an empty string makes back finish at once.
     */
    protected String backButtonId;
    /**
     * True between onResume and onStop.
     */
    public boolean isInActivity;
    /**
     * Set by the five-argument checkPermision and cleared when that flow ends in a grant, a denial
     * or the settings button; the three-argument overload never touches it.
     */
    protected boolean requestInProgress = false;

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init() so an overriding init can still replace the default.
        this.backButtonId = getString(R.string.cms_interstitial);
        firstInit = true;
        // Only views already in the content view are found here; otherwise adView and progressBar
        // stay null, and the uses below check for that.
        init();
    }


    protected void init(){

        adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
        if(progressBar!=null){
            // Swallows clicks so they don't reach the views below the progress overlay
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag, not hasFocus, limits the hook to the first call, whether focus was gained or
        // lost.
        if(firstInit){
            onFirstInit();
            firstInit = false;
        }
    }

    protected void onFirstInit(){

    }

    @Override
    public void onNeedConsent() {

    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        if(adView!=null)
            adView.setVisibility(View.GONE);
        // No banner means no banner height to remember.
        lastHeight = 0;

    }

    @Override
    public void onBackPressed() {
        // With an interstitial id, finishing waits for takeoverADhiddenForActionID when CMSMain
        // reports the ad shown; if it returns false the activity finishes right away.
        if(getBackButtonId().equals("")){
            finish();
        }else{
            if(!CMSMain.showInterstitialForActionID(this, getBackButtonId())){
                finish();
            }
        }
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {
        super.takeoverADdisplayedForActionID(actionID);

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
        // Only the hidden takeover for the back-button action finishes; a null or empty id never
        // matches, so takeovers for other actions leave the screen open.
        if(getBackButtonId()!=null && !"".equalsIgnoreCase(getBackButtonId()) && getBackButtonId().equalsIgnoreCase(actionID)){
            finish();
        }
    }

    /**
     * Returns 0 when no drawable has this name.
     */
    public int getRes(String name){
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);

        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);

        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }
    @Override
    public void cmsStarted() {
        super.cmsStarted();

        // Unlike MainActivity, this forwards without checking isFinishing.
        LoadingManagerNEW.getInstance().cmsStarted(this,
                "YES".equalsIgnoreCase(Constants.getInstance().getValue("showLoadingAfterCMSRestart")),
                this.getString(R.string.cms_app_start));

    }

    @Override
    public void onResume() {
        super.onResume();
        isInActivity = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        isInActivity = false;

        // Native ads are removed only from a screen that is stopped but not finishing, and only
        // when CMSMain asks for it.
        if(!isFinishing()){
            if(CMSMain.shouldRemoveNativeAd()){
                removeNativeAds();
            }
        }

    }

    private void removeNativeAds(){

    }

    public void showProgress(){
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress(){
        if(progressBar!=null){
            // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    public void showConnectionProblemDialog(ConnectionProblemDialog.IConnectionDialogListener listener){
        ConnectionProblemDialog dialog = new ConnectionProblemDialog(this,listener);
        dialog.show();
    }

    /**
     * Builds a layout name from the activity name and its configured index, falling back to index
     * 1. Each uppercase letter becomes an underscore plus its lowercase form: mainMenu with index
     * 3 tries main_menu_3, then main_menu_1. An uppercase first letter gives a leading underscore,
     * as Camera becomes _camera. The index is looked up by the unconverted name, and 0 comes back
     * when neither layout exists.
     */
    public int getContentView(String activityName){
        // Turns the camel-case name into its snake_case layout prefix
        StringBuilder stringBuilder = new StringBuilder();
        for(char opt : activityName.toCharArray()){
            if(Character.isUpperCase(opt)){
                stringBuilder.append("_");
            }
          stringBuilder.append(Character.toLowerCase(opt));
        }



        int index = Constants.getInstance().getConfig(activityName);

        int res_id = getResources().getIdentifier(stringBuilder.toString()+"_"+index,"layout",getPackageName());
        if(res_id==0){
            return getResources().getIdentifier(stringBuilder.toString()+"_1","layout",getPackageName());
        }else{
            return res_id;
        }

    }

    /**
     * Uses activityName as the layout prefix verbatim and reads the index from a separate config
     * key, with the same fallback to _1 and a result of 0 when that is missing too.
     */
    public int getContentViewIndex(String activityName,String configName){

        int index = Constants.getInstance().getConfig(configName);

        int res_id = getResources().getIdentifier(activityName+"_"+index,"layout",getPackageName());
        if(res_id==0){
            return getResources().getIdentifier(activityName+"_1","layout",getPackageName());
        }else{
            return res_id;
        }

    }

    public interface IPermissionInterface{
        void permissionAllowed();
        void permissionDenied();
    }
    /**
     * message goes into the rationale dialog and message2 into the settings dialog.
     */
    private String message,message2;
    
    /**
     * Empty messages are replaced by the storage defaults. When the permission is already held,
     * the hook and then permissionAllowed run before this returns; otherwise the system prompt
     * opens and the answer arrives in onRequestPermissionsResult.
     */
    public void checkPermision(String permission, int permissionCode, String explainMsg, String messageBelowM,IPermissionInterface instance){
        requestInProgress = true;
        this.instance = instance;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = explainMsg;
        this.message2 = messageBelowM;

        if(message.equals(""))
            message = getString(R.string.permission_storage);
        if(message2.equals(""))
            message2 = getString(R.string.permission_storage_save_settings);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    permissionCode);

        }else{
            requestInProgress = false;
            onRequestedPermission(permission,permissionCode);
            if(this.instance!=null)
                this.instance.permissionAllowed();

        }
    }


    /**
     * Clears any listener, leaves message2 as an earlier call set it and does not set
     * requestInProgress, so only the hooks report this request's outcome.
     */
    public void checkPermision(String permission, int permissionCode, String message){
        this.instance = null;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        if(this.message.equals(""))
            this.message = getString(R.string.permission_storage);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    permissionCode);

        }else{
            onRequestedPermission(permission,permissionCode);

        }
    }
    /**
     * Hook for subclasses, called on every denial outcome: No, Cancel or a cancelled dialog.
     */
    protected void onDeniedPermission(String permission, int permissionCode){

    }

    /**
     * Hook for subclasses, called when the permission is held, whether at once, after the prompt
     * or after returning from settings.
     */
    protected void onRequestedPermission(String permission, int permissionCode){

    }


    /**
     * Listener and permission of the pending request; each checkPermision call overwrites them.
     */
    IPermissionInterface instance;
    private String permission;
    private int permissionCode;

    /**
     * Both denial dialogs end the request as denied when they are cancelled.
     */
    private final DialogInterface.OnCancelListener deniedOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            requestInProgress = false;
            onDeniedPermission(permission,permissionCode);
            if(instance!=null)
                instance.permissionDenied();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission is requested per call. An empty
        // result array or a different request code leaves the state and requestInProgress
        // unchanged.
        if(grantResults.length>0){
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                if(requestCode == permissionCode){
                    requestInProgress = false;
                    onRequestedPermission(permission,permissionCode);

                    if(instance!=null)
                        instance.permissionAllowed();
                }
            }else if(grantResults[0]== PackageManager.PERMISSION_DENIED){
                if(requestCode == permissionCode){
                    // Android returns true here when the user declined but may still be asked, so
                    // a rationale dialog with Yes to ask again is shown. False usually means the
                    // prompt will not appear again, so the user is offered the app's settings
                    // instead.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){


                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        alertDialogBuilder.setTitle(getString(R.string.permission_denied));
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes asks again with the same code, so the answer comes back into
                                // this method and requestInProgress stays set.
                                ActivityCompat.requestPermissions(MasterActivity.this,
                                        new String[]{permission},
                                        permissionCode);

                            }
                        });
                        alertDialogBuilder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                requestInProgress = false;
                                onDeniedPermission(permission,permissionCode);

                                if(instance!=null)
                                    instance.permissionDenied();
                            }
                        });
                        // Back or an outside tap counts as No.
                        alertDialogBuilder.setOnCancelListener(deniedOnCancel);
                        alertDialogBuilder.show();


                    }else{


                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        alertDialogBuilder.setTitle(getString(R.string.permission_denied));
                        alertDialogBuilder.setMessage(message2);
                        alertDialogBuilder.setPositiveButton(getString(R.string.goToSettings),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The flow counts as over once settings open; what the user does
                                // there is checked in onActivityResult under the same code.
                                requestInProgress = false;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, permissionCode);
                            }
                        });
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                requestInProgress = false;
                                onDeniedPermission(permission,permissionCode);
                                if(instance!=null)
                                    instance.permissionDenied();
                            }
                        });
                        // Back or an outside tap counts as Cancel.
                        alertDialogBuilder.setOnCancelListener(deniedOnCancel);
                        alertDialogBuilder.show();

                    }
                }

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from settings the hook fires only if the requested permission is now granted.
        // The listener is not called here either way.
        if(requestCode == permissionCode){
            if (ContextCompat.checkSelfPermission(this,
                    permission)
                    == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission,permissionCode);
            }
        }
    }

    /**
     * Height of adView at its last layout change, reset to 0 when no banner is available.
     */
    int lastHeight = 0;

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        super.bannerAvaiableForActionID(actionID);

        // The banner always comes from the cms_banner action, whatever actionID is passed.
        ViewGroup banner = CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));
        int id = getResources().getIdentifier("adView","id",getPackageName());

        // The container is looked up again by name, replacing whatever init found.
        adView =  findViewById(id);
        if(banner!=null && adView!=null){
            // Clearing first keeps a single banner in the container when this callback repeats.
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(banner);
            adView.requestFocus();

        }


        if(adView != null) {
            adView.requestFocus();
            adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // bannerSizeChanged runs 500 ms after each layout change, while lastHeight is
                    // updated at once; for top 1800 and bottom 1950 it becomes 150.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bannerSizeChanged();
                        }
                    }, 500);
                    lastHeight = bottom-top;
                }
            });
        }
    }


    /**
     * Hook for subclasses to react to the banner's new size.
     */
    protected void bannerSizeChanged(){

    }


}
