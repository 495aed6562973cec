/*
 * Collects a rent or transfer listing from form fields, lets the user pick up to six photos,
 * uploads each one, and then posts the listing with the image URLs the server returned. A
 * successful pick starts UploadImagesTask. The task resets the thumbnail strip, creates one
 * UploadInfo per path keyed "0", "1", and so on in uploadInfos, and queues a multipart upload for
 * each. Each upload response marks its entry type 1 and stores the server URL. Pressing send
 * refuses to post while any entry is still type 0, then copies each entry's URL into Img1 to ImgN
 * of the JSON body.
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
import dallenix.com.common.PopmenuHelper;
import dallenix.com.model.Constant;
import dallenix.com.model.UploadInfo;
import dallenix.com.LocationApplication;

public class FragmentWarehouseAdd extends BaseContentFragment {
    /**
     * Request code passed to the image picker; onActivityResult acts only on results that carry
     * this code.
     */
    protected static final int REQUEST_IMAGE = 2;
    protected FragmentWarehouseAdd baseFragment;
    protected EditText tvTitle;
    protected EditText tvPrice;
    protected EditText tvArea;
    protected EditText tvType;
    protected EditText tvHistroy;
    protected EditText tvAddress;
    protected EditText tvDescription;
    protected LinearLayout viewImageList;
    protected EditText tvLinkMan;
    protected EditText tvContactNumber;

    private Spinner mArea;
    private RadioGroup mUsrType;
    /**
     * Upload state per selected photo, keyed by its index as a string. initAddImageButton replaces
     * it with a new map on each pick, so the send button sees only the latest pick.
     */
    protected HashMap<String, UploadInfo> uploadInfos = new HashMap<>();

    /**
     * Paths from the last pick; they are also handed back to the picker under "default_list" when
     * it is opened again.
     */
    protected ArrayList<String> mSelectPath = new ArrayList<String>();

    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_warehouse_add, container, false);
        baseFragment = this;
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentParment("转让招租",0);
        tvTitle = (EditText) findViewById(R.id.tvTitle);
        tvPrice = (EditText) findViewById(R.id.tvPrice);
        tvArea = (EditText) findViewById(R.id.tvArea);
        tvType = (EditText) findViewById(R.id.tvType);
        tvHistroy = (EditText) findViewById(R.id.tvHistroy);
        tvAddress = (EditText) findViewById(R.id.tvAddress);
        tvDescription = (EditText) findViewById(R.id.tvDescription);
        viewImageList = (LinearLayout) findViewById(R.id.viewImageList);
        tvLinkMan = (EditText) findViewById(R.id.tvLinkMan);
        tvContactNumber = (EditText) findViewById(R.id.tvContactNumber);
        mArea = (Spinner) findViewById(R.id.spinner_area);
        mUsrType = (RadioGroup) findViewById(R.id.rg_usrType);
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
                // Id 1000 is the id initAddImageButton gives the add-image tile. The picker allows
                // the camera and at most six photos, which matches the six Img fields the detail
                // screen reads.
                case 1000:// 添加图片
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 6);
                    intent.putStringArrayListExtra("default_list", mSelectPath);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, REQUEST_IMAGE);
                    break;
                case R.id.m_btnSend:// 发布
                    // At least one photo is required before anything is sent.
                    if (mSelectPath == null || mSelectPath.size() == 0) {
                        showShortToast("请上传图片");
                        return;
                    }
                    // Entries are looked up by keys "0" to size-1, and one still at type 0 blocks
                    // the post. Example: with three photos where the second has no response yet, i
                    // is 1 and the toast names picture 2.
                    for (int i = 0; i < uploadInfos.size(); i++) {
                        UploadInfo uploadInfo = uploadInfos.get(String.valueOf(i));
                        if (uploadInfo != null && uploadInfo.getType() == 0) {
                            showShortToast("图片" + (i + 1) + "还在上传,请稍后");
                            return;
                        }
                    }
                    showLoadingDialog("信息发布中...");
                    RequestQueue queue = LocationApplication.requestQueue;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Title", Helper.getText(tvTitle));
                    map.put("Price", Helper.getText(tvPrice));
                    map.put("Area", Helper.getText(tvArea));
                    map.put("Histroy", Helper.getText(tvHistroy));
                    map.put("Address", Helper.getText(tvAddress));
                    map.put("LinkMan", Helper.getText(tvLinkMan));
                    map.put("ContactNumber", Helper.getText(tvContactNumber));
                    map.put("Description", Helper.getText(tvDescription));
                    // The spinner position is mapped through PopmenuHelper.getAreaIndex and sent
                    // as a string rather than sent raw.
                    map.put("AreaLv2Id", PopmenuHelper.getInstance().getAreaIndex(mArea.getSelectedItemPosition()) + "");
                    // Img1 takes key "0", Img2 takes key "1", and so on. If the lookup or
                    // getLoadUrl throws, that image field is left out and the loop carries on with
                    // the rest.
                    for (int i = 0; i < uploadInfos.size(); i++) {
                        try {
                            map.put("Img" + (i + 1), uploadInfos.get(String.valueOf(i)).getLoadUrl());
                        } catch (Exception e) {

                        }
                    }
                    // The string map becomes the JSON body. The two numeric fields are added
                    // afterwards, so they are sent as numbers. Both are 0 when rb_out is checked
                    // and 1 otherwise, including when no button is checked, because the id is then
                    // -1.
                    JSONObject jsonObject = new JSONObject(map);
                    try {
                        jsonObject.put("UserType", mUsrType.getCheckedRadioButtonId() == R.id.rb_out ? 0 : 1);
                        jsonObject.put("Type", mUsrType.getCheckedRadioButtonId() == R.id.rb_out ? 0 : 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    L.i(jsonObject.toString());
                    // The listing is posted to the Rent_Add path. A reply with Successed equal to
                    // 1 shows a toast and closes the screen through defaultFinish; any other value
                    // shows the server's Message and keeps the form.
                    JsonObjectRequestToken jsonObjectRequest = new JsonObjectRequestToken(context,
                            Request.Method.POST,
                            HttpHelper.getUrl(HttpHelper.Rent_Add),
                            jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("Successed") == 1) {
                                            showShortToast("信息发布成功");
                                            dismissLoadingDialog();
                                            defaultFinish();
                                        } else {
                                            showShortToast(response.getString("Message"));
                                        }
                                    } catch (JSONException ex) {
                                        showShortToast(ex.getMessage());
                                    }
                                    dismissLoadingDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error only the loading dialog is dismissed, and
                            // the form stays as it was filled in.
                            dismissLoadingDialog();
                        }
                    }
                    );
                    queue.add(jsonObjectRequest);
                    break;
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker replaces the selection and starts a new upload
        // task; a cancelled pick keeps the previous photos and their upload state.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                // The task is created after mSelectPath is replaced, so its paths field, which is
                // initialised at construction, captures the new list.
                UploadImagesTask task = new UploadImagesTask(context);
                task.execute();
            }
        }
    }

    /**
     * Resets the strip to the single add tile with id 1000, which the shared listener recognises,
     * and replaces uploadInfos with an empty map. It runs from initViews and again at the start of
     * each upload task.
     */
    protected void initAddImageButton() {
        viewImageList.removeAllViews();
        uploadInfos = new HashMap<>();
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        lp.setMargins(5, 5, 0, 5);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.uploadimg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(1000);
        viewImageList.addView(imageView);
        imageView.setOnClickListener(listener);
    }

    /**
     * 显示添加的图片
     */
    protected void addThumbnail(String url) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
        lp.setMargins(5, 5, 0, 5);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // inSampleSize 4 decodes the file at a quarter of its width and height, one sixteenth of
        // the pixels, for a 250-pixel tile. A file that cannot be decoded yields a null bitmap,
        // and the tile shows nothing.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        final Bitmap bm = BitmapFactory.decodeFile(url, options);
        imageView.setImageBitmap(bm);
        viewImageList.addView(imageView);
    }

    /**
     * Uploads one bitmap as a multipart "file" part. On success the entry info becomes type 1
     * with the returned URL; on failure a message is shown and it stays type 0.
     */
    public void uploadImage(Bitmap bmp, final UploadInfo info) {
        // The request is only queued here. Volley runs it on its own threads and delivers the
        // response on the main thread, so this method returns before the upload finishes.
        RequestQueue queue = LocationApplication.requestQueue;
        MultipartRequest multipartRequest = new MultipartRequest(HttpHelper.Upload_Path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Successed") == 1) {
                        String ImageUrl = jsonObject.getString("Data");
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
        // The whole image goes in one binary part named "file". The reply is parsed as JSON with
        // Successed, Data and Message fields.
        multipartRequest.addHeader("header-name", "value");
        MultipartEntity multi = multipartRequest.getMultiPartEntity();
        multi.addBinaryPart("file", bitmapToBytes(bmp));
        queue.add(multipartRequest);
    }

    public byte[] bitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 30 does not change the output; the size is kept
        // down by the sampled decode in doInBackground instead.
        bm.compress(Bitmap.CompressFormat.PNG, 30, baos);
        byte[] b = baos.toByteArray();
        return b;
    }

    /**
     * Runs one upload pass for a pick. onPreExecute on the main thread builds the entries and
     * thumbnails, doInBackground decodes and queues each image off the main thread, and
     * onProgressUpdate moves the progress bar.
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
            // infos has to be read after initAddImageButton, because that call replaces
            // uploadInfos; taking it here ties this task to the new map.
            infos = uploadInfos;
            // Progress values are indexes, so the maximum is size minus one. With three photos the
            // bar runs 0, 1, 2 and is full after the last one.
            progressBar.setMax(mSelectPath.size() - 1);
            for (int i = 0; i < mSelectPath.size(); i++) {
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.setPutUrl(mSelectPath.get(i));
                uploadInfo.setType(0);
                uploadInfos.put(String.valueOf(i), uploadInfo);
                addThumbnail(uploadInfo.getPutUrl());
            }

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            for (int i = 0; i < paths.size(); i++) {
                // onPreExecute has just set every entry to type 0, so each photo is decoded
                // through BitUtils with the configured upload width and height and then queued in
                // order.
                if (infos.get(String.valueOf(i)).getType() == 0) {
                    Bitmap bm = BitUtils.decodeSampledBitmapFromFile(paths.get(i), Constant.UploadImageWidth, Constant.UploadImageHeight);
                    uploadImage(bm, infos.get(String.valueOf(i)));
                    // The bitmap is recycled right after uploadImage, which is safe only because
                    // bitmapToBytes has already copied its bytes.
                    bm.recycle();
                    // Progress counts queued uploads, not finished ones.
                    publishProgress(i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Shown once every upload has been queued; each entry's type changes only when its own
            // response arrives.
            Toast.makeText(context, "图片上传完毕", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }
    }
}
