/*
 * Splash activity that decides where the app starts. After a one-second delay it opens MainMenu if
 * offline mode is saved. In online mode it fetches one line from a server list, stores its fields
 * in static members and checks four runtime permissions. Once all four are granted, a second fetch
 * asks the update server whether a forced update applies. The user then gets either a store dialog
 * or the Login screen, and network or parse failures end in a dialog that closes the activity.
 */
package app.lanrovel;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import v4.app.lanrovel.b2b.login.Login;

public class StartApp extends Activity {


    /**
     * checkFTP.onPostExecute sets serverCode, serverSuffix and updateServerUrl once the
     * server-list reply parses, and they are public statics readable by other classes.
     */
    public static String serverSuffix;
    public static String apiUrl;
    public static String updateServerUrl;		// 강제업데이트 서버 Url
    /**
     * Rewritten by onWindowFocusChanged on every focus change.
     */
    public static int screenHeight;				// 디바이스 세로높이값
    public static String serverCode;  			// 서버코드


    RelativeLayout backgroundLayout;    // 배경 레이아웃
    String serverListUrl;               // 서버 리스트 접속 URL
    /**
     * Created with the activity on the main thread, and used only to post the delayed start
     * routine from onCreate.
     */
    private final Handler mhandler = new Handler();

    String offlineModeValue;			// 오프라인모드 설정값
    private static SharedPreferences SP_offline_mode;

    /**
     * Delay used in onCreate before routeAfterDelay runs, so the splash layout stays up for 1000
     * ms.
     */
    int startDelayMillis = 1000;        // 스타트 루틴 시작 지연 밀리세컨드

    /**
     * Reads the saved mode string; when nothing has been saved yet, it returns the default passed
     * here, which matches neither "1" nor "0".
     */
    private String getOfflineMode() {
        SP_offline_mode = getSharedPreferences( "offline_mode00", Activity.MODE_PRIVATE );
        String offlineMode = SP_offline_mode.getString( "offline_mode_XML00", "" );
        return offlineMode;
    }


    /**
     * Only "1" counts as offline. Any other saved value, including none, is overwritten with "0"
     * before the server check, which is why onRequestPermissionsResult later sees "0" on this
     * path.
     */
    private void routeAfterDelay() {
        if ( getOfflineMode().equals( "1" ) ) {
            // 오프라인 모드
            startActivity( new Intent( this, MainMenu.class ) );
            // Finishing removes the splash, so going back from MainMenu does not return here.
            finish( );
        }
        else {
            // 온라인 모드
            offlineModeValue = "0";
            saveOfflineMode( );
            checkServerSelection( );
        }
    }


    /**
     * Button handler of the denied-permission dialog: it opens the app details screen for the
     * fixed package name so the user can grant permissions, then finishes the task's activities
     * and exits the process.
     */
    private void openAppSettings( DialogInterface dialog, int which ) {
        dialog.dismiss( );
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
        Uri uri = Uri.fromParts( "package", "v4.app.lanrovel.b2b", null );
        intent.setData( uri );
        startActivity( intent );
        ActivityCompat.finishAffinity( StartApp.this );
        System.exit( 0 );
    }


    /**
     * Writes offlineModeValue under the same file and key that getOfflineMode reads; apply writes
     * to disk asynchronously, but later reads in this process already see the new value.
     */
    private void saveOfflineMode( ) {
        SP_offline_mode = getSharedPreferences( "offline_mode00", Activity.MODE_PRIVATE );
        SharedPreferences.Editor editor = SP_offline_mode.edit( );
        editor.putString( "offline_mode_XML00", offlineModeValue );		// 오프라인 모드 설정값
        editor.apply( );
    }

