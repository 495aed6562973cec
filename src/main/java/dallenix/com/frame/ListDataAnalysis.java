package dallenix.com.frame;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.model.Constant;

/**
 * 这个是列表信息的基础类用来获取列表信息。<T>用来生成对象
 * @param <T> 列表中的对象类型
 */
public class ListDataAnalysis<T> {
	/**
	 * 列表信息
	 */
	private ArrayList<T> lists = new ArrayList<T>();
	/**
	 * 广告轮播
	 */
	private ArrayList<AD> ads = new ArrayList<AD>();

	/**
	 * 拿到从服务器获得的Json后解析成对象
	 * @param response json源
	 * @param itemClass 要生成的对象的类，需要有一个以JSONObject为参数的构造函数
	 * @return 返回增加的列表的数量
	 */
	public int addDatas(final JSONObject response, Class<T> itemClass){
		int count = 0;
		JSONArray list;
		try {
			// Reads response.Data.List. A missing key throws JSONException, which is caught below,
			// and the items already added stay in lists.
			list = response.getJSONObject(Constant.DATA).getJSONArray(Constant.LIST);
			for(int i = 0; i < list.length();i++){
				Class[] types = new Class[]{JSONObject.class};
				Object[] objs = new Object[]{list.getJSONObject(i)};
				// itemClass must have a public constructor taking one JSONObject, because getConstructor
				// finds only public ones. Poop and Recruit both have one.
				Constructor<T> con = itemClass.getConstructor(types);
				T obj =  con.newInstance(objs);
				lists.add(obj);
				count ++;
			}

		} catch (JSONException e) {
			// Any failure ends the loop, and the count reached so far is returned.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * 增加广告条目
	 * @param response json源
	 */
	public void addAds(final JSONObject response){
		JSONArray ad;
		try {
			ad = response.getJSONObject(Constant.DATA).getJSONArray(Constant.AD);
			for(int i = 0; i < ad.length();i++){
				// Ads are appended, not replaced; only clear() empties them.
				ads.add(new AD(ad.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 拿到保存好的列表数据
	 * @return 列表信息
	 */
	public ArrayList<T> getLists() {
		return lists;
	}
	/**
	 * 拿到广告信息
	 * @return 广告信息
	 */
	public ArrayList<AD> getAds(){
		return ads;
	}

	/**
	 * 拿到列表中的数量，结果比列表数据多一个
	 * @return 列表数量加一
	 */
	public int getDataSize(){
		// This is always one more than the stored items: 3 items give 4, and an empty list gives
		// 1.
		return lists.size()+1;
	}


	/***
	 * 清空列表数据
	 */
	public void clear(){
		lists.clear();
		ads.clear();
	}
}
