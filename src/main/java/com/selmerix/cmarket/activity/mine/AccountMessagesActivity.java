/*
 * Shows the locally stored user's avatar, nickname, gender and birthday, and lets each one be
 * changed. Gender and birthday are posted straight to the profile-modify endpoint. An avatar
 * change first uploads an image, taken with the camera or picked from the gallery, to the upload
 * endpoint; MyHandler passes that response to setPhoto, which then posts the returned file path.
 * When a request returns code 0, it updates the shared field u, redraws the rows with
 * showMessages, writes u back to local storage and sets RESULT_OK. Codes 10009 or 10010 delete the
 * token and open the login screen.
 */
package com.selmerix.cmarket.activity.mine;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.AccountSafeActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.ChangeNicknameActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.User;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the rows on the screen and also for the buttons inside
 * the dialogs it builds, so onClick switches on view ids from all of these layouts.
 */
public class AccountMessagesActivity extends BaseActivity implements View.OnClickListener {

    private View mView;

    /**
     * The handler is created while the activity's fields are initialised, so it is tied to the
     * looper of the thread that constructs the activity. Upload callbacks send their response
     * strings through it instead of calling runOnUiThread.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * This non-cancelable loading spinner is shared by every network path. It is shown before a
     * request or picker starts and dismissed from the callbacks that end it.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and then passed to initView so the status-bar
        // helper can work on the root view.
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_mine_account_messages, null);
        setContentView(mView);
        initView(mView);
    }

    private void initView(View view) {
        // The status bar is set to white with the light flag through three helper calls: one
        // general and two named for vendor systems.
        VectorBarTools.setToolStatusBarColor(AccountMessagesActivity.this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(AccountMessagesActivity.this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(this.getWindow(), true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText(R.string.account_message);
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        // After setSupportActionBar, enabling home-as-up makes the navigation icon act as the home
        // item, which onOptionsItemSelected handles by finishing the activity.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //加载圈设置
        dialog = new LoadingDialog.Builder(AccountMessagesActivity.this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        // These lookups must run after setContentView. The ids found here are the same ones
        // onClick switches on.
        mHeadRV = findViewById(R.id.headRv);
        mHeadImg = findViewById(R.id.head_img);
        mAccountSafeRv = findViewById(R.id.accountSafeRV);
        mNickNameRv = findViewById(R.id.nickNameRV);
        mNickName = findViewById(R.id.nickname);
        mSexRv = findViewById(R.id.sexRV);
        mSex = findViewById(R.id.sex);
        mBitrhRv = findViewById(R.id.birthRv);
        mBirthday = findViewById(R.id.birthday);

        mHeadRV.setOnClickListener(this);
        mAccountSafeRv.setOnClickListener(this);
        mNickNameRv.setOnClickListener(this);
        mSexRv.setOnClickListener(this);
        mBitrhRv.setOnClickListener(this);
        // The user is read from local storage only once here and may be null. The success handlers
        // and the nickname result read it again when they need it.
        u = LocalStroage.getLocalUser(this);
        showMessages(u);
    }


    //显示本地保存的用户数据
    private void showMessages(User u) {
        // With no stored user, the rows keep whatever text the layout gives them.
        if (u != null) {
            mNickName.setText(u.getNick_name());
            mBirthday.setText(u.getBirthday());
            String sex = u.getGender();
            // Gender is stored as a code string: "1" shows 男, "2" shows 女, "3" shows 保密. Any other
            // value, including null, leaves the previous text in place. For example, after
            // changeSex("2") succeeds, the row reads 女.
            if ("1".equals(sex)){
                mSex.setText("男");
            }else if ("2".equals(sex)){
                mSex.setText("女");
            }else if ("3".equals(sex)){
                mSex.setText("保密");
            }
            // The stored avatar is a path that gets appended to the fixed image host prefix.
            // setPhoto stores exactly the path that the upload step returned.
            Glide.with(this).load("https://pic.market.example"+u.getAvatar()).into(mHeadImg);
        }
    }

    /**
     * The RelativeLayout rows receive clicks and the TextViews show the values. All of them are
     * assigned in initView before any listener can fire.
     */
    private RelativeLayout mHeadRV; // 头像
    private CircleImageView mHeadImg;
    private RelativeLayout mAccountSafeRv;//账号与安全
    private RelativeLayout mNickNameRv; //昵称
    private RelativeLayout mSexRv;    //性别
    private RelativeLayout mBitrhRv;  //生日
    private TextView mNickName;//昵称
    private TextView mSex;//性别
    private TextView mBirthday;//生日

