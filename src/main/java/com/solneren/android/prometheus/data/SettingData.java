/*
 * Holds settings from two sources: a last-version number kept in the "setting" SharedPreferences
 * file, and bank, bank-city and offline-product lists parsed from JSON strings that ResourceUtils
 * provides. load reads the version and then rebuilds the three lists; save writes back only the
 * version, because the lists are re-parsed from resources on every load. Each loader fills a local
 * list and assigns the field only after the whole JSON has parsed. A parse error is printed and
 * leaves the earlier list in place, which is the initial empty list if no load has succeeded.
 */
package com.solneren.android.prometheus.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.solneren.android.prometheus.core.BaseData;
import com.solneren.android.prometheus.data.item.CityItem;
import com.solneren.android.prometheus.data.item.OfflineProductItem;
import com.solneren.android.prometheus.data.item.SupportedBankItem;
import com.solneren.android.prometheus.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingData extends BaseData {

	private List<SupportedBankItem> supportedBankList = new ArrayList<SupportedBankItem>();
	private List<CityItem> bankCitys = new ArrayList<CityItem>();
	private List<OfflineProductItem> offlineProducts = new ArrayList<OfflineProductItem>();
	/**
	 * Defaults to 0 when nothing has been saved yet, as load shows.
	 */
	private int lastVersion;
	
	@Override
	public void dispose() {
		
	}

	/**
	 * Left empty, so clean resets neither lastVersion nor the lists, nor the stored preference.
	 */
	@Override
	public void clean(Context context) {
	
	}

	@Override
	public void save(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("lastVersion", this.lastVersion);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	@Override
	public void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
		this.lastVersion = prefs.getInt("lastVersion", 0);
		// The three loaders are independent: a failure in one is caught inside it and does not
		// stop the others.
		loadBankList(context);
   	    loadBankCitys(context);
   	    loadOfflineProducts(context);
	}

	public List<SupportedBankItem> getSupportBankList(){
		return this.supportedBankList;
	}
	
	
	/**
	 * Linear search on an exact, case-sensitive name that returns the first match; it returns null
	 * when no bank matches, including when bankName is null.
	 */
	public SupportedBankItem getSupportBank(String bankName){
		for(SupportedBankItem o : this.supportedBankList){
			if(o.getName().equals(bankName)){
				return o;
			}
		}
		return null;
	}
	
	
	public List<CityItem> getBanksCitys(){
		return this.bankCitys;
	}
	
	
	public List<OfflineProductItem> getOfflineProducts(){
		return this.offlineProducts;
	}
	
	
	private void loadBankList(Context context){
		try{
			// Built locally so supportedBankList is swapped only after every entry parses.
			List<SupportedBankItem> list = new ArrayList<SupportedBankItem>();
			
			JSONArray jsonBankList = new JSONArray(ResourceUtils.getInstance(context).getBankData());
			for (int i = 0; i < jsonBankList.length(); i++) {
				JSONObject jsonInfo = jsonBankList.getJSONObject(i);
				SupportedBankItem bank = new SupportedBankItem();
				bank.setName(jsonInfo.getString("name"));
				bank.setCode(jsonInfo.getString("code"));
				// A total that is not an integer string, such as "abc", is stored as -1 instead of
				// failing the whole list; a missing "total" key still throws JSONException from
				// getString.
				try {
					bank.setTotal(Integer.parseInt(jsonInfo.getString("total")));
				} catch (NumberFormatException e) {
					bank.setTotal(-1);
				}
				
				// No such guard here: a non-integer "single" throws NumberFormatException, the
				// outer catch prints it, and the previous bank list is kept.
				bank.setSingle(Integer.parseInt(jsonInfo.getString("single")));
				bank.setDetail(jsonInfo.getString("detail"));
				bank.setSetuptips(jsonInfo.getString("setup"));
				bank.setIconname(jsonInfo.getString("icon"));
				list.add(bank);
			}
			
			this.supportedBankList = list;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void loadBankCitys(Context context) {
		try{
			List<CityItem> list =  new ArrayList<CityItem>();
			
			// Expects a top-level array of provinces, each with code, name and a "children" array
			// of cities.
			JSONArray jsonBankCityList = new JSONArray(ResourceUtils.getInstance(context).getBankCityData());
			int proviceSize = jsonBankCityList.length();
			for (int i = 0; i < proviceSize; i++) {
				JSONObject jsonInfo = jsonBankCityList.getJSONObject(i);
				
				CityItem provice = new CityItem();
				provice.setId(jsonInfo.getString("code"));
				provice.setName(jsonInfo.getString("name"));
				
				// getJSONArray throws when "children" is absent, which aborts the whole city load
				// and not only this province.
				JSONArray cityArray = jsonInfo.getJSONArray("children");
				int size = cityArray.length();
				// When the children array is empty, setChildren is never called, so the province
				// keeps whatever children CityItem has by default.
				if(size>0){
					List<CityItem> citys = new ArrayList<CityItem>();
					for(int j=0;j<size;j++){
						JSONObject cityObject = cityArray.getJSONObject(j);
						CityItem city = new CityItem();
						city.setId(cityObject.getString("code"));
						city.setName(cityObject.getString("name"));
						citys.add(city);
					}
					provice.setChildren(citys);
				}
				
				list.add(provice);
			}
			
			bankCitys = list;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void loadOfflineProducts(Context context) {
		try{
			// Expects a top-level object with an "offline" array, not a bare array like the other
			// two sources.
			JSONObject json = new JSONObject(ResourceUtils.getInstance(context).getOfflineProductData());
			JSONArray jsonArray = json.getJSONArray("offline");
			List<OfflineProductItem> list = new ArrayList<OfflineProductItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonInfo = jsonArray.getJSONObject(i);
				OfflineProductItem offlineProduct = new OfflineProductItem();
				offlineProduct.setName(jsonInfo.getString("name"));
				// getInt and getDouble throw JSONException when a value can't be read as a number,
				// which drops the whole offline list.
				offlineProduct.setDays(jsonInfo.getInt("days"));
				offlineProduct.setIconPath(jsonInfo.getString("icon"));
				offlineProduct.setYield(jsonInfo.getDouble("yield"));
				list.add(offlineProduct);
			}
			
			this.offlineProducts = list;
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * @return the lastVersion
	 */
	public int getLastVersion() {
		return lastVersion;
	}


	/**
	 * @param lastVersion the lastVersion to set
	 */
	public void setLastVersion(int lastVersion) {
		this.lastVersion = lastVersion;
	}
	
	
}
