/*
 * Shows a full-screen, transparent dialog that the user cannot dismiss, and on creation fills it
 * with one of seven tips chosen at random. Each tip pairs an image with a text string. The caller
 * must dismiss the dialog itself, because touches outside it and the back key are both disabled.
 */
package app.lanrovel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.util.Random;

public class ProgressTipDialog extends Dialog {
    ImageView tipImage;
    TextView tipText;

    public ProgressTipDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, or the window
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tips_popup);
        // Runs after setContentView so the window stretches to fill the screen in both directions.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Together with setCancelable(false), this leaves dismiss() from code as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tipImage = (ImageView)findViewById(R.id.progressbar_layout_tips_img);
        tipText = (TextView) findViewById(R.id.progressbar_layout_tips_des);

        Random random = new Random();
        // nextInt(7) gives 0 to 6, so each of the seven branches below gets exactly one value, and
        // 6 falls through to the final else.
        int randNum = random.nextInt(7);


        if (randNum == 0) {
            tipImage.setBackgroundResource(R.mipmap.progressbar_tips_start_point);
            tipText.setText(R.string.popup_progress_tip_start_point);
        } else if (randNum == 1) {
            tipImage.setBackgroundResource(R.mipmap.progressbar_tips_cartridge_bag);
            tipText.setText(R.string.popup_progress_tip_cartridge_bag);
        } else if (randNum == 2) {
            tipImage.setBackgroundResource(R.mipmap.progressbar_tips_subscribe_offline_list);
            tipText.setText(R.string.popup_progress_tip_subscribe_offline_list);
        } else if (randNum == 3) {
            tipImage.setBackgroundResource(R.mipmap.progressbar_tips_subscribe_list);
            tipText.setText(R.string.popup_progress_tip_subscribe_list);
        } else if (randNum == 4) {
            // Cases 4 to 6 load the image through Glide into the image content, whereas cases 0 to
            // 3 set the view's background.
            Glide.with(this.getContext()).load(R.drawable.progressbar_tips_start_blurred).into(tipImage);
            tipText.setText(R.string.popup_progress_tip_blurred);
        } else if (randNum == 5) {
            Glide.with(this.getContext()).load(R.drawable.progressbar_tips_start_partially).into(tipImage);
            tipText.setText(R.string.popup_progress_tip_particlly_cut);
        } else {
            Glide.with(this.getContext()).load(R.drawable.progressbar_tips_start_smudged).into(tipImage);
            tipText.setText(R.string.popup_progress_tip_smudged);

        }

    }
}
