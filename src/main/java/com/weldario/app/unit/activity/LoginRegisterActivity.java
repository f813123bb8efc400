package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.GuideActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;

/**
 * Stand-in for the sign-in service's screen, which is not rebuilt here: it signs nobody in and
 * checks no account. A plain page with its title and one way on, "Continue without an account":
 * the first time it saves the device-id user (when no userid is saved) and opens the first-run
 * guide; once the guide has been done it goes on as the guide's end does.
 */
public class LoginRegisterActivity extends PlainActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.act_login_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommUtils.getPreferenceBoolean("pageGuided", false)) {
                    UserManager.isDidUser(CommUtils.getPreference("userid"));
                } else {
                    if (CommUtils.getPreference("userid").equals("")) {
                        CommUtils.savePreference("userid", CommUtils.getDeviceId());
                    }
                    startActivity(new Intent(LoginRegisterActivity.this, GuideActivity.class));
                }
            }
        });
    }
}
