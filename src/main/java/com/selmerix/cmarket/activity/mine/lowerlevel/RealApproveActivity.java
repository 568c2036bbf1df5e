/*
 * Lets the user choose or photograph one image, upload it, submit the returned server path as a
 * certification request, and shows the current certification state. Each network call runs on
 * OkHttp's background thread. Failures come back to the UI thread through runOnUiThread.
 * Successful bodies are posted to MyHandler as a Message whose what value picks the parser: 0 for
 * an upload, 1 for a submit, 2 for a status query and 3 for the messages query. Startup queries
 * the status. A successful submit queries it again, and status 1 or 2 also loads the messages
 * list, whose image is then shown.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick serves the page's own two buttons and the three
 * options of the bottom chooser dialog built in onClick.
 */
public class RealApproveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Relative endpoint paths. Each request method appends one of them to the same base URL before
     * sending.
     */
    private final String API_UPLOAD = "upload";//上传图片
    private final String API_CERTIFY = "user/certify";//提交实名认证
    private final String API_STATUS = "user/certify/status";//查询认证状态
    private final String API_MESSAGES = "user/certify/list";  //实名认证消息
    /**
     * The permission and camera codes differ, so onRequestPermissionsResult and onActivityResult
     * can tell the camera flow apart from the picker, which returns under
     * PictureConfig.CHOOSE_REQUEST.
     */
    private final int REQUESTCODE_TAKEPHOTO_PERMISSION = 1;
    private final int REQUESTCODE_TAKEPHOTO = 2;
    /**
     * Built during field initialisation on the main thread, so the Handler binds to the main
     * looper and handleMessage may touch views directly.
     */
    private MyHandler mHandler = new MyHandler(this);

    private Button mConfirm;//确认
    private RelativeLayout mRv01;//标签
    private Button mSelectImgBtn;//上传
    private ImageView mImage;//上传图片
    /**
     * Rebuilt on every tap of the select button. Each of the three option cases dismisses it.
     */
    private Dialog changesDialog;
    /**
     * Non-cancelable loading dialog. It is created in initView before searchStatus runs, because
     * searchStatus calls show on it.
     */
    private LoadingDialog dialog;

    private RelativeLayout mShowRL;//展示布局
    private ImageView mShowImg;//图片
    private TextView mShowTitle;//标题
    private TextView mShowMessage;//详情

    /**
     * Stays null until an upload reply with code 0 sets it in handler case 0. The confirm case
     * refuses to submit while it is null.
     */
    private String realImgPath;//图片路径

    /**
     * Prefixes the server-relative path with a fixed image host and lets Glide load it
     * asynchronously into mImage. It is used for a fresh upload (case 0) and for the
     * business_license from the messages reply (case 3). The parameter shadows the field, so this
     * method never changes realImgPath.
     */
    private void showImg(String realImgPath) {
        Glide.with(this)
                .load("https://pic.market.example" + realImgPath)
                .into(mImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand with no parent, so the same root view can be passed to setContentView
        // and then to initView for the status bar helpers.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_real_approve, null);
        setContentView(view);
        initView(view);

    }

    //初始化页面
    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(this.getWindow(), true);
        //标题
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText(R.string.realName_toKnow);
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        // Must come before getSupportActionBar, which then returns the toolbar-backed bar used to
        // show the up arrow handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        //添加返回图标，具体的样式去style里面设置
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the status query at the end of initView, since every request path calls
        // show or dismiss on it.
        dialog = new LoadingDialog.Builder(this).setCancelable(false).setShowMessage(false).create();

        // The result panel views. Handler case 2 switches them between the form and the result
        // panel depending on the returned status.
        mShowRL = findViewById(R.id.showRL);
        mShowImg = findViewById(R.id.showImg);
        mShowTitle = findViewById(R.id.showTitle);
        mShowMessage = findViewById(R.id.showMessage);

        mImage = findViewById(R.id.image);
        mSelectImgBtn = findViewById(R.id.selectIMGBtn);
        mConfirm = findViewById(R.id.confirm);
        mRv01 = findViewById(R.id.rv01);
        mSelectImgBtn.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        // Runs last, after every view field is assigned, because the status reply in handler case
        // 2 writes to mShowRL, mConfirm, mSelectImgBtn and the panel views.
        searchStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //调起选择照片方式弹窗，--- 从相册 ----或 ------相机拍照----
            case R.id.selectIMGBtn:
                changesDialog = new Dialog(this, R.style.dialog);
                View changedDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_changehead, null);
                changesDialog.setContentView(changedDialogView);
                changesDialog.setCancelable(true);//如果只能点击按钮才能取消对话框，则设置为false
                ViewGroup.LayoutParams layoutParams = changedDialogView.getLayoutParams();
                // Stretches the chooser's root to the full screen width, so the sheet anchored at
                // the bottom by the next calls spans the screen.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                changedDialogView.setLayoutParams(layoutParams);
                changesDialog.getWindow().setGravity(Gravity.BOTTOM);
                changesDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                TextView mTakePhoto = changesDialog.findViewById(R.id.takephoto); //------相机拍照---
                TextView mAlbumPhoto = changesDialog.findViewById(R.id.photo_album); //-----从相册选择-----
                TextView mCancelPhoto = changesDialog.findViewById(R.id.photo_cancal); //-取消-
                // The activity itself listens to the dialog's options, so these taps arrive in the
                // takephoto, photo_album and photo_cancal cases below.
                mTakePhoto.setOnClickListener(this);
                mAlbumPhoto.setOnClickListener(this);
                mCancelPhoto.setOnClickListener(this);
                changesDialog.show();
                break;

            //提交实名
            case R.id.confirm:
                // A submit needs a completed upload first. Only a code 0 upload reply fills
                // realImgPath.
                if (realImgPath == null) {
                    ToastUtils.showLongToast(this, "请先添加图片", Gravity.BOTTOM);
                } else {
                    addRealNameCertify(realImgPath);
                }
                break;

            //拍照
            case R.id.takephoto:
                // The loading dialog opens before the camera flow. It is closed later by a
                // permission denial, by onActivityResult, or by handler case 0.
                if (NetworkStateUtils.isNetworkConnected(this)) {
                    dialog.show();
                    takePhoto();
                } else {
                    ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
                }
                // The chooser closes whether or not the network check passed.
                changesDialog.dismiss();
                break;

            //从相册选择
            case R.id.photo_album:
                if (NetworkStateUtils.isNetworkConnected(this)) {
                    // Opens the picker. Its result arrives in onActivityResult under
                    // PictureConfig.CHOOSE_REQUEST, which uploads the chosen file.
                    takePhotoAlbumStep1();
                    dialog.show();
                } else {
                    ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
                }
                changesDialog.dismiss();
                break;

            case R.id.photo_cancal:
                changesDialog.dismiss();
                break;

            default:
                break;
        }
    }

    //    提交实名认证
    private void addRealNameCertify(String imagePath) {
        // Posts the uploaded image path as the business_license field with the stored token. The
        // reply goes to handler case 1.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                String realPath = "https://api.market.example/api/cht/app/v1/" + API_CERTIFY;
                String toke = LocalStroage.getLocalToken(this);
                JSONObject requestJSON = new JSONObject();
                requestJSON.put("business_license", imagePath);
                // Shown only after the JSON body is built. If put throws, nothing is sent and the
                // loading dialog never opens.
                dialog.show();
                DataFromServices.postSendRequestByOkHttp(realPath, toke, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        RealApproveActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToast(RealApproveActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Runs on OkHttp's thread. The body string is read here, once, and handed
                        // to the main-thread handler instead of touching views from this thread.
                        String responseStr = response.body().string();
                        Message msg = new Message();
                        // Selects handler case 1, the submit reply parser.
                        msg.what = 1;
                        msg.obj = responseStr;
                        mHandler.sendMessage(msg);
                    }
                });
            } catch (JSONException e) {
                // A put failure leaves the page unchanged, with no request and no message shown.
                e.getMessage();
            }
        } else {
            ToastUtils.showLongToast(this, R.string.networkErr, Gravity.BOTTOM);
        }

    }

    /**
     * Queries the certification status with the stored token. It is called from initView at
     * startup and from handler case 1 after a submit with code 0. The reply goes to handler case
     * 2.
     */
    private void searchStatus() {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String token = LocalStroage.getLocalToken(this);
            String realPath = "https://api.market.example/api/cht/app/v1/" + API_STATUS;
            dialog.show();
            DataFromServices.getSendRequestByOkHttp(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RealApproveActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showLongToast(RealApproveActivity.this, R.string.networkErr, Gravity.BOTTOM);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    Message msg = new Message();
                    // Logs the raw status reply before it is handed to the handler.
                    Log.e("123", "onResponse: " + responseStr);
                    // Selects handler case 2, which switches the page between the form and the
                    // result panel.
                    msg.what = 2;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            // Offline, the loading dialog is dismissed before the toast. Dismissing a dialog that
            // is not showing has no visible effect.
            dialog.dismiss();
            ToastUtils.showLongToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    //    审核信息
    private void searchMessages() {
        // Fetches the certification message list. It is called only from the status 1 and status 2
        // branches of handler case 2, and its reply goes to handler case 3.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String realPath = "https://api.market.example/api/cht/app/v1/" + API_MESSAGES;
            String token = LocalStroage.getLocalToken(this);
            dialog.show();
            DataFromServices.getSendRequestByOkHttp(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RealApproveActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showLongToast(RealApproveActivity.this, R.string.networkErr, Gravity.BOTTOM);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    Message msg = new Message();
                    // Selects handler case 3, which shows the returned business_license image.
                    msg.what = 3;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            dialog.dismiss();
            ToastUtils.showLongToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    /**
     * Opens the picker library's gallery for exactly one image, without the camera button or GIFs.
     * Crop and compression are enabled, so onActivityResult prefers the compressed path, then the
     * cropped path, then the original.
     */
    private void takePhotoAlbumStep1() {
        PictureSelector.create(RealApproveActivity.this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(10)// 裁剪压缩质量 默认100
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    //拍照方法
    private void takePhoto() {
        // From API 23 on, CAMERA is a runtime permission and must be granted before the capture
        // intent starts. On older versions the manifest grant is enough, so the intent starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
            } else {
                // The capture continues in onRequestPermissionsResult once the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE_TAKEPHOTO_PERMISSION);
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
        }
    }

    //	实名认证-权限判断
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to this page's camera request code. An empty grantResults, as when the
        // request is interrupted, counts as a denial.
        if (REQUESTCODE_TAKEPHOTO_PERMISSION == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
            } else {
                ToastUtils.showShortToast(this, "Permission Denied", Gravity.BOTTOM);
                // A denial also closes the loading dialog opened in the takephoto case.
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //图片保存路径
        if (requestCode == REQUESTCODE_TAKEPHOTO) {
            // The capture is written to a fixed cache file. It is removed up front, so a capture
            // that returns no data leaves no file from an earlier attempt behind.
            File file = new File(getCacheDir().getPath(), "head.png");
            if (file.exists()) {
                file.delete();
            }
            // The capture intent carries no EXTRA_OUTPUT, so the camera app returns only a small
            // Bitmap under the data extra. Without an Intent there is nothing to save, and only
            // the loading dialog is closed.
            if (data == null) {
                dialog.dismiss();//////////////////////////////////////////////////////////////////加载结束
            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    try {
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        OutputStream os = new FileOutputStream(file);
                        // PNG is lossless, so the quality argument 0 has no effect. The bitmap is
                        // written in full to the cache file before it is uploaded.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);//将bitmap对象写入到一个文件中需要使用compress方法。
                        os.flush();
                        os.close();
                        String realPath = "https://api.market.example/api/cht/app/v1/" + API_UPLOAD;
                        String token = LocalStroage.getLocalToken(this);
                        // Uploads the saved file with the stored token. The reply goes to handler
                        // case 0, which stores and displays the returned path.
                        DataFromServices.postImageUpload(file, realPath, token, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                RealApproveActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ToastUtils.showShortToast(RealApproveActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String responseStr = response.body().string();
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = responseStr;
                                mHandler.sendMessage(msg);
                            }
                        });
                    } catch (FileNotFoundException e) {
                        dialog.dismiss();
                        e.getMessage();
                    } catch (IOException e) {
                        e.getMessage();
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            if (RESULT_OK == resultCode) {
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                //    如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // maxSelectNum is 1, so only the first selected item is used. An empty list leaves
                // media null and skips the upload.
                LocalMedia media = null;
                if (selectList.size() > 0) {
                    media = selectList.get(0);
                }
                if (media != null) {
                    File files;
                    if (media.isCompressed()) {////是否压缩
                        files = new File(media.getCompressPath());///压缩路径
                    } else {
                        if (media.isCut()) {////是否裁剪
                            files = new File(media.getCutPath());///裁剪路径
                        } else {
                            files = new File(media.getPath());///图片原路径
                        }
                    }
                    String realPath = "https://api.market.example/api/cht/app/v1/" + API_UPLOAD;
                    String token = LocalStroage.getLocalToken(this);
                    // Same upload call and handler case 0 as the camera path, here for the picked
                    // file.
                    DataFromServices.postImageUpload(files, realPath, token, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            RealApproveActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showShortToast(RealApproveActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                }
                            });
                        }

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
                // A cancelled or failed pick only closes the loading dialog opened in the
                // photo_album case.
                dialog.dismiss();//////////////////////////////////////////////////////////////加载取消
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes this page. Other items go
        // to the superclass, and its return value is passed on.
        switch (item.getItemId()) {
            //      -----//左侧返回图标绑定事件
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Static, holding the activity through a WeakReference, so a reply still in flight does not
     * keep a closed page in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<RealApproveActivity> mWeakReference;
        public MyHandler(RealApproveActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已销毁则不再处理
            if (mWeakReference.get() == null || mWeakReference.get().isDestroyed()) {
                return;
            }
            // obj is always the raw response body string set by the OkHttp callbacks above.
            String responseStr = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // Codes 10009 and 10010 get the same handling in all four cases: show the
                        // server message, open the login page, call ActivityCollector.finishSome,
                        // and delete the stored token.
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            //Token过期
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().dialog.dismiss();
                        } else {
                            if (code == 0) {
                                // Reads data.file_url and keeps only its first entry. For example,
                                // a reply of
                                // {"code":0,"msg":"ok","data":{"file_url":["/a/b.png"]}} sets
                                // realImgPath to "/a/b.png", and showImg loads the image host plus
                                // "/a/b.png". An empty array leaves realImgPath as it was.
                                JSONArray file_url = responseJSON.getJSONObject("data").getJSONArray("file_url");
                                if (file_url.length() > 0) {
                                    String filePath = file_url.getString(0);
                                    mWeakReference.get().realImgPath = filePath;
                                    mWeakReference.get().showImg(filePath);
                                }
                            } else {
                                // Any other code only shows the server's msg text.
                                ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            }
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        // A body that is not JSON, or lacks code or msg, ends in the network error
                        // toast.
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // Reached after every outcome of this case, including parse errors, so the
                    // loading dialog opened for the upload always closes.
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 1:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            //Token过期
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().dialog.dismiss();
                        } else {
                            if (code == 0) {
                                // A successful submit queries the status again, and that reply
                                // redraws the page in case 2.
                                mWeakReference.get().searchStatus();
                            } else {
                                ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 2:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        Log.e("123", "handleMessage: 123" + responseStr);
                        String message = responseJSON.getString("msg");
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            //Token过期
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().dialog.dismiss();
                            mWeakReference.get().dialog.dismiss();
                        } else {
                            if (code == 0) {
                                JSONObject data = responseJSON.getJSONObject("data");
                                // Both status and mark must be present, or getString and getInt
                                // throw into the error toast below. For example,
                                // {"code":0,"msg":"","data":{"status":3,"mark":"blurry"}} shows
                                // the panel with the failure icon and the text "blurry", and keeps
                                // both buttons visible. Status values other than 0 to 3 leave the
                                // views unchanged.
                                int status = data.getInt("status");
                                String mark = data.getString("mark");
                                switch (status){
                                    case 0:
                                        // Status 0 hides the result panel and shows only the
                                        // upload form.
                                        mWeakReference.get().mShowRL.setVisibility(View.GONE);
                                        mWeakReference.get().mConfirm.setVisibility(View.VISIBLE);
                                        mWeakReference.get().mSelectImgBtn.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        // Status 2 shows the success panel, hides both buttons,
                                        // and loads the message list so the submitted image
                                        // appears in mImage.
                                        mWeakReference.get().mShowRL.setVisibility(View.VISIBLE);
                                        mWeakReference.get().mConfirm.setVisibility(View.GONE);
                                        mWeakReference.get().mSelectImgBtn.setVisibility(View.GONE);
                                        mWeakReference.get().mShowImg.setImageResource(R.mipmap.chenggong);
                                        mWeakReference.get().mShowTitle.setText(R.string.tongguoshenghe);
                                        mWeakReference.get().mShowMessage.setText(R.string.tongguoshenghe_mess);
                                        mWeakReference.get().searchMessages();
                                        break;
                                    case 1:
                                        // Status 1 uses the same layout as status 2 with its own
                                        // icon and texts, and also loads the message list.
                                        mWeakReference.get().mShowRL.setVisibility(View.VISIBLE);
                                        mWeakReference.get().mConfirm.setVisibility(View.GONE);
                                        mWeakReference.get().mSelectImgBtn.setVisibility(View.GONE);
                                        mWeakReference.get().mShowImg.setImageResource(R.mipmap.gantanhao);
                                        mWeakReference.get().mShowTitle.setText(R.string.shenghezhong);
                                        mWeakReference.get().mShowMessage.setText(R.string.shenghezhong_mess);
                                        mWeakReference.get().searchMessages();
                                        break;
                                    case 3:
                                        // Status 3 shows the panel with the server's mark text.
                                        // Both buttons stay visible, so another image can be
                                        // chosen and submitted.
                                        mWeakReference.get().mShowRL.setVisibility(View.VISIBLE);
                                        mWeakReference.get().mConfirm.setVisibility(View.VISIBLE);
                                        mWeakReference.get().mSelectImgBtn.setVisibility(View.VISIBLE);
                                        mWeakReference.get().mShowImg.setImageResource(R.mipmap.shibai);
                                        mWeakReference.get().mShowTitle.setText(R.string.jujueshenghe);
                                        mWeakReference.get().mShowMessage.setText(mark);
                                        break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // Closes the loading dialog after every status outcome. This also applies when
                    // a status branch has just started searchMessages.
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 3:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        // Logs the raw messages reply before it is parsed.
                        Log.e("123", "handleMessage: 456"+responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            //Token过期
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().dialog.dismiss();
                        } else {
                            if (code == 0) {
                                // Reads data.business_license and loads it into mImage through
                                // showImg. A missing field throws into the error toast. A non-zero
                                // code other than the two login codes shows nothing.
                                String business_license = responseJSON.getJSONObject("data").getString("business_license");
                                mWeakReference.get().showImg(business_license);
                            }
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // As in the other cases, the loading dialog closes whatever the parse result
                    // was.
                    mWeakReference.get().dialog.dismiss();
                    break;
            }
        }
    }
}
