/*
 * Builds and shows a custom dialog that cannot be cancelled, with a title, two message lines and a
 * confirm button, and picks an optional top image from an error-mode string. The confirm handler
 * captures the same mode string: it then opens the Login screen, ends the process, or just closes
 * the dialog.
 */
package app.lanrovel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import v4.app.lanrovel.b2b.login.Login;

public class ErrorDialog {
	private Context context;
	TextView confirmButton;		// 확인버튼
	TextView titleView;			// 다이얼로그 타이틀(제목)
	TextView message1View;		// 다이얼로그 메시지1
	TextView message2View;		// 다이얼로그 메시지2
	ImageView topImageView;		// 다이얼로그 이미지

	public ErrorDialog(Context context) {
		this.context = context;
	}

	// 확인 버튼 처리
	private void onButtonClicked(String mode, Dialog dlg, View v) {
	    // Notice and Join both start Login, Offline kills the current process, and any other mode
	    // only closes the dialog.
	    Intent loginActivity;

		// Notice 클릭이면 로그인 화면으로 이동
        if(mode.equals("Notice")) {
            loginActivity = new Intent( context,Login.class );
            context.startActivity(loginActivity);
        }
        else if(mode.equals("Join")) {
            loginActivity = new Intent( context,Login.class );
            context.startActivity(loginActivity);
        }
        else if(mode.equals("Offline")) {
            android.os.Process.killProcess( android.os.Process.myPid() );
        }
	    // Reached for Notice, Join and unmatched modes, so the dialog closes after Login has been
	    // started.
	    dlg.dismiss();
	}

	/**
	 * errorMode chooses both the top image here and the button action later, so it must not be
	 * null; the title and both messages are shown as given.
	 */
	public void show(String title, String message1, String message2, String errorMode) {
		Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dialog);
        dlg.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor the back key closes the dialog, so leaving it always goes
        // through the confirm button and its mode action.
        dlg.setCancelable(false);
        // Clears the default window background so only the custom layout is drawn.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.show();

        titleView = (TextView)dlg.findViewById(R.id.custom_dialog_title);
        titleView.setText(title);
        topImageView = (ImageView)dlg.findViewById(R.id.custom_dialog_top_img_group);
        // The image starts hidden, and only the modes matched below make it visible, so Notice,
        // Offline and unknown modes show no image.
        topImageView.setVisibility(View.GONE);
        confirmButton = (TextView)dlg.findViewById(R.id.confirmButton);
        confirmButton.setText(R.string.select_confirm);

        if(errorMode.equals("D/C")) {
	        topImageView.setVisibility(View.VISIBLE);
	        topImageView.setBackgroundResource(R.mipmap.device_error_cover_popup);
        }

        else if(errorMode.equals("D/S")) {
	        topImageView.setVisibility(View.VISIBLE);
	        topImageView.setBackgroundResource(R.mipmap.device_error_slide_popup);
        }

		else if(errorMode.equals("D/E")) {
			// 모든 프린터나 P3/P4 구분해서 보여준다
			topImageView.setVisibility(View.VISIBLE);

			// Any model value other than "P3" gets the P4 image.
			if(MainMenu.deviceModel.equals("P3"))
            {
                topImageView.setBackgroundResource(R.mipmap.device_error_all_popup_p3);
            }
			else
            {
                topImageView.setBackgroundResource(R.mipmap.device_error_all_popup_p4);
            }
		}

		else if(errorMode.equals("CT/SA") || errorMode.equals("CT/SL") || errorMode.equals("CT/SR")) {
            topImageView.setVisibility(View.VISIBLE);
		    topImageView.setBackgroundResource(R.mipmap.cartridge_error_short_popup);
        }

		else if(errorMode.equals("CT/NoALL") || errorMode.equals("CT/NL") || errorMode.equals("CT/NR")) {
            topImageView.setVisibility(View.VISIBLE);
		    topImageView.setBackgroundResource(R.mipmap.cartridge_error_no_popup);
        }

        else if(errorMode.equals("CT/LECK")) {
            topImageView.setVisibility(View.VISIBLE);
		    topImageView.setBackgroundResource(R.mipmap.cartridge_error_empty_popup);
        }

		else if(errorMode.equals("Join")) {
            topImageView.setVisibility(View.VISIBLE);
		    topImageView.setBackgroundResource(R.mipmap.join_popup);
        }

        message1View = (TextView)dlg.findViewById(R.id.custom_dialog_message1);
        message1View.setText(message1);
        message2View = (TextView)dlg.findViewById(R.id.custom_dialog_message2);
        message2View.setText(message2);

	    // The lambda captures this dialog and errorMode. Each shown dialog keeps its own action
	    // even if show runs again on the same ErrorDialog, which only overwrites the view fields.
	    confirmButton.setOnClickListener(v -> onButtonClicked(errorMode, dlg, v));
	}
}
