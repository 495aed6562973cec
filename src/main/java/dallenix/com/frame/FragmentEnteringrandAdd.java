/*
 * Runs the merchant entry form: nine text fields and up to six images are collected and posted to
 * the Settle_add endpoint. Tapping the add-image tile opens MultiImageSelectorActivity; its result
 * replaces mSelectPath and starts UploadImagesTask. The task resets the image strip, creates one
 * UploadInfo per path keyed "0", "1" and so on, shows thumbnails, then decodes each image and
 * queues a multipart upload for it. Each upload's response stores the server URL in its UploadInfo
 * and marks it type 1. The send button then reads uploadInfos by the same string keys to fill the
 * image fields next to the text fields.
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

public class FragmentEnteringrandAdd extends BaseContentFragment {
    protected FragmentEnteringrandAdd baseFragment;
    /**
     * Request code that ties the image picker's result back to onActivityResult.
     */
    protected static final int REQUEST_IMAGE = 2;

    /**
     * Keys are the string form of each image's index in mSelectPath. Entries start at type 0 and
     * switch to type 1 with a load URL once the server accepts the upload.
     */
    protected HashMap<String, UploadInfo> uploadInfos = new HashMap<>(); //上传队列
    protected LinearLayout viewImageList; //图片列表

    /**
     * Paths chosen in the last pick. They are also passed back to the picker as default_list when
     * it is opened again.
     */
    protected ArrayList<String> mSelectPath = new ArrayList<>();

    /**
     * Maps each JSON field name sent to Settle_add to the EditText that supplies it. The request's
     * text keys come from this map alone, so a new form field needs only one more put in
     * initViews.
     */
    private HashMap<String, EditText> mEditors = new HashMap<>();

    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_enteringrand_add, container, false);
        baseFragment = this;

        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentParment("商家入驻", 0);

        mEditors.put("Brand", (EditText)findViewById(R.id.etBrand));
        mEditors.put("Company", (EditText)findViewById(R.id.etCpName));
        mEditors.put("LinkMan", (EditText)findViewById(R.id.etLinkMan));
        mEditors.put("LinkPhone", (EditText)findViewById(R.id.etContactNumber));
        mEditors.put("Phone", (EditText)findViewById(R.id.etContactNumber1));
        mEditors.put("Address", (EditText)findViewById(R.id.etCompanyAddress));
        mEditors.put("Product", (EditText)findViewById(R.id.etGoods));
        mEditors.put("ProductSpec", (EditText)findViewById(R.id.etStandard));
        mEditors.put("CompanyIntro", (EditText)findViewById(R.id.tvDescription));
        progressBar = (ProgressBar) findViewById(R.id.pb_upload);
        viewImageList = (LinearLayout) findViewById(R.id.viewImageList);
        // Starts the strip with only the add tile and an empty upload map.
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
                // 1000 is the id that initAddImageButton gives in code to the add-image tile; it
                // is not a layout id.
                case 1000:
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra("show_camera", true);
                    // 最大图片选择数量
                    intent.putExtra("max_select_count", 6);
                    // 默认选择
                    intent.putStringArrayListExtra("default_list", mSelectPath);
                    // 设置模式
                    intent.putExtra("select_count_mode", 1);
                    // The picker's result returns to this fragment's onActivityResult under
                    // REQUEST_IMAGE.
                    startActivityForResult(intent, REQUEST_IMAGE);
                    break;

                case R.id.m_btnSend:
                    // Image URLs are read from uploadInfos when the button is pressed, so only
                    // uploads whose responses have already set a load URL contribute one.
                    showLoadingDialog("信息发布中...");
                    RequestQueue requestQueue = LocationApplication.requestQueue;
                    Map<String, String> map = new HashMap<String, String>();
                    for (String key : mEditors.keySet()) {
                        map.put(key, Helper.getText(mEditors.get(key)));
                    }
                    // Img1..ImgN follow the selection order, as in the other forms.
                    for (int i = 0; i < uploadInfos.size(); i++) {
                        map.put("Img" + (i + 1), uploadInfos.get(String.valueOf(i)).getLoadUrl());
                    }

                    // The JSONObject built from the map becomes the POST body;
                    // JsonObjectRequestToken is also given the context.
                    JSONObject jsonObject = new JSONObject(map);
                    L.i(jsonObject.toString());
                    JsonObjectRequestToken jsonObjectRequest = new JsonObjectRequestToken(context, Request.Method.POST, HttpHelper.getUrl(HttpHelper.Settle_add), jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Only Successed == 1 closes the form through
                                        // defaultFinish. Otherwise the server's Message is shown
                                        // and the user stays on the filled form.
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
                                    // Runs after both branches and after a parse error, so the
                                    // dialog is closed once any response arrives.
                                    dismissLoadingDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request only closes the dialog; the form keeps its contents
                            // for another attempt.
                            dismissLoadingDialog();
                        }
                    });

                    requestQueue.add(jsonObjectRequest);
                    break;

            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current selection and uploads unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The new list replaces the old one entirely, so deselected images drop out; the task
            // built next captures this list.
            mSelectPath = data.getStringArrayListExtra("select_result");

            UploadImagesTask uploadImagesTask = new UploadImagesTask(context);
            uploadImagesTask.execute();
        }
    }

    /**
     * Works in three stages. onPreExecute runs on the UI thread and rebuilds the strip and the
     * upload map. doInBackground decodes and queues each image. Progress and completion are then
     * reported back on the UI thread.
     */
    class UploadImagesTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        // This pick's paths and entries; its uploads update only these, even after a new pick.
        private ArrayList<String> paths = mSelectPath;
        private HashMap<String, UploadInfo> infos;

        UploadImagesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            initAddImageButton();
            // Must come after initAddImageButton, so that infos points to the fresh map the loop
            // below fills.
            infos = uploadInfos;
            // With six images the bar runs from 0 to 5, matching the index i published after each
            // image.
            progressBar.setMax(mSelectPath.size()-1);
            //上传
            for (int i = 0; i < mSelectPath.size(); i++) {
                UploadInfo info = new UploadInfo();
                info.setPutUrl(mSelectPath.get(i));
                info.setType(0);
                // Keys are decimal indices, the same strings that doInBackground and the send
                // handler look up.
                uploadInfos.put(String.valueOf(i), info);
                // Thumbnails are decoded here, on the UI thread, before any upload starts.
                addThumbnail(info.getPutUrl());

            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            for (int i = 0; i < paths.size(); i++) {
                // Only entries still at type 0 are decoded and sent; each entry made in
                // onPreExecute starts at 0.
                if (infos.get(String.valueOf(i)).getType() == 0) {
                    // Decoded through BitUtils with the upload width and height taken from
                    // Constant.
                    Bitmap bm = BitUtils.decodeSampledBitmapFromFile(paths.get(i), Constant.UploadImageWidth, Constant.UploadImageHeight);
                    // uploadImage only queues the upload and returns at once; the bitmap is compressed to
                    // bytes inside uploadImage, so recycling right after is valid.
                    uploadImage(bm, infos.get(String.valueOf(i)));
                    bm.recycle();
                    // Progress is published for each queued image, not for each finished upload.
                    super.publishProgress(i);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Reached once every upload is queued, so this toast can appear before the server has
            // answered.
            Toast.makeText(context, "图片上传完毕", Toast.LENGTH_SHORT).show();
        }
    }

    protected void initAddImageButton() {
        // Clears the strip, starts a new upload map and puts back the add tile with id 1000, which
        // the shared click listener recognises.
        viewImageList.removeAllViews();
        // Replaces the map object; responses to earlier uploads only update their old entries.
        uploadInfos = new HashMap<>();

        ImageView imageView = new ImageView(context);
        // Tiles are 250 by 250 pixels, with a 5-pixel margin on the left, top and bottom and none
        // on the right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        lp.setMargins(5, 5, 0, 5);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.uploadimg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(1000);
        viewImageList.addView(imageView);

        imageView.setOnClickListener(listener);

    }

    protected void addThumbnail(String url) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        lp.setMargins(5, 5, 0, 5);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes at a quarter of the width and height; for example, 4000x3000
        // becomes 1000x750, which keeps thumbnails small in memory.
        options.inSampleSize = 4;
        Bitmap bm = BitmapFactory.decodeFile(url, options);
        imageView.setImageBitmap(bm);
        viewImageList.addView(imageView);
    }

    /**
     * Queues one multipart POST to Upload_Path with the bitmap's bytes as the file part, then
     * returns at once. The response listener later updates info in place.
     */
    public void uploadImage(Bitmap bmp, final UploadInfo info) {
        RequestQueue queue = LocationApplication.requestQueue;

        MultipartRequest multipartRequest = new MultipartRequest(HttpHelper.Upload_Path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    // On success, Data holds the stored image URL and type 1 marks the entry as
                    // uploaded. A failure only shows the server message and leaves the entry at
                    // type 0.
                    if (jsonObject.getInt("Successed") == 1) {
                        String ImageUrl = jsonObject.getString("Data");

                        info.setType(1);
                        info.setLoadUrl(ImageUrl);
                        L.i("设置:" + ImageUrl);
                    } else {
                        showShortToast(jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        });

        multipartRequest.addHeader("header-name", "value");
        MultipartEntity multi = multipartRequest
                .getMultiPartEntity();

        multi.addBinaryPart("file", this.bitmapToBytes(bmp));

        queue.add(multipartRequest);

    }

    public byte[] bitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Writes the whole bitmap as PNG into memory and returns the bytes for the file part.
        bm.compress(Bitmap.CompressFormat.PNG, 30, baos);
        return baos.toByteArray();
    }
}
