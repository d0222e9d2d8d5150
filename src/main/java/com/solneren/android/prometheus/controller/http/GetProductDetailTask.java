/*
 * Fetches one product's detail from credit/getProduct for the given product type, categories and
 * status. On status 0 doHandleSuccess maps the first list element onto a ProductDetailData. It
 * hands that object straight to the prepareApply controller's onProductDetail, before the Bundle
 * is dispatched. doUpdateUI only alerts respDesc when the status is non-zero.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.ProductDetailData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductDetailTask extends BaseHttpTask {

	private static final String URL = "credit/getProduct";
	
	private ProductDetailData productDetail;
	
	/** 产品类型 */
	private String productType;

	private String categories;

	/**
	 * Request parameter only. doHandleSuccess declares a local status that shadows it, so the
	 * response status never touches this field.
	 */
	private String status;
	
	public GetProductDetailTask(String productType, String categories, String status) {
		super();
		this.productType = productType;
		this.categories = categories;
		this.status = status;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("productType", productType);
		addParam("categories", categories);
		addParam("status", status);
	}

	@Override
	protected void doHandleSuccess(JSONObject response) throws JSONException {
		
		int status = response.getInt("status");

		if (status == 0) {
			JSONArray list = response.getJSONArray("list");
			
			// Only index 0 is read; an empty list makes getJSONObject throw JSONException before
			// any callback.
			JSONObject jsonSingle = list.getJSONObject(0);

			productDetail = new ProductDetailData();

			// Each getter throws JSONException if its key is missing, which aborts the whole call
			// and skips both onProductDetail and dispatchHttp.
			productDetail.setActualAmt(jsonSingle.getDouble("actualAmt"));
			productDetail.setAgreementVer(jsonSingle.getString("agreementVer"));
			productDetail.setAmt(jsonSingle.getDouble("amt"));
			productDetail.setCategories(jsonSingle.getString("categories"));
			productDetail.setClosingPhase(jsonSingle.getString("closingPhase"));
			productDetail.setCountPerson(jsonSingle.getInt("countPerson"));
			productDetail.setCrmCode(jsonSingle.getString("productId"));
			productDetail.setDeadlineMonth(jsonSingle.getLong("deadlineMonth"));
			productDetail.setFeatures(jsonSingle.getString("features"));
			productDetail.setInvestRange(jsonSingle.getString("investRange"));
			productDetail.setName(jsonSingle.getString("name"));
			productDetail.setPaymentMethods(jsonSingle.getString("paymentMethods"));
			productDetail.setProductCost(jsonSingle.getString("productCost"));
			productDetail.setProductType(jsonSingle.getString("productType"));
			productDetail.setSponsors(jsonSingle.getString("sponsors"));
			productDetail.setStartAmt(jsonSingle.getInt("startAmt"));
			productDetail.setStartDate(jsonSingle.getString("startDate"));
			productDetail.setCollectEdnDate(jsonSingle.getString("collectEndDate"));
			productDetail.setStatus(jsonSingle.getString("status"));
			productDetail.setTerm(jsonSingle.getString("term"));
			productDetail.setUsePlatform(jsonSingle.getString("usePlatform"));
			productDetail.setYearIrr(jsonSingle.getDouble("yearIrr"));
			productDetail.setYield(jsonSingle.getDouble("yield"));
			productDetail.setWindRemind(jsonSingle.getString("windRemind"));
			productDetail.setAbleUseAmt(jsonSingle.getLong("ableUseAmt"));
			productDetail.setPurchaseDtl(jsonSingle.getString("purchaseDtl"));
			
			// 费率（可选字段）
			if(jsonSingle.has("feeRate")) {
				// Reached only when has reports the key, so a product without feeRate still parses
				// and leaves the fee rate unset.
				productDetail.setFeeRate(jsonSingle.getString("feeRate"));
			}
			
			// Delivered from doHandleSuccess itself, which is why doUpdateUI does nothing on
			// success.
			AppContext.getControllerManager().prepareApply().onProductDetail(productDetail);
		}
		
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		// respDesc is read after the product, so a missing respDesc throws even though the product
		// was already delivered.
		bundle.putString("respDesc", response.getString("respDesc"));
		dispatchHttp(bundle);
	}

	@Override
	protected void doUpdateUI(Bundle resp) {
		int status = resp.getInt("status");
		if(status != 0) {
			AppContext.getViewManager().alert(
					resp.getString("respDesc"));
		}
	}
}
