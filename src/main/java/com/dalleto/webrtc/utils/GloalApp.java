/*
 * Process-wide singleton that holds the Application once init is called, and resolves string and
 * color resources through it.
 */
package com.dalleto.webrtc.utils;

import android.app.Application;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

public class GloalApp {

    private static final GloalApp mInstance = new GloalApp();

    private Application application;

    private GloalApp(){}

    public static GloalApp getInstance(){
        return mInstance;
    }

    public void init(Application application){
        this.application = application;
    }

    /**
     * Before init is called, getString returns null and getColor returns -1.
     */
    public String getString(@StringRes int id){
        if(application!=null){
            return application.getString(id);
        }
        return null;
    }

    public int getColor(@ColorRes int id){
        if(application!=null){
            return application.getColor(id);
        }
        return -1;
    }

}
