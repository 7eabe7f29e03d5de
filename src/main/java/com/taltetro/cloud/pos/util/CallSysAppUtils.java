/*
 * Starts either the system camera or the system crop screen for a result, and each writes its
 * image to a new JPEG named by timestamp under an images folder on external storage. Both methods
 * cast the given context to Activity, so passing any other Context throws ClassCastException. Each
 * uses its own request code, CameraAction or PHOTO_REQUEST_CUT, so the caller's onActivityResult
 * can tell the results apart and then read the image at the returned Uri or File.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class CallSysAppUtils {
    //调用系统照相机的请求码(确定哪一个activity返回的结果)
    public static final int CameraAction = 200;
    public static final int PHOTO_REQUEST_CUT = 201;

    /**
     * 打开系统照相机
     * @param currentActivity
     */
    public static Uri OpenSysCamera(Context currentActivity){
        //调用照相机
        Intent openCameraIntent = new Intent();
        //指定动作，这里是照相动作
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建存放图片的文件夹
        File file = new File(Environment.getExternalStorageDirectory(),"/images");

        //指定图片文件的名称
        File picture = new File(file,"/img"+System.currentTimeMillis()+".jpg");
        //如果存放图片的文件夹不存在，则创建文件夹
        if(!picture.getParentFile().exists()){
            picture.getParentFile().mkdirs();
        }
        //将file转换为uri,调用系统相机返回的图片,保存在该空文件中
        //uri需要使用contentProvider进行共享
        Uri imageUri = FileProvider.getUriForFile(currentActivity,"com.taltetro.tdhelper.fileProvider",picture);
        //这个标准官方定义的，可以直接指定路径，图片以大图保存
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        // setFlags replaces any flags already on the intent with read and write grants for the
        // Uri, so the camera app can write the photo into it.
        openCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        ((Activity)currentActivity).startActivityForResult(openCameraIntent,CameraAction);
        // The caller keeps this Uri to read the full-size photo once the camera returns.
        return imageUri;
    }
	
	 public static File startPhotoZoom(Context currentActivity,Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY是剪裁框的宽高比例，outputX,outputY是输出图片的宽高
        intent.putExtra("aspectX", 1);
        // The 1:1 aspect ratio and the 500 by 500 output together request a square crop saved at
        // 500 pixels a side.
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);

        // 创建存放图片的文件夹
        File file = new File(Environment.getExternalStorageDirectory(), "/images");
        // 指定图片文件的名称
        File picture = new File(file, "/img" + System.currentTimeMillis() + ".jpg");
        // 如果存放图片的文件夹不存在，则创建文件夹
        if (!picture.getParentFile().exists()) {
            picture.getParentFile().mkdirs();
        }

        // Unlike the camera call, the crop target is passed as a plain file Uri rather than
        // through the FileProvider.
        Uri uritempFile = Uri.fromFile(picture);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile); // 传入目标文件
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity)currentActivity).startActivityForResult(intent,PHOTO_REQUEST_CUT);
         return picture;
    }
}
