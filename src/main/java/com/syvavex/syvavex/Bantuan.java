package com.syvavex.syvavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.syvavex.pendukung.Config;

/**
 * Shows the help page in a WebView loaded from Config.urlreqbantuan, with the action bar hidden.
 */
public class Bantuan extends AppCompatActivity {
    WebView webbantuan;
    LinearLayout btback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bantuan);
        getSupportActionBar().hide();
        btback = (LinearLayout)findViewById(R.id.btback);
        webbantuan = (WebView)findViewById(R.id.boxbantuan);
        webbantuan.loadUrl(Config.urlreqbantuan);
        // The custom back layout stands in for the hidden action bar; finishing returns to
        // whichever activity is below this one on the back stack.
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
