/*
 * Builds the form for publishing a tail-goods listing. The user picks up to six images, and each
 * one is uploaded as soon as the picker returns. The send button then posts the form fields and
 * the returned image URLs as JSON. onActivityResult stores the picked paths in mSelectPath and
 * starts UploadImagesTask, which rebuilds the thumbnail row, creates one UploadInfo per path and
 * calls uploadImage for each path off the main thread. Each upload callback sets its UploadInfo to
 * type 1 and stores the server URL, and the send handler refuses to post while any entry is still
 * type 0. The add-image tile and the send button share one click listener, which tells them apart
 * by view id.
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

public class FragmentPoopAdd extends BaseContentFragment {
    protected FragmentPoopAdd baseFragment;
    protected LinearLayout viewImageList;
    /**
     * Keyed by image position as a decimal string, "0" up to n-1, in the same order as
     * mSelectPath. initAddImageButton replaces it with a new map on every pick, and the send
     * handler relies on these consecutive keys when it walks the entries by index.
     */
    HashMap<String, UploadInfo> uploadInfos = new HashMap<>();

    /**
     * Request code for the image picker, matched in onActivityResult so that results for other
     * requests are ignored.
     */
    private static final int REQUEST_IMAGE = 2;
    protected EditText etBrand;
    protected EditText etCount;
    protected EditText etPrice;
    protected EditText etStandard;
    protected EditText etLinkMan;
    protected EditText etContactNumber;
    protected EditText etCompanyAddress;
    protected RadioGroup rgType;
    protected RadioGroup mUsrType;
    private Spinner mGoodsType;
    private String otherStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_poop_add, container, false);
        baseFragment = this;
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        String[] types = getResources().getStringArray(R.array.bg_goodsType);
        // Keeps the last entry of the goods-type array; the array must not be empty, because the
        // index would then be -1.
        otherStr = types[types.length - 1];
        setContentParment("发布尾货", 0);
        rgType = (RadioGroup) findViewById(R.id.rgType);
        mUsrType = (RadioGroup) findViewById(R.id.rg_usrType);
        mGoodsType = (Spinner) findViewById(R.id.spinner_type);
        etBrand = (EditText) findViewById(R.id.etBrand);
        etStandard = (EditText) findViewById(R.id.etStandard);
        etCount = (EditText) findViewById(R.id.etCount);
        etPrice = (EditText) findViewById(R.id.etPrice);

        etLinkMan = (EditText) findViewById(R.id.etLinkMan);
        etContactNumber = (EditText) findViewById(R.id.etContactNumber);
        etCompanyAddress = (EditText) findViewById(R.id.etCompanyAddress);
        viewImageList = (LinearLayout) findViewById(R.id.viewImageList);
        // The progress bar is shared with UploadImagesTask, which sets its maximum and progress
        // for each pick.
        progressBar = (ProgressBar) findViewById(R.id.pb_upload);
        // Must run after viewImageList is found, because it clears that row and adds the add-image
        // tile to it.
        initAddImageButton();


    }

    @Override
    protected void initEvents() {
        // Only the send button is wired here; the add-image tile gets the same listener in
        // initAddImageButton when it is created.
        findViewById(R.id.m_btnSend).setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The selector returns the chosen paths in "select_result". This assignment must
                // come before the task is built, because the task copies mSelectPath into its own
                // field at construction.
                mSelectPath = data.getStringArrayListExtra("select_result");
                UploadImagesTask uploadImagesTask = new UploadImagesTask(context);
                uploadImagesTask.execute();
            }
        }
    }

    /**
     * Set with setId on the add-image tile, which is created in code, so that the listener's
     * switch can tell the tile apart from the layout ids.
     */
    private static final int UploadImageId = 1000;
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            switch (v.getId()) {
                case UploadImageId:
                    // Opens the selector with the camera enabled, at most 6 images, and mode 1.
                    // The previous pick is passed as the default list so that those images come
                    // back preselected.
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 6);

                    intent.putStringArrayListExtra("default_list", mSelectPath);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, REQUEST_IMAGE);
                    break;
                case R.id.m_btnSend:
                    // With no picked images, a toast is shown and no request is made.
                    if (mSelectPath == null || mSelectPath.size() == 0) {
                        showShortToast("请上传图片");
                        return;
                    }
                    // Any entry still at type 0 blocks sending with a toast that gives its 1-based
                    // position. For example, if key "2" is still uploading, the toast names image
                    // 3.
                    for (int i = 0; i < uploadInfos.size(); i++) {
                        UploadInfo info = uploadInfos.get(String.valueOf(i));
                        if (info != null) {
                            if (info.getType() == 0) {
                                showShortToast("图片" + (i + 1) + "还在上传,请稍后");
                                return;
                            }
                        }
                    }

                    // The loading dialog is closed again in both the response callback and the
                    // error callback.
                    showLoadingDialog("信息发布中...");
                    RequestQueue requestQueue = LocationApplication.requestQueue;
                    Map<String, String> map = new HashMap<>();
                    // GoodsKind is the spinner position as text; choosing the third item sends
                    // "2".
                    map.put("GoodsKind", mGoodsType.getSelectedItemPosition() + "");

                    map.put("Brand", Helper.getText(etBrand));
                    map.put("Standard", Helper.getText(etStandard));
                    map.put("Count", Helper.getText(etCount));

                    map.put("Price", Helper.getText(etPrice));
                    map.put("LinkMan", Helper.getText(etLinkMan));
                    map.put("ContactNumber", Helper.getText(etContactNumber));
                    map.put("CompanyAddress", Helper.getText(etCompanyAddress));
                    try {

                        // Fills Img1 to ImgN from keys "0" to "n-1". With three images, Img1 to
                        // Img3 are set and Img4 to Img6 are absent. Any exception is only printed,
                        // so the request still goes out.
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            map.put("Img" + (i + 1), uploadInfos.get(String.valueOf(i)).getLoadUrl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The map values all become JSON strings; UserType and Type are then added as
                    // integers.
                    JSONObject jsonObject = new JSONObject(map);
                    try {
                        // UserType is 0 when the personal button is checked and 1 otherwise,
                        // including when no button is checked. Type follows the same pattern, with
                        // 0 for Sell.
                        jsonObject.put("UserType", mUsrType.getCheckedRadioButtonId() == R.id.radioButton_Personal ? 0 : 1);
                        jsonObject.put("Type", rgType.getCheckedRadioButtonId() == R.id
                                .Sell ? 0 : 1);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context,
                            Request.Method.POST, HttpHelper.getUrl(HttpHelper.TailGoods_Add), jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // On Successed == 1 the screen is closed through
                                        // defaultFinish. Otherwise the server's Message is shown
                                        // and the form stays open so it can be sent again.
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
                                    // Runs on every response path, including a parse failure.
                                    dismissLoadingDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError
                                                            volleyError) {
                            // Network errors close the dialog without showing any message.
                            dismissLoadingDialog();
                        }
                    });
                    requestQueue.add(jsonRequest);
                    break;

            }
        }
    };
    /**
     * Holds the last accepted pick. It is also handed back to the selector as its default list.
     */
    ArrayList<String> mSelectPath = new ArrayList<>();
    protected ProgressBar progressBar;

    /**
     * Clears the thumbnail row, resets uploadInfos and adds the 250-by-250 add-image tile first.
     * It runs from initViews and again from each task's onPreExecute, so a new pick replaces all
     * earlier thumbnails instead of adding to them.
     */
    protected void initAddImageButton() {
        viewImageList.removeAllViews();
        uploadInfos = new HashMap<>();
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        lp.setMargins(5, 5, 0, 5);//4个参数按顺序分别是左上右下
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.uploadimg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(UploadImageId);
        viewImageList.addView(imageView);
        imageView.setOnClickListener(listener);
    }

    /**
     * Appends a 250-by-250 thumbnail after the existing views.
     */
    protected void addThumbnail(String url) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        lp.setMargins(5, 5, 0, 5);//4个参数按顺序分别是左上右下
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes the image at a quarter of its width and height, so a
        // 4000x3000 photo is decoded as 1000x750.
        options.inSampleSize = 4;
        Bitmap bm = BitmapFactory.decodeFile(url, options);
        imageView.setImageBitmap(bm);
        viewImageList.addView(imageView);
    }

    /**
     * Uploads one bitmap as the multipart part "file" and, on success, marks the entry info
     * as uploaded with the URL returned in Data. The request runs asynchronously after this method
     * returns.
     */
    public void uploadImage(Bitmap bmp, final UploadInfo info) {
        RequestQueue queue = LocationApplication.requestQueue;

        // A failed upload shows a message and leaves its entry at type 0, so sending stays
        // blocked until images are picked again.
        MultipartRequest multipartRequest = new MultipartRequest(HttpHelper.Upload_Path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("Successed") == 1) {
                        String ImageUrl = (jsonObject.getString("Data"));
                        info.setType(1);
                        info.setLoadUrl(ImageUrl);
                        L.i("设置:" + ImageUrl);
                    } else {
                        showShortToast(jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    showShortToast(e.getMessage());
                }

            }
        }) {
            @Override
            public void deliverError(VolleyError error) {
                showShortToast("图片上传失败，请检查网络");
            }
        };
        multipartRequest.addHeader("header-name", "value");
        MultipartEntity multi = multipartRequest.getMultiPartEntity();
        // The bitmap is encoded to bytes here, before uploadImage returns, so the caller can recycle it
        // right after the call.
        multi.addBinaryPart("file", bitmapToBytes(bmp));
        queue.add(multipartRequest);
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes. PNG is lossless, so Bitmap.compress ignores
     * the quality value of 30.
     */
    public byte[] bitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 30, baos);
        return baos.toByteArray();
    }

    class UploadImagesTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        // This pick's paths and entries; its uploads update only these, even after a new pick.
        private ArrayList<String> paths = mSelectPath;
        /**
         * Assigned in onPreExecute to the new map that initAddImageButton creates, before that map
         * is filled.
         */
        private HashMap<String, UploadInfo> infos;

        UploadImagesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so all entries and
            // thumbnails exist before any upload starts.
            initAddImageButton();
            infos = uploadInfos;
            // The maximum is size-1 because progress reports the 0-based index of the image. With
            // six images the maximum is 5, and the sixth image fills the bar.
            progressBar.setMax(mSelectPath.size() - 1);
            for (int i = 0; i < mSelectPath.size(); i++) {
                UploadInfo info = new UploadInfo();
                info.setPutUrl(mSelectPath.get(i));
                info.setType(0);
                uploadInfos.put(String.valueOf(i), info);
                addThumbnail(info.getPutUrl());
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            for (int i = 0; i < paths.size(); i++) {
                // Only entries at type 0 are uploaded. In a freshly built map, every entry is at
                // type 0.
                if (infos.get(String.valueOf(i)).getType() == 0) {
                    // Each image is decoded from its path, sampled to the upload width and height
                    // from Constant.
                    Bitmap bm = BitUtils.decodeSampledBitmapFromFile(paths.get(i), Constant.UploadImageWidth, Constant.UploadImageHeight);
                    uploadImage(bm, infos.get(String.valueOf(i)));
                    bm.recycle();
                    // Progress is reported when a request is queued, not when the server answers
                    // it.
                    publishProgress(i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Shown once all requests are queued; their responses may still be pending, and
            // sending stays blocked until they arrive.
            Toast.makeText(context, "图片上传完毕", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The value is the index passed to publishProgress, which stays within the 0 to size-1
            // maximum.
            progressBar.setProgress(values[0]);

        }
    }
}
