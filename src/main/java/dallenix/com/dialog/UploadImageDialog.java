/*
 * Lets the user pick a picture from the gallery or take one with the camera, crop it square and
 * upload it, optionally saving it as the user's head image. show starts a picker through the host
 * fragment, and the fragment's activity results must be passed to onActivityResult. That method
 * moves from picking or capture to cropping and then to handleCrop. handleCrop previews the
 * cropped bitmap and uploads it as a multipart file. On success it stores the returned URL and
 * runs action, which for SaveHead also posts the URL to the profile endpoint.
 */
package dallenix.com.dialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;
import com.android.volley.toolbox.MultipartEntity;
import com.android.volley.toolbox.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.base.BaseFragment;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.ImageHelper;
import dallenix.com.common.L;
import dallenix.com.model.UserInfo;
import dallenix.com.LocationApplication;

/**
 * 上传头像
 */
public class UploadImageDialog {
    /**
     * 调用系统相机照相
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    /**
     * 调用系统相册选择图片
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    /**
     * Host fragment: it launches the intents, receives their results and shows toasts.
     */
    private BaseFragment fragment;
    /**
     * MediaStore entry created before the camera starts; the camera writes into it, and it is
     * deleted again if capture is cancelled.
     */
    private Uri photoUri;
    private Bitmap bmp;
    private ImageView ivImageUrl;
    /**
     * Chooses the follow-up after upload: the default 0 only uploads, and SaveHead also updates
     * the profile.
     */
    private int action = 0;
    /**
     * URL returned by the upload, null until one succeeds; it is read through getImageUrl.
     */
    String ImageUrl = null;

    public UploadImageDialog(BaseFragment fragment, ImageView ivImageUrl) {
        this.fragment = fragment;
        this.ivImageUrl = ivImageUrl;
    }

    public UploadImageDialog(BaseFragment fragment, ImageView ivImageUrl, int action) {
        this.fragment = fragment;
        this.ivImageUrl = ivImageUrl;
        this.action = action;
    }

