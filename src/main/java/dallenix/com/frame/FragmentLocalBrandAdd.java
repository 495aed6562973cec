/*
 * Builds and posts a new local-brand listing. Picked image paths land in mSelectPath, and
 * UploadImagesTask then rebuilds the thumbnail row. It also creates one UploadInfo per path in
 * uploadInfos under the keys "0", "1" and so on, and queues a multipart upload for each; that
 * upload's response marks the entry done and stores its server URL. The send button refuses to
 * post until images are picked and every entry is done. It then gathers the editor texts, the type
 * radio choice and the image URLs into one JSON object and posts it to the Localbrand_add
 * endpoint, and success closes the screen.
 */
package dallenix.com.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;
import com.android.volley.toolbox.MultipartEntity;
import com.android.volley.toolbox.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.BitUtils;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.L;
import dallenix.com.model.Constant;
import dallenix.com.model.UploadInfo;
import dallenix.com.LocationApplication;

public class FragmentLocalBrandAdd extends BaseContentFragment {
    protected FragmentLocalBrandAdd baseFragment;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    protected static final int REQUEST_IMAGE = 2;
    protected LinearLayout viewImageList;
    private Spinner mGoodsType;

    protected ProgressBar progressBar;
    /**
     * Upload state per picked image, keyed by its index as a string; type 0 is set when the entry
     * is created and 1 once the server returned its URL.
     */
    protected HashMap<String, UploadInfo> uploadInfos = new HashMap<>();
    protected ArrayList<String> mSelectPath = new ArrayList<>();

