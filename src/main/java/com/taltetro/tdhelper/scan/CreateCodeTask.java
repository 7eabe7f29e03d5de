/*
 * Renders a string as an 800 by 800 QR image file in the background, loads the file as a Bitmap
 * and hands it to the DataObservable singleton. createCodeImg starts an AsyncTask. A failed render
 * or decode calls createCodeImg again from onPostExecute, so retries chain until one succeeds or
 * the attempt limit is reached.
 */
package com.taltetro.tdhelper.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.taltetro.tdhelper.observable.DataObservable;

import java.io.File;

/**
 * @Descripton:生成二维码图片任务
 */

public class CreateCodeTask
{
    private String TAG = "CreateCodeTask";
    private Context mContext; //上下文引用
    private String codeContent;//二维码内容
    /**
     * Counts calls for the life of this object and is never reset, so at most five tasks ever
     * start per instance.
     */
    private int requestCount; //请求次数统计

    public CreateCodeTask(Context context, String codeContent)
    {
        this.mContext = context;
        this.codeContent = codeContent;
    }

    public void createCodeImg()
    {
        requestCount++;
        Log.e(TAG,"requestCount="+requestCount);
        // Calls one to five each start a task; the sixth call, count 6, does nothing, which ends
        // the retry chain without reporting a result.
        if(requestCount <= 5)
        {
            new createCodeTask().execute(codeContent);
        }
    }

    class createCodeTask extends AsyncTask<String, Integer, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... bytes)
        {
            Bitmap bitmap = null;
            String path = getFileRoot(mContext) + File.separator
                    + "qr_" + System.currentTimeMillis() + ".jpg";
            boolean isCreated = QRCodeUtil.createQRImage(codeContent,800,800,null,path);
            if(isCreated)
            {
                bitmap = BitmapFactory.decodeFile(path);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if(result != null)
                DataObservable.getInstance().setData(result);
            else
                createCodeImg();
        }
    }

    private String getFileRoot(Context context)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File external = context.getExternalFilesDir(null);
            if (external != null)
            {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
