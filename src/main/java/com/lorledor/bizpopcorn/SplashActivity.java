/*
 * Shows a splash image, waits the number of seconds in R.string.Duration, then checks runtime
 * permissions and opens MainWeb. onCreate first asks setCheckMain whether MainWeb is already
 * running, and finishes if so. Otherwise setControl creates the handler, picks the image and sets
 * the permission fields, and startSplashTimer posts a runnable that sets splashDone and calls
 * goNext. goNext calls checkMyPermission, which either moves on to MainWeb or requests
 * permissions, and the answer comes back through onRequestPermissionsResult. The stored
 * "LocationGps" value decides between three permissions and two. It is read in setControl and read
 * again by both permission methods, so the fields and the lists built later must agree.
 */
package com.lorledor.bizpopcorn;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenberix.helper.core.PermissionChecker;
import com.zenberix.helper.core.PermissionResult;
import com.zenberix.helper.core.Permissions;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DialogHelper;
import com.lorledor.bizpopcorn.browser.MainWeb;

import java.io.File;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private Handler handler;
    private ImageView splashImage;
    private boolean skipRequested;
    private DialogHelper dialogHelper;
    private boolean splashDone;

    private String firstPermission;
    private String secondPermission;
    private String thirdPermission;
    private int requestCode = 0;
    private Runnable moveRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 바 없애기
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.web_splash);

        this.skipRequested = false;

        // On the first run only, push messages default to enabled.
        if (AppUtils.CheckAppFirstExecute(this)) {
            AppUtils.SetSharedPreferences(this, "PushYn", "Y");
        }

        // A false result closes the splash before the handler or timer are created, so nothing
        // else is scheduled.
        if (!setCheckMain()) {
            finish();
        } else {
            // setControl must run first because scheduleNext posts on the handler it creates.
            setControl();
            startSplashTimer();
        }
    }

    /**
     * Splash 여러번 실행
     */
    public boolean setCheckMain() {
        // Looks for a task whose base activity is MainWeb. If that task holds more than one
        // activity, the result is false. For example, a MainWeb task with numActivities 2 makes
        // onCreate finish the splash. Since API 21 getRunningTasks returns at most the caller's
        // own tasks. On API levels below 21 the loop is skipped and the result is always true.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo task : taskInfo) {
                if (task.baseActivity.getClassName().equals("com.lorledor.bizpopcorn.browser.MainWeb")) {
                    if (task.numActivities > 1) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void setControl() {
        // Created on the UI thread in onCreate, so posted runnables run on the main looper.
        handler = new Handler();
        // Stays false until the timer runnable fires, and goNext checks it.
        splashDone = false;
        // Used only by the permission-denied dialogs.
        dialogHelper = new DialogHelper(this);

        // 위치 정보 받을지 여부
        String stLocationYN = AppUtils.getMyData(this, "LocationGps");
        // The permission fields are read again by checkMyPermission and
        // onRequestPermissionsResult, which re-read LocationGps. thirdPermission is only set when
        // the value is "Y".
        if ("Y".equals(stLocationYN)) {
            firstPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            secondPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            thirdPermission = Manifest.permission.CAMERA;
        } else {
            firstPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            secondPermission = Manifest.permission.CAMERA;
        }

        // The image source is the file path stored under "Splash". A null or empty path, or a
        // missing file, falls back to rotateImage.
        this.splashImage = findViewById(R.id.ivSplash);

        String stSplash = AppUtils.GetSharedPreferences(this, "Splash");
        Bitmap bbm = null;
        if (stSplash != null && !"".equals(stSplash)) {
            File file = new File(stSplash);
            if (file.exists()) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int width = size.x;
                int height = size.y;

                // 스플래쉬 이미지 리사이징 후 셋팅
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 가로 회전시
                    // Landscape passes width*width/height as the requested width and the screen
                    // width as the requested height. For example, 1920x1080 gives 3686400/1080 =
                    // 3413 (integer division) and 1920.
                    bbm = AppUtils.decodeSampledBitmapFile(stSplash, (width * width / height), width);
                } else {
                    bbm = AppUtils.decodeSampledBitmapFile(stSplash, width, height);
                }
                this.splashImage.setImageBitmap(bbm);
            } else {
                rotateImage();
            }
        } else {
            rotateImage();
        }

        // ----------------------------------------------------------------
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipRequested = true;
                goNext();
            }
        });

        // ----------------------------------------------------------------
        // 앱 버전 구하기 (최초 호출시 1번 호출 후 저장)
        String stVersion = "";
        PackageInfo packageInfo = null;

        // Version code and name are read from the package manager only when "VersionCode" is still
        // empty. Once stored, they are not refreshed here.
        stVersion = AppUtils.GetSharedPreferences(this, "VersionCode");
        if (stVersion == null || "".equals(stVersion)) {
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AppUtils.SetSharedPreferences(this, "VersionCode", String.valueOf(packageInfo.versionCode));
            AppUtils.SetSharedPreferences(this, "VersionName", packageInfo.versionName);
        }
    }

    // 기본 이미지 보여줌
    public void rotateImage() {
        // Clearing "Splash" makes later launches take the empty-path branch in setControl
        // directly.
        AppUtils.SetSharedPreferences(this, "Splash", "");
        // In landscape the bundled drawable is rotated 90 degrees into a new filtered bitmap. In
        // portrait the resource is set unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap bbm = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
            Bitmap bb = Bitmap.createBitmap(bbm, 0, 0, bbm.getWidth(), bbm.getHeight(), matrix, true);
            splashImage.setImageBitmap(bb);
        } else {
            splashImage.setImageResource(R.drawable.splash);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Cancels the pending timer runnable so goNext cannot run after the activity finishes.
            handler.removeCallbacks(moveRunnable);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void startSplashTimer() {
        // The string resource is parsed as whole seconds. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        scheduleNext(Integer.valueOf(getResources().getString(R.string.Duration)));
    }

    private void scheduleNext(long seconds) {
        // Each call replaces moveRunnable, so onKeyDown can only cancel the most recently posted
        // runnable.
        moveRunnable = new Runnable() {
            @Override
            public void run() {
                splashDone = true;
                goNext();
            }
        };
        // The long multiplication turns seconds into milliseconds. For example, 3 becomes 3000.
        handler.postDelayed(moveRunnable, seconds * 1000L);
    }

    public void goNext() {
        // 버튼 누르면 skipRequested를 true 로 변경
        if (this.splashDone) {
            // Nothing happens until the timer has set splashDone.
            checkMyPermission();
        }
    }

    public void moveNext() {
        goMain();
    }

    public void goMain() {
        Intent intent = new Intent(this, MainWeb.class);
        startActivity(intent);
        // Finishing here keeps the splash out of the back stack behind MainWeb.
        finish();
    }

    public void checkMyPermission() {
        String[] permissionList;
        // 위치 정보 받을지 여부
        String stLocationYN = AppUtils.getMyData(this, "LocationGps");

        // The "Y" branch matches the three fields set in setControl, and otherwise only the first
        // two are used. Both branches use requestCode 0.
        if ("Y".equals(stLocationYN)) {
            permissionList = new String[]{ firstPermission, secondPermission, thirdPermission };
        } else {
            permissionList = new String[]{ firstPermission, secondPermission };
        }

        if ("Y".equals(stLocationYN)) {
            // When every permission is granted the app opens MainWeb. When any is missing, the
            // whole list is requested again, not just the denied ones, and the answer arrives in
            // onRequestPermissionsResult. Below Marshmallow, PermissionChecker calls the granted
            // callback without checking.
            Permissions.check(this).permissions(firstPermission, secondPermission, thirdPermission).hasPermissions(new PermissionChecker.GrantedCallback() {
                @Override
                public void call(String[] permissions) {
                    moveNext();
                }
            }).noPermissions(new PermissionChecker.DeniedCallback() {
                @Override
                public void call(String[] deniedPermissions) {
                    ActivityCompat.requestPermissions(SplashActivity.this, permissionList, requestCode);
                }
            }).check();
        } else {
            Permissions.check(this).permissions(firstPermission, secondPermission).hasPermissions(new PermissionChecker.GrantedCallback() {
                @Override
                public void call(String[] permissions) {
                    moveNext();
                }
            }).noPermissions(new PermissionChecker.DeniedCallback() {
                @Override
                public void call(String[] deniedPermissions) {
                    ActivityCompat.requestPermissions(SplashActivity.this, permissionList, requestCode);
                }
            }).check();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Closes the splash, so the app exits without reaching MainWeb.
        MaterialDialog.SingleButtonCallback finishListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                SplashActivity.this.finish();
            }
        };
        // Retrying re-runs checkMyPermission, which requests the permissions again while any are
        // still missing.
        MaterialDialog.SingleButtonCallback retryListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                checkMyPermission();
            }
        };

        // 위치 정보 받을지 여부
        String stLocationYN = AppUtils.getMyData(this, "LocationGps");

        if ("Y".equals(stLocationYN)) {
            // Granting every permission moves on to MainWeb. Any denial runs the DeniedAction
            // below.
            Permissions.result(this).addPermissions(this.requestCode, firstPermission, secondPermission, thirdPermission).putActions(this.requestCode, new PermissionResult.GrantedAction() {
                @Override
                public void call() {
                    moveNext();
                }
            }, new PermissionResult.DeniedAction() {
                @Override
                public void call(String[] deniedPermissions, String[] blockedPermissions) {
                    // A rationale is expected for a permission that was denied without "don't ask
                    // again". In that case the dialog gets finishListener and retryListener.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, firstPermission)) {
                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, finishListener, retryListener);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, secondPermission)) {
                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, finishListener, retryListener);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, thirdPermission)) {
                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, finishListener, retryListener);
                    } else {
                        // Reached when no permission asks for a rationale. The dialog then offers
                        // exiting or opening the system settings page.
                        MaterialDialog.SingleButtonCallback exitListener = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                SplashActivity.this.finish();
                            }
                        };

                        MaterialDialog.SingleButtonCallback settingListener = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Intent goSetting = new Intent();
                                goSetting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                goSetting.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" URI points the settings screen at this app's own
                                // details page.
                                goSetting.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(goSetting);
                            }
                        };
                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, exitListener, settingListener);
                    }
                }
            }).result(requestCode, permissions, grantResults);
        } else {
            // Same flow as the three-permission branch, using only the first two permissions.
            Permissions.result(this).addPermissions(this.requestCode, firstPermission, secondPermission).putActions(this.requestCode, new PermissionResult.GrantedAction() {
                @Override
                public void call() {
                    moveNext();
                }
            }, new PermissionResult.DeniedAction() {
                @Override
                public void call(String[] deniedPermissions, String[] blockedPermissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, firstPermission)) {
                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, finishListener, retryListener);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, secondPermission)) {
                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, finishListener, retryListener);
                    } else {
                        MaterialDialog.SingleButtonCallback exitListener = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                SplashActivity.this.finish();
                            }
                        };

                        MaterialDialog.SingleButtonCallback settingListener = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Intent goSetting = new Intent();
                                goSetting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                goSetting.addCategory(Intent.CATEGORY_DEFAULT);
                                goSetting.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(goSetting);
                            }
                        };
                        dialogHelper.alertMessage_cancelable(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, exitListener, settingListener);
                    }
                }
            }).result(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super. Returning from the settings screen does not re-check permissions
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
