/*
 * Fluent holder for fingerprint-prompt settings: title, subtitle, description, negative-button
 * text, the Application, an optional FingerDialog and two callbacks. Every setter stores its value
 * and returns this, so calls can be chained in any order. build() is the last call in the chain.
 * It refuses to go on without an IonFingerCallback, then passes the whole controller to
 * FingerManager.create, which reads the settings back through the getters.
 */
package com.jallenia.customera.fingermanager;

import android.app.Application;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 需要配置的参数设置
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerManagerController {
    private static final String TAG = "FingerManagerController";
    private Application mApplication;
    private String mTitle;
    private String subtitle;
    private String description;
    private String negativeText;
    private FingerDialog dialog;
    /**
     * Optional, unlike fingerCallback: build() never checks it, so it may stay null.
     */
    private AonFingerChangeCallback changeCallback;

    public AonFingerChangeCallback getChangeCallback() {
        return changeCallback;
    }

    public FingerManagerController setChangeCallback(AonFingerChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
        return this;
    }

    public IonFingerCallback getFingerCallback() {
        return fingerCallback;
    }

    public FingerManagerController setFingerCallback(IonFingerCallback fingerCallback) {
        this.fingerCallback = fingerCallback;
        return this;
    }

    /**
     * Required: build() throws if this is still null when it is called.
     */
    private IonFingerCallback fingerCallback;


    public FingerManagerController setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public FingerManagerController setDescription(String description) {
        this.description = description;
        return this;
    }

    public FingerManagerController setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public FingerManagerController setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public FingerManagerController(){}

    public FingerManagerController setApplication(Application application){
        this.mApplication = application;
        return this;
    }

    /**
     * Null is accepted here and is stored as is, leaving no dialog configured.
     */
    public FingerManagerController setDialog(@Nullable FingerDialog dialog){
        this.dialog = dialog;
        return this;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public FingerDialog getDialog() {
        return dialog;
    }

    /**
     * Checks only fingerCallback; the title, texts, Application and dialog may still be null when
     * the controller is handed to FingerManager.create.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public FingerManager build(){
        if (fingerCallback==null){
            throw new RuntimeException("CompatFingerManager : FingerCheckCallback can not be null");
        }

        return FingerManager.create(this);
    }
}
