/*
 * Serves as the launch screen: it hands itself to the LoadingManagerNEW singleton, passes CMS
 * start and interstitial events on to it while not finishing, and opens the next screen and
 * finishes once loading ends. Two routes lead to openActivity: the manager's hidden callback and a
 * hidden takeover for the app-start action. Whichever comes first picks CameraActivity when no
 * saved faces list exists and CategoriesListActivity otherwise.
 */
package com.mitatra;

import android.content.Intent;
import android.os.Bundle;

import com.cms.CMSActivity;
import com.mitatra.activities.CameraActivity;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.helpers.LoadingManagerNEW;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import java.util.ArrayList;

public class MainActivity extends CMSActivity {
    boolean startUnityCalled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The listener is set before the manager's onCreate receives this activity, and
        // openActivity later sets it back to null.
        LoadingManagerNEW.getInstance().setListener(new LoadingManagerNEW.ILoadingManagerCallback() {
            @Override
            public void onLoadingHidden() {
                openActivity();

            }
        });
        LoadingManagerNEW.getInstance().onCreate(this);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void cmsStarted() {
        super.cmsStarted();
        if(!isFinishing()){
            // The flag is true only when showLoadingAfterCMSRestart equals YES in any case; a
            // missing value gives false, since equalsIgnoreCase(null) returns false.
            LoadingManagerNEW.getInstance().cmsStarted(this,
                    "YES".equalsIgnoreCase(Constants.getInstance().getValue("showLoadingAfterCMSRestart")),
                    this.getString(R.string.cms_app_start));
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        if(!isFinishing()){

            LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
        }
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);
        if(!isFinishing()){
            LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);

        // Only the takeover for the app-start action ends the launch screen, and only while it is
        // not finishing already. Other action IDs are ignored here.
        if(!isFinishing() && actionID.equalsIgnoreCase(getString(R.string.cms_app_start))){
            openActivity();
        }


    }

    /**
     * A null or empty facesValue list sends the user to the camera, and one or more entries send
     * them to the category list.
     */
    private void openActivity(){

        ArrayList<String> facesValue = PreferencesManager.getInstance(this).getStringList("facesValue");


        if(facesValue==null || facesValue.size()==0)
            startActivity(new Intent(this,CameraActivity.class));
        else
            startActivity(new Intent(this,CategoriesListActivity.class));

        finish();
        // Clearing the listener leaves the singleton with no callback into this finished activity.
        LoadingManagerNEW.getInstance().setListener(null);
    }

    @Override
    public void onNeedConsent() {

    }
}
