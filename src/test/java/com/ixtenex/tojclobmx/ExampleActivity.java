/*
 * Shows the first agreement dialog as soon as the host activity is created; agreeing dismisses it
 * so the game can go on, and refusing finishes the activity.
 */
package com.ixtenex.tojclobmx;

import android.app.Activity;
import android.os.Bundle;

/**
 * Example host: a game's Activity that asks for agreement before the game starts.
 */
public class ExampleActivity extends Activity {

    /**
     * Kept as a field so the listener and the test can reach the shown dialog.
     */
    AgreementDialog1 dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new AgreementDialog1(this);
        dialog.setTitle("用户协议与隐私政策")
                .setMessage("欢迎来到本游戏！请阅读下方的协议与政策。")
                .setOnClickBottomListener(new AgreementDialog1.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        finish();
                    }
                });
        dialog.show();
    }
}
