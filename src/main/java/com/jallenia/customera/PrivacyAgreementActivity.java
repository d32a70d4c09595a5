/*
 * Displays the bundled privacy.pdf asset in a PDFView under a transparent status bar, with a back
 * row that finishes the activity. onCreate sets the layout before initView and the PDF lookup,
 * because both find their views in it.
 */
package com.jallenia.customera;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.gyf.immersionbar.ImmersionBar;

import tech.belnevex.core.utils.MADPLogger;

/**
 * 隐私政策显示页面
 */

public class PrivacyAgreementActivity extends AppCompatActivity {
    private LinearLayout backLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);
        initView();

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        translucentConfig();

        PDFView pdfView = findViewById(R.id.pdfview);
        // Opens at the first page, scrolls vertically by swipe and leaves 10 units between pages;
        // nothing renders until load() runs.
        PDFView.Configurator configurator = pdfView.fromAsset("privacy.pdf");
        configurator.defaultPage(0);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(false);
        configurator.spacing(10);
        configurator.load();
    }

    private void translucentConfig() {
        // Same bar settings as LeasingMainActivity: a transparent status bar with dark icons, with
        // system-window fitting turned off.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.keyboardEnable(true);
        immersionBar.fitsSystemWindows(false);
        immersionBar.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MADPLogger.d(this.getClass().getSimpleName(), "PrivacyAgreementActivity" + " 被销毁了");
    }

    private void initView() {
        // layout_back must exist in activity_agreement, or setting its listener fails on a null
        // view.
        backLayout = findViewById(R.id.layout_back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
