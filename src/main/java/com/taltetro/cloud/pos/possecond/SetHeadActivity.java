/*
 * Lets the operator see and replace their head portrait. On start, a background thread fetches the
 * current portrait URL from the server. The handler then stores it under "headUrl" and loads it
 * into ivHead. Picking a gallery image (request 1) or taking a camera photo (request 4) fills
 * cameraBitmap, shows it and starts upload at once. upload JPEG-compresses the image toward about
 * 221 KB, Base64-encodes it and posts it to the server. Worker threads only write url and post
 * message codes, and all UI work runs in handleMessage on the main thread, since the handler is
 * created with the activity.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.CircleImageView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHeadActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private CircleImageView ivHead;
    /**
     * Image most recently picked or captured; it stays null until onActivityResult sets it, and
     * upload refuses to run while it is null.
     */
    private Bitmap cameraBitmap;
    /**
     * Written by the worker threads in getData and upload just before they post a message, then
     * read by the handler when it handles that message.
     */
    private String url = "";
    /**
     * Encodes at JPEG quality 100 first. Only when the caller's size exceeds 512*1030 = 527,360
     * bytes does it re-encode at quality 90, 80 and lower until the output is at most 70% of size.
     * For example, size 1,000,000 loops until the JPEG is at most 700,000 bytes. It returns null
     * when a NullPointerException or OutOfMemoryError is caught.
     */
    public static byte[] Bitmap2Bytes(Bitmap image, long size) {
        byte[] mbytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            int options = 100;
            int lengths = baos.toByteArray().length;
            if (size > 512 * 1030) {
                while (baos.toByteArray().length > size * 0.7) { // 循环压缩，直到不超过原大小的70%
                    baos.reset(); // 重置baos即清空baos
                    options -= 10; // 每次都减少10
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                    int length = baos.toByteArray().length;
                }
                if (image.isRecycled()) {
                    image.recycle();
                }
                return baos.toByteArray();
            }
            return baos.toByteArray();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return mbytes;
    }

    private Context mContext;
    private CloudUtil mUtil;

    /**
     * initView must run before getData, because getData and putProtocol read mContext and mUtil,
     * which initView sets.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sethead);
        setcolor(this,R.color.bg_register);
        initView();
        getData();
    }

    /**
     * The progress bar shown here is dismissed by the handler on code 4 or on an error code. A
     * JSONException, including one from getString when the reply has no "Url" key, is reported as
     * code 1001 with its message. When RequestWithReturn returns null, nothing is posted from this
     * method.
     */
    private void getData() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    JSONObject recv = HttpHelper.RequestWithReturn(mContext,
                            "client/clientsystem/getoperatorheadportraiturl", param,
                            myMessageHandler);
                    if (recv != null) {
                        url = recv.getString("Url");
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(4));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
                            1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Message codes: 4 means the current URL was loaded, 1000 means the upload finished, and
     * 1001/1002 are errors whose obj holds the message text. 1002 is never sent from this class
     * but is handled like 1001. The handler is also passed to HttpHelper.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    // Saves the fetched URL as the "headUrl" system parameter before ImageLoader
                    // loads it into the round view.
                    SysParm.setSystem("headUrl",url);
                    ProgressBarUtil.dismissBar(mContext);
                    ImageLoader loder = ImageLoader.getInstance();
                    loder.displayImage(url,ivHead);
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;// 出错显示错误信息
                case 1000:
                    //上传图片
                    ProgressBarUtil.dismissBar(mContext);
                    // Here url holds the upload reply's "Url", which optString turns into an empty
                    // string when the key is absent.
                    SysParm.setSystem("headUrl",url);
                    MessageDialog dialog = new MessageDialog(mContext,"上传头像成功");
                    // Confirming the success dialog closes the activity; cancelling leaves it open
                    // so another image can be chosen.
                    dialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    };
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        mContext = this;
        // Provides the session fields that putProtocol adds to every request.
        mUtil = new CloudUtil();
        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        findViewById(R.id.tvUpload).setOnClickListener(this);
        findViewById(R.id.rlPick).setOnClickListener(this);
        findViewById(R.id.rlCamera).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlPick:
                goPick();
                break;
            case R.id.rlCamera: //摄像头拍照
                goCamera();
                break;
            case R.id.tvUpload:
                upload();
                break;
            default:
                break;
        }
    }

    /**
     * Encodes at quality 100 first. If that exceeds 221*1024 = 226,304 bytes, it re-encodes once
     * at a quality scaled by maxsize/size; there is no loop. The bytes are then Base64-encoded and
     * posted with the session fields, and the handler gets 1000 on success or 1001 on an
     * exception.
     */
    private void upload() {
        if (cameraBitmap == null) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请先选择图片");
            return;
        }
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int options = 100;
                    cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                    // the written bytes afterwards.
                    baos.flush();
                    baos.close();
                    long maxsize = 1024 * 221;
                    long size = baos.toByteArray().length;
                    if (size > maxsize) {
                        // The multiplication is done in long before dividing, so it cannot
                        // overflow. Example: a 452,608-byte first pass gives 100*226304/452608 =
                        // 50. Because size > maxsize, the result falls in 0..99.
                        options = (int) (100 * maxsize / size);
                        // A fresh stream is needed so the second encoding does not get appended
                        // after the first.
                        baos = new ByteArrayOutputStream();
                        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    }
                    if (cameraBitmap.isRecycled()) {
                        cameraBitmap.recycle();
                    }
                    baos.flush();
                    baos.close();
                    byte[] buffer = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the encoded text.
                    String Base64Bytes = Base64.encodeToString(buffer, 0, buffer.length,
                            Base64.DEFAULT);
                    JSONObject param = putProtocol();
                    param.put("Base64Bytes", Base64Bytes);
                    param.put("UploadsFileType", 0);
                    JSONObject recv = HttpHelper.RequestWithReturn(mContext,
                            "client/clientsystem/uploadfile",
                            param, myMessageHandler);
                    if (recv != null) {
                        // The server's URL for the stored file, which the handler's 1000 case
                        // saves as "headUrl".
                        url = recv.optString("Url");
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
                    }
                } catch (IOException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
                            1001, e.getMessage()));
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
                            1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Builds the common request body: app name, PKV, tenant code and session key from CloudUtil.
     * Each caller then adds its own fields to the returned object.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
        return param;
    }

    /**
     * Request code 1 tells onActivityResult to resolve the returned content URI to a file path and
     * decode a scaled copy.
     */
    public void goPick() {
        Intent picture = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picture, 1);
    }

    /**
     * Request code 4 tells onActivityResult to read the bitmap from the "data" extra. With no
     * output URI set, the camera app returns only a small thumbnail there.
     */
    public void goCamera() {
        Intent intent = new Intent(); // "android.media.action.IMAGE_CAPTURE"
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 4);
    }

    /**
     * Acts on any result that carries an Intent, whatever the result code. Each image it accepts
     * is shown in ivHead and uploaded right away.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1) {
                Uri originalUri = data.getData();
                cameraBitmap = lessenUriImage(getPath(originalUri));
            } else if (requestCode == 4) {
                cameraBitmap = (Bitmap) (data.getExtras().get("data"));
            }
            ivHead.setImageBitmap(cameraBitmap);
            upload();
        }
    }

    /**
     * Decodes the file at the given path at full size; the result is null when BitmapFactory
     * cannot decode it.
     */
    public static Bitmap getBitmapByURL(String PhotoURL) {
        Bitmap bmp = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(PhotoURL, opts);
        if (bmp == null)
            bmp = null;
        return bmp;
    }

    /**
     * Queries the media store's DATA column for the URI and returns the file path from the first
     * row. It assumes the cursor has at least one row. managedQuery ties the cursor to the
     * activity's lifecycle.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The first decode only fills opts.outHeight, so bm is null. The sample size is the height
     * divided by 320, truncated, with a minimum of 1. Example: a 1280-pixel-high image gives 4 and
     * decodes to about 320 pixels high, while a 200-pixel image keeps 1. The method returns null
     * when the second decode fails.
     */
    public static final Bitmap lessenUriImage(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(imagePath, opts);
        Bitmap bmp = null;
        opts.inJustDecodeBounds = false;
        int be = (int) (opts.outHeight / (float) 320);
        if (be <= 0)
            be = 1;
        opts.inSampleSize = be;
        bmp = BitmapFactory.decodeFile(imagePath, opts);
        if (bmp == null)
            return null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        System.out.println(w + " " + h);
        return bmp;
    }

    /**
     * Reads the stream twice, because the bounds-only pass consumes it. It returns null when the
     * bounds are -1, meaning the data could not be parsed as an image. The ratio uses integer
     * division, so a 3000-pixel longest side with size 1024 gives 2.
     */
    public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException,
            IOException {
        InputStream input = null;
        Bitmap bitmap = null;
        input = getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        double ratio = (originalSize > size) ? originalSize / size : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two, as BitmapFactory expects: 5 becomes 4 and 2 stays
     * 2. A ratio below 1 gives 0, so 1 is returned instead.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }
}