    /**
     * Item 0 opens the gallery with request code SELECT_PIC_BY_PICK_PHOTO; any other item goes
     * through takePhoto.
     */
    public void show() {
        CharSequence[] items = {"相册", "相机"};
        new AlertDialog.Builder(fragment.getActivity()).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment.startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
                } else {
                    takePhoto();
                }
            }
        }).create().show();
    }

    /**
     * Needs mounted external storage. An empty MediaStore image entry is inserted and passed as
     * EXTRA_OUTPUT so the camera saves there, and its URI is kept for cropping.
     */
    private void takePhoto() {
        // 判断内存卡是否存在
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fragment.showShortToast("内存卡不存在");
            return;
        } else {
            try {
                ContentValues values = new ContentValues();
                photoUri = fragment.getActivity().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (photoUri != null) {
                    Intent i = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    fragment.startActivityForResult(i, SELECT_PIC_BY_TACK_PHOTO);
                } else {
                    fragment.showShortToast("发生意外，无法写入相册");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.showShortToast("发生意外，无法写入相册");
                return;
            }
        }
    }

    /**
     * Same value as Activity.RESULT_OK, so the fragment's resultCode can be compared directly.
     */
    public static final int RESULT_OK = -1;

    /**
     * Results chain: a camera or gallery result starts the crop with request code CUT_PHOTO, and
     * the crop result goes to handleCrop. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PIC_BY_TACK_PHOTO:
                    beginCrop(photoUri);
                    break;

                case SELECT_PIC_BY_PICK_PHOTO:
                    beginCrop(data.getData());
                    break;

                case CUT_PHOTO:
                    handleCrop(data);
                    break;

                default:
                    break;
            }
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {
            // 取消拍照时删除预先插入的空条目
            fragment.getActivity().getContentResolver().delete(photoUri, null, null);
        }
    }

    /**
     * Opens the gallery directly, skipping the source chooser; the result arrives with
     * SELECT_PIC_BY_PICK_PHOTO.
     */
    public void onChoosePhoto() {
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
    }

    // 从相册中选择，需要裁剪，设置裁剪参数
    protected static final int SELECT_PICTURE = 0;
    /**
     * Request code for the crop activity. It has the same value as SaveHead, but the two are used
     * in different places.
     */
    private static final int CUT_PHOTO = 3;

    /**
     * Asks for a 1:1 crop scaled to 150 by 150 pixels with return-data set, so the cropped bitmap
     * comes back in the result's "data" extra that handleCrop reads.
     */
    public void beginCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", true);

        // 裁剪框的比例，1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        intent.putExtra("scale", false);// 去黑边
        intent.putExtra("scaleUpIfNeeded", false);// 去黑边
        intent.putExtra("return-data", true);
        fragment.startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * Encodes the bitmap as lossless PNG in memory; these bytes become the multipart upload body.
     */
    public byte[] bitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 提取保存裁剪之后的图片数据，并设置头像部分的View
     */
    private void handleCrop(Intent result) {
        Bundle extras = result.getExtras();
        // With no extras, or no bitmap in them, nothing is shown or uploaded.
        if (extras != null && extras.getParcelable("data") != null) {
            bmp = (Bitmap) extras.getParcelable("data");
            if (ivImageUrl != null) {
                ivImageUrl.setImageBitmap(bmp);
            }
            // The upload starts after the preview is set, so the image is shown even if the upload
            // fails.
            RequestQueue queue = LocationApplication.requestQueue;
            MultipartRequest multipartRequest = new MultipartRequest(
                    HttpHelper.Upload_Path, new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A Successed value of 1 means Data holds the uploaded image URL; any
                        // other value shows the server's Message.
                        if (jsonObject.getInt("Successed") == 1) {
                            ImageUrl = jsonObject.getString("Data");
                            L.e(ImageUrl);
                            action(ImageUrl);
                        } else {
                            fragment.showShortToast(jsonObject
                                    .getString("Message"));
                        }
                    } catch (JSONException e) {
                        fragment.showShortToast(e.getMessage());
                    }
                }
            }
            ) {
                @Override
                public void deliverError(VolleyError error) {
                    fragment.showShortToast("图片上传失败，请检查网络");
                }
            };
            multipartRequest.addHeader("header-name", "value");
            MultipartEntity multi = multipartRequest.getMultiPartEntity();
            // The PNG bytes are sent under the form field name "file".
            multi.addBinaryPart("file", bitmapToBytes(bmp));
            queue.add(multipartRequest);
        }
    }

    /**
     * Only SaveHead has a follow-up: it posts the URL as HeadUrl to UserInfo_Edit. Other action
     * values do nothing more.
     */
    private void action(String imageUrl) {
        try {
            switch (action) {
                case SaveHead:
                    // 修改头像图标
                    RequestQueue requestQueue = LocationApplication.requestQueue;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("HeadUrl", imageUrl);
                    JSONObject jsonObject = new JSONObject(map);
                    JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(
                            fragment.getActivity(),
                            Request.Method.POST, HttpHelper.getUrl(HttpHelper.UserInfo_Edit),
                            jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("Successed") != 1) {
                                    fragment.showShortToast(response
                                            .getString("Message"));
                                } else {
                                    // 中心页每次显示时从UserInfo读头像；裁剪后回到中心页时读到的还是旧头像，保存后显示新头像
                                    UserInfo.getInstance(fragment.getActivity()).setHeadImage(imageUrl);
                                    new ImageHelper(fragment.getActivity()).setImage(ivImageUrl, imageUrl);
                                }
                            } catch (JSONException e) {
                                fragment.showShortToast(e.getMessage());
                            }
                        }
                    }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors from the profile update are only logged.
                            L.e(error.getMessage());
                        }
                    });
                    requestQueue.add(jsonRequest);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static final int SaveHead = 3;

    public String getImageUrl() {
        return ImageUrl;
    }
}
