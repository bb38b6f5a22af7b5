/*
 * A settings screen with a back control, which closes it using the shared slide-out animation, and
 * a hair color entry that opens LiveHairColorActivity.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.lanrovel.R;
import v4.app.lanrovel.b2b.preview.activities.LiveHairColorActivity;

public class Setting_Lab extends Activity {
    RelativeLayout hairColorLayout;

    Button backButton;

    /*
     연구소 Menu 상세 화면
    */

    @Override
    public void onBackPressed() {
        // Hardware back and the on-screen back button run the same finish-plus-animation steps.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lab);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "Setting_Lab 진입");

        backButton = findViewById(R.id.setting_lab_back_btn);
        backButton.setOnClickListener(this::onBackClicked);

        hairColorLayout = findViewById(R.id.account_setting_lab_hair);
        hairColorLayout.setOnClickListener(this::onHairColorClicked);
    }

    private void onBackClicked(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Starts the preview without finishing this screen, so leaving LiveHairColorActivity returns
     * here.
     */
    private void onHairColorClicked(View view) {
        Intent intent = new Intent(this, LiveHairColorActivity.class);
        startActivity(intent);
    }
}
