/*
 * Dialog offering two ways to pick a goods image. The gallery option calls OpenGalleryFinal on the
 * hosting activity when it is an AddGoodsActivity or LsAddGoodsActivity, then closes. The camera
 * option asks for the camera permission if it is missing; once granted, a later tap opens the
 * system camera and posts the returned Uri to the handler given in the constructor.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.CallSysAppUtils;
import com.taltetro.tdhelper.R;

public class UploadImgDialog extends Dialog {
    @BindView(R.id.ll_gallery)
    LinearLayout llGallery;
    @BindView(R.id.ll_camera)
    LinearLayout llCamera;
    public Context mContext;
    /**
     * Receives the camera image Uri, in obj, with what set to PicUri.
     */
    Handler handler_uli;
    public static final int PicUri = 10012;

    /**
     * The context must be an Activity, since the camera permission request casts it.
     */
    public UploadImgDialog(@NonNull Context context, int themeResId, Handler handler_ulimg) {
        super(context, themeResId);
        mContext = context;
        handler_uli = handler_ulimg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uploadimg);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.ll_gallery, R.id.ll_camera})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_gallery:
                // Only these two host types get the gallery call; any other context just closes
                // the dialog.
                if (mContext instanceof AddGoodsActivity) {
                    ((AddGoodsActivity) mContext).OpenGalleryFinal();
                } else if (mContext instanceof LsAddGoodsActivity) {
                    ((LsAddGoodsActivity) mContext).OpenGalleryFinal();
                }
                dismiss();
                break;
            case R.id.ll_camera:
                // Without the permission the request uses code 0, the dialog stays open and no
                // message is sent, so the user taps the camera option again after granting.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请赋予权限
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 0);
                }else {
                    // The Uri comes from the camera helper and is sent before the dialog closes,
                    // so the host can read the image at that Uri once the camera returns.
                    Uri contentUri = CallSysAppUtils.OpenSysCamera(mContext);
                    Message msg = Message.obtain();
                    msg.obj = contentUri;
                    msg.what = PicUri;
                    handler_uli.sendMessage(msg);
                    dismiss();
                }
                break;
        }
    }

}
