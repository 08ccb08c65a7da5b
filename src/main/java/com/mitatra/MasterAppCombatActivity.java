/*
 * Offers an AppCompat base that implements CMSMain.CMSMainInterface itself. It tells CMSMain about
 * resume and pause, places the cms_banner view into an adView container, shows an interstitial on
 * back press and finishes when that takeover hides. It also runs the same field-based permission
 * flow as MasterActivity. Most CMS callbacks are left empty for subclasses to override. Unlike
 * MasterActivity, it has no progress overlay, layout lookup or requestInProgress flag.
 */
package com.mitatra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.CMSMain;

public class MasterAppCombatActivity extends AppCompatActivity implements CMSMain.CMSMainInterface {

    /**
     * Stays null until bannerAvaiableForActionID looks it up.
     */
    RelativeLayout adView;
    /**
     * True from onCreate until the first window focus change, so onFirstInit runs once.
     */
    boolean firstInit;

    protected String backButtonId;

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default back-button action; there is no empty-id case here, so onBackPressed always
        // passes it to CMSMain.
        this.backButtonId = getString(R.string.cms_interstitial);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(firstInit){
            onFirstInit();
            firstInit = false;
        }
    }
    protected void onFirstInit(){

    }
    /**
     * Returns 0 when no drawable has this name.
     */
    public int getRes(String name){
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Passes this both as the activity and as the CMSMain.CMSMainInterface that the callbacks
        // below implement.
        CMSMain.resume(this,this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CMSMain.pause(this);
        // onFinish runs only for a pause that is part of finishing, not when another screen covers
        // this one.
        if(isFinishing()){
            onFinish();

        }
    }

    /**
     * Hook for subclasses, called from onPause once the activity is finishing.
     */
    public void onFinish(){

    }

    @Override
    public void onNeedConsent() {

    }
    @Override
    public void cmsStarted() {
    }
    @Override
    public void optionsReady() {
    }
    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {

    }
    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {

    }
    @Override
    public void bannerAvaiableForActionID(String actionID) {

        // Same banner placement as MasterActivity, without the layout listener or height tracking;
        // the actionID argument is not used to pick the banner.
        ViewGroup banner = CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));
        int id = getResources().getIdentifier("adView","id",getPackageName());

        adView =  findViewById(id);
        if(banner!=null && adView!=null){
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(banner);
            adView.requestFocus();

        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {

        // Hides the container but keeps its child views.
        if(adView!=null)
            adView.setVisibility(View.GONE);
    }
    @Override
    public void nativeAvaiableForActionID(String actionID) {

    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {

    }

    @Override
    public void nativeDidClick(String actionID) {

    }

    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {

    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onBackPressed() {
        // When CMSMain shows the interstitial, finishing waits for takeoverADhiddenForActionID;
        // otherwise the activity finishes now.
        if(!CMSMain.showInterstitialForActionID(this, getBackButtonId())){
            finish();
        }
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        // Matches the action case-insensitively, so only the back-button takeover closes the
        // screen.
        if(actionID.equalsIgnoreCase(getBackButtonId())){
            finish();
        }
    }




    public interface IPermissionInterface{
        void permissionAllowed();
        void permissionDenied();
    }
    /**
     * Pending request state: message feeds the rationale dialog and message2 the settings dialog,
     * and each checkPermision call overwrites these fields.
     */
    private String message,message2;
    IPermissionInterface instance;
    private String permission;
    private int permissionCode;

    /**
     * Both denial dialogs end the request as denied when they are cancelled.
     */
    private final DialogInterface.OnCancelListener deniedOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onDeniedPermission(permission,permissionCode);
            if(instance!=null)
                instance.permissionDenied();
        }
    };

    /**
     * Keeps message2 from any earlier call. When the permission is already held, only
     * onRequestedPermission runs and the listener's permissionAllowed is not called, unlike the
     * five-argument overload. When the permission is not held, the listener hears the answer
     * through onRequestPermissionsResult.
     */
    public void checkPermision(String permission, int permissionCode, String message,IPermissionInterface instance){
        this.instance = instance;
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
     * Empty messages fall back to the storage defaults; when the permission is already held, the
     * hook and then permissionAllowed run before this returns.
     */
    public void checkPermision(String permission, int permissionCode, String explainMsg, String messageBelowM,IPermissionInterface instance){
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
            onRequestedPermission(permission,permissionCode);
            if(this.instance!=null)
                this.instance.permissionAllowed();

        }
    }

    /**
     * Hook for subclasses, called whenever the permission is found held.
     */
    protected void onRequestedPermission(String permission, int permissionCode){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts, since one permission is requested; an empty array or
        // another request code is ignored.
        if(grantResults.length>0){
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                if(requestCode == permissionCode){
                    onRequestedPermission(permission,permissionCode);

                    if(instance!=null)
                        instance.permissionAllowed();
                }
            }else if(grantResults[0]== PackageManager.PERMISSION_DENIED){
                if(requestCode == permissionCode){
                    // True means the user may still be asked, so a rationale dialog offers to ask
                    // again; false sends the user toward the app's settings page instead.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){


                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        alertDialogBuilder.setTitle(getString(R.string.permission_denied));
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Asks again under the same code, so the answer returns to this
                                // method.
                                ActivityCompat.requestPermissions(MasterAppCombatActivity.this,
                                        new String[]{permission},
                                        permissionCode);

                            }
                        });
                        alertDialogBuilder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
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
                                // Opens this app's details page in system settings; the return is
                                // handled in onActivityResult under the same code.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, permissionCode);
                            }
                        });
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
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
        // Only the requested permission is rechecked, and only the hook fires when it is granted.
        if(requestCode == permissionCode){
            if (ContextCompat.checkSelfPermission(this,
                    permission)
                    == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission,permissionCode);
            }
        }
    }

    /**
     * Hook for subclasses, called on No, Cancel or a cancelled denial dialog.
     */
    protected void onDeniedPermission(String permission, int permissionCode){

    }





}