    /**
     * A single field holds whichever bottom sheet is open, either the avatar sheet or the gender
     * sheet. The cancel, take-photo, album, girl and boy buttons all close whatever this field
     * refers to at that moment.
     */
    private Dialog changesDialog; //对话框
    private View changedDialogView; //对话框布局
    /**
     * The cached user is shared by every update path. The success handlers modify it in place, and
     * the nickname result replaces it.
     */
    private User u;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.headRv://点击修改头像
                // The dialog style is passed to the constructor, and the content view is set
                // before the window's gravity and animation are changed.
                changesDialog = new Dialog(AccountMessagesActivity.this, R.style.dialog);
                changedDialogView = LayoutInflater.from(AccountMessagesActivity.this).inflate(R.layout.dialog_changehead, null);
                changesDialog.setContentView(changedDialogView);
                changesDialog.setCancelable(true);//点击外部取消
                // After setContentView, the dialog view has layout params. Their width is set to
                // the screen width in pixels so the bottom-pinned sheet spans the display.
                ViewGroup.LayoutParams layoutParams = changedDialogView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                changedDialogView.setLayoutParams(layoutParams);
                changesDialog.getWindow().setGravity(Gravity.BOTTOM);
                changesDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                TextView mTakePhoto = changesDialog.findViewById(R.id.takephoto);
                TextView mAlbumPhoto = changesDialog.findViewById(R.id.photo_album);
                TextView mCancelPhoto = changesDialog.findViewById(R.id.photo_cancal);
                mTakePhoto.setOnClickListener(this);
                mAlbumPhoto.setOnClickListener(this);
                mCancelPhoto.setOnClickListener(this);
                changesDialog.show();
                break;
            case R.id.accountSafeRV: //点击进入账号与安全设置
                Intent intentSafe = new Intent(AccountMessagesActivity.this, AccountSafeActivity.class);
                startActivity(intentSafe);
                break;
            case R.id.nickNameRV: //点击昵称，进入昵称修改
                // The current nickname is passed on, or "" when there is no user. The result comes
                // back under REQUEST_CODE, which is 0, and onActivityResult handles it.
                Intent intent = ChangeNicknameActivity.getIntent(this, u != null ? u.getNick_name() : "");
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.sexRV: //点击性别，弹出性别选择对话框
                changesDialog = new Dialog(AccountMessagesActivity.this, R.style.dialog);
                changedDialogView = LayoutInflater.from(AccountMessagesActivity.this).inflate(R.layout.dialog_sex, null);
                changesDialog.setContentView(changedDialogView);
                changesDialog.setCancelable(true);//点击外部取消
                ViewGroup.LayoutParams layoutParams1 = changedDialogView.getLayoutParams();
                layoutParams1.width = getResources().getDisplayMetrics().widthPixels;
                changedDialogView.setLayoutParams(layoutParams1);
                changesDialog.getWindow().setGravity(Gravity.BOTTOM);
                changesDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                TextView girl = changesDialog.findViewById(R.id.girl);
                TextView boy = changesDialog.findViewById(R.id.boy);
                TextView sex_cancal = changesDialog.findViewById(R.id.sex_cancal);
                girl.setOnClickListener(this);
                boy.setOnClickListener(this);
                sex_cancal.setOnClickListener(this);
                changesDialog.show();
                break;
            case R.id.birthRv: //点击生日，弹出出生日期选择对话框
                // The picker starts at today's date. It is given no date-set listener, so the
                // chosen date is read from the picker only when the custom positive button is
                // pressed.
                final Calendar calendar = Calendar.getInstance();
                final DatePickerDialog datePickerDialog = new DatePickerDialog(AccountMessagesActivity.this,
                        null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        // DatePicker months start at zero, hence the +1. Parts are not
                        // zero-padded, so 5 March 2001 becomes "2001-3-5".
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        String birthday = year + "-" + month + "-" + day;
                        changeBirthday(birthday);
                    }
                });
                datePickerDialog.show();
                break;
            case R.id.takephoto://对话框，点击拍照取图
                // The spinner is shown before takePhoto. It stays up through a permission prompt
                // or the camera, until onRequestPermissionsResult or onActivityResult closes it.
                // The sheet is cancelled whether or not the device is online.
                if (NetworkStateUtils.isNetworkConnected(AccountMessagesActivity.this)) {
                    dialog.show();
                    takePhoto();
                } else {
                    ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                }
                changesDialog.cancel();
                break;
            case R.id.photo_album://点击相册选取头像
                if (NetworkStateUtils.isNetworkConnected(AccountMessagesActivity.this)) {
                    // The gallery is opened first and then the spinner is shown. The
                    // CHOOSE_REQUEST branch dismisses it on a non-OK result, and the upload
                    // callbacks dismiss it otherwise.
                    takePhotoAlbumStep1();
                    dialog.show();
                } else {
                    ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                }
                changesDialog.cancel();
                break;
            case R.id.photo_cancal://点击取消
                changesDialog.cancel();
                break;
            case R.id.girl://点击选择女，修改性别
                // The sheet closes before the request is sent, so only the loading spinner stays
                // on screen while gender is saved.
                changesDialog.dismiss();
                changeSex("2");
                break;
            case R.id.boy://点击选择男，修改性别
                changesDialog.dismiss();
                changeSex("1");
                break;
            case R.id.sex_cancal://对话框，点击取消
                changesDialog.dismiss();
                break;
        }
    }

    /**
     * Both paths are appended to the same base API prefix inside each request method. Each modify
     * call sends exactly one field: avatar, gender or birthday.
     */
    private final String API_ACCOUNTMESSAGES = "user/info/modify";// 修改头像修改生日修改性别
    private final String API_UPLOAD = "upload";//上传图片

    //修改头像
    private void setPhoto(final String imageUrl) {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                // The token from local storage goes with the request so the server can identify
                // the user whose profile is changed.
                String realPath = "https://api.market.example/api/app/v1/" + API_ACCOUNTMESSAGES;
                String token = LocalStroage.getLocalToken(this);
                JSONObject requestJSON = new JSONObject();
                requestJSON.put("avatar", imageUrl);
                // The spinner is only shown once the request body has been built. When setPhoto is
                // called from MyHandler, the spinner from the upload step is already showing.
                dialog.show();
                // The callbacks hand their work to runOnUiThread because they show toasts and
                // touch views.
                DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                dialog.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, since string() does I/O. Only
                        // the resulting String is passed to the UI-thread runnable.
                        final String responseStr = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseJSON = new JSONObject(responseStr);
                                    Log.e("123", "run: " + responseStr);
                                    // getInt and getString throw JSONException when a key is
                                    // missing. That jumps to the catch, which shows the
                                    // network-error toast.
                                    int code = responseJSON.getInt("code");
                                    String message = responseJSON.getString("msg");
                                    // The server's msg is shown for every response that parses,
                                    // including the relogin codes and codes other than 0.
                                    ToastUtils.showShortToast(AccountMessagesActivity.this, message, Gravity.BOTTOM);
                                    // For codes 10009 and 10010, the login screen is started,
                                    // ActivityCollector.finishSome is called, and the stored token
                                    // is deleted.
                                    if (code == 10009 || code == 10010) {
                                        Log.e("123", "run: 1");
                                        Intent intent = new Intent(AccountMessagesActivity.this, LoginorRegisterActivity.class);
                                        AccountMessagesActivity.this.startActivity(intent);
                                        ActivityCollector.finishSome();
                                        LocalStroage.deleteToken(AccountMessagesActivity.this);
                                        dialog.dismiss();
                                    } else if (code == 0) {
                                        Log.e("123", "run: 2");
                                        //修改成功，保存用户数据
                                        if (u == null) {
                                            // Reload from storage if the user could not be read in
                                            // initView, so the new avatar is written into the
                                            // stored user. With none stored there is nothing to
                                            // write into; the Mine tab fetches the user again when
                                            // this screen returns.
                                            u = LocalStroage.getLocalUser(AccountMessagesActivity.this);
                                        }
                                        if (u != null) {
                                            // u is changed only after the server has answered with
                                            // code 0, so the stored user follows the server.
                                            // showMessages reloads the image using the new path.
                                            u.setAvatar(imageUrl);
                                            showMessages(u);
                                            Log.e("123", "run: " +u.getAvatar());
                                            LocalStroage.setLocalUser(AccountMessagesActivity.this, u);
                                        }

                                        // RESULT_OK tells the screen that opened this one that the
                                        // profile changed, even though this screen stays open.
                                        setResult(RESULT_OK);
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                    ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                }
                                // This runs after every branch and after a parse failure, so the
                                // spinner closes whatever the response was.
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.getMessage();
            }
        } else {
            // When offline, the spinner left over from the upload step is closed here as well.
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
            dialog.dismiss();
        }
    }

    /**
     * The request codes here, REQUEST_CODE (0) and PictureConfig.CHOOSE_REQUEST are what
     * onRequestPermissionsResult and onActivityResult use to tell each flow apart.
     */
    private final int REQUESTCODE_TAKEPHOTO_PERMISSION = 1; // 拍照权限标记
    private final int REQUESTCODE_TAKEPHOTO = 2; // 拍照图片结果标志

    private void takePhoto() {
        // Runtime permission checks apply from API 23 onward. On older versions the camera intent
        // is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否有相机权限
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                //调用系统相机拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,REQUESTCODE_TAKEPHOTO);
            } else {
                // The answer to this request arrives in onRequestPermissionsResult with
                // REQUESTCODE_TAKEPHOTO_PERMISSION.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE_TAKEPHOTO_PERMISSION);
            }
        } else {
            //调用系统相机拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
        }
    }

    //相册选取头像1
    private void takePhotoAlbumStep1() {
            // The gallery is opened for one image only, with a circular crop and compression.
            // forResult(PictureConfig.CHOOSE_REQUEST) has to match that branch in onActivityResult.
            PictureSelector.create(AccountMessagesActivity.this)
                    .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .maxSelectNum(1)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.SINGLE) // 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(false)// 是否显示拍照按钮 true or false
                    .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .enableCrop(true)// 是否裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .isGif(false)// 是否显示gif图片 true or false
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                    .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                    .cropCompressQuality(10)// 裁剪压缩质量 默认90 int
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .rotateEnabled(true) // 裁剪是否可旋转图片
                    .scaleEnabled(true)// 裁剪是否可放大缩小图片
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    //权限申请结果的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera permission code is handled here. Any other code is left to the
        // superclass call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUESTCODE_TAKEPHOTO_PERMISSION == requestCode) {
            // The spinner shown before takePhoto is closed here whatever the user answers.
            dialog.dismiss();
            // grantResults can be empty if the request is interrupted, so the length is checked
            // before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意授权
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
            } else {
                //用户拒绝授权
                ToastUtils.showShortToast(this, "Permission Denied", Gravity.BOTTOM);
            }
        }
    }

    //修改性别
    private void changeSex(final String sex) {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                String realPath = "https://api.market.example/api/app/v1/" + API_ACCOUNTMESSAGES;
                String token = LocalStroage.getLocalToken(this);
                JSONObject requestJSON = new JSONObject();
                // Only "1" or "2" come from the gender sheet. showMessages can also display "3",
                // but nothing here sends it.
                requestJSON.put("gender", sex);
                dialog.show();
                DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseStr = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseJSON = new JSONObject(responseStr);
                                    // If code or msg is missing, control goes to the catch below.
                                    // The final dismiss still runs afterwards.
                                    int code = responseJSON.getInt("code");
                                    String message = responseJSON.getString("msg");
                                    ToastUtils.showShortToast(AccountMessagesActivity.this, message, Gravity.BOTTOM);
                                    // Same relogin handling as setPhoto. The spinner is closed by
                                    // the shared dismiss after the try.
                                    if (code == 10009 || code == 10010) {
                                        Intent intent = new Intent(AccountMessagesActivity.this, LoginorRegisterActivity.class);
                                        AccountMessagesActivity.this.startActivity(intent);
                                        ActivityCollector.finishSome();
                                        LocalStroage.deleteToken(AccountMessagesActivity.this);
                                    } else if (code == 0) {
                                        //修改成功，保存用户数据
                                        if (u == null) {
                                            u = LocalStroage.getLocalUser(AccountMessagesActivity.this);
                                        }
                                        if (u != null) {
                                            // The gender is written to the cached and stored user
                                            // only after the server returns 0.
                                            u.setGender(sex);
                                            showMessages(u);
                                            LocalStroage.setLocalUser(AccountMessagesActivity.this, u);
                                        }

                                        setResult(RESULT_OK);
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                    ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.getMessage();
            }
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    //修改生日
    private void changeBirthday(final String birthday) {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                String realPath = "https://api.market.example/api/app/v1/" + API_ACCOUNTMESSAGES;
                String token = LocalStroage.getLocalToken(this);
                JSONObject requestJSON = new JSONObject();
                // The value is the unpadded year-month-day string built in the date picker's
                // positive button.
                requestJSON.put("birthday", birthday);
                dialog.show();
                DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseStr = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseJSON = new JSONObject(responseStr);
                                    int code = responseJSON.getInt("code");
                                    String message = responseJSON.getString("msg");
                                    ToastUtils.showShortToast(AccountMessagesActivity.this, message, Gravity.BOTTOM);
                                    if (code == 10009 || code == 10010) {
                                        Intent intent = new Intent(AccountMessagesActivity.this, LoginorRegisterActivity.class);
                                        AccountMessagesActivity.this.startActivity(intent);
                                        ActivityCollector.finishSome();
                                        LocalStroage.deleteToken(AccountMessagesActivity.this);
                                    } else if (code == 0) {
                                        //修改成功，保存用户数据
                                        if (u == null) {
                                            u = LocalStroage.getLocalUser(AccountMessagesActivity.this);
                                        }
                                        if (u != null) {
                                            // On success the birthday text is stored exactly as it
                                            // was sent, so the row shows the same unpadded form.
                                            u.setBirthday(birthday);
                                            showMessages(u);
                                            LocalStroage.setLocalUser(AccountMessagesActivity.this, u);
                                        }
                                        setResult(RESULT_OK);
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                    ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.getMessage();
            }
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    //昵称修改页面的请求码
    private final int REQUEST_CODE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname result is not read from the intent. u is reloaded from local storage, so
        // the new nickname has to be saved there by the time RESULT_OK comes back.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                u = LocalStroage.getLocalUser(AccountMessagesActivity.this);
                showMessages(u);
                setResult(RESULT_OK);
            }
        } else if (requestCode == REQUESTCODE_TAKEPHOTO) { //拍照完毕后返回的数据
            //将拍照结果保存到cache目录中
            File file = new File(getCacheDir().getPath(), "head.png");
            if (file.exists()) {
                file.delete();
            }
            // A null intent here, such as when the camera is cancelled, ends the flow by closing
            // the spinner.
            if (data == null) {
                dialog.dismiss();
            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    try {
                        // The thumbnail is written as PNG. PNG compression ignores the quality
                        // argument, so 100 has no effect on the output. The finally block closes
                        // the stream even if compress or flush throws.
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        OutputStream os = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        //上传头像
                        String realPath = "https://api.market.example/api/app/v1/" + API_UPLOAD;
                        String token = LocalStroage.getLocalToken(this);
                        DataFromServices.postImageUpload(file, realPath, token, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.e("123", "onResponse: 测试1");
                                String responseStr = response.body().string();
                                // The response goes to MyHandler with what 0 rather than through
                                // runOnUiThread. The handler parses it and calls setPhoto.
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = responseStr;
                                mHandler.sendMessage(msg);
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.getMessage();
                        dialog.dismiss();
                    } catch (IOException e) {
                        e.getMessage();
                        dialog.dismiss();
                    }
                } else {
                    // A result with no extras also ends the flow by closing the spinner.
                    dialog.dismiss();
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) { //相册返回的结果
            // 图片、视频、音频选择结果回调
            if (RESULT_OK == resultCode) {
                // The picker was limited to one image, so only the first entry of the returned
                // list is used.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia media = null;
                if (selectList.size() > 0) {
                    media = selectList.get(0);
                }

                if (media != null) {
                    File files;
                    // The compressed file is used first, then the cropped one, then the original.
                    // For example, a picked image that was both cropped and compressed uploads its
                    // compress path.
                    if (media.isCompressed()) {
                        files = new File(media.getCompressPath());
                    } else {
                        if (media.isCut()) {
                            files = new File(media.getCutPath());
                        } else {
                            files = new File(media.getPath());
                        }
                    }
                    //上传头像
                    String realPath = "https://api.market.example/api/app/v1/" + API_UPLOAD;
                    String token = LocalStroage.getLocalToken(this);
                    DataFromServices.postImageUpload(files, realPath, token, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showShortToast(AccountMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                }
                            });
                        }

                        // This callback does the same as the camera branch: the raw response
                        // string goes through MyHandler, which drives the avatar update.
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String responseStr = response.body().string();
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = responseStr;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            } else {
                // Any non-OK result, such as backing out of the gallery, closes the spinner shown
                // after the gallery opened.
                dialog.dismiss();
            }
        }
    }

    //定义handler类并继承Handler
    private static class MyHandler extends Handler {

        /**
         * A static nested class keeps no hidden reference to the activity. This weak reference is
         * the only link, so a late upload response does not keep a destroyed activity alive.
         */
        private WeakReference<AccountMessagesActivity> mWeakReference;

        public MyHandler(AccountMessagesActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped without parsing.
            if (mWeakReference.get() == null) {
                return;
            }
            String responseStr = (String) msg.obj;
            // Only what 0, an upload response, is handled. Any other value does nothing.
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // These codes get the same relogin handling as the modify requests, with
                        // the spinner closed here since no later step will close it.
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().dialog.dismiss();
                        } else if (code == 0) {
                            //上传成功，设置头像
                            JSONObject data = responseJSON.getJSONObject("data");
                            JSONArray file_url = data.getJSONArray("file_url");
                            if (file_url.length() > 0) {
                                String filePath = file_url.getString(0);
                                mWeakReference.get().setPhoto(filePath);
                            }
                        } else {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            mWeakReference.get().dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                        mWeakReference.get().dialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The picture selector's cache files are deleted before super.onDestroy when the screen is
        // destroyed.
        PictureFileUtils.deleteCacheDirFile(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess;
        switch (item.getItemId()) {
            // The toolbar's up arrow reaches this as android.R.id.home, and the screen simply
            // finishes.
            case android.R.id.home:
                this.finish();
                isSuccess = true;
                break;

            default:
                // Other items go to the superclass, and its result is returned unchanged.
                isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }
}