    /**
     * Starts a background fetch of the update-check script under updateServerUrl. Both callers run
     * it only after checkFTP has set that static field.
     */
    private void checkForceUpdate( ) {

        // 강제 업데이트 체크

        class ForceUpdate extends AsyncTask< String, Void, String > {



            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground( String... params ) {

                String uri = updateServerUrl + "/APP_START_UPDATE_AOS.php";

                BufferedReader reader;

                try {
                    URL url = new URL( uri );
                    URLConnection conn = url.openConnection( );

                    conn.setDoOutput( true );

                    reader = new BufferedReader( new InputStreamReader( conn.getInputStream( ), StandardCharsets.UTF_8 ) );
                    try {

                    StringBuilder sb = new StringBuilder();

                    String line;

                    // Only the first line of the reply is read; anything after it is ignored, and
                    // an empty reply gives an empty string.
                    if ( ( line = reader.readLine( ) ) != null ) {
                        sb.append( line );
                    }

                    return sb.toString( );
                    } finally {
                        reader.close( );
                    }

                } catch (Exception e) {
                    // Any failure, such as a bad URL or a connection error, returns an empty
                    // string, which onPostExecute then handles as a network error.
                    Log.e("TEST", "Start_App -> Error : " + e);
                    return "";
                }
            }

            private void openMarket(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=v4.app.lanrovel.b2b"));
                startActivity(i);
            }

            /**
             * Closes the network-error dialog and finishes the splash activity.
             */
            private void finishApp(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }

            /**
             * Not cancellable, so its only button, the one that opens the store page, is the way
             * out.
             */
            private void showUpdateDialog( ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartApp.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setTitle(R.string.start_notice_message1);
                builder.setMessage(R.string.start_notice_message2);
                builder.setPositiveButton(R.string.select_confirm, this::openMarket);
                builder.show();
            }

            private void showNetworkErrorDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartApp.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.toast_network_check));
                builder.setPositiveButton("O K", this::finishApp);
                builder.show();
            }

            @Override
            protected void onPostExecute( String recvString ) {
                super.onPostExecute( recvString );
                Log.e("TEST", "Start_App -> 강제 업데이트 서버 수신 : " + recvString);

                // 서버수신값 : [1] 강제업데이트유무(N이면 없음) / [2] 버전코드
                String[] separ = recvString.split("/");

                // The reply "X/N" goes to Login. "X/Y/120" shows the update dialog when the
                // installed version code is 115, and goes to Login when it is 120 or more. An
                // empty reply splits into one element, so separ[1] throws and the catch shows the
                // network dialog; a non-numeric separ[2] does the same through parseInt.
                try {

                    if (separ[1].equals("N")) {
                        // 강제업데이트 없을 경우
                        Log.e("TEST", "Start_App -> 강제 업데이트 없음");
                        // Passes on the data URI this activity was started with, so Login receives
                        // the same one.
                        Intent loginActivity = new Intent( StartApp.this, Login.class ).setData( getIntent( ).getData( ) );
                        StartApp.this.startActivity( loginActivity );
                    }
                    else {
                        // 강제업데이트 있음
                        int currentVersion = getPackageManager( ).getPackageInfo( getPackageName( ), 0 ).versionCode;
                        int upgradeVersion = Integer.parseInt( separ[2] );


                        // Only an older installed build is forced to update; equal or newer builds
                        // continue to Login.
                        if ( currentVersion < upgradeVersion ) {
                            // 강제업데이트 대상 버전
                            Log.e( "TEST", "Start_App -> 강제 업데이트 있음(스토어로), 현재 버전 : " + currentVersion );
                            runOnUiThread(this::showUpdateDialog);
                            // Returning skips the finish call below, so the splash stays behind
                            // the non-cancellable update dialog.
                            return;
                        }
                        else {
                            // 강제업데이트 대상 버전이 아님(이미 업데이트 함)
                            Log.e( "TEST", "Start_App -> 강제 업데이트 있음(업데이트 했음), 현재버전 : " + currentVersion + "" );
                            Intent loginActivity = new Intent(StartApp.this, Login.class).setData(getIntent().getData());
                            StartApp.this.startActivity(loginActivity);
                        }
                    }

                    // Reached on both Login paths, and finishing keeps the splash out of the back
                    // stack.
                    StartApp.this.finish();

                } catch (Exception ex) {
                    // Any exception here, from a short reply to a failed version parse or package
                    // lookup, ends in the network dialog, whose button finishes the activity.
                    runOnUiThread(this::showNetworkErrorDialog);
                }
            }
        }

        ForceUpdate forceUpdate = new ForceUpdate( );
        forceUpdate.execute( );
    }


    /**
     * Fetches one line from serverListUrl in the background and takes the server fields from it.
     * It then requests permissions, or goes straight to checkForceUpdate when all four are already
     * granted.
     */
    private void checkServerSelection( ) {

        class checkFTP extends AsyncTask< String, Void, String > {

            @Override
            protected void onPreExecute( ) {
                super.onPreExecute( );
            }

            @Override
            protected String doInBackground( String... params ) {
                try {
                    URL url = new URL( serverListUrl );
                    URLConnection urlConnection = url.openConnection( );
                    urlConnection.setDoOutput( true );

                    try ( BufferedReader reader = new BufferedReader( new InputStreamReader( urlConnection.getInputStream( ), StandardCharsets.UTF_8 ) ) ) {

                    StringBuilder stringBuilder = new StringBuilder( );
                    String line = reader.readLine( );
                    if ( line != null ) {
                        stringBuilder.append( line );
                    }

                    return stringBuilder.toString( );
                    }

                } catch ( Exception e ) {
                    // Unlike the update check, a failure here returns the exception text. Split on
                    // "+", that usually leaves one element, so separ[1] throws in onPostExecute
                    // and the network dialog appears.
                    return "Exception: " + e;
                }
            }

            private void finishOnDialogOk( DialogInterface dialog, int which ) {
                finish();
                dialog.dismiss();
            }

            private void showNetworkErrorDialog( ) {
                AlertDialog.Builder builder = new AlertDialog.Builder( StartApp.this, R.style.myDialog );
                builder.setCancelable( false );
                builder.setMessage( getString( R.string.toast_network_check ) );
                builder.setPositiveButton( R.string.select_ok, this::finishOnDialogOk );
                builder.show();
            }

            @Override
            protected void onPostExecute( String recvString ) {
                super.onPostExecute( recvString );

                Log.e("TEST", "Start_App -> 서버선택 문자열 : " + recvString);

                // Split on a literal plus: "a+b+c+d" gives serverCode "b", serverSuffix "c" and
                // updateServerUrl "d", and separ[0] is not used. With fewer than four parts an
                // index throws and the network dialog appears.
                String[] separ = recvString.split("\\+");

                try {
                    // 서버 API URL 설정
                    apiUrl = ServerAddress.of( "https://api.service.example/v2" );
                    serverCode = separ[1];			        // 서버코드
                    serverSuffix = separ[2];
                    updateServerUrl = separ[3];         // 강제 업데이트 서버 정보

                    // -1 is PackageManager.PERMISSION_DENIED. The four checks run in order, and
                    // the first missing permission triggers one request, code 12, for all four.
                    // The request keeps the order in which onRequestPermissionsResult reads the
                    // results, and that callback continues the start flow.
                    if(ContextCompat.checkSelfPermission( StartApp.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == -1 ) {
                        Log.e( "TEST", "StartApp -> 권한요청 팝업 호출(쓰기 권한에서)" );
                        ActivityCompat.requestPermissions( StartApp.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA }, 12 );
                    } else {
                        if(ContextCompat.checkSelfPermission( StartApp.this, Manifest.permission.ACCESS_COARSE_LOCATION ) == -1) {
                            Log.e( "TEST", "StartApp -> 권한요청 팝업 호출(사용자위치정보 권한에서)" );
                            ActivityCompat.requestPermissions( StartApp.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA }, 12 );
                        } else {
                            if(ContextCompat.checkSelfPermission( StartApp.this, Manifest.permission.ACCESS_FINE_LOCATION ) == -1) {
                                Log.e( "TEST", "StartApp -> 권한요청 팝업 호출(사용자위치정보2 권한에서)" );
                                ActivityCompat.requestPermissions( StartApp.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA }, 12 );
                            } else {
                                if(ContextCompat.checkSelfPermission( StartApp.this, Manifest.permission.CAMERA ) == -1) {
                                    Log.e( "TEST", "StartApp -> 권한요청 팝업 호출(카메라 권한동에서)" );
                                    ActivityCompat.requestPermissions( StartApp.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA }, 12 );
                                } else {
                                    // Reached only when all four permissions are already granted,
                                    // so no permission dialog appears.
                                    checkForceUpdate();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    runOnUiThread(this::showNetworkErrorDialog);
                }
            }
        }

        checkFTP ftpListDown = new checkFTP();
        ftpListDown.execute();
    }



    /**
     * Sets up the splash layout and schedules routeAfterDelay one second later instead of running
     * the start routine at once.
     */
    @Override
	public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.startapp);

        backgroundLayout = (RelativeLayout) findViewById( R.id.start_background );
        // Set before the delayed routine is posted, because checkFTP reads it on its background
        // thread.
        serverListUrl = ServerAddress.of( "http://203.0.113.10:88/app_new/APP_SERVER_LIVE.php" );
        mhandler.postDelayed(this::routeAfterDelay, startDelayMillis);
    }


	/**
	 * Results are read by index in the order of the requested array: storage, coarse location,
	 * fine location, camera.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode, permission, grantResults );
        // An interrupted request gives an empty array; that and any shorter result are ignored,
        // leaving the splash on screen.
        if ( grantResults.length < 4 ) {
            return;
        }

        boolean writeExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean accessCoarseLocation = grantResults[1] == PackageManager.PERMISSION_GRANTED;	    // 사용자위치정보
        boolean accessFineLocation =  grantResults[2] == PackageManager.PERMISSION_GRANTED;	    // 사용자위치정보2
        boolean camera = grantResults[3] == PackageManager.PERMISSION_GRANTED;	                // 카메라 권한

        if(writeExternalStorage && accessCoarseLocation && accessFineLocation && camera)
        {
            Log.e( "TEST", "Start_App -> 팝업창에서 권한 허용" );
            // routeAfterDelay saved "0" before the server check, so the online path continues to
            // the update check; any other value goes straight to Login.
            if(getOfflineMode().equals("0"))
            {
                Log.e( "TEST", "Start_App -> 권한이 없는 상태에서 동의(자동로그인 - 온라인)" );
                checkForceUpdate();		// 강제 업데이트 체크
            }
            else
            {
                Log.e( "TEST", "Start_App -> 권한이 없는 상태에서 동의(자동로그인 - 오프라인 혹은 처음 접속)" );
                startActivity( new Intent( this, Login.class ).setData( getIntent( ).getData( ) ) );
                finish( );
            }
        }
        else
        {
            // A single denial is enough to reach this branch. The dialog cannot be cancelled, and
            // its button opens the app settings and exits.
            Log.e( "TEST", "Start_App -> 팝업창에서 권한 거부" );
            AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.myDialog );
            builder.setPositiveButton( "O K", this::openAppSettings );
            builder.setMessage( getString( R.string.start_notice_permission ) );
            builder.setCancelable( false );
            builder.show();
        }
    }

    /**
     * Runs on each focus gain and loss. It sizes the background layout to the display height in
     * pixels and stores that height in the static screenHeight.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(params);
    }
}
