/*
 * Uploads a list of local files to the server's User/UploadFile endpoint and reports each returned
 * FileId to a listener. openUpLoadPhoto stores the paths and listener and starts the chain; each
 * upload's success or failure callback advances index and calls upload again. The listener gets
 * one requsetPhotoName per file in list order, then a single requsetPhotoOver. While bytes are
 * sent, the activity's pd shows which file, counted from 1, and what percentage.
 */
package xc.software.zxangle.Release.Util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.App.BaseActivity;

/**
 * Uploads files one at a time in list order. Each upload starts only after the previous one
 * ends.
 */
public class ReleasePhotoUT {
    private BaseActivity activity;

    private List<String> paths;
    /**
     * Position in paths of the file being uploaded; it starts at 0 and only grows, and
     * openUpLoadPhoto does not reset it.
     */
    private int index = 0;
    private ReleasePhotoListener releasePhotoListener;
    /**
     * Index of the last path; the chain ends after the upload at this index.
     */
    private int maxindex;
    public ReleasePhotoUT(BaseActivity activity){
        this.activity = activity;
    }
    public void openUpLoadPhoto(List<String> paths ,ReleasePhotoListener releasePhotoListener){
        this.paths= paths;
        this.releasePhotoListener = releasePhotoListener;
        // paths must hold at least one entry: an empty list gives maxindex -1 and upload still
        // reads paths.get(0).
        maxindex = paths.size()-1;
        upload();
    }


    private void upload(){
        // Once the activity is finishing no request starts and no listener call is made, so
        // requsetPhotoOver does not arrive.
        if(!activity.isFinishing()){
            File file = new File(paths.get(index));
            RequestParams params = new RequestParams();
            params.addBodyParameter("img", file);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.getWebsURL(AngleApp._content) + "User/UploadFile", params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if(isUploading) {
                        if (!activity.isFinishing()) {
                            // Computed in long so 100 * current cannot overflow int for large
                            // files; 512 of 2048 bytes gives 25.
                            int pc = (int) ((100 * current) / total);
                            LogUtils.i(current + "/" + total + "   " + pc + "%");
                            activity.pd.setMessage("正在上传第" + (index + 1) + "张图片 " + pc + "%");
                            activity.pd.show();
                        }
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.i(responseInfo.result);
                    if (!activity.isFinishing()) {
                        // Stays null when the reply is not JSON or has no FileId, and the listener
                        // receives that null.
                        String photoName = null;
                        try {
                            photoName = new JSONObject(responseInfo.result).getString("FileId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        releasePhotoListener.requsetPhotoName(photoName);
                        if(index<maxindex){
                            index++;
                            upload();
                        }else{
                            releasePhotoListener.requsetPhotoOver();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed upload gives the listener null, as a reply without FileId does,
                    // and the chain goes on, so requsetPhotoOver still comes at the end.
                    if (!activity.isFinishing()) {
                        releasePhotoListener.requsetPhotoName(null);
                        if(index<maxindex){
                            index++;
                            upload();
                        }else{
                            releasePhotoListener.requsetPhotoOver();
                        }
                    }
                }
            });
        }
    }

    public interface ReleasePhotoListener{
        public void requsetPhotoName(String photoName);

        public void requsetPhotoOver();
    }

}
