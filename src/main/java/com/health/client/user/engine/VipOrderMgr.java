/*
 * Sends the VIP-related HTTP calls through the inherited mRPCClient. These cover committing a
 * purchase order and its payment result, activating a card or an experience option, and fetching
 * the grade list, the user's own VIP info and the experience info. Each method builds an anonymous
 * listener and returns whatever runPost or runGet returns. Only the three fetch methods read the
 * response, and only in afterResponse when errno is 0 and the parsed payload is non-null. The
 * grade list and experience info land in fields read back through the getters, which return null
 * until the matching request succeeds.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.vip.MemberGrade;
import com.health.core.domain.vip.VipInfo;
import com.health.user.domain.order.OrderSignRes;
import com.health.user.domain.order.VipOrderGoodsInfo;
import com.health.user.domain.order.VipOrderInfo;
import com.health.user.domain.vip.VipCardInfo;
import com.health.user.domain.vip.VipOptionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipOrderMgr  extends BaseMgr{
	
	/**
	 * Grade list from the last successful requestVipList, replaced wholesale rather than merged on
	 * each later success.
	 */
	private List<MemberGrade> mVipInfoList;

	/**
	 * Experience option info stored by the last successful requestVipExperienceInfo.
	 */
	private VipOptionInfo mVipOptionInfo;
	
	protected VipOrderMgr() {
		super("VipOrderMgr");
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}
	
	public List<MemberGrade> getVipInfoList() {
		return mVipInfoList;
	}
	
	public VipOptionInfo getVipOptionInfo() {
		return mVipOptionInfo;
	}
	
	/**
	 * Builds a one-item order from vipInfo's name and price plus the given duration and payWay,
	 * and posts it as the request body. The response is parsed as OrderSignRes, but the listener
	 * keeps nothing from it. vipInfo must be non-null, since its getters run before any request is
	 * sent.
	 */
	public int commitVipOrderInfo(VipInfo vipInfo, int payWay, int duration) {
		
		HttpCommand.OnResponseListener responseListener = new HttpCommand.OnResponseListener() {
			
			@Override
			public void onResponse(int seq, int errno, Object data) {
			}
			
			@Override
			public void afterResponse(int seq, int errno, Object userData, Bundle extInfo) {
			}
		};
		
		VipOrderInfo vipOrderInfo = new VipOrderInfo();
		// The order type is fixed at 3 for every order this method builds.
		vipOrderInfo.setType(3);
		vipOrderInfo.setPayWay(payWay);
		VipOrderGoodsInfo vipOrderGoodsInfo = new VipOrderGoodsInfo();
		vipOrderGoodsInfo.setVipName(vipInfo.getName());
		vipOrderGoodsInfo.setVipPrice(vipInfo.getPrice());
		vipOrderGoodsInfo.setDuration(duration);
		List<VipOrderGoodsInfo> vipOrderGoodsList = new ArrayList<VipOrderGoodsInfo>();
		vipOrderGoodsList.add(vipOrderGoodsInfo);
		vipOrderInfo.setVipOrderGoodsList(vipOrderGoodsList);
		
		return mRPCClient.runPost("/vip/order/info/commit", null, vipOrderInfo,OrderSignRes.class, responseListener);
	}

	/** 支付 SDK 返回成功后, 由服务端核实会员订单 orderId 是否已支付. */
	public int commitVipOrderPayResult(String orderId) {

		HttpCommand.OnResponseListener responseListener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int seq, int errno, Object data) {
			}

			@Override
			public void afterResponse(int seq, int errno, Object userData, Bundle extInfo) {
			}
		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		// orderId goes in the params map with a null body, unlike commitVipOrderInfo, which sends
		// its order as the body.
		return mRPCClient.runPost("/vip/order/pay/result/commit", params, null, BaseRes.class, responseListener);
	}

	public int requestVipList() {
		
		HttpCommand.OnResponseListener responseListener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int seq, int errno, Object data) {
			}

			@Override
			public void afterResponse(int seq, int errno, Object userData, Bundle extInfo) {
				// Only a zero errno counts as success; on any other value the previously stored
				// list is kept.
				if(errno == 0) {
					ListRes<MemberGrade> listRes = (ListRes<MemberGrade>)userData;
					if(listRes != null) {
						mVipInfoList = listRes.getList();
					}
				}
			}
		};
		
		// The TypeToken keeps the generic type ListRes<MemberGrade> at runtime so the response can
		// be parsed into it, which is what lets afterResponse cast userData to that type.
		return mRPCClient.runGet("/vip/member/grade/show", null, new TypeToken<ListRes<MemberGrade>>(){}.getType(), responseListener, null);
	}

	public int requestMyVip() {
		HttpCommand.OnResponseListener responseListener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int seq, int errno, Object data) {
			}

			@Override
			public void afterResponse(int seq, int errno, Object userData, Bundle extInfo) {
				if(errno == 0) {
					InfoRes<VipInfo> infoRes = (InfoRes<VipInfo>)userData;
					if(infoRes != null) {
						// Unlike the other fetches, the result goes into the engine's shared
						// Config instead of a field of this manager.
						Config config = PTEngine.singleton().getConfig();
						config.setVipInfo(infoRes.getInfo());
					}
				}
			}
		};
		
		return mRPCClient.runGet("/vip/info/get", null, new TypeToken<InfoRes<VipInfo>>(){}.getType(), responseListener, null);
	}
	
	
	public int commitVipActivate(VipCardInfo vipCardInfo) {
		
		HttpCommand.OnResponseListener responseListener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int seq, int errno, Object data) {
				
			}

			@Override
			public void afterResponse(int seq, int errno, Object userData,
					Bundle extInfo) {
				
			}
		};
		 
		// vipCardInfo is posted as the body, and nothing from the response is stored here.
		return mRPCClient.runPost("/vip/card/activate", null, vipCardInfo,BaseRes.class, responseListener);
	}
	
	public int commitVipActivateExperience(VipOptionInfo vipOptionInfo) {
		
		HttpCommand.OnResponseListener responseListener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int seq, int errno, Object data) {
				
			}

			@Override
			public void afterResponse(int seq, int errno, Object userData,
					Bundle extInfo) {
				
			}
		};
		 
		// mVipOptionInfo is not refreshed by this call; it keeps whatever the last
		// requestVipExperienceInfo stored.
		return mRPCClient.runPost("/vip/experience/activate", null, vipOptionInfo, BaseRes.class, responseListener);

	}
	
	public int requestVipExperienceInfo() {
		HttpCommand.OnResponseListener responseListener = new HttpCommand.OnResponseListener() {
			
			@Override
			public void onResponse(int seq, int errno, Object data) {
				
			}
			
			@Override
			public void afterResponse(int seq, int errno, Object userData, Bundle extInfo) {
				if(errno == 0) {
					InfoRes<VipOptionInfo> infoRes = (InfoRes<VipOptionInfo>)userData;
					
					if(infoRes != null) {
						
						mVipOptionInfo = infoRes.getInfo();
					}
				}
			}
		};
		
		return mRPCClient.runGet("/vip/experience/info/get", null, new TypeToken<InfoRes<VipOptionInfo>>(){}.getType(), responseListener, null);
	}
	

}