    /**
     * Maps each JSON parameter name to the editor whose text is sent under it; the keys are posted
     * as they stand.
     */
    private HashMap<String, EditText> mEditors = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_localbrand_add, container, false);
        baseFragment = this;
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void initViews() {
        setContentParment("招商信息", 0);
        mEditors.put("Brand", (EditText) findViewById(R.id.etBrand));
        mEditors.put("Company", (EditText) findViewById(R.id.etCpName));
        mEditors.put("LinkMan", (EditText) findViewById(R.id.etLinkMan));
        mEditors.put("LinkPhone", (EditText) findViewById(R.id.etContactNumber));
        mEditors.put("Phone", (EditText) findViewById(R.id.etContactNumber1));
        mEditors.put("Address", (EditText) findViewById(R.id.etCompanyAddress));
        mEditors.put("Product", (EditText) findViewById(R.id.etGoods));
        mEditors.put("ProductSpec", (EditText) findViewById(R.id.etStandard));
        mEditors.put("CompanyIntro", (EditText) findViewById(R.id.tvDescription));
        viewImageList = (LinearLayout) findViewById(R.id.viewImageList);
        progressBar = (ProgressBar) findViewById(R.id.pb_upload);

        initAddImageButton();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.m_btnSend).setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 1000 is the id that initAddImageButton gives the add-image tile, which shares
                // this listener with the send button.
                case 1000:
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 6);
                    // The current selection goes to the picker under default_list, and the
                    // picker's result replaces mSelectPath whole in onActivityResult.
                    intent.putStringArrayListExtra("default_list", mSelectPath);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, REQUEST_IMAGE);
                    break;
                case R.id.m_btnSend:
                    if (mSelectPath == null || mSelectPath.size() == 0) {
                        showShortToast("请上传图片");
                        return;
                    }
                    // Any entry still at type 0 blocks sending, and the message counts from 1, so
                    // key "0" is reported as image 1. An upload that fails or is rejected leaves
                    // its entry at 0, so sending stays blocked until a new pick restarts the
                    // uploads.
                    for (int i = 0; i < uploadInfos.size(); i++) {
                        UploadInfo imginfo = uploadInfos.get(String.valueOf(i));
                        if (imginfo != null && imginfo.getType() == 0) {
                            showShortToast("图片" + (i + 1) + "还在上传,请稍后");
                            return;
                        }
                    }
                    showLoadingDialog("信息发布中...");
                    //准备数据，上传服务器
                    RequestQueue requestQueue = LocationApplication.requestQueue;

                    Map<String, String> params = new HashMap<>();
                    //获取类型
                    int selectId = ((RadioGroup) findViewById(R.id.rgType)).getCheckedRadioButtonId();
                    // Any checked button other than Sell, or none at all (-1), posts MsgType "1".
                    params.put("MsgType", selectId == R.id.Sell ? "0" : "1");

                    for (String key : mEditors.keySet()) {
                        params.put(key, Helper.getText(mEditors.get(key)));
                    }
                    // Entry i is sent as Img(i+1), so key "0" becomes Img1; an entry that throws
                    // while being read is left out of the request.
                    for (int i = 0; i < uploadInfos.size(); i++) {
                        try {
                            params.put("Img" + (i + 1), uploadInfos.get(String.valueOf(i)).getLoadUrl());
                        } catch (Exception ex) {
                        }
                    }
                    JSONObject jsonObject = new JSONObject(params);
                    L.i(jsonObject.toString());
                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // On success the dialog is dismissed and the screen closed; in
                                // every branch the dialog is dismissed again after the try.
                                if (response.getInt("Successed") == 1) {
                                    showShortToast("信息发布成功");
                                    dismissLoadingDialog();
                                    defaultFinish();
                                } else {
                                    showShortToast(response.getString("Message"));
                                }
                            } catch (JSONException e) {
                                showShortToast(e.getMessage());
                            }
                            dismissLoadingDialog();
                        }
                    };
                    // A network failure only dismisses the dialog, so the form stays filled and
                    // send can be pressed again.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissLoadingDialog();
                        }
                    };
                    JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Request.Method.POST, HttpHelper.getUrl(HttpHelper.Localbrand_add), jsonObject, listener, errorListener);
                    requestQueue.add(jsonRequest);
                    break;
                default:
                    break;
            }
        }
    };

    // 当Activity接收结果时进行回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker replaces the selection and starts a new upload round;
        // cancelling keeps the current thumbnails and entries.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            UploadImagesTask uploadImagesTask = new UploadImagesTask(context);
            uploadImagesTask.execute();
        }
    }

    protected void initAddImageButton() {
        viewImageList.removeAllViews();
        // Every upload record is dropped along with the thumbnails; a result from an earlier
        // upload that arrives later only updates its own dropped entry.
        uploadInfos = new HashMap<>();
        ImageView imageView = new ImageView(context);
        //设置布局
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        // The 250 by 250 size and these margins are in pixels and match addThumbnail, so all tiles
        // in the row line up.
        lp.setMargins(5, 5, 0, 5);
        imageView.setLayoutParams(lp);
        //设置显示样式
        imageView.setImageResource(R.drawable.uploadimg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //添加视图并且绑定时间
        imageView.setId(1000);
        viewImageList.addView(imageView);
        imageView.setOnClickListener(listener);
    }

    protected void addThumbnail(String url) {
        ImageView imageView = new ImageView(context);
        //设置布局
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        lp.setMargins(5, 5, 0, 5);
        imageView.setLayoutParams(lp);
        //设置显示样式
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, so a 4000 by 3000 photo
        // becomes a 1000 by 750 thumbnail.
        options.inSampleSize = 4;
        Bitmap bm = BitmapFactory.decodeFile(url, options);
        imageView.setImageBitmap(bm);
        viewImageList.addView(imageView);
    }


    /**
     * This only queues the request. The bitmap is compressed to bytes right away, and the response
     * callback later marks imginfo done and stores the server URL from "Data".
     */
    public void uploadImage(Bitmap bmp, final UploadInfo imginfo) {
        RequestQueue queue = LocationApplication.requestQueue;
        MultipartRequest multipartRequest = new MultipartRequest(HttpHelper.Upload_Path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a Successed of 1 marks the entry done; otherwise the server Message is
                    // shown and the entry stays at type 0.
                    if (jsonObject.getInt("Successed") == 1) {
                        String ImageUrl = jsonObject.getString("Data");
                        imginfo.setType(1);
                        imginfo.setLoadUrl(ImageUrl);
                        L.i("设置:" + ImageUrl);
                    } else {
                        showShortToast(jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    showShortToast(e.getMessage());
                }
            }
        }) {
            // This override replaces Volley's error delivery, so a failed upload only shows a
            // toast and its entry keeps type 0.
            @Override
            public void deliverError(VolleyError error) {
                showShortToast("图片上传失败，请检查网络");
            }
        };
        multipartRequest.addHeader("header-name", "value");
        //获取末防实体
        MultipartEntity multi = multipartRequest.getMultiPartEntity();
        //添加文件段
        multi.addBinaryPart("file", bitmapToBytes(bmp));
        //调用RequestQueue上传函数
        queue.add(multipartRequest);

    }

    public byte[] bitmapToBytes(final Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality of 30 and the bytes hold the whole
        // sampled bitmap.
        bm.compress(Bitmap.CompressFormat.PNG, 30, baos);
        return baos.toByteArray();
    }

    /**
     * Runs one upload round for the current pick: onPreExecute builds entries and thumbnails on
     * the UI thread, doInBackground decodes and queues each image, and the progress bar follows
     * the index of the last queued image.
     */
    class UploadImagesTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        // This pick's paths and entries; its uploads update only these, even after a new pick.
        private ArrayList<String> paths = mSelectPath;
        /**
         * Set in onPreExecute to the map that initAddImageButton has just created, so a later pick
         * that replaces uploadInfos leaves this round's entries alone.
         */
        private HashMap<String, UploadInfo> infos;

        UploadImagesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Must come first, because it clears the old thumbnails and replaces uploadInfos
            // before the new entries are put in.
            initAddImageButton();
            infos = uploadInfos;
            // Progress values are 0-based indexes, so the maximum is size - 1; for 3 images the
            // bar takes 0, 1 and 2 and is full after the last one.
            progressBar.setMax(mSelectPath.size() - 1);
            for (int i = 0; i < mSelectPath.size(); i++) {
                UploadInfo imginfo = new UploadInfo();
                imginfo.setPutUrl(mSelectPath.get(i));
                imginfo.setType(0);
                // Every entry starts at type 0, which blocks sending until its own upload response
                // sets type 1.
                uploadInfos.put(String.valueOf(i), imginfo);
                addThumbnail(imginfo.getPutUrl());
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            for (int i = 0; i < paths.size(); i++) {
                // Every entry was just created at type 0 and each is only uploaded from this loop,
                // so every path is decoded and queued.
                if (infos.get(String.valueOf(i)).getType() == 0) {
                    // Decoding runs off the UI thread, sampled toward the configured upload width
                    // and height.
                    Bitmap bm = BitUtils.decodeSampledBitmapFromFile(paths.get(i), Constant.UploadImageWidth, Constant.UploadImageHeight);
                    uploadImage(bm, infos.get(String.valueOf(i)));
                    // Recycling is fine here because bitmapToBytes has already copied the pixels
                    // into a byte array inside uploadImage.
                    bm.recycle();//回收
                    publishProgress(i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Shows once every request has been queued, which can be before the server answers;
            // the send check relies on the entry types instead.
            Toast.makeText(context, "图片上传完毕", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the index passed to publishProgress.
            progressBar.setProgress(values[0]);
        }
    }
}
