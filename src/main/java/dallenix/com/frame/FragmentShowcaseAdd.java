/*
 * Lets a user publish a showcase sale listing with up to six photos. Tapping the image tile (view
 * id 1000) opens a multi-image picker. Its result replaces mSelectPath and starts an
 * UploadImagesTask, which resets the tile row, records one pending UploadInfo per path under keys
 * "0", "1" and so on, shows thumbnails, and queues one multipart upload per image through
 * uploadImage. Each upload response fills in its entry's URL and marks it done. The send button
 * refuses while any entry is still pending, then posts the form fields, the two radio choices and
 * the uploaded URLs as one JSON object.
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

/**
 * 展柜出售信息发布
 * 
 */
public class FragmentShowcaseAdd extends BaseContentFragment {

	/**
	 * Request code passed to startActivityForResult for the picker and matched again in
	 * onActivityResult.
	 */
	protected static final int REQUEST_IMAGE = 2;
	protected FragmentShowcaseAdd baseFragment;
	/**
	 * 文件上传 大图片依赖
	 */
	protected HashMap<String, UploadInfo> uploadInfos = new HashMap<String, UploadInfo>();
	
	/**
	 * 文件完整路径
	 */
	protected ArrayList<String> mSelectPath = new ArrayList<String>();
	private ProgressBar progressBar;
	/**
	 * 文件集合
	 */
	protected LinearLayout viewImageList;
	/**
	 * Maps each JSON key sent with the listing to the editor whose text fills it. It is filled in
	 * initViews, so the send handler depends on initViews having run.
	 */
	private HashMap<String, EditText> mEditors = new HashMap<String, EditText>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.frame_showcase_add, container, false);
		baseFragment = this;
		return newLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Binds the editors to their request keys, then adds the empty image tile. initAddImageButton
	 * needs viewImageList, so it must run last.
	 */
	@Override
	protected void initViews() {
		setContentParment("展柜出售", 0);
		mEditors.put("Spec", (EditText) findViewById(R.id.etSpec));
		mEditors.put("Amount", (EditText) findViewById(R.id.etAmount));
		mEditors.put("Price", (EditText) findViewById(R.id.etPrice));
		mEditors.put("LinkMan", (EditText) findViewById(R.id.etLinkMan));
		mEditors.put("LinkPhone", (EditText) findViewById(R.id.etContactNumber));
		mEditors.put("Phone", (EditText) findViewById(R.id.etContactNumber1));
		mEditors.put("Address",(EditText) findViewById(R.id.etCompanyAddress));
		mEditors.put("ProductIntro", (EditText) findViewById(R.id.tvDescription));
		progressBar = (ProgressBar) findViewById(R.id.pb_upload);
		viewImageList = (LinearLayout) findViewById(R.id.viewImageList);
		initAddImageButton();
	}

	/**
	 * Maps the checked user-type radio button to the code sent as UserType: rbSell gives 0,
	 * rbPersonal 1, rbDelegate 2 and rbFactory 3. Any other id, including -1 when nothing is
	 * checked, falls back to "0".
	 */
	private String getUsrType(int id){
		String s="0";
		switch(id){
			case R.id.rbSell:
				s = "0";
				break;
			case R.id.rbPersonal:
				s="1";
				break;
			case R.id.rbDelegate:
				s="2";
				break;
			case R.id.rbFactory:
				s="3";
				break;
		}
		return s;
	}
	@Override
	protected void initEvents() {
		findViewById(R.id.m_btnSend).setOnClickListener(listener);
	}

	/**
	 * 返回多选图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择照片返回信息
		if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
			// 选择结果
			mSelectPath = data
					.getStringArrayListExtra("select_result");
			// The task is built only after mSelectPath is replaced, because its paths field
			// captures mSelectPath when the task is constructed.
			UploadImagesTask uploadImagesTask = new UploadImagesTask(context);
			uploadImagesTask.execute();
		}
	}


	/**
	 * 默认图片
	 */
	protected void initAddImageButton() {
		// Clearing the row and assigning a new map to uploadInfos drops the thumbnails and upload
		// entries of any earlier pick. The tile is added first, so it stays to the left of the
		// thumbnails.
		viewImageList.removeAllViews();
		uploadInfos = new HashMap<String, UploadInfo>();
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
		lp.setMargins(5, 5, 0, 5);
		imageView.setLayoutParams(lp);
		imageView.setImageResource(R.drawable.uploadimg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Id 1000 is what the first case of the click listener matches to open the picker.
		imageView.setId(1000);
		viewImageList.addView(imageView);
		imageView.setOnClickListener(listener);
	}
	/**
	 *接收用户选择控件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case 1000:
					// 选择图片
					Intent intent = new Intent(context, MultiImageSelectorActivity.class);
					// 是否显示拍摄图片
					intent.putExtra("show_camera",true);
					// 最大可选择图片数量
					intent.putExtra("max_select_count", 6);
					// Passing the current selection preselects it in the picker, so a new pick
					// starts from the previous one rather than from nothing.
					intent.putStringArrayListExtra("default_list", mSelectPath);
					// 选择模式: 多选
					intent.putExtra(
							"select_count_mode", 1);
					// 开启选择
					startActivityForResult(intent, REQUEST_IMAGE);
					break;
				case R.id.m_btnSend:
					// 做下文件检查
					if (mSelectPath != null && mSelectPath.size() != 0) {
						// 判断上传
						for (int i = 0; i < uploadInfos.size(); i++) {
							// Entries are looked up by the index keys written in onPreExecute, and
							// any entry still at type 0 blocks sending. For example, with three
							// images where key "1" is still pending, the toast names image 2 and
							// no request is sent.
							UploadInfo info = uploadInfos.get(String.valueOf(i));
							if (info != null && info.getType() == 0) {
								showShortToast("图片" + (i + 1) + "还在上传,请稍后");
								return;
							}
						}
						showLoadingDialog("信息发布中...");
						RequestQueue requestQueue = LocationApplication.requestQueue;
						Map<String, String> map = new HashMap<String, String>();
						RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgType);
						// MsgType is "0" only when the checked button in rgType is R.id.Sell;
						// otherwise it is "1".
						map.put("MsgType", radioGroup.getCheckedRadioButtonId() == R.id.Sell ? "0" : "1");
						radioGroup =(RadioGroup)findViewById(R.id.rg_usrType);
						map.put("UserType",getUsrType(radioGroup.getCheckedRadioButtonId()));
						for (String key : mEditors.keySet()) {
							map.put(key, Helper.getText(mEditors.get(key)));
						}
						for (int i = 0; i < uploadInfos.size(); i++) {
							try { 
								// Uploaded URLs are sent as Img1 to ImgN, numbered from one, read
								// from keys "0" to N-1. Any exception while reading an entry is
								// swallowed, so that image key is simply left out of the request.
								map.put("Img" + (i + 1),uploadInfos.get(String.valueOf(i)).getLoadUrl());
							} catch (Exception ex) {
							}
						}
						JSONObject jsonObject = new JSONObject(map);
						L.i(jsonObject.toString());
						JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context,Request.Method.POST,HttpHelper.getUrl(HttpHelper.Showcase_add),jsonObject,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											// On success the page closes through defaultFinish.
											// Otherwise the server's Message is shown and the form
											// stays open for another try.
											if (response.getInt("Successed") == 1) {
												showShortToast("信息发布成功");
												dismissLoadingDialog();
												defaultFinish(); // 返回上一个页面
											} else {
												showShortToast(response.getString("Message"));
											}
										} catch (JSONException e) {
											showShortToast(e.getMessage());
										}
										dismissLoadingDialog();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// A network or HTTP error only hides the loading dialog
										// and shows no message.
										dismissLoadingDialog();
									}
								});
						requestQueue.add(jsonRequest);

					} else {
						showShortToast("请上传图片");
					}
					break;
			}
		}
	};

	/**
	 * 用于设置小图显示
	 * 
	 * @param path：大图标
	 */
	protected void addThumbnail(String path) {
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
		lp.setMargins(5, 5, 0, 5);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inSampleSize 4 the decoder keeps a quarter of the width and height. A 4000 by 3000
		// photo becomes a 1000 by 750 preview, one sixteenth of the pixels.
		options.inSampleSize = 4;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		imageView.setImageBitmap(bm);
		viewImageList.addView(imageView);
	}

	/**
	 * 任务通信,文件上传
	 */
	class UploadImagesTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;
		// This pick's paths and entries; its uploads update only these, even after a new pick.
		private ArrayList<String> paths = mSelectPath;
		/**
		 * Captured in onPreExecute after initAddImageButton has replaced uploadInfos, so it is the
		 * map that this pick fills.
		 */
		private HashMap<String, UploadInfo> infos;

		UploadImagesTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			initAddImageButton();
			infos = uploadInfos;
			// Progress is published with each image's index, so the maximum is the last index: for
			// three images the bar runs from 0 to 2.
			progressBar.setMax(mSelectPath.size() - 1);
			for (int i = 0; i < mSelectPath.size(); i++) {
				// 数据集成
				UploadInfo info = new UploadInfo();
				info.setPutUrl(mSelectPath.get(i));
				info.setType(0);
				// Type 0 marks an upload as pending; uploadImage's response handler sets it to 1 along
				// with the returned URL.
				uploadInfos.put(String.valueOf(i), info);
				// Thumbnails are added in path order after the tile, so they line up with keys "0"
				// onward.
				addThumbnail(info.getPutUrl());
			}
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			for (int i = 0; i < paths.size(); i++) {
				UploadInfo uploadInfo = infos.get(String.valueOf(i));
				if (uploadInfo.getType() == 0) {
					// uploadImage only queues the request, so this loop finishes before the uploads do
					// and the progress bar tracks queuing, not completion.
					Bitmap bm = BitUtils.decodeSampledBitmapFromFile(paths.get(i), Constant.UploadImageWidth, Constant.UploadImageHeight);
					// uploadImage encodes the bitmap to bytes before it returns, so recycling the
					// bitmap right afterwards does not affect the queued request.
					uploadImage(bm, uploadInfo);
					bm.recycle();
					publishProgress(i);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// Shown once every request has been queued.
			Toast.makeText(context, "图片上传完毕", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
		}
	}

	/**
	 * Builds a multipart POST to HttpHelper.Upload_Path with the image bytes as the "file" part
	 * and adds it to the shared queue. The result arrives later through the listener, which
	 * updates info in place.
	 */
	public void uploadImage(Bitmap bmp, final UploadInfo info) {
		RequestQueue mRequestQueue = LocationApplication.requestQueue;
		MultipartRequest multipartRequest = new MultipartRequest(HttpHelper.Upload_Path, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					// Only success stores the URL and flips type to 1; on failure a message is
					// shown and the entry stays at 0, so sending stays blocked.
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
				// Overriding deliverError turns any error into a toast. The entry stays at type 0.
				showShortToast("图片上传失败，请检查网络");
			}
		};

		multipartRequest.addHeader("header-name", "value");
		MultipartEntity multi = multipartRequest.getMultiPartEntity();
		// 添加文件
		multi.addBinaryPart("file", bitmapToBytes(bmp));
		mRequestQueue.add(multipartRequest);
	}

	/**
	 * bitmap位图转二进制流
	 */
	public byte[] bitmapToBytes(Bitmap bm) {
		// PNG is lossless, so Bitmap.compress ignores the quality value 30 and the bytes hold the
		// full decoded bitmap.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 把位图的压缩信息写入到baos中 (格式,质量,包含位图的压缩信息的baos)
		bm.compress(Bitmap.CompressFormat.PNG, 30, baos);
		// 返回包含所有baos的字节的新分配的字节数组
		return baos.toByteArray();
	}


}
