/*
 * Sends log lines to a remote log service when the base class reports it can be invoked, and
 * otherwise appends them to a local fallback file through the inner AdditionLogger. setService,
 * called by the base class, installs or clears the service proxy, and getService exposes it for
 * those checks. The zip-related operations fetch a separate ILogWalker binder from the log service
 * by a fixed key on each call, without caching it. In them, if the service cannot be invoked, they
 * only write a warning to the Android log.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.Logger;
import cn.zenvavan.service.logs.ILogService;
import cn.zenvavan.service.logs.ILogWalker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

public class LoggerImp extends AbstractBaseImp implements Logger {

    private static final String tag="Logger";
    private ILogService mILogService;
    /**
     * Built with the instance, so the fallback directory on external storage is prepared when the
     * logger is created.
     */
    private AdditionLogger additionLogger=new AdditionLogger();
    
    /**
     * Key passed to queryInterface to obtain the ILogWalker binder used by the zip operations.
     */
    private static final String ExportName="{DFBA0CDE-B7D6-49E6-BCF1-3336AF115E24}";
    
    /**
     * 功能：退出时销毁当前类
     * 参数：无
     * 返回：无
     * 说明：销毁引用变量
     * */
    @Override
    public void destory() {
        // Only drops the service reference; setService is the way to install one again.
        mILogService=null;
    }

    @Override
    public void v(String tag, String message) {
        // A RemoteException is only printed, so that message is lost instead of going to the
        // fallback file; d, i, w and e below route the same way.
        if(canInvoke()){
            try {
                mILogService.v(tag,message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{//系统服务不可用时，使用附加的日志工具，先把日志存放到指定文件
            if(additionLogger!=null)
            additionLogger.log(tag, message);
        }
    }

    @Override
    public void d(String tag, String message) {
        if(canInvoke()){
            try {
                mILogService.d(tag,message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{//系统服务不可用时，使用附加的日志工具，先把日志存放到指定文件
            if(additionLogger!=null)
            additionLogger.log(tag, message);
        }
    }

    @Override
    public void i(String tag, String message) {
        if(canInvoke()){
            try {
                mILogService.i(tag,message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{//系统服务不可用时，使用附加的日志工具，先把日志存放到指定文件
            if(additionLogger!=null)
            additionLogger.log(tag, message);
        }
    }

    @Override
    public void w(String tag, String message) {
        if(canInvoke()){
            try {
                mILogService.w(tag,message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{//系统服务不可用时，使用附加的日志工具，先把日志存放到指定文件
            if(additionLogger!=null)
            additionLogger.log(tag, message);
        }
    }

    @Override
    public void e(String tag, String message) {
        if(canInvoke()){
            try {
                mILogService.e(tag,message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{//系统服务不可用时，使用附加的日志工具，先把日志存放到指定文件
            if(additionLogger!=null)
            additionLogger.log(tag, message);
        }
    }

   
    /**
     * 功能：查询硬件日志zip文件名列表
     * 参数：无
     * 返回：查询成功：返回zip文件名列表；否则返回null
     * */
   
    @Override
    public List<String> queryZipLogFileNames() {
        // Null is returned in three cases: the service cannot be invoked, no walker binder is
        // returned, or the remote call throws.
        List<String> nameList=null;
        if(canInvoke()){
            try {
                IBinder binder=mILogService.queryInterface(ExportName);
                if(binder!=null){
                   ILogWalker maker=ILogWalker.Stub.asInterface(binder);
                   if(maker!=null){
                       nameList = maker.queryZipLogFileNames();
                   }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            Log.w(tag, "can not invoke queryZipLogFileNames");
        }
        return nameList;
    }

    @Override
    String getServiceName() {
        return SERVICE_NAME;
    }

    static final String SERVICE_NAME="service_logs";
    
    @Override
    void initExt(){
        
    }

    @Override
    void setService(IBinder obj) {
        // Clearing first means a null binder removes the old proxy instead of leaving a stale one.
        mILogService=null;
        if(obj!=null){
            mILogService = ILogService.Stub.asInterface(obj);
        }
    }

    @Override
    IInterface getService() {
        return mILogService;
    }

    /**
     * 功能：压缩硬件日志
     * 参数：日志文件名
     * 返回：无
     * */
    
    @Override
    public void zipLogFileAndDelOrg(String baseName) {
        // Returns nothing, so callers cannot tell whether the zip ran, was skipped or failed.
        if(canInvoke()){
            try {
                IBinder binder=mILogService.queryInterface(ExportName);
                if(binder!=null){
                   ILogWalker maker=ILogWalker.Stub.asInterface(binder);
                   if(maker!=null){
                        maker.zipLogFileAndDelOrg(baseName);
                   }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            Log.w(tag, "can not invoke zipLogFileAndDelOrg("+baseName+")");
        }
    }

    /**
     * 功能：压缩硬件缓存的日志到zip文件
     * 参数：无
     * 返回：无
     * */
    @Override
    public void zipLogCached() {
        if(canInvoke()){
            try {
                IBinder binder=mILogService.queryInterface(ExportName);
                if(binder!=null){
                   ILogWalker maker=ILogWalker.Stub.asInterface(binder);
                   if(maker!=null){
                        maker.zipLogCached();
                   }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            Log.w(tag, "can not invoke zipLogCached");
        }
    }

    LoggerImp() {}

    /**
     * 功能：附加日志工具。在弱服务时使用，以防不必要的日志丢失。
     * 说明：日志记录文件在外部存储的Android/log/目录下，文件名为otherlog。首先保证该目录已
     * 存在，无则创建。日志文件消息格式：时间,标签,消息
     */
    class AdditionLogger{
        
        /**
         * Stays null when the directory cannot be made, and appendLogString then silently skips
         * every write.
         */
        private File logFile;
        AdditionLogger(){
            initLogFile();
        }
        
        private void initLogFile() {
            // Locks on the class, so several AdditionLogger instances do not race while creating
            // the same directory.
            synchronized (AdditionLogger.class) {// 创建工作目录
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/log";
                File f = new File(path);
                if (!f.exists()) {// 不存在
                    if(f.mkdirs()){//创建文件夹
                        
                    }
                } // 存在
                // The result of mkdirs is ignored; this existence check alone decides whether a
                // log file is used.
                if(f.exists()){
                    f = new File(f, "otherlog");
                    logFile = f;
                }else{
                    Log.i("warning", "log file create failure!");
                }
            }
        }
        
        void log(String tag, String message) {
            long t = System.currentTimeMillis();
            String format = "%d,%s,%s\n";
            // For t=123, tag "A" and message "hi" this yields the line "123,A,hi" plus a newline.
            String infoForFile = String.format(format, t, tag, message);

            appendLogString(infoForFile);
        }
        
        /**
         * Synchronized on the instance so lines written from different threads do not interleave
         * within one logger.
         */
        private synchronized void appendLogString(String info) {
            if (logFile == null) {// 日志文件未能创建
                return;
            }
            FileOutputStream fos = null;
            FileChannel fc = null;
            FileLock fl = null;
            try {
                // Opening in append mode keeps earlier lines; the file is created on first write
                // if missing.
                fos = new FileOutputStream(logFile, true);// 追加
                // 检查文件锁定
                fc = fos.getChannel();// 获取文件通道
                if (fc != null) {
                  // tryLock does not wait; if it returns null, the write below still goes ahead
                  // without the lock.
                  fl = fc.tryLock();// 非阻塞加锁
                }
                fos.write(info.getBytes("UTF-8"));// 输出这次日志
               
            } catch (IOException e) {
                e.printStackTrace();
            } finally {// 关闭文件锁定
                // Lock, channel and stream are released in that order, each in its own try, so one
                // failure does not leave the others open.
                if (fl != null) {
                    try {
                        fl.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();// 关闭文件
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
    }
}
