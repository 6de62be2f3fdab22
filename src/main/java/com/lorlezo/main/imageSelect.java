/*
 * Lets script code pick an image from the album or camera, or crop one, and returns the saved PNG
 * path through the module context. jsmethod_select stores the caller's context, names the output
 * file by time and slides up a popup. Each popup button removes the popup and starts a system
 * activity. onActivityResult routes each result by request code to startPhoto (album Uri or camera
 * Intent) or to getImageToView (crop result). Both write the bitmap under savePath with saveBitmap
 * and report through callback. The fields moduleContext and IMAGE_FILE_NAME carry state from the
 * JS call to the later result.
 */
package com.lorlezo.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.R;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class imageSelect extends UZModule {


    /**
     * Request codes given to startActivityForResult. onActivityResult switches on them to tell
     * album, camera and crop results apart, so the three values must stay distinct.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Output name for the current select, set by selectShow as IS plus a 14-digit timestamp plus
     * .png. It is also the default crop source when jsmethod_crop gets no path.
     */
    private String IMAGE_FILE_NAME = "";
    private String TMP_IMAGE_FILE_NAME = "";
    /**
     * Directory prefix joined to file names by plain string concatenation, so it must keep its
     * trailing slash.
     */
    private String savePath = "/sdcard/";

    /**
     * Context of the latest JS call. A new select or crop made before an earlier result arrives
     * replaces it, and the pending result is then sent to the newer caller.
     */
    private UZModuleContext moduleContext;
    /**
     * Popup inflated once and reused. Its click listeners and slide-in animation are set only on
     * that first inflate.
     */
    private View mShowView;


    public imageSelect(UZWebView webView) {
        super(webView);
    }

    //选择
    @UzJavascriptMethod
    public void jsmethod_select(UZModuleContext moduleContext) {
        // Stores the context first, because the answer comes later from onActivityResult and
        // callback reads it from this field.
        this.moduleContext = moduleContext;
        selectShow(0);
    }

    //裁剪
    @UzJavascriptMethod
    public void jsmethod_crop(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        String imgPath = moduleContext.optString("imgPath");

        //未传路径时使用最近选择的图片
        if (imgPath.equals("")) {
            // Falls back to the file written by the latest select, savePath plus IS...png. That
            // file only exists once a select has saved it.
            imgPath = savePath + IMAGE_FILE_NAME;
        }

        // The crop result comes back to onActivityResult under RESULT_REQUEST_CODE and is saved by
        // getImageToView.
        startPhotoZoom(Uri.fromFile(new File(imgPath)));// 裁剪
    }

    /**
     * Regenerates the output name on every call, so each select writes a new file. The popup is
     * then placed over the lower part of the screen.
     */
    private void selectShow(int layoutX) {
        //按时间生成文件名
        IMAGE_FILE_NAME = "IS" + getTempName() + ".png";

        float mydensity=mContext.getResources().getDisplayMetrics().density;
        int dW=mContext.getResources().getDisplayMetrics().widthPixels;
        int dH=mContext.getResources().getDisplayMetrics().heightPixels;
        // Top of the popup is half the screen height in pixels, divided by density, plus 60.
        // Example: dH 1920 and density 3 give 1920/2 = 960 by integer division, then 960/3 = 320,
        // so layoutY = 380. That value is used below as a pixel top margin.
        int layoutY=(int) ((dH/2/mydensity))+60;
        Log.i("", "tag sss=sss|="+layoutY+"=="+"dH="+dH);

        // Only the first call inflates and wires the view. Later calls reuse it and recompute only
        // its position.
        if(mShowView == null){
            mShowView = LayoutInflater.from(this.mContext).inflate(R.layout.image_select_popup,null);
            TextView cameraButton = mShowView.findViewById(R.id.btn_camera);
            TextView albumButton = mShowView.findViewById(R.id.btn_pick_photo);
            TextView cancelButton = mShowView.findViewById(R.id.btn_cancel);

            cancelButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    removeView();
                }
            });

            albumButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Each button removes the popup before launching, so the popup is not left
                    // over the window when the result returns.
                    removeView();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    removeView();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // No output Uri is given, so the camera returns a small bitmap in the "data"
                    // extra, which startPhoto(Intent) reads.
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                }
            });


            // Slides the view from one parent height below (y relative to parent goes from 1 to 0)
            // up into place over 300 ms.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
            animation.setDuration(300);
            mShowView.setAnimation(animation);//设置动画
        }


        // Full screen width and fill-parent height, pushed down by layoutY.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dW, RelativeLayout.LayoutParams.FILL_PARENT);
        params.topMargin = layoutY;

        insertViewToCurWindow(mShowView, params);

    }


    /**
     * Does nothing before the popup has been inflated.
     */
    private void removeView() {
        if (mShowView != null) {
            removeViewFromCurWindow(mShowView);
        }
    }

    private void selectShow() {


        //按时间生成文件名
        IMAGE_FILE_NAME = "IS" + getTempName() + ".png";

        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View newView = null;
        try {
            newView = inflater.inflate(R.layout.image_select_popup,null);
        } catch (Exception e) {
        }
        TextView cameraButton = newView.findViewById(R.id.btn_camera);
        TextView albumButton = newView.findViewById(R.id.btn_pick_photo);
        TextView cancelButton = newView.findViewById(R.id.btn_cancel);


        WindowManager manager = mContext.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int mywidth = display.getWidth();
        int myheight = display.getHeight();

        //取消事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });

        //相册选择事件
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
            }
        });

        //拍摄事件
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
        });

    }

    /**
     * Formats the current time as yyyyMMddHH:mm:ss and strips the colons, leaving 14 digits. Two
     * calls within the same second return the same name, so the later file overwrites the earlier
     * one.
     */
    public String getTempName() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHH:mm:ss");
        String str = f.format(new Date(System.currentTimeMillis())).replace(":", "");
        return str;
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount or any other state gives false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled activity ends here and callback is never invoked for that request.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                break;
            default:
                switch (requestCode) {
                    case IMAGE_REQUEST_CODE:
                        // The static type of the conditional picks the overload, so a Uri goes to
                        // startPhoto(Uri). Uri.EMPTY is passed when no intent came back, and that
                        // method reports it as failure code 3.
                        startPhoto(data != null ? data.getData() : Uri.EMPTY);
                        break;
                    case CAMERA_REQUEST_CODE:
                        // An Intent argument picks startPhoto(Intent). A fresh empty Intent has no
                        // extras, so it is reported as failure code 3.
                        startPhoto(data != null ? data : new Intent());
                        break;
                    case RESULT_REQUEST_CODE: //裁剪返回
                        if (data != null) {
                            File f = new File(mContext.getString(io.fotoapparat.R.color.abc_search_url_text_pressed), TMP_IMAGE_FILE_NAME);
                            if (f.exists()) {
                                f.delete();
                            }
                            // startPhotoZoom set return-data, so the cropped bitmap is read from
                            // the result extras.
                            getImageToView(data);
                        } else {
                            callback(false, "", 2, "图片剪裁失败");
                        }
                        break;
                }
                break;
        }
        // Passed on to the base class after local handling, for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a square 1:1 crop scaled to 100x100. With return-data, the bitmap
     * comes back in the result extras rather than in a file. The request code routes the result to
     * the crop branch of onActivityResult.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Saves the cropped bitmap under a new min_ name, so the crop never overwrites its source.
     * Missing extras or a failed save report code 2.
     */
    private void getImageToView(Intent data) {
        //生成图片最小版
        String imgPath = savePath + "min_" + getTempName() + ".png";

        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // A missing "data" entry yields a null bitmap, which saveBitmap turns into false.
            if (saveBitmap(photo, imgPath)) {
                callback(true, imgPath, 0, "");
            } else {
                callback(false, "", 2, "图片剪裁失败");
            }
        } else {
            callback(false, "", 2, "图片剪裁失败");
        }
    }


    /**
     * Camera path. Saves the bitmap from the "data" extra to the name chosen when the popup
     * opened, and reports code 3 when there are no extras or the save fails.
     */
    private void startPhoto(Intent data) {
        Bundle extras = data.getExtras();
        String imgPath = savePath + IMAGE_FILE_NAME;//新文件路径
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (saveBitmap(photo, imgPath)) {
                callback(true, imgPath, 0, "");
            } else {
                callback(false, "", 3, "图片获取失败");
            }
        } else {
            callback(false, "", 3, "图片获取失败");
        }
    }

    /**
     * Album path. Decodes the Uri into a bitmap and saves it to the name chosen when the popup
     * opened.
     */
    private void startPhoto(Uri uri) {
        String imgPath = savePath + IMAGE_FILE_NAME;//新文件路径
        if (!uri.toString().equals("")) {

            Bitmap photo;
            if (uri.getPath().contains("file:///")) {
                photo = BitmapFactory.decodeFile(uri.getPath());
            } else {
                ContentResolver resolver = mContext.getContentResolver();
                try {
                    photo = MediaStore.Images.Media.getBitmap(resolver, uri);
                } catch (IOException e) {
                    // A failed read leaves photo null, which saveBitmap reports as false, giving
                    // failure code 3.
                    photo = null;
                }
            }


            boolean saved = saveBitmap(photo, imgPath);
            delFile(mContext.getString(io.fotoapparat.R.color.abc_search_url_text_pressed) + TMP_IMAGE_FILE_NAME); //删除临时文件

            if (saved) {
                callback(true, imgPath, 0, "");
            } else {
                callback(false, "", 3, "图片获取失败");
            }
        } else {
            callback(false, "", 3, "图片获取失败");
        }
    }

    //status 结果状态   code 错误代码
    private void callback(Boolean s, String imgPath, int code, String message) {
        // Success and failure both go through moduleContext.error. The status flag in the first
        // object tells them apart, and the second object holds code (0 success, 2 crop failed, 3
        // fetch failed) and msg. If building the JSON throws, the result is dropped with no
        // callback.
        JSONObject m = new JSONObject();
        JSONObject n = new JSONObject();

        try {
            m.put("status", s);
            m.put("image", imgPath);

            n.put("code", code);
            n.put("msg", message);
            moduleContext.error(m, n, false);
        } catch (Exception e) {
        }
    }

    //删除文件
    public static void delFile(final String imgPath) {
        // A missing file is left alone, and the result of delete is ignored.
        File file = new File(imgPath);
        if (file.exists()) {
            file.delete();
        }
    }

    //消息框
    public static void toastMsg(String msg, Context context) {
        // Shows msg centred on screen for the short duration.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0); //toast位置
        toast.show();
    }

    // 保存图片，未写成时返回 false
    public static boolean saveBitmap(Bitmap bmp, String path) {
        // Returns the result of compress, and the stream is closed in finally on every path. A
        // null bmp throws inside the try and returns false. By then FileOutputStream has already
        // created or emptied the file at path.
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            return saved;
        } catch (Exception e) {
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
